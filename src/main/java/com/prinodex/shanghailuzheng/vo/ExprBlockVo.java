/*
 * Bean for one road closure entry: road name and id, closure text fields, an image URL, and start
 * and end dates. The dates are held as strings ready for display. It has only getters and setters.
 */
package com.prinodex.shanghailuzheng.vo;

public class ExprBlockVo {
    private String roadName;
    private String roadId;
    private String closeContent;
    private String closeCm;
    /**
     * Stored as given, with no check that it is a well-formed URL.
     */
    private String imageUrl;
    /**
     * The dates are plain Strings; nothing here parses them or checks that the end falls after the
     * start.
     */
    private String closeEndDateDis;

    private String closeStartDateDis;

    public String getCloseStartDateDis() {
        return closeStartDateDis;
    }

    public void setCloseStartDateDis(String closeStartDateDis) {
        this.closeStartDateDis = closeStartDateDis;
    }

    public String getCloseEndDateDis() {
        return closeEndDateDis;
    }

    public void setCloseEndDateDis(String closeEndDateDis) {
        this.closeEndDateDis = closeEndDateDis;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCloseCm() {
        return closeCm;
    }

    public void setCloseCm(String closeCm) {
        this.closeCm = closeCm;
    }

    public String getCloseContent() {
        return closeContent;
    }

    public void setCloseContent(String closeContent) {
        this.closeContent = closeContent;
    }

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }
}
