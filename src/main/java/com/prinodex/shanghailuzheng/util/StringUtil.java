/*
 * Reads a text file from the app's assets into one string.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 字符串工具类
 *
 */
public class StringUtil {
	/**
	 * 获取assets目录下文件的内容
	 *
	 * @param context
	 * @param inFileName
	 * @return
	 */
	public static String getFromAssets(Context context,String inFileName) {
		String result = "";

		try (InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(inFileName)); // 要读取text源文件的地址
			BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				// readLine strips line breaks, so lines "a" and "b" become "ab".
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing asset, yields null, unlike an empty file, which
			// yields "".
			return null;
		}
		return result;
	}
}
