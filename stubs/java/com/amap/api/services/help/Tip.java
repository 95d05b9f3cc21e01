/*
 * Stand-in for AMap's input tip (com.amap.api.services.help.Tip).
 */
package com.amap.api.services.help;

public class Tip {
    /**
     * No point, address or id here; AMap's Tip also carries those.
     */
    private final String name;
    private final String adcode;
    private final String district;

    Tip(String name, String adcode, String district) {
        this.name = name;
        this.adcode = adcode;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public String toString() {
        return "name:" + name + " district:" + district + " adcode:" + adcode;
    }
}
