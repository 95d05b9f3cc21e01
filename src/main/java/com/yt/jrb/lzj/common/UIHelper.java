/*
 * Opens ImageZoomDialogActivity from the given context with a plain intent carrying no extras.
 */
package com.yt.jrb.lzj.common;

import android.content.Context;
import android.content.Intent;

import com.prinodex.shanghailuzheng.ImageZoomDialogActivity;

public class UIHelper {

	public static void showImageZoomDialog(Context context) {
		Intent intent = new Intent(context, ImageZoomDialogActivity.class);
		context.startActivity(intent);
	}

}
