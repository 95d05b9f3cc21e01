package com.prinodex.shanghailuzheng;

/**
 * 常量
 */
public class Constants {
    /**
     * 定位权限的请求码（FragmentActivity只接受16位以内的请求码）
     */
    public static final int ACCESS_FINE_LOCATION = 101;
}
