/*
 * Lets the user pick an expressway and one of its roads, and shows that road's live picture.
 * spRoad lists expressway names from saved preferences, and spPic lists the roads of the chosen
 * expressway. Spinner listeners and network callbacks post to mHandler, which runs the steps: case
 * 1 fills spPic, fetching road names first when none are cached; case 3 downloads a road's
 * picture; case 2 shows it; case 4 reports a service error. Road lists, picture URLs and decoded
 * pictures are held in three maps keyed by name for the life of the fragment.
 */
package com.prinodex.shanghailuzheng.fragments.shikuangkuaizhao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.JTSK.JTSK_Item;
import com.prinodex.shanghailuzheng.vo.JTSK.JTSK_data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicInTimeFragment extends MyBaseFragment {
    private ImageView iv;
    private TextView tv_exprName;
    private TextView tv_grouName;
    private Context mContext;
    private Spinner spRoad;
    private Spinner spPic;
    private String str_expr_list;
    private List<String> list_exprNames;
    private Button btn_Refresh;
    private PreferenceUtil preferenceUtil;
    /**
     * Maps an expressway name to its road names in response order. Only getRoadNames fills it and
     * nothing clears it, so after a successful load an expressway's roads are never requested
     * again by this fragment.
     */
    private Map<String, List<String>> map_roads = new HashMap<String, List<String>>();
    /**
     * Maps a road name to its picture URL. The key is the road name alone, so equal road names
     * under two expressways share the URL written last.
     */
    private Map<String, String> map_picUrls = new HashMap<String, String>();
    /**
     * Maps a road name to the last decoded picture, which is null when decoding failed. It is
     * written after each download and read only by case 2.
     */
    private Map<String, Bitmap> map_picBtimap = new HashMap<String, Bitmap>();
    /**
     * Created without a Looper, so it runs on the thread that builds the fragment. Network
     * callbacks post their results here instead of filling the spinners themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is an expressway name. Setting a new adapter on spPic normally selects
                // its first road, and spPic's listener then requests that picture. The loading box
                // stays open until case 2 or case 4 runs.
                case 1:
                    String exprName = String.valueOf(msg.obj);
                    List<String> list_roads = new ArrayList<String>();
                    if (map_roads.containsKey(exprName)) {
                        list_roads = map_roads.get(exprName);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.drop_down_item, list_roads.toArray(new String[list_roads.size()]));
                        spPic.setAdapter(adapter);
                        tv_exprName.setText(exprName);
                        // An empty road list clears the previous road's label and picture. No road is
                        // then selected, so no picture request closes the loading box: close it here.
                        if (!list_roads.isEmpty()) {
                            tv_grouName.setText(list_roads.get(0));
                        } else {
                            tv_grouName.setText("");
                            iv.setImageResource(0);
                            handler.sendEmptyMessage(10);
                        }
                    } else {
                        // Nothing is cached yet, so getRoadNames stores the list and posts case 1
                        // again, which then takes the branch above.
                        getRoadNames(exprName);
                    }
                    break;
                case 2:
                    // The box is closed first, so it ends even when the picture belongs to another
                    // road.
                    handler.sendEmptyMessage(10);
                    String picName = String.valueOf(msg.obj);
                    // A picture that fails to decode is stored as null. The key is still present,
                    // so the image is cleared. A picture of a road no longer selected is not shown.
                    if (map_picBtimap.containsKey(picName) && picName.equals(String.valueOf(spPic.getSelectedItem()))) {
                        iv.setImageBitmap(map_picBtimap.get(picName));
                    }
                    break;
                case 3:
                    // msg.obj is the road name from spPic, and getRoadNames stored its URL under
                    // the same name.
                    picName = String.valueOf(msg.obj);
                    String picUrl = map_picUrls.get(picName);
                    getPicBitmap(picName, picUrl);
                    break;
                case 4:
                    // Both request failure paths end here, and the loading box is closed before
                    // the error is shown.
                    handler.sendEmptyMessage(10);
                    ShowServiceError();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class caches the view, its lookups and its listeners after the first build.
        // Later calls skip straight to init, which rebuilds the expressway adapter from
        // preferences.
        View view = GetCachedView();

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_picintime, null);
            iv = (ImageView) view.findViewById(R.id.iv_picInTime);
            tv_exprName = (TextView) view.findViewById(R.id.tv_picIntime_exprName);
            tv_grouName = (TextView) view.findViewById(R.id.tv_picIntime_grouName);
            btn_Refresh = (Button) view.findViewById(R.id.btn_Refresh);
            spRoad = (Spinner) view.findViewById(R.id.spRoad);
            spPic = (Spinner) view.findViewById(R.id.spPic);

            spRoad.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Posting case 1 keeps all road-list handling in mHandler. The box opened here
                    // is closed by case 2, case 4 or the empty-list branch.
                    handler.sendEmptyMessage(9);
                    String spValue = String.valueOf(parent.getItemAtPosition(position));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = spValue;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
            spPic.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    handler.sendEmptyMessage(9);
                    String spValue = String.valueOf(parent.getItemAtPosition(position));
                    // The label is set at once, before the download started by case 3 finishes.
                    tv_grouName.setText(spValue);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = spValue;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            btn_Refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With roads loaded, refresh downloads the selected picture again, since case
                    // 3 never reads map_picBtimap. Otherwise it retries the road list for the
                    // selected expressway, if there is one.
                    if (spPic.getAdapter() != null && spPic.getAdapter().getCount() != 0) {

                        handler.sendEmptyMessage(9);
                        String spValue = String.valueOf(spPic.getSelectedItem().toString());
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = spValue;
                        mHandler.sendMessage(msg);

                    } else if (spRoad.getSelectedItem() != null) {
                        handler.sendEmptyMessage(9);
                        String spValue = String.valueOf(spRoad.getSelectedItem().toString());
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = spValue;
                        mHandler.sendMessage(msg);
                    }
                }
            });

            // mContext is read only when a listener fires or init runs, and both happen after this
            // assignment.
            mContext = getActivity();
            preferenceUtil = new PreferenceUtil(mContext);
            CacheView(view);
        }
        init();
        return view;
    }

    @Override
    protected void init() {
        initData();
    }

    private void initData() {
        // The saved list defaults to the empty string. setOldExprList must return a list, because
        // toArray is called on it.
        str_expr_list = preferenceUtil.getDatas(PropertiesUtil.HIGH_EXPR_LIST, "");
        list_exprNames = PropertiesUtil.setOldExprList(str_expr_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.drop_down_item, list_exprNames.toArray(new String[list_exprNames.size()]));
        spRoad.setAdapter(adapter);
    }

    private void getRoadNames(final String exprName) {
        handler.sendEmptyMessage(9);
        MyWebWraper.getInstance().getPicIntimeRoads(mContext, exprName, new AbstractAsyncResponseListener(1) {
            @Override
            protected void onSuccess(String content) {
                // An empty body, a parse failure or a null item list (which throws inside the try)
                // all become case 4.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JTSK_data data = JsonUtil.parseToObject(content, JTSK_data.class);
                        List<String> list_road = new ArrayList<String>();
                        for (JTSK_Item item : data.getData()) {
                            String road = item.getPoiName();
                            String picUrl = item.getImageUrl();
                            // Roads keep response order. An empty item list stores an empty list,
                            // which case 1 shows as a cleared picture.
                            list_road.add(road);
                            map_picUrls.put(road, picUrl);
                        }
                        // The list is stored only after every item has parsed, so a failure part
                        // way leaves no entry and the next selection requests it again. URLs
                        // already put into map_picUrls stay there.
                        map_roads.put(exprName, list_road);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = exprName;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(4);
                    }
                } else {
                    mHandler.sendEmptyMessage(4);
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                mHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Downloads url as a stream, decodes it in the callback and posts case 2 with the road name.
     * Failures clear the image and post case 4.
     */
    private void getPicBitmap(final String name, String url) {
        MyWebWraper.getInstance().getPicBitmaps(mContext, url, new AbstractAsyncResponseListener(AbstractAsyncResponseListener.RESPONSE_TYPE_STREAM) {
            @Override
            public void onSuccess(InputStream in) {
                try {
                    // decodeStream returns null for data it cannot decode rather than throwing.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    map_picBtimap.put(name, bitmap);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = name;
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    iv.setImageResource(0);
                    mHandler.sendEmptyMessage(4);
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                iv.setImageResource(0);
                mHandler.sendEmptyMessage(4);
            }
        });
    }


}
