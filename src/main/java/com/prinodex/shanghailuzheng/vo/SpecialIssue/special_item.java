/*
 * Describes one reported road issue: its content text, display strings for the start time and
 * overall time, a state code, the road name, an image URL and an X/Y position. Every field is a
 * plain property, and each getter returns whatever was last set.
 */
package com.prinodex.shanghailuzheng.vo.SpecialIssue;

public class special_item {
    private String issueContent;
    private String issueStartTimeDis;
    /**
     * The state is a boxed Short, so it stays null until set and getIssueState can return null;
     * unboxing that into a short throws NullPointerException.
     */
    private Short issueState;
    private String issueTimeDis;
    /**
     * Coordinates are primitive floats that default to 0, so an unset position looks the same as a
     * real zero.
     */
    private float posX;
    private float posY;
    private String roadName;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIssueContent() {
        return issueContent;
    }

    public void setIssueContent(String issueContent) {
        this.issueContent = issueContent;
    }

    public String getIssueStartTimeDis() {
        return issueStartTimeDis;
    }

    public void setIssueStartTimeDis(String issueStartTimeDis) {
        this.issueStartTimeDis = issueStartTimeDis;
    }

    public Short getIssueState() {
        return issueState;
    }

    public void setIssueState(Short issueState) {
        this.issueState = issueState;
    }

    public String getIssueTimeDis() {
        return issueTimeDis;
    }

    public void setIssueTimeDis(String issueTimeDis) {
        this.issueTimeDis = issueTimeDis;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }
}
