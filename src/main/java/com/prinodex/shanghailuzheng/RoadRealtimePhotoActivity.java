/*
 * Shows the photos for one road. onCreate reads the road name from the intent extras and starts
 * the inherited runnable on a new thread. updateData posts the name to queryJtsk and downloads one
 * bitmap and one caption per returned entry, and showData attaches the Gallery and the
 * ImageSwitcher. b_Photo, image_text and jsonObjs are filled by updateData and read by the adapter
 * and the selection listener, so showData and any selection need a completed updateData. Selecting
 * an item fades its bitmap into the switcher and sets the sub-road caption, and tapping the
 * picture opens a zoom dialog through StaticBitmap.
 */
package com.prinodex.shanghailuzheng;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.yt.jrb.lzj.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadRealtimePhotoActivity extends RefreshActivity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private ImageSwitcher imageSwitcher;
	private String[] image_text;
	private Bitmap[] b_Photo;
	/**
	 * Index of the selected photo in b_Photo; it is null until the first selection.
	 */
	private Integer b_photo_index;
	private ImageAdapter imageAdapter;
	private Gallery gallery;
	
	private String strRoadName = null;
	private TextView tv_RoadName = null;
	private TextView tv_SubRoadName = null;
	
	/**
	 * Entries of response.jtsks from the last successful updateData; null before then.
	 */
	private JSONArray jsonObjs = null;

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// Wraps the position into the photo range; for example, position 4 with 3 photos gives
		// index 1.
		this.b_photo_index = position % b_Photo.length;
		Drawable d = new BitmapDrawable(b_Photo[b_photo_index]);
		imageSwitcher.setImageDrawable(d);
		
		//再通过jsonObjs来显示地点
		if(jsonObjs!=null && jsonObjs.length()>position){
			// The caption is read from the JSON entry at the raw position, guarded by the length
			// check above; positions past the array show a blank caption instead.
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(position);
			try {
				// Removes every occurrence of the road name from poi_name, so with road name "A" a
				// poi_name of "A north" shows " north".
				tv_SubRoadName.setText(jsonObj.getString("poi_name").replace(strRoadName, ""));  
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			tv_SubRoadName.setText(" ");
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Called by the ImageSwitcher to create the views it alternates between; each one fills the
	 * switcher and keeps the whole bitmap visible through FIT_CENTER.
	 */
	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_road_realtime_photo);
		
		// The name comes only from the "roadname" extra, which RoadRealtimeActivity puts in the
		// intent.
		if(strRoadName==null){
			Bundle extras = this.getIntent().getExtras();
			strRoadName = extras.getString("roadname");
		}
		
		tv_RoadName = (TextView) findViewById(R.id.textView_RoadName);
		tv_RoadName.setText(strRoadName);
		
		tv_SubRoadName = (TextView) findViewById(R.id.textView_SubRoadName);
		tv_SubRoadName.setText("  ");
		
		// runnable is inherited from RefreshActivity and is run on a new thread rather than on the
		// UI thread.
		Thread thread = new Thread(runnable);
		thread.start();
		
   }

	@Override  
    protected boolean updateData() throws Exception{	
		
		// jsObject is an inherited field; clearing it first means a failed request leaves no
		// response from an earlier call.
		jsObject = null;
   	
   		MyHttpHelper myHttpHelper = new MyHttpHelper(this);
   		List<NameValuePair> params = new ArrayList<NameValuePair>();  
   		params.add(new BasicNameValuePair("param.roadName", strRoadName));  
   		myHttpHelper.startLoading();
   		String strData = myHttpHelper.getDataFromPost("queryJtsk", params, false);
   		    		
   		// A null or empty body throws with the error_get_data text and ends updateData before any
   		// array is touched.
   		if(strData==null || strData.equals("")){
   			throw new Exception(this.getResources().getString(R.string.error_get_data));
   		}
   		
   		jsObject = new JSONObject(strData);
   		if(jsObject==null){
   			throw new Exception(this.getResources().getString(R.string.error_json_parse));
   		}
   		
   		String strErrorInfo = jsObject.getString("errorinfo");
   		
   		// An empty errorinfo, or the literal text "null", counts as no error; any other text is
   		// thrown as the exception message.
   		if(strErrorInfo!=null && !strErrorInfo.equals("") && !strErrorInfo.equals("null")){
   			throw new Exception(strErrorInfo);
   		}
   		
   		jsonObjs = jsObject.getJSONObject("response").getJSONArray(
				"jtsks");
   		
   		// Both arrays are sized to the entry count and replaced as a whole, so index i in b_Photo,
   		// image_text and jsonObjs refers to the same entry.
   		b_Photo = new Bitmap[jsonObjs.length()];
   		image_text = new String[jsonObjs.length()];
   		
   		for (int i = 0; i < jsonObjs.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			// Each image is fetched in turn inside this loop; a null result is replaced by the
			// bundled mtance drawable.
			b_Photo[i] = MyHttpHelper.returnBitMap(jsonObj.getString("resource_content"));
			if(b_Photo[i]==null){
				b_Photo[i] = BitmapFactory.decodeResource(getResources(),
						R.drawable.mtance);
			}
			image_text[i] = jsonObj.getString("poi_name").replace(strRoadName, "");
		}
   		
   			
		myHttpHelper.endLoading();
		
		return true;
	}
    
	@Override  
    protected boolean showData() throws Exception{
		
		// Must run after updateData has filled b_Photo, because the adapter's getCount reads
		// b_Photo.length.
		gallery = (Gallery) findViewById(R.id.gallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		// Selection callbacks go to onItemSelected, which drives both the switcher image and the
		// caption.
		gallery.setOnItemSelectedListener(this);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		// The factory has to be set before onItemSelected first calls setImageDrawable, since the
		// switcher gets its views from makeView.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		
		return true;
	}
	
	public void pictureOnClick(View v){
		// b_photo_index stays null until an item is selected.
		if(this.b_photo_index!=null){
			Bitmap bm = b_Photo[this.b_photo_index];
			if(bm!=null){
				// The bitmap is stored in StaticBitmap.bitMap before the zoom dialog opens;
				// ShowPictureActivity displays whatever is held there.
				StaticBitmap.bitMap = bm;
				
				UIHelper.showImageZoomDialog(this);
			}			
		}
		
	}

	/**
	 * Feeds the Gallery from b_Photo and image_text; the items and ids it reports are just
	 * positions.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the Gallery styleable as the item background resource,
			// or 0 if it is unset; the TypedArray is recycled straight away.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		@Override
		public int getCount() {
			return b_Photo.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the selection moves b_photo_index: the Gallery also builds views beside it.
			int index = position % b_Photo.length;

			// A fresh layout is inflated on every call, and convertView is not reused.
			LinearLayout layout = (LinearLayout) View.inflate(mContext,
					R.layout.image_item, null);

			ImageView image = (ImageView) layout
					.findViewById(R.id.imageView_GalleryImage);
			image.setImageBitmap(b_Photo[index]);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Thumbnails are stretched to a fixed 400 by 300 pixels through FIT_XY.
			image.setLayoutParams(new LinearLayout.LayoutParams(400, 300));
			image.setBackgroundResource(mGalleryItemBackground);

			TextView text = (TextView) layout
					.findViewById(R.id.imageView_GalleryText);
			// Labels count from one, so index 0 with caption "B" reads "1. B".
			text.setText((index + 1) + ". " + image_text[index]);

			return layout;
		}
	}

}
