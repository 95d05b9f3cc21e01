/*
 * Bean for one push message: id, title, content, state, channel id, and push and response times
 * held as display strings. Only getters and setters; the fields are not validated.
 */
package com.prinodex.shanghailuzheng.vo;

public class MessageVo {
    /**
     * id is a String to match deletePushMessages(String pushIds).
     */
    private String id;
    private String pushTitle;
    private String pushContent;
    /**
     * The state is a String code, so comparisons have to use equals.
     */
    private String pushState;
    /**
     * The same String channel key that getPushMessage and deleteAllPushMessages take as their
     * pushChannelId argument.
     */
    private String pushChannelId;
    /**
     * Both times are preformatted Strings; nothing here parses them, so sorting on them is text
     * sorting.
     */
    private String pushTimeDis;
    private String responseTimeDis;

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushChannelId() {
        return pushChannelId;
    }

    public void setPushChannelId(String pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public String getPushTimeDis() {
        return pushTimeDis;
    }

    public void setPushTimeDis(String pushTimeDis) {
        this.pushTimeDis = pushTimeDis;
    }

    public String getResponseTimeDis() {
        return responseTimeDis;
    }

    public void setResponseTimeDis(String responseTimeDis) {
        this.responseTimeDis = responseTimeDis;
    }

    public String getPushState() {
        return pushState;
    }

    public void setPushState(String pushState) {
        this.pushState = pushState;
    }
}
