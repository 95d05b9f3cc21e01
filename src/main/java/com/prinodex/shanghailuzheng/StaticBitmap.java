/*
 * Shares one bitmap between screens through a static field; the last assignment wins.
 */
package com.prinodex.shanghailuzheng;

import android.graphics.Bitmap;

public class StaticBitmap {
	public static Bitmap bitMap;
}
