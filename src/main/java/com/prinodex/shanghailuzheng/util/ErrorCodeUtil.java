/*
 * Decides whether a JSON response string carries an error by parsing it into an ExceptionVo
 * through JsonUtil. ParseToException never returns null: a null parse result and a
 * JsonSyntaxException both yield an empty ExceptionVo. A response that JsonUtil.isException flags
 * under the "exception" key but that has no code gets code 9999 and a fallback message.
 * isError(result) then tests only whether the code is non-empty.
 */
package com.prinodex.shanghailuzheng.util;

import com.prinodex.shanghailuzheng.vo.ExceptionVo;
import com.google.gson.JsonSyntaxException;

public class ErrorCodeUtil {

    /**
     * 根据错误的code判断是否返回错误
     * @param result              输入需要进行判断的json串字符串
     * @return
     */
    public static boolean isError(String  result) {
        // Because ParseToException never returns null, getExceptionCode can be called here without
        // a null check.
        ExceptionVo exceptionVo= ParseToException(result);

        if(exceptionVo.getExceptionCode()==null||exceptionVo.getExceptionCode().equals("")){
            return  false;
        }
        else{
            return true;
        }
    }

    /**
     * 根据对象名判断所在的json串
     * @param key
     * @param result
     * @return
     */
    public static boolean isError(String key,String  result){
        // Delegates to JsonUtil.isException with the caller's key instead of looking at a parsed
        // code.
        if(JsonUtil.isException(key,result)){
            return true;
        }
        else{
            return  false;
        }
    }

    /**
     * 解析错误码返回对应的错误消息
     * @param result
     * @return
     */
    public static ExceptionVo ParseToException(String  result){
        ExceptionVo exceptionVo=null;
        try{
            exceptionVo= JsonUtil.parseToObject(result, ExceptionVo.class);
            if(exceptionVo==null){
                exceptionVo=new ExceptionVo();
            }
            else{
                // Only a null code is replaced; a code that is present, even an empty one, is kept
                // as it is.
                if(JsonUtil.isException("exception", result)&&exceptionVo.getExceptionCode()==null){//判断是否为异常，有异常无code设置为异常
                    exceptionVo.setExceptionCode("9999");
                    if(exceptionVo.getException()==null||exceptionVo.getException().equals("")){
                        exceptionVo.setException("未知错误");
                    }
                }
            }
        }catch (JsonSyntaxException err){
            // Only JsonSyntaxException is caught here; any other exception from JsonUtil reaches
            // the caller.
            exceptionVo=new ExceptionVo();
        }
        return  exceptionVo;
    }

}
