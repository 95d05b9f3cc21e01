/*
 * Serializable holder for a list of LatLonBean points; toString prints the list through each
 * element's own toString.
 */
package com.prinodex.shanghailuzheng.entity.vo;

import com.prinodex.shanghailuzheng.entity.bean.LatLonBean;

import java.io.Serializable;
import java.util.List;

public class LatLonListVo implements Serializable {
	private List<LatLonBean> list;

	public List<LatLonBean> getList() {
		return list;
	}

	public void setList(List<LatLonBean> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "LatLonListVo{" +
				"list=" + list +
				'}';
	}
}
