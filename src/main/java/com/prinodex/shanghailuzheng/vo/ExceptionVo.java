/*
 * Holds an API error's code and message through plain getters and setters. UploadFile's failure
 * replies use the same two keys.
 */
package com.prinodex.shanghailuzheng.vo;

/**
 * 接口返回的错误：{"exceptionCode":"...","exception":"..."}
 */
public class ExceptionVo {
    private String exceptionCode;//错误码
    private String exception;//错误信息

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
