package com.prinodex.shanghailuzheng.vo;

/**
 * 定制操作返回的错误码：{"exceptionCode":"..."}
 */
public class ErrorCodeVo extends ExceptionVo {
}
