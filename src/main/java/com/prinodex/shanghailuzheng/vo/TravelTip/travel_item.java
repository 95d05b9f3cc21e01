/*
 * Read-only holder for one travel notice: title, content, start and end display times, two boolean
 * flags and a detail URL. The flags are read through is-prefixed getters named after the fields.
 */
package com.prinodex.shanghailuzheng.vo.TravelTip;

/**
 * 出行提示：标题、内容、起止时间、是否有效、类型及详情地址
 */
public class travel_item {
    private String title;
    private String content;
    private String startTimeDis;
    private String endTimeDis;
    private boolean status;
    private boolean type;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStartTimeDis() {
        return startTimeDis;
    }

    public String getEndTimeDis() {
        return endTimeDis;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
