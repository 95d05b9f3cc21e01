package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 放大显示图片：显示调用者刚放进 StaticBitmap.bitMap 的图片（UIHelper.showImageZoomDialog 打开，不带参数），双指缩放。
 */
public class ImageZoomDialogActivity extends Activity {

	private ImageView iv_Picture;
	private float fScale = 1f;
	private ScaleGestureDetector scaleDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_picture);

		iv_Picture = (ImageView) findViewById(R.id.imageView_Picture);
		iv_Picture.setImageBitmap(StaticBitmap.bitMap);

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// 缩放范围 1 到 5 倍
				fScale = Math.max(1f, Math.min(fScale * detector.getScaleFactor(), 5f));
				iv_Picture.setScaleX(fScale);
				iv_Picture.setScaleY(fScale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
