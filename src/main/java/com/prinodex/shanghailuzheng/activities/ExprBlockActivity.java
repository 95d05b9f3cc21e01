/*
 * Shows road closure notices for one chosen day of the week in a list. initView picks the starting
 * day, with hours before 5 counting as the previous day, and calls setClickListeners to mark that
 * weekday button. It then calls getData, which each weekday button also calls for its own date.
 * getData empties the list, sends message 0 to the inherited handler and asks MyWebWraper for
 * closures; the listener passes the raw JSON to mHandler. mHandler parses it into ExprBlockVo
 * items, drops repeated texts and binds the rows through MyAdapter. Failures send message 1 and
 * show the ShowServiceError dialog.
 */
package com.prinodex.shanghailuzheng.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseActivity;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.ExprBlockVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高速路断路信息
 */
public class ExprBlockActivity extends MyBaseActivity {

    /**
     * Indexed by weekday slot, 1 for Sunday through 7 for Saturday, as filled in initView; slot 0
     * stays null, which is why the listener loop skips nulls.
     */
    private TextView[] tvs_weekday = new TextView[8];
    private LinearLayout layout_back;
    private TextView tv_date;
    /**
     * Weekday slot, 1 to 7, highlighted when the screen opens; it must be set before
     * setClickListeners reads it.
     */
    private int currentSelected;
    private ListView listView;
    private int color_selected, color_unselected;
    private TextView tv_time;
    /**
     * Date string sent to the service; replaced on each weekday tap.
     */
    private String today_date;
    private MyAdapter mAdapter;
    private Context mContext;
    private String SearchData = "";
    private String currentDate;
    /**
     * Rows for MyAdapter, each a map with roadplace and roaddetail keys; null until the first
     * non-empty response arrives.
     */
    private List<Map<String, String>> mlist;
    /**
     * Closure texts already turned into rows, used to skip duplicates within one response.
     */
    private List<String> list_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expr_block);
        initView();
    }

    @Override
    protected void initView() {
        mContext = this;
        tvs_weekday[1] = (TextView) findViewById(R.id.tv_sunday);
        tvs_weekday[2] = (TextView) findViewById(R.id.tv_monday);
        tvs_weekday[3] = (TextView) findViewById(R.id.tv_tuesday);
        tvs_weekday[4] = (TextView) findViewById(R.id.tv_wednesday);
        tvs_weekday[5] = (TextView) findViewById(R.id.tv_thursday);
        tvs_weekday[6] = (TextView) findViewById(R.id.tv_friday);
        tvs_weekday[7] = (TextView) findViewById(R.id.tv_saturday);
        tv_date = (TextView) findViewById(R.id.tv_gjfljh_date);
        tv_time = (TextView) findViewById(R.id.tv_gjfljh_time);
        listView = (ListView) findViewById(R.id.lv_fljh);
        layout_back = (LinearLayout) findViewById(R.id.btn_exprBlock_back);
        color_selected = getResources().getColor(android.R.color.black);
        color_unselected = getResources().getColor(R.color.color_seperate);
        int curHour = Integer.valueOf(DateTimeUtil.getCurrentHours());
        // Before 5 AM the screen shows the previous day: getLastDate supplies the date and the
        // slot steps back by one, wrapping below 1 to the end of the week, so an id of 1 becomes 0
        // and then 7.
        if (curHour < 5 && curHour >= 0) {
            today_date = DateTimeUtil.getLastDate();
            currentSelected = DateTimeUtil.getTodayDateId() - 1;
            if (currentSelected <= 0)
                currentSelected = currentSelected + 7;
        } else {
            today_date = DateTimeUtil.getTodayDate();
            currentSelected = DateTimeUtil.getTodayDateId();
            if (currentSelected <= 0)
                currentSelected = currentSelected + 7;
        }
        // Must run after currentSelected is set, because it colors the buttons from that slot.
        setClickListeners();
        getData(today_date.toString());
    }

    /**
     * Created while the activity is built, so it runs on that thread's looper; onSuccess hands the
     * response over as a message rather than touching views itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only what 1, sent by getData's onSuccess, is handled. An empty response skips all
            // the work below and sends nothing to the inherited handler.
            if (msg.what == 1) {
                // A null obj becomes the text "null", which passes the empty check. Gson then
                // yields null, and the resulting exception is caught below, where the loading box
                // closes and the service error shows, as for any unreadable answer.
                String ResponseJsonString = String.valueOf(msg.obj);
                String StrSpeedTime = "";
                if (!TextUtils.isEmpty(ResponseJsonString)) {
                    // An error response closes the loading box and returns without touching the
                    // list or tv_date.
                    if (ErrorCodeUtil.isError(ResponseJsonString)) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        List<ExprBlockVo> infolist = gson
                                .fromJson(
                                        ResponseJsonString,
                                        new TypeToken<List<ExprBlockVo>>() {
                                        }.getType());
                        // An empty array hides the date line and shows a no-data toast, leaving
                        // the list as getData emptied it.
                        if (infolist.size() != 0) {
                            // New lists on each response, so rows from an earlier day never mix
                            // in.
                            mlist = new ArrayList<Map<String, String>>();
                            list_content = new ArrayList<String>();
                            Map<String, String> map = null;
                            for (ExprBlockVo vo : infolist) {
                                // Skips items with null content and items whose text is already
                                // listed; for contents A, A, null only the first A becomes a row.
                                if (!list_content.contains(vo.getCloseContent()) && vo.getCloseContent() != null) {
                                    map = new HashMap<String, String>();
                                    // String concatenation turns a null road name or null CloseCm
                                    // into the text null.
                                    String roadPlace =
                                            vo.getRoadName()
                                                    + vo.getCloseCm();
                                    map.put("roadplace", roadPlace);
                                    map.put("roaddetail", vo.getCloseContent());

                                    // Overwritten for each kept row, so the date line shows the
                                    // last kept item's start date.
                                    StrSpeedTime = vo.getCloseStartDateDis();
                                    mlist.add(map);
                                    list_content.add(vo.getCloseContent());
                                }
                            }
                            tv_date.setText(StrSpeedTime);
                            tv_date.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(1);
                            // The adapter keeps this list reference, which getData later clears in
                            // place.
                            mAdapter = new MyAdapter(mContext, mlist);
                            listView.setAdapter(mAdapter);
                        } else {
                            handler.sendEmptyMessage(1);
                            tv_date.setVisibility(View.GONE);
                            Toast.makeText(mContext, "没有查询到数据", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                        ShowServiceError();
                    }
                }
                return;
            }
        }
    };

    /**
     * Binds each row map to a two-text row layout; it reads infoList directly in getView.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Map<String, String>> infoList;

        public MyAdapter(Context context, List<Map<String, String>> list) {
            mInflater = LayoutInflater.from(context);
            this.infoList = list;
        }

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the text views are
            // looked up once per inflated row.
            if (convertView == null) {
                // 动态引入一个布局文件
                convertView = mInflater.inflate(
                        R.layout.grid_item_road_close, null);
                holder = new ViewHolder();
                // The row layout marks its two text views with the tags "0" and "1"; a missing tag
                // leaves the holder field null.
                holder.tv1 = (TextView) convertView.findViewWithTag("" + 0);
                holder.tv2 = (TextView) convertView.findViewWithTag("" + 1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // handleMessage fills both keys for every row and never adds a null roaddetail, so
            // toString has a value to work on.
            String roadPlace = infoList.get(position).get("roadplace")
                    .toString();
            String roadDetail = infoList.get(position).get("roaddetail")
                    .toString();
            holder.tv1.setText(roadPlace);
            holder.tv2.setText(roadDetail);

            return convertView;
        }

    }

    private class ViewHolder {
        TextView tv1;
        TextView tv2;
    }

    /**
     * Starts a fetch of closures for the given date; results come back asynchronously through the
     * listener into mHandler.
     */
    private void getData(String date) {
        handler.sendEmptyMessage(0);
        // Empties the shown rows and rebinds, so the old day's closures vanish while the request
        // runs; skipped on the first call, when mlist is still null.
        if (mlist != null) {
            if (mlist.size() > 0) {
                mlist.clear();
                mAdapter = new MyAdapter(mContext, mlist);
                listView.setAdapter(mAdapter);
            }
        }
        SearchData = date;
        AbstractAsyncResponseListener listener = new AbstractAsyncResponseListener(1) {
            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }

            // Network failure bypasses mHandler and sends message 1, then shows the error dialog
            // directly.
            @Override
            protected void onFailure(Throwable error) {
                handler.sendEmptyMessage(1);
                ShowServiceError();
            }
        };
        MyWebWraper.getInstance().getRoadClose(mContext, date, listener);
    }

    private void setClickListeners() {
        // Slots 1 to 7 only; slot 0 has no view.
        for (int i = 1; i < 8; i++) {
            if (i == currentSelected) {
                tvs_weekday[i].setTextColor(color_selected);
                tvs_weekday[i].setBackgroundResource(R.drawable.text_weekday_border_selected);
            } else {
                tvs_weekday[i].setTextColor(color_unselected);
                tvs_weekday[i].setBackgroundResource(R.drawable.text_weekday_border_unselected);
            }
        }
        for (TextView tv : tvs_weekday) {
            if (tv != null) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each weekday view's tag must hold its slot number as text. That number
                        // both selects the date through getWeekDay and picks the highlighted
                        // button; a non-numeric tag throws here.
                        int weekday = Integer.valueOf(v.getTag().toString());
                        today_date = DateTimeUtil.getWeekDay(weekday);
                        getData(today_date);
                        for (int i = 1; i < 8; i++) {
                            if (i == weekday) {
                                tvs_weekday[i].setTextColor(color_selected);
                                tvs_weekday[i].setBackgroundResource(R.drawable.text_weekday_border_selected);
                            } else {
                                tvs_weekday[i].setTextColor(color_unselected);
                                tvs_weekday[i].setBackgroundResource(R.drawable.text_weekday_border_unselected);
                            }
                        }
                    }
                });
            }
        }
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void handleHttpResult() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a dark-themed alert whose text depends on isOpenNetwork: with a network it asks to
     * retry later, without one it asks to check the network and restart the app.
     */
    protected void ShowServiceError() {
        AlertDialog.Builder errorAlert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        if (isOpenNetwork()) {
            errorAlert.setMessage("网络异常，请稍后重试");
        } else {
            errorAlert.setMessage("网络异常，请确认网络正常后重启APP");
        }
        errorAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the back key and outside taps leave it open; only the button closes
        // it.
        errorAlert.setCancelable(false);
        Dialog dialog = errorAlert.create();
        Window window = dialog.getWindow();
        // Alpha 0.7 makes the whole dialog window partly transparent.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.7f;
        window.setAttributes(lp);
        dialog.show();
    }
}
