package com.prinodex.shanghailuzheng;

/**
 * MyHttpHelper 的校验码用的 MD5（与新版 util.MD5Util 相同）
 */
public class MD5Util extends com.prinodex.shanghailuzheng.util.MD5Util {

	public MD5Util() throws Exception {
		super();
	}
}
