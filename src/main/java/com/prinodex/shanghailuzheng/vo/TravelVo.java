package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区旅游信息：{"name":"...","price":"..."}
 */
public class TravelVo {
    private String name;//名称
    private String price;//价格

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
