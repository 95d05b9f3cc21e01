/*
 * Latitude and longitude holder filled through its two setters; both stay 0.0 until set.
 */
package com.prinodex.shanghailuzheng.entity.bean;

import com.prinodex.shanghailuzheng.entity.BaseBean;

/**
 * 经纬度
 */
public class LatLonBean extends BaseBean {
	private double lat;
	private double lon;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
