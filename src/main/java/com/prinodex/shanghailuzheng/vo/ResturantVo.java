package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区餐饮（服务区信息 resturant 列表的一项）
 * 由 Gson 按字段名填充。
 */
public class ResturantVo {
    private String name;
    private String price;
    private String address;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getAddress() {
        return address;
    }
}
