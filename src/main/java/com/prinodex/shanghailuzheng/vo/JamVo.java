/*
 * Envelope for a jam response: two update-time strings, a flag, an Integer version and the payload
 * kept as a raw Gson JsonObject. Only getters and setters.
 */
package com.prinodex.shanghailuzheng.vo;

import com.google.gson.JsonObject;

public class JamVo {
    private String dataUpdateTime;
    private String flag;
    private String serviceUpdateTime;
    /**
     * An Integer, so a missing version stays null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer version;
    /**
     * Kept as a generic JsonObject; reading the payload's fields is left to the caller.
     */
    private JsonObject data;


    public String getDataUpdateTime() {
        return dataUpdateTime;
    }

    public void setDataUpdateTime(String dataUpdateTime) {
        this.dataUpdateTime = dataUpdateTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getServiceUpdateTime() {
        return serviceUpdateTime;
    }

    public void setServiceUpdateTime(String serviceUpdateTime) {
        this.serviceUpdateTime = serviceUpdateTime;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }
}
