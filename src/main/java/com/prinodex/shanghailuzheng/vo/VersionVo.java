/*
 * Bean describing an app release: version string, upgrade flag, minimum supported version, release
 * URL, description and version number. Only getters and setters; nothing here compares versions.
 */
package com.prinodex.shanghailuzheng.vo;

public class VersionVo {
    private String appVersion;//应用程序版本号
    /**
     * A primitive short, so a flag that was never set reads as 0, which under the rule beside it
     * means no upgrade prompt.
     */
    private short appFlag;//应用程序版本号标识，升级标识（0--不提示升级，1--提示升级并不强制，2--强制升级）
    /**
     * A String, so comparing it with another version needs parsing rather than text order, because
     * "10" sorts before "9".
     */
    private String appMin;//最低支持版本，低于该版本将强制升级
    private String appUrl;//应用程序发布地址
    private String appDesc;//新版本描述
    /**
     * An Integer, the same type as checkForUpdateNew's versionNo argument, so it can be passed
     * straight through; it may be null.
     */
    private Integer versionNo;//新版本号

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public short getAppFlag() {
        return appFlag;
    }

    public void setAppFlag(short appFlag) {
        this.appFlag = appFlag;
    }

    public String getAppMin() {
        return appMin;
    }

    public void setAppMin(String appMin) {
        this.appMin = appMin;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public Integer getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(Integer versionNo) {
        this.versionNo = versionNo;
    }
}
