/*
 * Requests an image from the server through MyWebWraper, turns the XML reply into a PicVo, decodes
 * its Base64 image data and shows it in an ImageView scaled to the screen width. init starts the
 * request, and its listener hands the reply text to mHandler as message 1. mHandler parses the
 * text with parasePicXML and passes the image string to parasePic. Message 9 goes to the inherited
 * handler before each request and message 10 once a reply or failure returns. Parse and decode
 * failures show a short retry toast, and a failed request calls ShowServiceError.
 */
package com.prinodex.shanghailuzheng.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.PicVo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

public class CsjFragment extends MyBaseFragment {

	private ImageView img;
	private PicVo picVo;
	private String pic_Str;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; init's listener posts the
	 * reply here as what 1 with the text in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.sendEmptyMessage(10);
				// String.valueOf turns the reply object into text; an empty reply skips parsing
				// and only shows the retry toast.
				String result = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(result)) {
					try {
						picVo = parasePicXML(result);
						pic_Str = picVo.getImagedata();
						parasePic(pic_Str);
					} catch (XStreamException e) {// 不是<imageinfo>的应答
						Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Holds the last decoded image; parasePic assigns it before the Runnable posted to the UI
	 * thread reads it in setImageBitmap.
	 */
	Bitmap bitmap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view is reused as is, so img is looked up only on first inflation, while init
		// still runs on every call and requests the image again.
		View view = GetCachedView();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_csj, null);
			img = (ImageView) view.findViewById(R.id.img_csj);
			CacheView(view);
		}
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void RefreshData() {
		super.RefreshData();
		// init and parasePic both need the activity, so a refresh while detached does nothing.
		if (getActivity() != null)
			init();
	}

	@Override
	protected void init() {
		handler.sendEmptyMessage(9);
		// The listener only forwards the raw reply to mHandler; all parsing happens in
		// handleMessage.
		MyWebWraper.getInstance().getCsjInfo(getActivity(),
				new AbstractAsyncResponseListener(1) {

					@Override
					protected void onSuccess(String result) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

					@Override
					protected void onFailure(Throwable error) {
						handler.sendEmptyMessage(10);
						ShowServiceError();
					}
				});
	}

	private PicVo parasePicXML(String result) {
		XStream xs = new XStream(new DomDriver());
		// NONE clears every earlier permission, so it has to come first; after it only null,
		// primitives, PicVo and String may be built from the XML.
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypes(new Class[] { PicVo.class, String.class });
		// Maps the imageinfo root element to PicVo; a reply with any other root cannot be resolved
		// and throws XStreamException.
		xs.alias("imageinfo", PicVo.class);
		return (PicVo) xs.fromXML(result);
	}

	private void parasePic(String picBase64) {
		try {
			byte[] picBytes = Base64.decode(picBase64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			// One factor for both axes keeps the aspect ratio: a 540x800 bitmap on a
			// 1080-pixel-wide screen gives 2.0 and is drawn at 1080x1600.
			float scaleWidth = (float) dm.widthPixels / bitmap.getWidth();
			Matrix matrix = new Matrix();

			img.setAdjustViewBounds(true);// 保持宽高
			// 宽图缩小、窄图放大，都按屏宽
			matrix.postScale(scaleWidth, scaleWidth);
			// 控制图片的宽（setAdjustViewBounds会改为FIT_CENTER，故在其后设置）
			img.setScaleType(ImageView.ScaleType.MATRIX);
			img.setImageMatrix(matrix);
			// 设置最大宽度和最大高度
			img.setMaxWidth(dm.widthPixels);

			// The height cap is the larger of the screen height and the scaled image height; with
			// a 1920-pixel-high screen and a 1600-pixel scaled image it stays 1920.
			float maxHeight = dm.heightPixels > bitmap.getHeight() * scaleWidth ? dm.heightPixels
					: bitmap.getHeight() * scaleWidth;
			img.setMaxHeight((int) maxHeight);

			if (bitmap != null && bitmap.isRecycled()) {
				bitmap.recycle();
			}
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					img.setImageBitmap(bitmap);
				}
			});

		} catch (Exception e) {
			// Reached when Base64 decoding rejects the string, or when decodeByteArray returns
			// null and bitmap.getWidth() then throws.
			Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
		}

	}
}
