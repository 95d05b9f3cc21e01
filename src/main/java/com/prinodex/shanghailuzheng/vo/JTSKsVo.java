/*
 * Bean for one record with an id, content text, a POI name, a date string, a road name and a
 * delay, all as Strings. Only getters and setters.
 */
package com.prinodex.shanghailuzheng.vo;

public class JTSKsVo {
    /**
     * Field names mix snake_case and camelCase, and each accessor copies its field's spelling,
     * such as getJtsk_id and getUrlDate. Renaming a field therefore changes its accessor name too.
     */
    private String jtsk_id;
    private String resource_content;
    private String poi_name;

    private String urlDate;
    private String roadName;
    /**
     * Held as a String, so it must be parsed before any arithmetic.
     */
    private String delay;

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getJtsk_id() {
        return jtsk_id;
    }

    public void setJtsk_id(String jtsk_id) {
        this.jtsk_id = jtsk_id;
    }

    public String getPoi_name() {
        return poi_name;
    }

    public void setPoi_name(String poi_name) {
        this.poi_name = poi_name;
    }

    public String getResource_content() {
        return resource_content;
    }

    public void setResource_content(String resource_content) {
        this.resource_content = resource_content;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getUrlDate() {
        return urlDate;
    }

    public void setUrlDate(String urlDate) {
        this.urlDate = urlDate;
    }
}
