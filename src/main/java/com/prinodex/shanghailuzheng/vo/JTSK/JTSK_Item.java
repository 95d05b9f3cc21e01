/*
 * Pairs a POI name with an image URL string. Both are plain mutable properties and stay null until
 * their setter is called.
 */
package com.prinodex.shanghailuzheng.vo.JTSK;

public class JTSK_Item {
    private String poiName;
    private String imageUrl;

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
