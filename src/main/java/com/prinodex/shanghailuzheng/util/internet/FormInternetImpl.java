/*
 * Declares one asynchronous request per server endpoint the app calls, covering traffic maps, jam
 * reports and rankings, highway fees, road closures, images, updates, road-group binding and push
 * messages. Every method takes an Android Context, its endpoint arguments and an
 * HttpResultCallBack, and returns void, so results reach the caller only through the callback's
 * onResultCallBack(Object...). Paging is a String currentPage in getPushMessage and
 * getRoadBlockInfo but an int in getYjsgInfo, and organizeRoadGroupCustom takes a ready-made
 * NameValuePair list instead of separate fields. FormInternetManager, shown alongside, declares no
 * implements clause; its similarly named methods take an AbstractAsyncResponseListener and in
 * places other parameters, such as an int version in getSegmentList.
 */
package com.prinodex.shanghailuzheng.util.internet;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <br>类描述:用于注册网络访问的接口
 * <br>功能详细描述:
 * 
 */
public interface FormInternetImpl
{
    /** 根据类型和版本号获取gis汇总*/
    public void getGisJson(Context context, String type, String version,
            HttpResultCallBack callBack);
    
    /** 获取全部gis汇总*/
    public void getGisJsonAll(Context context, HttpResultCallBack callBack);
    
    /** 获取高速收费信息*/
    public void getHighwayFee(Context context, String enSegmentId,
            String exSegmentId, HttpResultCallBack callBack);
    
    /**
     * Takes nothing but the context and callback, so any query or signing parameters must come
     * from the implementation itself.
     */
    public void getOldHighWays(Context context, HttpResultCallBack callBack);
    
    /** 注册用户GPS接口*/
    public void registUser(Context context, String userName,
            String pushChannelId, String deviceId,
            HttpResultCallBack callBack);
    
    /** 获取路线信息列表接口*/
    public void getSegmentList(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 获取高速路线列表接口*/
    public void getHighwayList(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 获取隧道实时路况*/
    public void getTunnelJam(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 获取城市干道实时路况*/
    public void getCityJamGrou(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 获取城市快延路实时路况*/
    public void getCityJamExpr(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 根据类型获取高速国道实时路况*/
    public void getHighwayJamHW(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 根据类型获取高速国道实时路况*/
    public void getHighwayJamNati(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 根据地区Id获取信息*/
    public void getFwqInfo(Context context, String areaId,
            HttpResultCallBack callBack);
    
    /** 获取故障信息*/
    public void getSqInfo(Context context, HttpResultCallBack callBack);
    
    /** 获取实时迪斯尼实时路况*/
    public void getDisneyJam(Context context, String version,
            HttpResultCallBack callBack);
    
    /** 根据日期获取封道信息*/
    public void getRoadClose(Context context, String closeDate,
            HttpResultCallBack callBack);
    
    /** 获取快延路Top10*/
    public void getExprRoadJamTop(Context context, HttpResultCallBack callBack);
    
    /** 获取干道Top10*/
    public void getGrouRoadJamTop(Context context, HttpResultCallBack callBack);
    
    /** 获取快延路拥堵Top*/
    public void getTopJamExpr(Context context, HttpResultCallBack callBack);
    
    /** 获取干道拥堵Top*/
    public void getTopJamGrou(Context context, HttpResultCallBack callBack);
    
    /** 获取即时地图图片网络地址*/
    public void getPicIntimeRoads(Context context, String roadName,
            HttpResultCallBack callBack);
    
    /** 获取预警工况信息*/
    public void getYjsgInfo(Context context, String version, int currentPage,
            HttpResultCallBack callBack);
    
    /** 获取封道信息*/
    public void getRoadBlockInfo(Context context, String userName,
            String currentPage, int j, HttpResultCallBack callBack);
    
    /**
     * Fetches whatever address the caller passes in url; final on callBack here binds no
     * implementation, since Java does not carry parameter finality from an interface method to its
     * overrides.
     */
    public void getPicBitmap(Context context, String url,
            final HttpResultCallBack callBack);
    
    /** 获取协管员圈图片*/
    public void getQbbPicBtimap(Context context, String picName,
            final HttpResultCallBack callBack);
    
    /** 获取摄像机图片*/
    public void getSxjPicBitmap(Context context, String url,
            final HttpResultCallBack callBack);
    
    /** 获取更新信息*/
    public void checkForUpdate(Context context, HttpResultCallBack callBack);
    
    /** 上下车取组织绑定道路信息*/
    public void organizeRoadGroupCustom(Context context,
            List<NameValuePair> nameValuePairs, HttpResultCallBack callBack);
    
    /** 查询道路绑定组*/
    public void getRoadGroupCustom(Context context, String userName,
            final HttpResultCallBack callBack);
    
    /** 获取专题信息*/
    public void getSpecialIssue(Context context, HttpResultCallBack callBack);
    
    /** 获取出行建议信息*/
    public void getCsjInfo(Context context, HttpResultCallBack callBack);
    
    /** 获取消息推送的列表*/
    public void getPushMessage(Context context, String pushChannelId,
            String currentPage, HttpResultCallBack callBack);
    
    /** 删除全部消息推送的列表*/
    public void deleteAllPushMessages(Context context, String pushChannelId,
            HttpResultCallBack callBack);
    
    /** 删除消息推送的列表中的信息*/
    public void deletePushMessages(Context context, String pushIds,
            HttpResultCallBack callBack);
}
