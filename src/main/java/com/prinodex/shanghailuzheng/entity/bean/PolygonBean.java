/*
 * Same shape as MultiPolygon one level shallower: the coordinates nest ring, point and the two
 * numbers of one point, reached through getGeometry().getCoordinates().
 */
package com.prinodex.shanghailuzheng.entity.bean;

import java.util.List;

/**
 * GeoJSON中的一个Polygon区域，coordinates.get(0)为外圈，点为[经度, 纬度]
 */
public class PolygonBean {
	private Geometry geometry;

	public Geometry getGeometry() {
		return geometry;
	}

	public static class Geometry {
		private List<List<List<Double>>> coordinates;

		public List<List<List<Double>>> getCoordinates() {
			return coordinates;
		}
	}
}
