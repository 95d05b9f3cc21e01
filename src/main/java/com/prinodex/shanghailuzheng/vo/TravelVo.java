package com.prinodex.shanghailuzheng.vo;

/**
 * 服务区旅游信息：{"name":"...","price":"..."}，与商品同结构
 */
public class TravelVo extends GoodsVo {
}
