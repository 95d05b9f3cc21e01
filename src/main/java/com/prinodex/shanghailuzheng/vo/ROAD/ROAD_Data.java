/*
 * Wraps an array of ROAD_Item records in a single settable data field.
 */
package com.prinodex.shanghailuzheng.vo.ROAD;

public class ROAD_Data {
    private ROAD_Item[] data;

    public ROAD_Item[] getData() {
        return data;
    }

    public void setData(ROAD_Item[] data) {
        this.data = data;
    }
}
