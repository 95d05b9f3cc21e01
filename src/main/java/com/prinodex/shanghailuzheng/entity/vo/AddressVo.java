/*
 * Record of one chosen address with its location, area code and the time it was last picked. The
 * xUtils annotations map each field to a column of the "address" table, and Serializable lets the
 * object travel as an Intent extra. district, address, time and fromAddress have setters but no
 * getters here.
 */
package com.prinodex.shanghailuzheng.entity.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 搜索过的地址（出发地/目的地历史记录），由xUtils存入数据库，
 * 也通过Intent在SearchListActivity和DriveSelectActivity之间传递。
 */
@Table(name = "address")
public class AddressVo implements Serializable {
    /**
     * autoGen lets the database assign id when the row is saved, so callers do not set it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "adcode")
    private String adcode;      //地区编码
    @Column(name = "district")
    private String district;
    @Column(name = "address")
    private String address;     //地址描述
    /**
     * lat and lng are floats, which keep about seven significant digits; for values near 121 that
     * is roughly five decimal places.
     */
    @Column(name = "lat")
    private float lat;
    @Column(name = "lng")
    private float lng;
    @Column(name = "time")
    private long time;          //最后一次选择的时间
    @Column(name = "fromAddress")
    private boolean fromAddress;    //true:出发地 false:目的地

    public AddressVo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFromAddress(boolean fromAddress) {
        this.fromAddress = fromAddress;
    }
}
