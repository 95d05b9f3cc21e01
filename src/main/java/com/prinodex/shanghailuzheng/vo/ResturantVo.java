/*
 * Adds a read-only address string to the inherited name and price.
 */
package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区餐饮信息：{"name":"...","price":"...","address":"..."}
 */
public class ResturantVo extends GoodsVo {
    private String address;//位置

    public String getAddress() {
        return address;
    }
}
