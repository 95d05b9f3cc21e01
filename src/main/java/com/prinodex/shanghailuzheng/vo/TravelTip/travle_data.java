/*
 * Wraps an array of travel_item records in a single settable data field.
 */
package com.prinodex.shanghailuzheng.vo.TravelTip;

public class travle_data {
    private travel_item[] data;

    public travel_item[] getData() {
        return data;
    }

    public void setData(travel_item[] data) {
        this.data = data;
    }
}
