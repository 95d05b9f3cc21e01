/*
 * Shows a titled grid of entries passed in by the caller and returns the user's pick. initView
 * finds the views and calls initData, which reads the title and a serializable map from the intent
 * extras and splits the map into parallel key and value lists for HwSegGridAdapter. setData then
 * sets the title and wires the listeners. A grid tap returns result 0 with id and name extras; the
 * close button returns result 1 with no data.
 */
package com.prinodex.shanghailuzheng.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.HwSegGridAdapter;
import com.prinodex.shanghailuzheng.util.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HighWaySegActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private static String TAG = "HighWaySegActivity";
    private String str_title;
    private GridView gridView;
    private List<String> keys = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private Map<String, String> map_list;
    private Context mContext;
    private HwSegGridAdapter mAdapter;
    private TextView btn_close;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_way_seg);
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_hw_seg_close:
                setResult(1);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_hw_seg_title);
        gridView = (GridView) findViewById(R.id.gridview_hw_seg_list);
        btn_close = (TextView) findViewById(R.id.btn_hw_seg_close);
        initData();
    }

    private void initData() {
        mContext = this;
        // The launching intent must carry extras with a title string and a data map; without
        // extras, bundle is null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        str_title = bundle.getString("title");
        map_list = (Map<String, String>) bundle.getSerializable("data");
        // Keys and values are appended in the map's own iteration order and stay index-aligned.
        for (String key : map_list.keySet()) {
            String value = map_list.get(key);
            keys.add(key);
            values.add(value);
        }
        setData();
    }

    private void setData() {
        btn_close.setOnClickListener(this);
        tv_title.setText(str_title);
        mAdapter = new HwSegGridAdapter(mContext, keys, values);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void handleHttpResult() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the grid adapter's items to be maps holding id and name entries; these
        // become the result extras.
        Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
        String key = map.get("id");
        String value = map.get("name");
        Intent cIntent = new Intent();
        cIntent.putExtra("id", key);
        cIntent.putExtra("name", value);
        setResult(0, cIntent);
        finish();
    }
}
