/*
 * Deserialization target reached through getGeometry().getCoordinates(), whose four levels of
 * nesting are polygon, ring, point and the two numbers of one point.
 */
package com.prinodex.shanghailuzheng.entity.bean;

import java.util.List;

/**
 * GeoJSON中的一个MultiPolygon区域，coordinates.get(j).get(0)为第j块的外圈，点为[经度, 纬度]
 */
public class MultiPolygon {
	private Geometry geometry;

	public Geometry getGeometry() {
		return geometry;
	}

	public static class Geometry {
		private List<List<List<List<Double>>>> coordinates;

		public List<List<List<List<Double>>>> getCoordinates() {
			return coordinates;
		}
	}
}
