/*
 * Bean for one prediction row with a road id, a time string, an int order number, an int issue
 * state and an update time. The fields use upper-case names.
 */
package com.prinodex.shanghailuzheng.vo;

public class PredictionVo {
    private String ROAD_ID;
    private String STIME;
    /**
     * An int, unlike the String orderN that getRoadsPrediction takes, so a conversion is needed
     * between them.
     */
    private int ORDER_N;
    /**
     * An int that defaults to 0 when unset, just like ORDER_N.
     */
    private int ISSUE_STATE;
    private String UPDATE_TIME;

    public String getROAD_ID() {
        return ROAD_ID;
    }

    /**
     * The setters take camelCase parameters that differ from the upper-case fields, so they assign
     * directly without needing this.
     */
    public void setROAD_ID(String roadId) {
        ROAD_ID = roadId;
    }

    public String getSTIME() {
        return STIME;
    }

    public void setSTIME(String stime) {
        STIME = stime;
    }

    public int getORDER_N() {
        return ORDER_N;
    }

    public void setORDER_N(int orderN) {
        ORDER_N = orderN;
    }

    public int getISSUE_STATE() {
        return ISSUE_STATE;
    }

    public void setISSUE_STATE(int issueState) {
        ISSUE_STATE = issueState;
    }

    public String getUPDATE_TIME() {
        return UPDATE_TIME;
    }

    public void setUPDATE_TIME(String updateTime) {
        UPDATE_TIME = updateTime;
    }
}
