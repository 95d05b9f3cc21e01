/*
 * Encodes a bitmap as lossless PNG bytes and, if asked, recycles the source bitmap afterwards.
 */
package com.prinodex.shanghailuzheng.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /** 位图转为PNG字节（微信分享缩略图） */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // This runs only after compress, once the bytes are already in the buffer; the caller
            // must not use bmp afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
