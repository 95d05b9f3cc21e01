/*
 * Forwards every app network request to one shared FormInternetManager, passing the caller's
 * Context, the request arguments and an AbstractAsyncResponseListener through unchanged. No method
 * returns a value, and none touches the arguments. The only state is two static fields: the
 * wrapper itself and the manager reference. getInstance must be called to get an object at all,
 * and it assigns the manager before it returns, so every instance method can rely on that
 * reference.
 */
package com.prinodex.shanghailuzheng.util.internet;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

public class MyWebWraper {

    private String TAG = MyWebWraper.class.getSimpleName();
    /**
     * The single shared wrapper; it is created lazily by getInstance and then reused for every
     * later call.
     */
    private static MyWebWraper sMywebWraper;
    /**
     * The manager that every forwarding method calls; it is static and is assigned only inside
     * getInstance.
     */
    private static FormInternetManager sFormInternetManager;
    /**
     * The constructor is private, so the only way to get an instance is through getInstance, which
     * sets the manager before handing the object out.
     */
    private MyWebWraper(){

    }

    /**
     * Creates the wrapper on the first call and returns that same object on every later call.
     */
    public static MyWebWraper getInstance(){
        if(sMywebWraper == null){
            sMywebWraper = new MyWebWraper();
        }
        // This line sits outside the null check, so the manager reference is fetched again on
        // every getInstance call, not only the first.
        sFormInternetManager = FormInternetManager.getInstance();
        return sMywebWraper;
    }

    /**
     * 获取所有的gis数据
     * @param context
     * @param listener
     */
    public void getGisJsonAll(Context context, AbstractAsyncResponseListener listener){
        // Sends only the context and listener; unlike getGisJson, no type or version reaches the
        // manager.
        sFormInternetManager.getGisJsonAll(context, listener);
    }

    /**
     * 根据类型和version获取gis数据数据
     * @param context
     * @param type
     * @param version
     * @param listener
     */
    public void getGisJson(Context context,String type,String version,AbstractAsyncResponseListener listener){
        // type and version are both Strings and are forwarded in that order, so swapping them
        // still compiles.
        sFormInternetManager.getGisJson(context, type, version, listener);
    }

    /**
     * 获得快速路的拥堵指数
     * @param context
     * @param version
     * @param listener
     */
    public void getCityJamExpr(Context context,String version,AbstractAsyncResponseListener listener){
        // This method and the next three jam queries share one shape, a context, a String version
        // and a listener. Each one forwards to the manager method with the same name.
        sFormInternetManager.getCityJamExpr(context, version, listener);
    }

    /**
     * 获得内环和中环的拥堵指数
     * @param context
     * @param version
     * @param listener
     */
    public void getCityJamGrou(Context context,String version,AbstractAsyncResponseListener listener){
        sFormInternetManager.getCityJamGrou(context, version, listener);
    }

    /**
     * 获取外环内的高速公路拥堵信息
     * @param context
     * @param version
     * @param listener
     */
    public void getHighwayJamHW(Context context,String version,AbstractAsyncResponseListener listener){
        sFormInternetManager.getHighwayJamHW(context, version, listener);
    }

    /**
     * 获取国家高速拥堵信息
     * @param context
     * @param version
     * @param listener
     */
    public void getHighwayJamNati(Context context,String version,AbstractAsyncResponseListener listener){
        sFormInternetManager.getHighwayJamNati(context, version, listener);
    }

    /**
     * 获取高速公路前方文字
     * @param context
     * @param listener
     */
    public void getHighwayList(Context context,int version,AbstractAsyncResponseListener listener){
        // version is an int here, unlike the String versions taken by the jam queries.
        sFormInternetManager.getHighwayList(context, version, listener);
    }

    /**
     * Takes an int version, like getHighwayList, and forwards it unchanged.
     */
    public void getSegmentList(Context context,int version,AbstractAsyncResponseListener listener){
        sFormInternetManager.getSegmentList(context, version, listener);
    }

    /**
     * 获取高速费用
     * @param context
     * @param stTollId
     * @param endTollId
     * @param listener
     */
    public void getHighwayFee(Context context,String stTollId,String endTollId,AbstractAsyncResponseListener listener){
        // The start toll id goes first and the end toll id second; both are Strings, so swapping
        // them compiles but sends them in the wrong positions.
        sFormInternetManager.getHighwayFee(context, stTollId, endTollId, listener);
    }

    /**
     * Takes no query arguments, and neither does getGrouRoadJamTop below; only the context and
     * listener reach the manager.
     */
    public void getExprRoadJamTop(Context context,AbstractAsyncResponseListener listener){
        sFormInternetManager.getExprRoadJamTop(context, listener);
    }

    public void getGrouRoadJamTop(Context context,AbstractAsyncResponseListener listener){
        sFormInternetManager.getGrouRoadJamTop(context, listener);
    }

    /**
     * currentPage is an int, but date and roadId are both Strings, so swapping those two still
     * compiles.
     */
    public void getRoadBlockInfo(Context context,int currentPage,String date,String roadId,AbstractAsyncResponseListener listener){
        sFormInternetManager.getRoadBlockInfo(context, currentPage, date, roadId, listener);
    }

    /**
     * Paged in the same way as getRoadBlockInfo, with the int currentPage placed before the String
     * applyNo.
     */
    public void getYjsgInfo(Context context,int currentPage,String applyNo,AbstractAsyncResponseListener listener){
        sFormInternetManager.getYjsgInfo(context, currentPage, applyNo, listener);
    }


    public void getPicIntimeRoads(Context context,String roadName,AbstractAsyncResponseListener listener){
        sFormInternetManager.getPicIntimeRoads(context, roadName, listener);
    }

    public void getHighAndExprInfo(Context context,AbstractAsyncResponseListener listener){
        sFormInternetManager.getHighAndExprInfo(context, listener);
    }

    public void getOldHighWays(Context context,AbstractAsyncResponseListener listener){
        sFormInternetManager.getOldHighWays(context, listener);
    }

    /**
     * The wrapper name is plural, but it calls the manager's singular getPicBitmap with the same
     * url.
     */
    public void getPicBitmaps(Context context,String url,AbstractAsyncResponseListener listener){
        sFormInternetManager.getPicBitmap(context, url, listener);
    }


    /**
     * Five Strings follow the context in a fixed order; reordering userName, pushChannelId,
     * deviceId, appVersion or position still compiles but forwards the wrong values.
     */
    public void registUser(Context context,String userName,String pushChannelId,String deviceId,String appVersion,String position,AbstractAsyncResponseListener listener){
        sFormInternetManager.registUser(context, userName, pushChannelId, deviceId, appVersion, position, listener);
    }

    /**
     * The caller builds the NameValuePair list, and the wrapper passes that same list reference on
     * without copying it.
     */
    public void organizeRoadGroupCustom(Context c,List<NameValuePair> params,AbstractAsyncResponseListener listener ){
        sFormInternetManager.organizeRoadGroupCustom(c, params, listener);
    }

    public void getRoadGroupCustom(Context c,String userId,AbstractAsyncResponseListener listener){
        sFormInternetManager.getRoadGroupCustom(c, userId, listener);
    }

    /**
     * 获取迪士尼拥堵信息
     * @param c
     * @param listener
     */
    public void getDisneyJam(Context c,String version,AbstractAsyncResponseListener listener){
        sFormInternetManager.getDisneyJam(c, version, listener);
    }

    /**
     * 获取路段关闭通知
     * @param c
     * @param closeDate
     * @param listener
     */
    public void getRoadClose(Context c,String closeDate,AbstractAsyncResponseListener listener){
        sFormInternetManager.getRoadClose(c, closeDate, listener);
    }

    /**
     * orderN is taken as a String here, while PredictionVo holds ORDER_N as an int.
     */
    public void getRoadsPrediction(Context c,String orderN,AbstractAsyncResponseListener listener){
        sFormInternetManager.getRoadsPrediction(c, orderN, listener);
    }

    public void getSxjPicURL(Context c,String sxjId,AbstractAsyncResponseListener listener){
        sFormInternetManager.getSxjPicURL(c, sxjId, listener);
    }

    public void getSxjPic(Context c,String url,AbstractAsyncResponseListener listener){
        HttpGet get = new HttpGet(url);
        sFormInternetManager.getSxjPic(c,url,listener);
    }

    public void getQbbPicBtimap(Context c,String picURL,AbstractAsyncResponseListener listener){
        sFormInternetManager.getQbbPicBtimap(c, picURL, listener);
    }

    public void checkForUpdate(Context c,AbstractAsyncResponseListener listener){
        sFormInternetManager.checkForUpdate(c, listener);
    }

    /**
     * versionNo is an Integer rather than an int, so null can be passed through; checkForUpdate
     * above sends no version at all.
     */
    public void checkForUpdateNew(Context c ,Integer versionNo,AbstractAsyncResponseListener listener){
        sFormInternetManager.checkForUpdateNew(c, versionNo, listener);
    }

    public void getSqInfo(Context c,AbstractAsyncResponseListener listener){
        sFormInternetManager.getSqInfo(c, listener);
    }

    public void getFwqInfo(Context c,String areaId,AbstractAsyncResponseListener listener){
        sFormInternetManager.getFwqInfo(c, areaId, listener);
    }

    public void getCsjInfo(Context c,AbstractAsyncResponseListener listener){
        sFormInternetManager.getCsjInfo(c, listener);
    }

    /**
     * pushChannelId and currentPage are both Strings. Keep this order, because a swap still compiles.
     */
    public void getPushMessage(Context c,String pushChannelId,String currentPage,AbstractAsyncResponseListener listener){
        sFormInternetManager.getPushMessage(c,pushChannelId, currentPage, listener);
    }

    /**
     * Deletion is keyed by channel here but by message ids in deletePushMessages.
     */
    public void deleteAllPushMessages(Context c,String pushChannelId,AbstractAsyncResponseListener listener){
        sFormInternetManager.deleteAllPushMessages(c, pushChannelId, listener);
    }

    /**
     * All the ids travel in one String rather than a list.
     */
    public void deletePushMessages(Context c,String pushIds,AbstractAsyncResponseListener listener){
        sFormInternetManager.deletePushMessages(c, pushIds, listener);
    }

    public void getSpecialIssue(Context c,AbstractAsyncResponseListener listener){
        sFormInternetManager.getSpecialIssue(c, listener);
    }

    public void getWeather(Context c,AbstractAsyncResponseListener listener){
        sFormInternetManager.getWeather(c, listener);
    }

    public void getTravelTips(Context c ,AbstractAsyncResponseListener listener){
        sFormInternetManager.getTravelTips(c,listener);
    }

    public void getWeationStationInfo(Context c ,String stationId,AbstractAsyncResponseListener listener){
        sFormInternetManager.getWeationStationInfo(c,stationId, listener);
    }

    public void getAuthCode(Context c, String phoneNo, AbstractAsyncResponseListener listener){
        sFormInternetManager.getAuthCode(c, phoneNo, listener);
    }

    /**
     * Nine String arguments are forwarded in this exact order. Reordering any of them still
     * compiles but sends wrong values, including phoneNumber and email swapped.
     */
    public void postSuggestion(Context c, String name, String phoneNumber, String email, String address, String title,
                               String content, String secCodeId,String secCode,String picIds, AbstractAsyncResponseListener listener){
        sFormInternetManager.postSuggestion(c, name, phoneNumber, email, address, title, content, secCodeId, secCode, picIds, listener);
    }



}
