package com.prinodex.shanghailuzheng.vo;

/**
 * Notification settings for one custom road group. All schedule values are kept as text, so
 * nothing here checks that start precedes end.
 */
public class CustomGroupVo {
    private int id;
    private String groupType;
    private String roadGroupId;//定制路段关联ID
    /**
     * Digits 1 (Monday) to 7 (Sunday) separated by commas: "1,3,5" selects Monday, Wednesday and
     * Friday. RoadGroupCustomFragment splits on "," and parses each part.
     */
    private String weekDay;//星期，逗号分隔，例如：“3”表示周三，“1,2”表示周一和周二

    private String notifyStartTimeShow;//小钟表短信通知开始时间
    private String notifyEndTimeShow;//小钟表短信通知结束时间

    /**
     * The flag is a String, so compare it with "1" using equals, not as a number. In the
     * operations RoadGroupCustomFragment posts it is the operation: 1 add, 2 modify, 3 delete.
     */
    private String flag;//操作类型：1-添加，2-修改，3-删除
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
