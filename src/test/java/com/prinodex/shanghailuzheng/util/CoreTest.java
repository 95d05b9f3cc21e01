package com.prinodex.shanghailuzheng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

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

    /** Before 05:00 the week counts from the next day, so that day's weekday gives its date. */
    @Test
    public void weekDateBeforeFiveIsTheNextDay() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A device zone where it is now about 02:00.
            int offset = (26 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
            Calendar next = Calendar.getInstance();
            next.add(Calendar.DATE, 1);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()),
                    DateTimeUtil.getCurrentWeekDate(next.get(Calendar.DAY_OF_WEEK) - 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
