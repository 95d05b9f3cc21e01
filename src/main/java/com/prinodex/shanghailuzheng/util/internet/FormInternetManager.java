/*
 * Builds and dispatches HTTP requests for the app's road, traffic, message, update and feedback
 * endpoints. Each request method looks up an endpoint path by key through
 * PropertiesUtil.getPropertiesURL, and most prefix it with baseUrl; a few use oldBaseUrl, testUrl,
 * the property value alone, or an address the caller or the method supplies. Parameters are
 * attached, and the request goes with the caller's AbstractAsyncResponseListener to
 * AsyncHttpClient.sendRequest, so the request methods return nothing and results arrive
 * asynchronously. GET queries are assembled by getHttpGetMethod, POST form bodies by
 * getHttpPostMethod, and validate appends a signed login triple for the endpoints that need it.
 * There are no instance fields; the shared values are static, and getInstance lazily creates one
 * shared object.
 */
package com.prinodex.shanghailuzheng.util.internet;

import android.content.Context;

import com.prinodex.shanghailuzheng.util.MD5Util;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * <br>类描述:注册网络上传工具类
 * <br>功能详细描述:
 * 
 */
public class FormInternetManager
{
    /**
     * Shared by every caller of getInstance; stays null until the first call and is never reset
     * afterwards.
     */
    private static FormInternetManager mFormHttp = null;
    
    /** 保存原有的URL */
    private static String oldBaseUrl = "http://m.roads.example/mobileApp/";

    /** 正式用的URL */
    public static String baseUrl = "https://newapp.roads.example/app3/backaction/";

    /** 报文验证部分，固定的，禁止修改 */
    private static final String userName = "YOUR_USERNAME";
    /**
     * Read only inside validate, together with userName, to derive the signing key, so changing
     * either value changes every param.mac this class sends.
     */
    private static final String passowrd = "YOUR_PASSWORD";
    
    /** 测试用的URL */
    public static String testUrl = "http://www.roads.example/roadapp/";

    /**
     * Lazily creates the single shared instance; synchronized makes concurrent first calls create
     * just one object.
     */
    protected static synchronized FormInternetManager getInstance()
    {
        if (mFormHttp == null)
        {
            mFormHttp = new FormInternetManager();
        }
        return mFormHttp;
    }


    /**
     * <br>功能简述:获取get方式的链接地址
     * <br>功能详细描述:
     * <br>注意:
     * @param urladdress  服务器地址
     * @param nameValuePairs  需要上传的参数
     * @return
     */
    private HttpGet getHttpGetMethod(String urladdress,
            List<NameValuePair> nameValuePairs)
    {
        // Builds "address?k1=v1&k2=v2&" one pair at a time; for pairs type=3 and version=12 the
        // finished URL is address?type=3&version=12 once the trailing character is dropped.
        String url = urladdress + "?";
        for (NameValuePair nameValuePair : nameValuePairs)
        {
            String key = nameValuePair.getName();
            // Only values go through toURLEncoded; keys are inserted as given, so they must
            // already be URL-safe, and a null value becomes an empty one, giving key=.
            String value = toURLEncoded(nameValuePair.getValue());
            url = url + key + "=" + value + "&";
        }
        // Removes the last character, which is the final "&", or the "?" itself when the list is
        // empty, so an empty list yields the bare address with no query.
        url = url.substring(0, url.length() - 1);
        return new HttpGet(url);
    }
    
    /**
     * <br>功能简述:获取post方式的链接地址
     * <br>功能详细描述:
     * <br>注意:
     * @param urladdress  服务器地址
     * @param nameValuePairs  需要上传的参数
     * @return
     * @throws UnsupportedEncodingException
     */
    private HttpPost getHttpPostMethod(String urladdress,
            List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException
    {
        HttpPost post = new HttpPost(urladdress);
        // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8; the declared
        // UnsupportedEncodingException is caught by the callers.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
                "UTF-8");
        post.setEntity(entity);
        
        return post;
    }
    
    
    public static String toURLEncoded(String value)
    {
        // Null and "" both return "", so absent values are sent as empty parameters rather than as
        // the text null.
        if (value == null || value.equals(""))
        {
            return "";
        }
        
        try
        {
            // Turns the string into bytes with the platform default charset and reads them back as
            // UTF-8, which gives the same text when the default is UTF-8. URLEncoder then maps a
            // space to + and reserved or non-ASCII characters to %XX UTF-8 bytes, so "a b&c"
            // becomes a+b%26c.
            String str = new String(value.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            
            return str;
        }
        catch (Exception e)
        {
        }
        
        // Reached only after a swallowed exception, so an encoding failure also yields "".
        return "";
    }
    
    /***
     * <br>功能简述:验证登录，用于登录网站获取数据信息时所使用
     * <br>功能详细描述:
     * <br>注意:
     * @param nameValuePairs 完整的参数内容
     */
    private void validate(List<NameValuePair> nameValuePairs)
    {
        MD5Util md = null;
        try
        {
            // If MD5Util cannot be constructed, validate returns without adding anything and the
            // request goes out with no signing fields.
            md = new MD5Util();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        // The key is md5(md5(password) + "{" + userName + "}"), applying MD5Util.encode twice.
        String  key = md.encode(md.encode(passowrd) + "{" + userName + "}");
        
        Date date = new Date();
        Long time = date.getTime();
        // time is a Long, so the concatenation puts its decimal milliseconds in front of the key
        // string; the same value is sent as param.t, keeping the two consistent.
        String mac = md.encode(time + key);
        
        // Appends to the caller's list, so it must be mutable; callers run validate after adding
        // their own fields, so the three signing fields end the query.
        nameValuePairs.add(new BasicNameValuePair("param.l", userName));
        nameValuePairs.add(new BasicNameValuePair("param.t", time.toString()));
        nameValuePairs.add(new BasicNameValuePair("param.mac", mac));
    }

    
    /**
     * <br>功能简述:获取更新信息
     * <br>功能详细描述:
     * <br>注意:
     */
    public void checkForUpdate(Context context,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_update");
        // Sends no parameters; the URL is just baseUrl followed by the property value.
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:获取更新信息
     * <br>功能详细描述:
     * <br>注意:
     */
    public void checkForUpdateNew(Context context,Integer versionNo,
                                  AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_new_update");
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        // appType is always 1; versionNo must be non-null, because versionNo.toString() would
        // throw NullPointerException.
        nameValuePairList.add(new BasicNameValuePair("appType", "1"));
        nameValuePairList.add(new BasicNameValuePair("versionNo", versionNo.toString()));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nameValuePairList);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //根据URL生成Bitmap
    ///////////////////////////////////////////////////////////////////////////
    public void getPicBitmap(Context context, String url,
            final AbstractAsyncResponseListener callBack)
    {
        // url is used exactly as given, without baseUrl, so it must be an absolute address.
        HttpGet httpGet = new HttpGet(url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //获取gis实时路况
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * <br>功能简述:9 根据类型和版本号获取gis实时路况
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param type
     * @param version
     * @param callBack
     */
    public void getGisJson(Context context, String type,String version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getGisJson");
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("type", type));
        nameValuePairList.add(new BasicNameValuePair("version", version));
        // type and version are URL-encoded by getHttpGetMethod, so type=1 and version=5 produce
        // ...?type=1&version=5.
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nameValuePairList);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:10 获取全部实时路况
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param callBack
     */
    public void getGisJsonAll(Context context, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getGisJson_all");
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        // The empty list still goes through getHttpGetMethod, which drops the lone "?" and leaves
        // baseUrl plus the property value.
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nameValuePairList);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //获取高速收费接口
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * <br>功能简述:11 获取高速收费信息
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param enSegmentId
     * @param exSegmentId
     * @param callBack
     */
    public void getHighwayFee(Context context, String enSegmentId,
            String exSegmentId, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getHighwayFee");
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        // The names are sent in lower case; a null segment id is sent as an empty value.
        nameValuePairList.add(new BasicNameValuePair("ensegmentid", enSegmentId));
        nameValuePairList.add(new BasicNameValuePair("exsegmentid", exSegmentId));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nameValuePairList);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //获取前十次的实时路况
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * <br>功能简述:12 获取快延路实时路况Top10
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param callBack
     */
    public void getExprRoadJamTop(Context context, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getTopJamExpr");
        // No parameters; the ranking is fetched with the bare address.
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    /**
     * <br>功能简述:13 获取干道实时路况Top10
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param callBack
     */
    public void getGrouRoadJamTop(Context context, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getTopJamGrou");
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //获取导航菜单实时路况接口
    ///////////////////////////////////////////////////////////////////////////
    public void getHighAndExprInfo(Context context,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_road_info");
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //获取原有的先行版接口
    ///////////////////////////////////////////////////////////////////////////

    /* 通过旧的服务器地址获取高速信息，需带验证参数 */
    public void getOldHighWays(Context context,AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_oldHighway");
        // This is the only method that uses oldBaseUrl instead of baseUrl.
        String urlVa = oldBaseUrl + url;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // params is empty before validate, so the query consists of exactly param.l, param.t and
        // param.mac, or of nothing if MD5Util fails.
        validate(params);
        HttpGet httpGet = getHttpGetMethod(urlVa, params);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:获取即时地图图片网络地址
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param roadName
     * @param callBack
     */
    public void getPicIntimeRoads(Context context, String roadName,
            final AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_picIntime");
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("roadName", roadName));
       
        try
        {
            // roadName goes in a UTF-8 form body rather than the query string.
            HttpPost post = getHttpPostMethod(baseUrl + url, nameValuePairList);
            AsyncHttpClient.sendRequest(context, post, callBack);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // The encoding failure is passed to callBack.onFailure, whereas
            // organizeRoadGroupCustom reports the same failure through
            // onResponseReceived(Throwable).
            callBack.onFailure(e);
        }
    }
    
    /**
     * <br>功能简述:获取预警工况信息
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param currentPage
     * @param applyNo  备案编号，为空时不按编号检索
     * @param callBack
     */
    public void getYjsgInfo(Context context,  int currentPage, String applyNo,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_yjsg");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
        // applyNo is sent only when non-null and non-empty; otherwise the server receives just
        // currentPage and the signing fields.
        if (applyNo != null && applyNo.length() > 0)
        {
            nvps.add(new BasicNameValuePair("applyNo", applyNo));
        }
        // Signing comes after the optional field, so param.l, param.t and param.mac are always the
        // last three pairs.
        validate(nvps);
       
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    /**
     * <br>功能简述:获取封道信息
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param currentPage
     * @param date  日期
     * @param roadId  高速id，为空时不按高速检索
     * @param callBack
     */
    public void getRoadBlockInfo(Context context,  int currentPage, String date, String roadId,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_roadBlock");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
        // date is always sent; a null date becomes date= because toURLEncoded maps null to "".
        nvps.add(new BasicNameValuePair("date", date));
        if (roadId != null && roadId.length() > 0)
        {
            nvps.add(new BasicNameValuePair("roadId", roadId));
        }
        validate(nvps);
       
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:注册用户GPS接口
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param userName
     * @param pushChannelId
     * @param deviceId
     * @param appVersion
     * @param position
     * @param callBack
     */
    public void registUser(Context context,  String userName, String pushChannelId,
            String deviceId, String appVersion, String position,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_regist");
        // Builds the query by hand instead of through getHttpGetMethod; deviceType is always 3,
        // and every other value goes through toURLEncoded, so nulls become empty values.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?userName=" + toURLEncoded(userName)
                + "&pushChannelId=" + toURLEncoded(pushChannelId) + "&deviceId=" + toURLEncoded(deviceId)
                + "&deviceType=3" + "&appVersion=" + toURLEncoded(appVersion) + "&position="
                + toURLEncoded(position));
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:上下车取组织绑定道路信息
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param nameValuePairs
     * @param callBack
     */
    public void organizeRoadGroupCustom(Context context,
            List<NameValuePair> nameValuePairs,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_o_roadGroup");
        try
        {
            // The caller's pairs are posted as they are, without validate, so any signing fields
            // must already be in the list.
            HttpPost post = getHttpPostMethod(baseUrl + url, nameValuePairs);
            AsyncHttpClient.sendRequest(context, post, callBack);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // An encoding failure reaches the callback through onResponseReceived(Throwable).
            callBack.onResponseReceived(e);
        }
    }
    
    /**
     * <br>功能简述:查询道路绑定组
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param userName
     * @param callBack
     */
    public void getRoadGroupCustom(Context context, String userName,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_q_roadGroup");
        // Only userName is sent, URL-encoded.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?userName=" + toURLEncoded(userName));
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //获取迪斯尼实时路况接口
    ///////////////////////////////////////////////////////////////////////////
    public void getDisneyJam(Context context, String version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getDisneyJam");
        // version is appended without toURLEncoded, so it must already be safe in a query string;
        // a null is sent as the text null.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?version=" + version);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //根据日期获取封道信息
    ///////////////////////////////////////////////////////////////////////////

    public void getRoadClose(Context context, String closeDate,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_roadClose");
        // closeDate is appended raw in the same way, so it must contain no characters that need
        // escaping.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?closeDate=" + closeDate);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //根据order_n获取走向预测
    ///////////////////////////////////////////////////////////////////////////
    public void getRoadsPrediction(Context context, String orderN,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_roadsPrediction");
        // This is the only method that uses testUrl as its base; orderN is appended raw as
        // order_n.
        HttpGet httpGet = new HttpGet(testUrl + url + "?order_n=" + orderN);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //获取高速国道网实时路况接口
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * <br>功能简述:根据类型获取高速国道网实时路况
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param version
     * @param callBack
     */
    public void getHighwayJamNati(Context context, String version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getHighwayJam_nati");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("version", version));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    /**
     * <br>功能简述:获取高速国道实时路况信息
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param version
     * @param callBack
     */
    public void getHighwayJamHW(Context context, String version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getHighwayJam_hw");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("version", version));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //获取城市干道实时路况接口
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * <br>功能简述:获取城市干道实时路况
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param version
     * @param callBack
     */
    public void getCityJamGrou(Context context, String version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getCityJam_grou");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("version", version));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    /**
     * <br>功能简述:获取城市快延路实时路况
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param version
     * @param callBack
     */
    public void getCityJamExpr(Context context, String version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getCityJam_Expr");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("version", version));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //获取故障信息
    ///////////////////////////////////////////////////////////////////////////
    
    public void getSqInfo(Context context, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_sdql_info");
        // The property value is taken as the full address; baseUrl is not prepended.
        HttpGet httpGet = new HttpGet(url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //获取服务区信息
    ///////////////////////////////////////////////////////////////////////////
    public void getFwqInfo(Context context, String areaId,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getFwqInfo");
        // areaId is appended raw.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?areaId=" + areaId);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    /**
     * <br>功能简述:获取协管员巡查巡逻地图所用图片
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param areaId
     * @param callBack
     */
    public void getQbbPicBtimap(Context context, String areaId,
            final AbstractAsyncResponseListener callBack)
    {
        // The address comes from a fixed image host rather than from properties, with areaId and a
        // .gif suffix appended raw.
        String url = "http://yd.roads.example:9998/A20_M/" + areaId + ".gif";
        final HttpGet getHttp = new HttpGet(url);
        AsyncHttpClient.sendRequest(context, getHttp, callBack);
    }
    
    /**
     * <br>功能简述:获取摄像机图片Url
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param path
     * @param callBack
     */
    public void getSxjPicURL(Context context, String path,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_camera");
        // The property value acts as a prefix and path is appended directly with no separator, so
        // path must carry any leading slash it needs.
        HttpGet httpGet = new HttpGet(url + path);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    /**
     * <br>功能简述:获取摄像机图片
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param url
     * @param callBack
     */
    public void getSxjPic(Context context, String url,
            AbstractAsyncResponseListener callBack)
    {
        // url is used as given, with no base prefix.
        HttpGet httpGet = new HttpGet(url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //气象站点数据接口
    ///////////////////////////////////////////////////////////////////////////
    public void getWeationStationInfo(Context context, String stationId,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_weatherstation");
        // stationId is appended raw.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?stationId=" + stationId);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }

    
    
    ///////////////////////////////////////////////////////////////////////////
    //获取专题简报数据
    ///////////////////////////////////////////////////////////////////////////
    public void getSpecialIssue(Context context,  AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getSpecialIssue");
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    //获取出行建议数据
    ///////////////////////////////////////////////////////////////////////////
    public void getCsjInfo(Context context, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_csj_pic");
        // The property value is used as the full address, without baseUrl.
        HttpGet httpGet = new HttpGet(url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:获取消息推送的列表
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param pushChannelId
     * @param currentPage
     * @param callBack
     */
    public void getPushMessage(Context context, String pushChannelId,
            String currentPage, AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_messagepush");
        // pushChannelId and currentPage are appended raw; getHttpGetMethod is not used, so neither
        // is encoded.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?pushChannelId="
                + pushChannelId + "&currentPage=" + currentPage);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:删除全部消息推送的列表
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param pushChannelId
     * @param callBack
     */
    public void deleteAllPushMessages(Context context, String pushChannelId,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_msgdeleteAll");
        // pushChannelId is appended raw.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?pushChannelId="
                + pushChannelId);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:删除消息推送的列表中的信息
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param pushIds
     * @param callBack
     */
    public void deletePushMessages(Context context, String pushIds,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_messagedelete");
        // pushIds is appended raw, so any separators inside it are sent unescaped.
        HttpGet httpGet = new HttpGet(baseUrl + url + "?pushIds="
                + pushIds);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**
     * <br>功能简述:获取天气情况
     * <br>功能详细描述:
     * <br>注意:
     * @param context
     * @param callBack
     */
    public void getWeather(Context context,  AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_weather");
        // No parameters; baseUrl plus the property value.
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    /**** 获取出行提示数据  ***/
    public void getTravelTips(Context context,  AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_gonotify");
        HttpGet httpGet = new HttpGet(baseUrl + url);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    public void getAuthCode(Context context, String phoneNumber, 
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getauthcode");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("phoneNumber", phoneNumber));
        // phoneNumber goes through getHttpGetMethod and is therefore URL-encoded.
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    public void postSuggestion(Context context, String name, String phoneNumber, 
            String email, String address, String title, String content, 
            String secCodeId, String secCode, String picIds,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_reportsuggestion");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("name", name));
        nvps.add(new BasicNameValuePair("phoneNumber", phoneNumber));
        nvps.add(new BasicNameValuePair("email", email));
        nvps.add(new BasicNameValuePair("address", address));
        nvps.add(new BasicNameValuePair("title", title));
        nvps.add(new BasicNameValuePair("content", content));
        nvps.add(new BasicNameValuePair("secCodeId", secCodeId));
        nvps.add(new BasicNameValuePair("secCode", secCode));
        // mode is always 2; the other nine fields come from the arguments and are posted in this
        // order in a UTF-8 form body.
        nvps.add(new BasicNameValuePair("mode", "2"));
        nvps.add(new BasicNameValuePair("picIds", picIds));
        try
        {
            HttpPost post = getHttpPostMethod(baseUrl + url, nvps);
            AsyncHttpClient.sendRequest(context, post, callBack);
        }
        catch (UnsupportedEncodingException e)
        {
            // On an encoding failure only the stack trace is printed, and callBack receives no
            // call.
            e.printStackTrace();
        }
   
    }

    /*** 获取路段列表接口 */
    public void getSegmentList(Context context, int version,
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getSegmentList");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The int version is converted with String.valueOf, so version 0 is sent as version=0.
        nvps.add(new BasicNameValuePair("version", String.valueOf(version)));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
    
    public void getHighwayList(Context context, int version, 
            AbstractAsyncResponseListener callBack)
    {
        String url = PropertiesUtil.getPropertiesURL(context, "url_getHighwayList");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Same conversion as getSegmentList: the int version is sent as its decimal string.
        nvps.add(new BasicNameValuePair("version", String.valueOf(version)));
        HttpGet httpGet = getHttpGetMethod(baseUrl + url, nvps);
        AsyncHttpClient.sendRequest(context, httpGet, callBack);
    }
   
    
}
