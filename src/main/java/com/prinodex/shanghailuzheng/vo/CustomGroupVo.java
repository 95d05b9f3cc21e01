/*
 * Plain bean for one customized road group's notification settings. It holds an id, a group type,
 * a linked road group id, the weekdays to use, two pairs of start and end times (one labelled for
 * display, one for SMS notice) and a mode flag. It has only getters and setters with no
 * validation, so any String field may be null.
 */
package com.prinodex.shanghailuzheng.vo;

public class CustomGroupVo {
    /**
     * A primitive int, so an id that was never set reads as 0 rather than null.
     */
    private int id;
    private String groupType;
    private String roadGroupId;//定制路段关联ID
    /**
     * Each digit names one day, so by the rule beside it "135" means Monday, Wednesday and Friday.
     */
    private String weekDay;//星期每天显示，例如：“3”表示周三，“12”表示周一和周二

    private String notifyStartTimeShow;//小钟表短信通知开始时间
    private String notifyEndTimeShow;//小钟表短信通知结束时间

    /**
     * Stored as a String, so callers compare it with "0", "1" or "2" using equals, not as a
     * number.
     */
    private String flag;//单选表示：0-表示不通知，1-表示短信通知，2-表示推送
    private String notifyStartTime;//短信通知开始时间
    private String notifyEndTime;//短信通知结束时间


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getRoadGroupId() {
        return roadGroupId;
    }

    public void setRoadGroupId(String roadGroupId) {
        this.roadGroupId = roadGroupId;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getNotifyStartTimeShow() {
        return notifyStartTimeShow;
    }

    public void setNotifyStartTimeShow(String notifyStartTimeShow) {
        this.notifyStartTimeShow = notifyStartTimeShow;
    }

    public String getNotifyEndTimeShow() {
        return notifyEndTimeShow;
    }

    public void setNotifyEndTimeShow(String notifyEndTimeShow) {
        this.notifyEndTimeShow = notifyEndTimeShow;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNotifyStartTime() {
        return notifyStartTime;
    }

    public void setNotifyStartTime(String notifyStartTime) {
        this.notifyStartTime = notifyStartTime;
    }

    public String getNotifyEndTime() {
        return notifyEndTime;
    }

    public void setNotifyEndTime(String notifyEndTime) {
        this.notifyEndTime = notifyEndTime;
    }
}
