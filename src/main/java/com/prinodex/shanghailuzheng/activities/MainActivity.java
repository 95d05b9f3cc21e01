/*
 * Hosts the app's main screen: a left drawer menu whose positions map to content fragments, a
 * right drawer holding a fixed fragment, and a header button that toggles the right drawer and
 * clears the new-message marker. onClickMenu is the one entry point for switching content. It
 * launches separate activities for IDs 1 and 10, holds ID 0 until push binding and user
 * registration are done, and otherwise swaps in a fragment from getFragment's cache through
 * switchConent. A broadcast receiver, registered between onStart and onStop, reacts to push bind
 * results, incoming pushes, share requests and read notices. A bound location service supplies the
 * location string used at registration, and the WeChat SDK handle created in onCreate sends
 * screenshot shares.
 */
package com.prinodex.shanghailuzheng.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.GuideListAdapter;
import com.prinodex.shanghailuzheng.adapters.MenuLeftAdapter;
import com.prinodex.shanghailuzheng.fragments.CsjFragment;
import com.prinodex.shanghailuzheng.fragments.RoadsPredictionFragment;
import com.prinodex.shanghailuzheng.fragments.SlideRightFragment;
import com.prinodex.shanghailuzheng.fragments.exprblock.ExprBlockFragment;
import com.prinodex.shanghailuzheng.fragments.help.Suggestion;
import com.prinodex.shanghailuzheng.fragments.highwayfee.HighwayFeeFragment;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RegisterListener;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustom;
import com.prinodex.shanghailuzheng.fragments.makeroadgroup.RoadGroupCustomFragment;
import com.prinodex.shanghailuzheng.fragments.nightwork.YjsgFragment;
import com.prinodex.shanghailuzheng.fragments.shikuangkuaizhao.PicInTimeFragment;
import com.prinodex.shanghailuzheng.fragments.topten.TopTenBaseFragment;
import com.prinodex.shanghailuzheng.fragments.trafficintime.TrafficInTimeBaseFragment;
import com.prinodex.shanghailuzheng.greendao.GreenDaoUtils;
import com.prinodex.shanghailuzheng.greendao.tblTravelDao;
import com.prinodex.shanghailuzheng.service.BaseDataGetService;
import com.prinodex.shanghailuzheng.service.LocationService;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.Util;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int THUMB_SIZE = 150;
    // 标题栏的元素
    private RelativeLayout topBtnInbox;
    private ImageView iv_msg;
    private TextView topTv;
    /**
     * Cache of created fragments keyed by menu ID, filled by getFragment. ID 6 is never stored, so
     * it yields a new instance on each call.
     */
    private HashMap<Integer, MyBaseFragment> SubFragments = new HashMap<Integer, MyBaseFragment>();
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private Context mContext;
    // 侧边栏的内容
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mRl_left_content;
    private FrameLayout mRl_right_content;
    private ListView mLv_titles;
    private String[] titles;
    private Toolbar mToolbar;
    private MenuLeftAdapter mAdapter;
    /**
     * Created in init. Its bind and registration state is queried by onClickMenu, CheckRegsiter
     * and the receiver before the custom-road entry (menu 0) can open.
     */
    RoadGroupCustom rgcBea = null;
    /**
     * Assigned only in conn's onServiceConnected. Binding is asynchronous, so it is still null if
     * CheckRegsiter runs before the service connects.
     */
    private String locationStr;
    /**
     * Twelve icons passed with titles to the menu adapter. The clicked list position becomes the
     * menu ID, so index i here sits beside the entry that opens ID i in getFragment and
     * onClickMenu.
     */
    private int[] imagesId = new int[]{
            R.drawable.icon_set_road,
            R.drawable.icon_guide_setting,
            R.drawable.icon_intime_traffic,
            R.drawable.icon_csj,
            R.drawable.icon_intime_pic,
            R.drawable.icon_fljh,
            R.drawable.icon_top10,
            R.drawable.icon_fee_consult,
            R.drawable.icon_suggestion,
            R.drawable.icon_yjsgba,
            R.drawable.leftbar_chongdianzhuang,
            R.drawable.leftbar_lukuangyuce
    };
    static int iIndex = 1;
    private int mCurrentPos = 0;// 当前Item的位置
    /**
     * Flipped on each header-button tap, so successive taps alternate between openDrawer and
     * closeDrawer on the right drawer.
     */
    private boolean isClosed = true;// 是否处于关闭状态(默认是处于关闭状态)
    /**
     * Set when a push arrives and cleared by the header button. RefreshNewMessageIcon ORs it with
     * the unread travel count to decide whether the marker shows.
     */
    private boolean _bNewPushMessage = false;
    /**
     * Actions are tested with separate ifs rather than else-if, so every branch whose action
     * matches runs. Only receives while registered, between onStart and onStop.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A bind failure is only reported when the user tried to open menu 0, which sets
            // _isEnterRoadCustomer before starting push work.
            if (intent.getAction().equals(PropertiesUtil.ACTION_PUSH_BIND_FAILE)) {
                if (!_isEnterRoadCustomer)
                    return;
                if (!rgcBea.isRegister()) {
                    Toast.makeText(MainActivity.this,
                            "注册用户失败，不能使用定制功能！", Toast.LENGTH_SHORT).show();
                }
            }

            // Resumes the pending menu-0 request after a successful bind: CheckRegsiter registers
            // the user if needed and then opens menu 0.
            if (intent.getAction().equals(PropertiesUtil.ACTION_PUSH_BIND_SUCCESS)) {
                if (!_isEnterRoadCustomer)
                    return;
                CheckRegsiter();
            }

            // A push tap leads to menu 2, the same screen initFragment shows at start.
            if (intent.getAction().equals(PropertiesUtil.ACTION_PUSH)) {
                onClickMenu(2, "实时路况");
            }

            // Shows the marker, then re-broadcasts the same extras under ACTION_UPDATE_MSG for
            // whichever receiver listens for that action.
            if (intent.getAction().equals(PropertiesUtil.ACTION_PUSH_RECEIVE)) {
                iv_msg.setVisibility(View.VISIBLE);
                _bNewPushMessage = true;
                Bundle bundle = intent.getExtras();
                Intent intent2 = new Intent(PropertiesUtil.ACTION_UPDATE_MSG);
                intent2.putExtras(bundle);
                sendBroadcast(intent2);
            }

            if (intent.getAction().equals(PropertiesUtil.ACTION_SHARE_TO_WX)) {
                AlertDialog.Builder _builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LinearLayout wxLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_share, null);
                LinearLayout btnFriend = (LinearLayout) wxLayout.findViewById(R.id.btnShareWX);
                LinearLayout btnZone = (LinearLayout) wxLayout.findViewById(R.id.btnShareWXFriend);
                // share2weixin(1) selects the timeline scene and share2weixin(0) a chat session,
                // following the scene choice inside share2weixin.
                btnFriend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                        share2weixin(1);
                    }
                });
                btnZone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                        share2weixin(0);
                    }
                });
                _builder.setView(wxLayout);
                // Stored in the shared guideDialog field. The button listeners above read that
                // field only when clicked, so they dismiss whichever dialog it holds at that
                // moment.
                guideDialog = _builder.create();
                guideDialog.setCanceledOnTouchOutside(true);
                Window window = guideDialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                window.setAttributes(wl);
                guideDialog.show();
            }

            if (intent.getAction().equals(PropertiesUtil.ACTION_READ_MSG)) {
                // Recomputes the marker from the database count rather than clearing it, so it
                // stays visible while unread rows or a new push remain.
                RefreshNewMessageIcon();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Unbound in onDestroy. locationStr stays unset until the connection callback runs.
        bindService(new Intent(this, LocationService.class), conn, Context.BIND_AUTO_CREATE);
        // Order matters: init finds topTv and initSlidingMenu creates mAdapter, and both are used
        // by the onClickMenu(2) call inside initFragment.
        init();
        initSlidingMenu(savedInstanceState);
        initFragment();
        WX_APP_ID = PropertiesUtil.getMetaValue(mContext, "wx_appid");
        // The API is created and registered with the same app id, read from the wx_appid
        // meta-data.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);
    }

    protected void init() {
        topBtnInbox = (RelativeLayout) findViewById(R.id.btn_refresh);
        iv_msg = (ImageView) findViewById(R.id.icon_new_msg);
        topTv = (TextView) findViewById(R.id.topTv);
        topBtnInbox.setOnClickListener(this);
        // Started rather than bound. Nothing in this class stops it.
        startService(new Intent(this, BaseDataGetService.class));
        rgcBea = new RoadGroupCustom(mContext);
        // Initial marker state comes only from the unread count, because _bNewPushMessage is still
        // false here.
        RefreshNewMessageIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PropertiesUtil.ACTION_PUSH);
        filter.addAction(PropertiesUtil.ACTION_PUSH_RECEIVE);
        filter.addAction(PropertiesUtil.ACTION_PUSH_BIND_SUCCESS);
        filter.addAction(PropertiesUtil.ACTION_PUSH_BIND_FAILE);
        filter.addAction(PropertiesUtil.ACTION_SHARE_TO_WX);
        filter.addAction(PropertiesUtil.ACTION_READ_MSG);
        // 注意这个设置，一定要正确设置，否则将不会收到广播
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registration in onStart. Broadcasts sent while the activity is stopped are
        // not delivered here, so a push arriving then does not set _bNewPushMessage.
        this.unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate.
        unbindService(conn);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_refresh:
                // Opening the drawer counts as seeing new pushes: the flag is cleared, then
                // RefreshNewMessageIcon shows the marker again if unread travel rows remain.
                iv_msg.setVisibility(View.GONE);
                _bNewPushMessage = false;
                RefreshNewMessageIcon();
                // 如果关闭就打开，如果打开就关闭
                if (isClosed) {
                    isClosed = false;
                    mDrawerLayout.openDrawer(mRl_right_content);
                } else {
                    isClosed = true;
                    mDrawerLayout.closeDrawer(mRl_right_content);
                }

                break;
            default:
                break;
        }
    }

    public void makeFragmentInterrupt(boolean isInterrupt) {
    }

    private void initFragment() {
        onClickMenu(2, "实时路况");
    }

    /**
     * Sends the app's versionCode and locationStr with registration when the user is not yet
     * registered, and otherwise opens menu 0 directly. Any exception, including a failed package
     * lookup, is only printed.
     */
    private void CheckRegsiter() {
        try {
            PackageInfo _pi = getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String _versionName = _pi.versionName;
            String _versionCode = String.valueOf(_pi.versionCode);
            if (!rgcBea.isRegister()) {

                // onSuccess re-enters onClickMenu(0), which checks the bind and registration state
                // again before switching content.
                rgcBea.registerNewUser(_versionCode, locationStr,
                        new RegisterListener() {

                            @Override
                            protected void onSuccess(String result) {
                                onClickMenu(0, "路况定制");
                            }

                            @Override
                            protected void onFailed(Throwable e) {
                                Toast.makeText(MainActivity.this,
                                        "注册用户失败，不能使用定制功能！", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                onClickMenu(0, "路况定制");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSlidingMenu(Bundle savedInstanceState) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mRl_left_content = (RelativeLayout) findViewById(R.id.rl_left_content);
        mRl_right_content = (FrameLayout) findViewById(R.id.fl_right_content);
        mLv_titles = (ListView) findViewById(R.id.lv_title);
        // The clicked position is both the menu ID and the index into titles, so the order of this
        // resource array decides which screen each entry opens.
        titles = getResources().getStringArray(R.array.menu_item_names);
        // imagesId为tab对应的图标
        mAdapter = new MenuLeftAdapter(mContext, titles, imagesId);
        mLv_titles.setAdapter(mAdapter);
        mLv_titles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击Item对应的Fragment
                onClickMenu(position, titles[position]);

                // Closes the left drawer even when onClickMenu launched an activity or returned
                // early while waiting for push binding.
                mDrawerLayout.closeDrawer(mRl_left_content);
            }
        });

        initDrawerToggle();// 监听侧边栏的创建

        // 点击标题栏地右上方图标，展开右侧的侧边栏功能
        manager = this.getFragmentManager();
        transaction = manager.beginTransaction();
        SlideRightFragment _fragmentRight = new SlideRightFragment();
        transaction.replace(R.id.fl_right_content, _fragmentRight);
        transaction.commit();
    }

    /**
     * Replaces the content frame, tagging it with the fragment's class name, then sets the title.
     * RefreshData is called right after commit, which only schedules the transaction.
     */
    public void switchConent(MyBaseFragment fragment, String tittle) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName());
        transaction.commit();
        topTv.setText(tittle);
        _currentFragment = fragment;
        _currentFragment.RefreshData();
    }

    // 按键的处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是关键字为"返回"的那个键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The current fragment gets the back key first. Only when ProcessBackKey returns false
            // does the exit confirmation appear, and its positive button finishes the activity.
            if (!_currentFragment.ProcessBackKey()) {
                showExitDialog();
            }
        }
        return false;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否退出程序?");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog mMyDialog = builder.create();
        mMyDialog.show();
    }

    /**
     * Set only by switchConent. onResume, onKeyDown and the same-menu path in onClickMenu
     * dereference it and rely on initFragment having shown menu 2 during onCreate.
     */
    private MyBaseFragment _currentFragment = null;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取LocationService对象
            LocationService localService = ((LocationService.MyBinder) service).getService();
            // The location string is copied once when the service connects. Later changes inside
            // the service are not picked up here.
            locationStr = localService.getLocationStr();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        _currentFragment.RefreshData();
    }

    /**
     * Returns the cached fragment for an ID or creates one. IDs 1 and 10, and any ID outside 0 to
     * 11, give null and are not cached. For example, the first call with 5 creates and stores an
     * ExprBlockFragment and a second call returns that same instance, while 6 returns a fresh
     * TopTenBaseFragment each time.
     */
    private MyBaseFragment getFragment(int index) {
        MyBaseFragment _fragement = null;
        if (SubFragments.containsKey(index)) {
            _fragement = SubFragments.get(index);
            return _fragement;
        }

        switch (index) {
            case 0:
                _fragement = new RoadGroupCustomFragment();
                break;
            case 1:
                _fragement = null;
                break;
            case 2:
                _fragement = new TrafficInTimeBaseFragment();
                break;
            case 3:
                _fragement = new CsjFragment();
                break;
            case 4:
                _fragement = new PicInTimeFragment();
                break;
            case 5:
                _fragement = new ExprBlockFragment();
                break;
            case 6:
                // 排行榜每次新建，不缓存
                return new TopTenBaseFragment();
            case 7:
                _fragement = new HighwayFeeFragment();
                break;
            case 8:
                _fragement = new Suggestion();
                break;
            case 9:
                _fragement = new YjsgFragment();
                break;
            case 10:
                _fragement = null;
                break;
            case 11:
                _fragement = new RoadsPredictionFragment();
                break;
            default:
                break;
        }
        if (_fragement == null)
            return _fragement;
        SubFragments.put(index, _fragement);
        return _fragement;
    }

    /**
     * Lists navigation apps. Positions 0 and 1 look up a launch intent by package name and either
     * start that app or show a toast that it is not installed. The dialog is dismissed through the
     * shared guideDialog field.
     */
    private void showGuideDialog() {
        AlertDialog.Builder _builder = new AlertDialog.Builder(mContext);
        ListView view = new ListView(mContext);
        view.setAdapter(new GuideListAdapter(mContext));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = null;
                switch (position) {
                    case 0:
                        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.baidu.BaiduMap");
                        guideDialog.dismiss();
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "您还没有安装百度地图", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.autonavi.minimap");
                        guideDialog.dismiss();
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "您还没有安装高德地图", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        _builder.setView(view);
        guideDialog = _builder.create();
        guideDialog.setCanceledOnTouchOutside(true);
        guideDialog.show();
    }

    /**
     * Replaced in onCreate from meta-data before any use.
     */
    private String WX_APP_ID = "";
    private IWXAPI wxApi;

    /**
     * type 0 sends to a chat session and any other value to the timeline. The image is a capture
     * of layout_root, and the thumbnail is a 90 by 160 scaled copy converted to bytes.
     */
    private void share2weixin(int type) {
        boolean isInstalled = wxApi.isWXAppInstalled();
        if (!isInstalled) {
            Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            Bitmap bmp = takeScreenShot(this);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 160, true);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);

        }

    }

    /**
     * A null type gives the bare millisecond timestamp, and any other type is used as a prefix.
     * Two calls with the same type in the same millisecond produce the same tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Draws layout_root into a new ARGB_8888 bitmap sized to the view's current width and height.
     * Returns null when that view is not found in this window.
     */
    private Bitmap takeScreenShot(Activity activity) {
        Bitmap bitmap = null;
        View view = activity.getWindow().getDecorView().findViewById(R.id.layout_root);
        if (view == null)
            return bitmap;
        // The drawing cache is enabled over the whole subtree for the draw and torn down again
        // afterwards.
        setDrawingCacheEnabled(view, true);
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        setDrawingCacheEnabled(view, false);
        return bitmap;
    }

    /**
     * Applies the flag to v and recursively to every descendant, and destroys each view's cache
     * when disabling. b is auto-unboxed, so a null argument throws.
     */
    public void setDrawingCacheEnabled(View v, Boolean b) {

        v.setDrawingCacheEnabled(b);
        if (b == false) {
            v.destroyDrawingCache();
        }
        if (!(v instanceof ViewGroup)) return;

        ViewGroup vp = (ViewGroup) v;
        for (int i = 0; i < vp.getChildCount(); i++) {
            View child = vp.getChildAt(i);

            setDrawingCacheEnabled(child, b);
        }

    }

    /**
     * Shared by the share dialog and the guide dialog. Each builder overwrites it, and their click
     * handlers dismiss whatever it holds at click time.
     */
    Dialog guideDialog = null;

    // 有未读行程或新推送消息时显示提示图标
    private void RefreshNewMessageIcon() {
        // Counts travel rows whose read status is false through the greenDAO session. INVISIBLE
        // keeps the marker's layout space, unlike the GONE used in onClick.
        long count = GreenDaoUtils.getSingleTon().getmDaoSession().getTblTravelDao().queryBuilder().where(tblTravelDao.Properties.Readstatus.eq(false)).count();
        if (count > 0 || _bNewPushMessage)
            iv_msg.setVisibility(View.VISIBLE);
        else
            iv_msg.setVisibility(View.INVISIBLE);
    }

    // 监听侧边栏的创建
    private void initDrawerToggle() {
        // Links the toolbar's navigation icon to the drawer. syncState aligns the icon with the
        // drawer's current state, and the overridden callbacks only delegate to the superclass.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.open, R.string.close) {
            // 当侧边栏开启时调用
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            // 当侧边栏关闭时调用
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        toggle.syncState();
        mDrawerLayout.setDrawerListener(toggle);
    }

    /**
     * Set when a menu-0 request starts push binding. The receiver acts on bind results only once
     * this is true.
     */
    private Boolean _isEnterRoadCustomer = false;
    /**
     * Starts at 0 although the first screen is 2, so initFragment's call sees 2 != 0 and switches
     * normally.
     */
    private int _currentMenuID = 0;

    private void onClickMenu(int menuID, String name) {

        // ID 1 opens a separate activity and skips both the fragment switch and the adapter
        // update.
        if (menuID == 1) {
            startActivity(new Intent(this, DriveSelectActivity.class));
        } else {

            // Menu 0 proceeds only when push is bound and the user is registered. An unbound push
            // service starts binding with the api_key meta-data, and the receiver resumes the flow
            // on ACTION_PUSH_BIND_SUCCESS.
            if (menuID == 0) {
                if (!rgcBea.isBaiDuBind()) {
                    _isEnterRoadCustomer = true;
                    PushManager.startWork(mContext,
                            0,
                            PropertiesUtil.getMetaValue(this, "api_key"));
                    return;
                }

                // The switch waits for the registration: on success CheckRegsiter calls
                // onClickMenu(0) again, and a failure only shows a toast.
                if (!rgcBea.isRegister()) {
                    CheckRegsiter();
                    return;
                }
            }

            // ID 10 also opens an activity, but unlike ID 1 it still passes 10 to the adapter.
            if (menuID == 10) {
                startActivity(new Intent(this, PoiAroundSearchActivity.class));
                mAdapter.notifyDataSetChanged(menuID);
                return;
            }

            // Re-selecting the shown entry refreshes it instead of replacing it. A null fragment
            // leaves the content and _currentMenuID unchanged, yet the adapter is still notified
            // with the requested ID.
            if (menuID == _currentMenuID) {
                _currentFragment.RefreshData();
            } else {
                MyBaseFragment _fragement = getFragment(menuID);
                if (_fragement != null) {
                    switchConent(_fragement, name);
                    _currentMenuID = menuID;
                }
            }
            mAdapter.notifyDataSetChanged(menuID);
        }
    }
}
