/*
 * Bean for one entry in a ranked jam list: an id, road id and name, three jam values and an int
 * issue state. Only getters and setters.
 */
package com.prinodex.shanghailuzheng.vo;

public class TopTenInfo {
    private String id;
    /**
     * The current, average and trend jam values are Strings, so ranking or comparing them needs
     * numeric parsing first; text order puts "10" before "9".
     */
    private String curJam;
    private String avgJam;
    private String trendJam;
    private String roadId;
    /**
     * An int that defaults to 0 when unset, the same as ISSUE_STATE in PredictionVo.
     */
    private int issueState;
    private String roadName;
    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public int getIssueState() {
        return issueState;
    }

    public void setIssueState(int issueState) {
        this.issueState = issueState;
    }

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getTrendJam() {
        return trendJam;
    }

    public void setTrendJam(String trendJam) {
        this.trendJam = trendJam;
    }

    public String getAvgJam() {
        return avgJam;
    }

    public void setAvgJam(String avgJam) {
        this.avgJam = avgJam;
    }

    public String getCurJam() {
        return curJam;
    }

    public void setCurJam(String curJam) {
        this.curJam = curJam;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
