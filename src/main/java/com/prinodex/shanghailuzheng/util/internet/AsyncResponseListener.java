package com.prinodex.shanghailuzheng.util.internet;

import org.apache.http.HttpEntity;

/**
 * <br>类描述:网络接口的回调接口
 * <br>功能详细描述:
 * 
 */
public interface AsyncResponseListener
{
    
    /**
     * <br>功能简述:网络回调，服务器端有返回值的回调方法
     * <br>功能详细描述:
     * <br>注意:
     * @param entity  返回的实体
     */
    public void onResponseReceived(HttpEntity entity);
    
    /**
     * <br>功能简述:网络回调，服务器端出现错误的回调方法
     * <br>功能详细描述:
     * <br>注意:
     * @param e
     */
    public void onResponseReceived(Throwable e);
}
