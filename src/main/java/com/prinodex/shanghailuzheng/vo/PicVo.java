/*
 * Bean for a picture record: info text, release and travel times, an image size and the image
 * data, all held as Strings. Only getters and setters.
 */
package com.prinodex.shanghailuzheng.vo;

public class PicVo {
    private String info;
    private String releasetime;
    private String traveltime;
    /**
     * imagesize is a String, so any numeric use needs parsing; nothing here checks it against
     * imagedata.
     */
    private String imagesize;
    private String imagedata;

    public String getReleasetime() {
        return releasetime;
    }

    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    public String getTraveltime() {
        return traveltime;
    }

    public void setTraveltime(String traveltime) {
        this.traveltime = traveltime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImagesize() {
        return imagesize;
    }

    public void setImagesize(String imagesize) {
        this.imagesize = imagesize;
    }

    public String getImagedata() {
        return imagedata;
    }

    public void setImagedata(String imagedata) {
        this.imagedata = imagedata;
    }
}
