/*
 * Runs a feedback form where the user enters title, content, name, mail, address and phone, asks
 * for a verification code for that phone, attaches up to three pictures from the camera or album,
 * and submits. Picked bitmaps are kept in _cacheImage and shown as three thumbnails, and in a
 * swipeable ImageSwitcher preview where the image on show can be deleted. Saving checks the
 * fields, then uploads the pictures one at a time, with each upload's callback starting the next,
 * and collects the returned ids in _picID. It then posts the form with those ids and the code's
 * id. A Timer thread drives the 30-second countdown on the code button by posting to uiHandler,
 * which also starts the upload chain.
 */
package com.prinodex.shanghailuzheng.fragments.help;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.prinodex.shanghailuzheng.Dialog.DlgSelectImageSource;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.FormInternetManager;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.util.internet.UploadFile;
import com.prinodex.shanghailuzheng.vo.ExceptionVo;
import com.prinodex.shanghailuzheng.vo.UploadPicVo;
import com.prinodex.shanghailuzheng.vo.ValidateCodeVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈
 */
public class Suggestion extends MyBaseFragment implements View.OnClickListener, DlgSelectImageSource.ImageSourceChooseListener, View.OnTouchListener, ViewSwitcher.ViewFactory {
	private Context mContext;
	TextView tbxTitle;
	TextView tbxContent;
	TextView tbxMail;
	TextView tbxAddress;
	TextView tbxPhone;
	TextView tbxValidateCode;
	Button btnSendValidate;
	Button btnSave;
	ImageButton btnChooseImage;
	ImageButton btnDeleteImage;

	/**
	 * Picked bitmaps in the order they were added. The check in onClick stops a fourth being
	 * picked, and the list index is both the thumbnail slot and the preview position.
	 */
	List<Bitmap> _cacheImage = new ArrayList<Bitmap>();
	/**
	 * Server ids of the uploaded pictures, in _cacheImage order. It is refilled from empty on each
	 * save.
	 */
	List<Long> _picID = new ArrayList<Long>();
	RelativeLayout pnlOwner;
	LinearLayout pnlPreview;
	ImageSwitcher imgSwitcher;
	/**
	 * Index into _cacheImage of the image shown in the preview. DeleteImage removes this one.
	 */
	private int currentPosition;
	private float downX;
	ImageView img1;
	ImageView img2;
	ImageView img3;

	/**
	 * Set only by a successful code request. Save refuses to run while it is null, and its id is
	 * sent with the feedback.
	 */
	ValidateCodeVo validateCodeInfo;

	Timer timer;
	TextView tbxName;

	@Override
	protected void init() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflate-and-bind branch runs only when the base class has no cached view, so on a
		// later call the widget fields from the first inflation are used as they are.
		View view = GetCachedView();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_suggestion, container, false);
			mContext = view.getContext();
			tbxTitle = (TextView) view.findViewById(R.id.tbxTitle);
			tbxContent = (TextView) view.findViewById(R.id.tbxContent);
			tbxMail = (TextView) view.findViewById(R.id.tbxMail);
			tbxAddress = (TextView) view.findViewById(R.id.tbxAddress);
			tbxPhone = (TextView) view.findViewById(R.id.tbxPhone);
			tbxValidateCode = (TextView) view.findViewById(R.id.tbxValidateCode);
			tbxName = (TextView) view.findViewById(R.id.tbxName);
			btnSendValidate = (Button) view.findViewById(R.id.btnSendValidate);
			btnSave = (Button) view.findViewById(R.id.btnSave);
			btnSendValidate.setOnClickListener(this);
			btnSave.setOnClickListener(this);

			btnChooseImage = (ImageButton) view.findViewById(R.id.btnChooseImage);
			btnChooseImage.setOnClickListener(this);
			btnDeleteImage = (ImageButton) view.findViewById(R.id.btnDeleteImage);
			btnDeleteImage.setOnClickListener(this);
			pnlOwner = (RelativeLayout) view.findViewById(R.id.pnlOwner);
			pnlPreview = (LinearLayout) view.findViewById(R.id.pnlPreview);
			imgSwitcher = (ImageSwitcher) view.findViewById(R.id.imgSwitcher);
			imgSwitcher.setFactory(this);
			imgSwitcher.setOnTouchListener(this);
			img1 = (ImageView) view.findViewById(R.id.img1);
			img2 = (ImageView) view.findViewById(R.id.img2);
			img3 = (ImageView) view.findViewById(R.id.img3);
			img1.setOnClickListener(this);
			img2.setOnClickListener(this);
			img3.setOnClickListener(this);
			CacheView(view);
		}
		mContext = view.getContext();
		init();
		// A new Handler is made on each call and replaces the old one. Message 1 carries the
		// countdown seconds in arg1, where any value above 0 keeps the button disabled and 0
		// re-enables it. Message 2 starts a fresh upload chain from picture 0.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (msg.arg1 > 0) {
						btnSendValidate.setText(msg.arg1 + "秒后重试");
						btnSendValidate.setEnabled(false);
					} else {
						btnSendValidate.setText("发送验证码");
						btnSendValidate.setEnabled(true);
					}
				} else if (msg.what == 2) {
					_picID.clear();
					UploadImage(0);
				}
			};
		};
		return view;
	}

	@Override
	public void onDestroy() {
		// A page that is only switched away from is kept with its view and shown again, so its
		// countdown goes on. A page that goes with its activity stops counting.
		if (timer != null && !isRemoving()) {
			timer.cancel();
		}
		super.onDestroy();
	}

	Handler uiHandler;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnChooseImage:
			// The limit is checked before the dialog opens, so the result handlers never see a
			// fourth picture.
			if (_cacheImage.size() >= 3) {
				Toast.makeText(mContext, "最多允许三张图片！", Toast.LENGTH_SHORT).show();
				return;
			}
			Display display = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽高
			DlgSelectImageSource dlg = new DlgSelectImageSource(mContext, this);
			dlg.setCanceledOnTouchOutside(false);
			Window window = dlg.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog sits at the bottom of the screen. After show() its width is set to the
			// display width and applied with a second setAttributes call.
			lp.gravity = Gravity.BOTTOM;

			window.setAttributes(lp);
			dlg.show();
			lp.width = display.getWidth();

			window.setAttributes(lp);
			break;

		case R.id.btnSendValidate:
			String phone = tbxPhone.getText().toString();
			// Only a number shorter than 11 characters is rejected here. Anything longer, or with
			// non-digits, is sent as typed.
			if (phone.equals("") || phone.length() < 11) {
				Toast.makeText(getActivity(), "输入的手机号码无效！", Toast.LENGTH_SHORT).show();
				return;
			}
			btnSendValidate.setText("正在发送验证码...");
			// The button stays disabled during the request. The success path hands it to the
			// countdown, and the error paths turn it back on.
			btnSendValidate.setEnabled(false);
			MyWebWraper.getInstance().getAuthCode(mContext, phone, new AbstractAsyncResponseListener(1) {

				@Override
				protected void onSuccess(String result) {
					ExceptionVo exception = ErrorCodeUtil.ParseToException(result);
					// A null exception code from the parsed result counts as success. Any code
					// takes the error branch even though the HTTP call itself succeeded.
					if (exception.getExceptionCode() == null) {
						validateCodeInfo = JsonUtil.parseToObject(result, ValidateCodeVo.class);
						btnSendValidate.setText("验证码已发送");
						// A countdown left from an earlier request is stopped first, so two tasks
						// never post ticks to the same button.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						timer = new Timer();
						// The task keeps its own Timer, so it cancels the one it runs on even
						// after timer has been replaced by a newer request.
						final Timer countdown = timer;
						// The task runs on the Timer thread, so it only posts counts to uiHandler,
						// which changes the button on the UI thread. The first tick comes after 1
						// s with 30, then 29, and so on. After the 0, which takes the re-enable
						// branch, the task cancels its Timer, which ends the Timer's thread.
						timer.schedule(new TimerTask() {
							int secondsLeft = 30;

							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 1;
								msg.arg1 = secondsLeft--;
								uiHandler.sendMessage(msg);
								if (secondsLeft < 0) {
									countdown.cancel();
								}
							}
						}, 1000, 1000);
					} else {
						// 验证错误
						Toast.makeText(getActivity(), "发送验证码失败，请稍候再试！", Toast.LENGTH_SHORT).show();
						btnSendValidate.setEnabled(true);
						btnSendValidate.setText("获取验证码");
					}
				}

				@Override
				protected void onFailure(Throwable error) {
					super.onFailure(error);
					Toast.makeText(getActivity(), "发送验证码失败，请稍候再试！", Toast.LENGTH_SHORT).show();
					btnSendValidate.setEnabled(true);
					btnSendValidate.setText("获取验证码");
				}
			});
			break;

		case R.id.btnDeleteImage:
			DeleteImage();
			break;
		case R.id.btnSave:
			String name = tbxName.getText().toString();
			String mail = tbxMail.getText().toString();
			String address = tbxAddress.getText().toString();
			phone = tbxPhone.getText().toString();
			String validateCode = tbxValidateCode.getText().toString();
			String title = tbxTitle.getText().toString();
			String content = tbxContent.getText().toString();

			// Fields are checked in this order, and the first empty one stops the save with its
			// own message. Address is never checked and may be empty.
			if (title.equals("")) {
				Toast.makeText(getActivity(), "标题必须填写！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (content.equals("")) {
				Toast.makeText(getActivity(), "建议内容必须填写！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (name.equals("")) {
				Toast.makeText(getActivity(), "姓名必须填写！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mail.equals("")) {
				Toast.makeText(getActivity(), "电子邮件必须填写！", Toast.LENGTH_SHORT).show();
				return;
			}

			if (phone.equals("")) {
				Toast.makeText(getActivity(), "手机号码必须填写！", Toast.LENGTH_SHORT).show();
				return;
			}

			if (validateCodeInfo == null || validateCode.equals("")) {
				Toast.makeText(getActivity(), "验证码必须重新获取并填写！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The inherited handler gets 9 here, and 10 is sent on every path that ends the
			// submission: a failed picture upload, and the post's success or failure.
			handler.sendEmptyMessage(9);
			// The upload goes through uiHandler, whose message 2 clears _picID before uploading
			// picture 0.
			uiHandler.sendEmptyMessage(2);
			break;
		case R.id.img1:
			OpenPreview(0);
			break;
		case R.id.img2:
			OpenPreview(1);
			break;
		case R.id.img3:
			OpenPreview(2);
			break;
		}

	}

	/**
	 * Runs as a chain: each finished upload calls this again with index + 1, and once index passes
	 * the last picture, the form itself is posted. With no pictures the first call goes straight
	 * to the post.
	 */
	private void UploadImage(final int index) {
		if (index >= _cacheImage.size()) {
			String picIDs = "";
			// Joins the ids as a bracketed list. Ids 5 and 7 give "5,7,", which loses its last
			// comma to become "[5,7]". No ids give "[]".
			for (Long picId : _picID) {
				picIDs += picId + ",";
			}
			picIDs = "[" + (picIDs.length() <= 0 ? picIDs : picIDs.substring(0, picIDs.length() - 1)) + "]";
			// The form is read again at post time, so edits made while pictures upload are what
			// gets sent.
			String name = tbxName.getText().toString();
			String mail = tbxMail.getText().toString();
			String address = tbxAddress.getText().toString();
			String phone = tbxPhone.getText().toString();
			String validateCode = tbxValidateCode.getText().toString();
			String title = tbxTitle.getText().toString();
			String content = tbxContent.getText().toString();
			// 所有图片上传成功，开始上传反馈
			MyWebWraper.getInstance().postSuggestion(mContext, name, phone, mail, address, title, content, String.valueOf(validateCodeInfo.getId()), validateCode, picIDs,
					new AbstractAsyncResponseListener(1) {

						@Override
						protected void onSuccess(String result) {
							handler.sendEmptyMessage(10);
							ExceptionVo exception = ErrorCodeUtil.ParseToException(result);
							// After a successful post the fields, both lists and all three
							// thumbnails are cleared. validateCodeInfo is kept.
							if (exception.getExceptionCode() == null) {
								showToast(mContext, "感谢您的反馈！");
								tbxTitle.setText("");
								tbxContent.setText("");
								tbxName.setText("");
								tbxMail.setText("");
								tbxAddress.setText("");
								tbxPhone.setText("");
								tbxValidateCode.setText("");
								_cacheImage.clear();
								_picID.clear();
								img1.setImageBitmap(null);
								img2.setImageBitmap(null);
								img3.setImageBitmap(null);
							} else {
								showToast(mContext, exception.getException());
							}
						}

						@Override
						protected void onFailure(Throwable error) {
							super.onFailure(error);
							handler.sendEmptyMessage(10);
							ShowServiceError();
						}
					});
			return;
		} else {
			new UploadFile() {
				@Override
				protected void onPostExecute(String result) {
					// An upload error ends the chain: no later picture is sent and the feedback is
					// not posted. The ids gathered so far stay in _picID until the next save
					// clears them.
					if (ErrorCodeUtil.isError(result)) {
						handler.sendEmptyMessage(10);
						showError("网络故障，请稍候再试");
						return;
					}
					UploadPicVo picInfo = JsonUtil.parseToObject(result, UploadPicVo.class);
					// The list was cleared and indexes arrive in order, so inserting at index
					// always appends.
					_picID.add(index, Long.valueOf(picInfo.getPicId()));
					UploadImage(index + 1);
				}
			}.execute(_cacheImage.get(index), FormInternetManager.baseUrl + PropertiesUtil.getPropertiesURL(mContext, "url_post_image"), String.valueOf(index) + ".jpeg");
		}
	}

	private File sdcardTempFile;
	private File sdcardFile;
	/**
	 * Must match case 3 in onActivityResult, which reads the photo back from sdcardTempFile.
	 */
	private int cameraRequestCode = 3; // 相机的请求码

	@Override
	public void OnChooseCamera() {
		String picDownloadPath = PropertiesUtil.getPropertiesURL(mContext, "downloadPath");
		// The folder is created before the camera runs, so the camera can write to this path
		// through EXTRA_OUTPUT.
		sdcardTempFile = new File(picDownloadPath, "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
		sdcardFile = new File(picDownloadPath);
		if (!sdcardFile.exists()) {
			sdcardFile.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(sdcardTempFile);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, cameraRequestCode);

	}

	@Override
	public void OnChooseAlbum() {
		// 调用相册
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 图片格式
		// Request code 1 is the REQ_CODE_SELECT_PICTURE case in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "请选择要上传的图片"), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final int REQ_CODE_SELECT_PICTURE = 1;
		// A cancelled pick or capture adds nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		System.out.println("requestCode" + requestCode);
		switch (requestCode) {
		case REQ_CODE_SELECT_PICTURE: {
			// The album returns a content URI, which is decoded straight into a full-size bitmap.
			Uri uri = data.getData();
			ContentResolver cr = getActivity().getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				ShowSelectImage(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case 3:
			try {
				// The photo the camera wrote to sdcardTempFile is added to the media store, then
				// read back through the content URI that insertImage returns.
				Uri mImageCaptureUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), sdcardTempFile.getAbsolutePath(), null, null));
				System.out.println(mImageCaptureUri.getPath());
				InputStream in = getActivity().getContentResolver().openInputStream(mImageCaptureUri);
				ShowSelectImage(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The new bitmap is appended, then each filled slot is redrawn from the list. Slots past the
	 * list size keep whatever they showed before.
	 */
	private void ShowSelectImage(Bitmap bitmap) {
		_cacheImage.add(bitmap);
		if (_cacheImage.size() > 0)
			img1.setImageBitmap(_cacheImage.get(0));
		if (_cacheImage.size() > 1)
			img2.setImageBitmap(_cacheImage.get(1));
		if (_cacheImage.size() > 2)
			img3.setImageBitmap(_cacheImage.get(2));
	}

	@Override
	public View makeView() {
		// ImageSwitcher calls this to build the two views it swaps between. Each is black and fits
		// the whole picture inside the frame.
		ImageView img = new ImageView(mContext);
		img.setBackgroundColor(0xFF000000);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return img;
	}

	@Override
	public boolean ProcessBackKey() {
		// Returns true when a back press only closes the preview. False leaves the key to the
		// caller.
		if (pnlPreview.getVisibility() == View.VISIBLE) {
			ClosePreview();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN returns true so the view goes on to get ACTION_UP, where the swipe is judged
		// by comparing the two x positions.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();

			// A rightward swipe shows the previous image and a leftward one the next. There is no
			// wrap, so with 3 images at position 2 a left swipe does nothing. Equal x values, as
			// in a tap, change nothing.
			if (lastX > downX) {
				if (currentPosition > 0) {
					imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
					imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
					currentPosition--;
					Drawable drawable = new BitmapDrawable(_cacheImage.get(currentPosition % _cacheImage.size()));
					imgSwitcher.setImageDrawable(drawable);
				}
			}
			if (lastX < downX) {
				if (currentPosition < _cacheImage.size() - 1) {
					imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
					imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
					currentPosition++;
					Drawable drawable = new BitmapDrawable(_cacheImage.get(currentPosition % _cacheImage.size()));
					imgSwitcher.setImageDrawable(drawable);
				}
			}
			return false;
		default:
			break;
		}
		return true;
	}

	private void OpenPreview(int position) {
		// Animations are cleared so the first image appears without sliding. onTouch sets them
		// again before each swipe.
		imgSwitcher.setInAnimation(null);
		imgSwitcher.setOutAnimation(null);
		// An empty slot has no image to show.
		if (position >= _cacheImage.size()) {
			return;
		}

		pnlPreview.setVisibility(View.VISIBLE);
		Drawable drawable = new BitmapDrawable(_cacheImage.get(position));
		imgSwitcher.setImageDrawable(drawable);
		currentPosition = position;
		((MainActivity) getActivity()).makeFragmentInterrupt(true);
	}

	private void ClosePreview() {
		pnlPreview.setVisibility(View.GONE);
		((MainActivity) getActivity()).makeFragmentInterrupt(false);
		// All slots are blanked before refilling, so after a delete the remaining images shift
		// left. Deleting the second of three leaves the old first and third in img1 and img2, and
		// img3 empty.
		img1.setImageBitmap(null);
		img2.setImageBitmap(null);
		img3.setImageBitmap(null);
		if (_cacheImage.size() > 0)
			img1.setImageBitmap(_cacheImage.get(0));
		if (_cacheImage.size() > 1)
			img2.setImageBitmap(_cacheImage.get(1));
		if (_cacheImage.size() > 2)
			img3.setImageBitmap(_cacheImage.get(2));
	}

	private void DeleteImage() {
		// Removes the image on show in the preview.
		_cacheImage.remove(currentPosition);
		if (_cacheImage.size() == 0)
			ClosePreview();
		else {
			// When the last image in the list was removed, the image before it is shown. For
			// example, 3 images at position 2 leave 2 images, and position 2 is not below 2, so it
			// becomes 1.
			if (currentPosition >= _cacheImage.size()) {
				currentPosition--;
			}
			Drawable drawable = new BitmapDrawable(_cacheImage.get(currentPosition));
			imgSwitcher.setImageDrawable(drawable);
		}
	}

}
