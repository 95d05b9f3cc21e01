/*
 * Holds an array of segment_item entries and an integer version. The getters and setters store and
 * return the array reference exactly as it was given.
 */
package com.prinodex.shanghailuzheng.vo.AboutMap.Segment;

public class segment_bea {
    private segment_item[] segmentData;
    private int version;

    public segment_item[] getSegmentData() {
        return segmentData;
    }

    public void setSegmentData(segment_item[] segmentData) {
        this.segmentData = segmentData;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
