/*
 * Carries a road's name and its level, both as strings, so any level text is stored without
 * parsing or range checks.
 */
package com.prinodex.shanghailuzheng.vo.ROAD;

public class ROAD_Item {
    private String roadLevel;
    private String roadName;

    public String getRoadLevel() {
        return roadLevel;
    }

    public void setRoadLevel(String roadLevel) {
        this.roadLevel = roadLevel;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }


}
