/*
 * Turns a raw HTTP outcome into typed callbacks. Type 4 gives an InputStream, any other type gives
 * UTF-8 text, and errors go to onFailure. Subclasses override only the onSuccess variant that
 * matches their type. A sender parameter can be attached so the caller can find it again in the
 * callback.
 */
package com.prinodex.shanghailuzheng.util.internet;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.InputStream;

/**
 * <br>类描述:网络回调的抽象实现
 * <br>功能详细描述:类型1 返回字符串, 类型4 返回输入流（图片）
 */
public abstract class AbstractAsyncResponseListener implements AsyncResponseListener
{
    public static final int RESPONSE_TYPE_STREAM = 4;

    private final int responseType;
    private Object senderParameter;

    public AbstractAsyncResponseListener(int responseType)
    {
        this.responseType = responseType;
    }

    @Override
    public void onResponseReceived(HttpEntity entity)
    {
        try
        {
            // Any other type, for example 1, takes the string branch below.
            if (responseType == RESPONSE_TYPE_STREAM)
            {
                onSuccess(entity.getContent());
            }
            else
            {
                // A null entity gives an empty string here. In stream mode a null entity throws
                // inside the try and reaches onFailure. A decoding error also reaches onFailure.
                onSuccess(entity == null ? "" : EntityUtils.toString(entity, "UTF-8"));
            }
        }
        catch (Exception e)
        {
            onFailure(e);
        }
    }

    @Override
    public void onResponseReceived(Throwable e)
    {
        onFailure(e);
    }

    protected void onSuccess(String response)
    {
    }

    protected void onSuccess(InputStream response)
    {
    }

    protected void onFailure(Throwable e)
    {
    }

    public void setSenderParameter(Object senderParameter)
    {
        this.senderParameter = senderParameter;
    }

    public Object getSenderParameter()
    {
        return senderParameter;
    }
}
