package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区旅游信息（服务区信息 travel 列表的一项）
 * 由 Gson 按字段名填充。
 */
public class TravelVo {
    private String name;
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
