package com.prinodex.shanghailuzheng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void errorRepliesAreToldApartFromData() {
        assertTrue(ErrorCodeUtil.isError("{\"exceptionCode\":\"1001\",\"exception\":\"无数据\"}"));
        // An exception without a code counts as an error with code 9999.
        assertTrue(ErrorCodeUtil.isError("{\"exception\":\"\"}"));
        assertEquals("未知错误", ErrorCodeUtil.ParseToException("{\"exception\":\"\"}").getException());
        assertFalse(ErrorCodeUtil.isError("[{\"roadId\":\"NB_01\"}]"));
        assertFalse(ErrorCodeUtil.isError("{\"data\":[]}"));
        assertFalse(ErrorCodeUtil.isError("not json"));
    }
}
