package com.prinodex.shanghailuzheng.util;

/**
 * 切换到動態圖層傳遞對象
 * 
 *
 */
public class GisObject {
    /**
     * 动态图层Id
     */
    public String id;
    /**
     * 动态图层名称
     */
    public String name;
    /**
     * 图层类型，以前缀区分（如Gis_、Sxj_、Qbb_等）
     */
    public String strType;
}
