/*
 * Name and price, both kept as strings. Subclasses inherit these two read-only fields.
 */
package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区商品信息：{"name":"...","price":"..."}
 */
public class GoodsVo {
    private String name;//名称
    private String price;//价格

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
