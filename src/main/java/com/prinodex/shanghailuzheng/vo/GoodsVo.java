package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区商品（服务区信息 goods 列表的一项）
 * 由 Gson 按字段名填充。
 */
public class GoodsVo {
    private String name;
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
