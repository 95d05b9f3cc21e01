/*
 * Describes one GIS data set: a type name, a version and a download URL. All three are plain
 * strings with getters and setters, so callers must compare versions themselves.
 */
package com.prinodex.shanghailuzheng.vo;

/**
 * GIS数据版本：{"type":"Gis_Expr","version":"4","url":"http://.../Gis_Expr.json"}
 */
public class GisVo {
    private String type;//数据类型
    private String version;//版本号
    private String url;//下载地址

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
