/*
 * Lets the user pick a Shanghai address and return it to the screen that opened this one. It first
 * lists the stored history addresses for the isFrom flag from the intent. Typing replaces that
 * list with AMap input tips, and clearing the text empties it. Tapping an entry stores it in vo
 * and starts an asynchronous geocode; onGeocodeSearched then fills in coordinates, saves or
 * refreshes the database record, and finishes with result code 1 and the entry under
 * "addressData". The my-location button returns an entry carrying only a name, without geocoding,
 * and back finishes without setting a result.
 */
package com.prinodex.shanghailuzheng.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.CommonAdapter;
import com.prinodex.shanghailuzheng.adapters.CommonViewHolder;
import com.prinodex.shanghailuzheng.entity.vo.AddressVo;
import com.prinodex.shanghailuzheng.util.crash.CrashApplication;
import com.prinodex.shanghailuzheng.util.dbutil.AddressVoUtil;
import com.prinodex.shanghailuzheng.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SearchListActivity extends FragmentActivity implements View.OnClickListener, Inputtips.InputtipsListener, GeocodeSearch.OnGeocodeSearchListener {
    private Context mContext;
    private ListView lv_search_list;
    /**
     * Shared with the adapter: initData replaces it once with the history query before the adapter
     * is built, and the tips and clearing paths change it afterwards.
     */
    private List<AddressVo> addressVoList = new ArrayList<>();
    private RelativeLayout rl_searchlist_back, rl_searchlist_mylocation;
    private ClearEditText et_address_list;
    private DbManager db;
    private CommonAdapter adapter;
    private boolean isFrom;     //用于判断启动这个界面的由哪一个字段调用启动。
    /**
     * Entry last tapped in the list, null until the first tap; onGeocodeSearched reads it, so it
     * must be set before the geocode request is sent.
     */
    private AddressVo vo = null;
    private GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_searchlist);
        mContext = this;
        initView();
        initData();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        lv_search_list = (ListView) findViewById(R.id.lv_search_list);
        et_address_list = (ClearEditText) findViewById(R.id.et_address_list);
        rl_searchlist_back = (RelativeLayout) findViewById(R.id.rl_searchlist_back);
        rl_searchlist_mylocation = (RelativeLayout) findViewById(R.id.rl_searchlist_mylocation);

        rl_searchlist_back.setOnClickListener(this);
        rl_searchlist_mylocation.setOnClickListener(this);
    }

    private void initData() {
        // Defaults to true when the caller passes no extra; the same flag is passed to the history
        // query and stored on newly saved entries.
        isFrom = getIntent().getBooleanExtra("isFrom", true);

        db = ((CrashApplication) getApplication()).getDBManager();
        geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // History is loaded before the adapter is created, so the first screen shows saved
        // addresses until the user types.
        addressVoList = AddressVoUtil.getHistoryAddress(db, isFrom);

        /**
         * 绑定适配器。
         */
        adapter = new CommonAdapter<AddressVo>(mContext, addressVoList, R.layout.item_search_list) {
            @Override
            protected void convertView(View item, AddressVo vo) {
                TextView tv_item_searchlist = CommonViewHolder.get(item, R.id.tv_item_searchlist);
                tv_item_searchlist.setText(vo.getName());
            }
        };
        lv_search_list.setAdapter(adapter);

        /**
         * 设置适配器的item点击时间的监听
         */
        lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //得到了item被点击的位置。然后将点击的位置的地址和城市代码传到地址位置解析系统。
                vo = addressVoList.get(position);
                GeocodeQuery query = new GeocodeQuery(vo.getName(), vo.getAdcode());
                geocoderSearch.getFromLocationNameAsyn(query);
                //其余操作在OnGeocodeSearchListener监听的回调中。实现。
            }
        });

        //设置监听。
        et_address_list.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("Text", "后：" + s.toString());
                // Each non-empty edit sends a new tips request; an empty field empties the list
                // rather than bringing the history back.
                if (s.toString() != null && !s.toString().equals("")) {
                    getLocationName(s.toString());
                } else {
                    addressVoList.clear();
                    adapter.notifyDataSetChanged(addressVoList);
                }
            }
        });

    }

    /**
     * 该方法主要用于更新搜索时间。
     * @param vo
     */
    private void updateData(AddressVo vo) {
        // Stamps the record with the current time before saving; a DbException is only printed, so
        // the caller carries on as if the save succeeded.
        vo.setTime(System.currentTimeMillis());
        try {
            db.saveOrUpdate(vo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        //逆地址解析
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
        //地址解析。
        if (resultCode == 1000) {
            // Only result code 1000 with at least one match is handled, and the first match is
            // taken as the answer; any other outcome leaves the screen open with no message to the
            // user.
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                LatLonPoint latLonPoint = address.getLatLonPoint();
                String formatAddress = address.getFormatAddress();
                String s = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
                // Coordinates are narrowed from double to float, which keeps about seven
                // significant digits, roughly five decimal places for values like 31.23 or 121.47.
                float lat = (float) latLonPoint.getLatitude();
                float lng = (float) latLonPoint.getLongitude();
                vo.setLat(lat);
                vo.setLng(lng);


                AddressVo storedVo = null;
                // A stored record with the same adcode and name is refreshed in place rather than
                // saved again, though its coordinates stay as they were. The caller still gets the
                // clicked item, not the stored one.
                storedVo = AddressVoUtil.getHistoryAddress(db, vo.getAdcode());
                if (storedVo != null && vo.getName().equals(storedVo.getName())) {
                    storedVo.setTime(System.currentTimeMillis());
                    storedVo.setAddress(address.getFormatAddress());
                    updateData(storedVo);
                } else {
                    // A new entry takes the geocoder's formatted address and is tagged with this
                    // screen's isFrom flag before it is saved.
                    vo.setAddress(address.getFormatAddress());
                    vo.setTime(System.currentTimeMillis());
                    vo.setFromAddress(isFrom);
                    try {
                        db.saveOrUpdate(vo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // The caller receives result code 1 with the tapped entry, now holding the
                // geocoded coordinates, under "addressData".
                Intent intent = new Intent();
                intent.putExtra("addressData", vo);
                setResult(1, intent);
                finish();
            }
        }
    }

    /**
     * 关于搜索tips的回调。
     * @param tipList       传回来的tips信息即为由文字得到的地名。地点。
     * @param resultCode
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int resultCode) {
        // Tips replace the list contents, and the same list is handed to the adapter. A null list
        // is replaced with a new one. A failed request (no tips) leaves the list as it was.
        if (resultCode != 1000 || tipList == null) {
            return;
        }
        if (addressVoList != null && addressVoList.size() > 0) {
            addressVoList.clear();
        }else {
            addressVoList = new ArrayList<>();
        }
        for (int i = 0; i < tipList.size(); i++) {
            Tip tip = tipList.get(i);
            AddressVo vo = new AddressVo();
            vo.setName(tip.getName());
            vo.setAdcode(tip.getAdcode());
            vo.setDistrict(tip.getDistrict());
            addressVoList.add(vo);
        }
        Log.d("tip", tipList.toString());
        adapter.notifyDataSetChanged(addressVoList);
    }

    private void getLocationName(String s) {
        // Tips are restricted to Shanghai; setCityLimit(true) keeps results from other cities out
        // of the list.
        InputtipsQuery query = new InputtipsQuery(s, "上海");
        query.setCityLimit(true);
        // A new Inputtips object is built for each request, and its answer arrives later in
        // onGetInputtips.
        Inputtips inputtips = new Inputtips(this, query);
        inputtips.setInputtipsListener(this);
        //发起输入提示请求
        inputtips.requestInputtipsAsyn();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_searchlist_back:
                // Leaves without calling setResult, so the caller gets no address data.
                finish();
                break;
            case R.id.rl_searchlist_mylocation:
                Intent intent = new Intent();
                // The entry carries only this name, with no coordinates or adcode, and it is not
                // written to the database.
                AddressVo vo = new AddressVo();
                vo.setName("我的位置");
                intent.putExtra("addressData", vo);
                setResult(1, intent);
                finish();


                break;
        }
    }

}
