/*
 * Callback that reports completion with a single integer result code.
 */
package com.prinodex.shanghailuzheng.util;

/**
 * 回调接口
 * 
 *
 */
public interface ICallBack {
    void onCompleted(int i);
}
