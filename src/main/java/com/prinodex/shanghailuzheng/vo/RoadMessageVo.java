/*
 * Bean holding one road's name, status text and update time, all as Strings.
 */
package com.prinodex.shanghailuzheng.vo;

public class RoadMessageVo {
    private String roadName;
    private String roadStatus;
    private String updateTime;

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getRoadStatus() {
        return roadStatus;
    }

    public void setRoadStatus(String roadStatus) {
        this.roadStatus = roadStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
