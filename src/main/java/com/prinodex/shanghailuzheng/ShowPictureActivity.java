/*
 * Displays the bitmap currently held in StaticBitmap.bitMap, which has to be stored there before
 * this activity starts.
 */
package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * 显示图片
 *
 */
public class ShowPictureActivity extends Activity{
	
	private ImageView iv_Picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_show_picture);
        
        iv_Picture = (ImageView) this.findViewById(R.id.imageView_Picture);
        iv_Picture.setImageBitmap(StaticBitmap.bitMap);
	}
}
