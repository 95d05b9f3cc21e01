package com.prinodex.shanghailuzheng.util.internet;

/**
 * <br>类描述:网络连接，内容回调
 * <br>功能详细描述:
 * 
 */
public abstract class HttpResultCallBack
{
    
    /**
     * <br>功能简述:网络返回
     * <br>功能详细描述:
     * <br>注意:
     * @param results
     */
    public abstract void onResultCallBack(Object... results);
}
