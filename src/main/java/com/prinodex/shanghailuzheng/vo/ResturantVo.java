package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区餐饮信息：{"name":"...","price":"...","address":"..."}
 */
public class ResturantVo {
    private String name;//名称
    private String price;//价格
    private String address;//位置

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
