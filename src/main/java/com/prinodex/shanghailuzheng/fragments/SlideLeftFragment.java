/*
 * Builds the slide-out menu list and reports taps to the hosting activity. onAttach requires the
 * activity to implement OnMenuListener and stores it. Because onAttach runs before onCreateView,
 * mListener is set before any click can arrive. init pairs a fixed array of eleven drawables with
 * the menu_item_names string array in a MenuLeftAdapter, and a tap sends the position and the
 * item's text to onClickMenu.
 */
package com.prinodex.shanghailuzheng.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.MenuLeftAdapter;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;

/**
 * 左侧的菜单列表
 */
public class SlideLeftFragment extends MyBaseFragment implements
        AdapterView.OnItemClickListener {

    private View v;
    private ListView lv;
    private MenuLeftAdapter mAdapter;
    private Context mContext;
    private int[] item_pics;
    private String[] item_names;
    private OnMenuListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view is inflated on every call, and init rebuilds the list and adapter for it.
        v = inflater.inflate(R.layout.fragment_slidmenu, null);
        init();
        return v;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        lv = (ListView) v.findViewById(R.id.lv_slidemenu);
        // Eleven icons in menu order, handed to MenuLeftAdapter together with the names from
        // resources.
        item_pics = new int[]{R.drawable.icon_set_road,
                R.drawable.icon_guide_setting,// 导航设置
                R.drawable.icon_intime_traffic,// 实时交通
                R.drawable.icon_csj,// 窗视界
                R.drawable.icon_intime_pic,// 实时图片
                R.drawable.icon_fljh,// 分流建议
                R.drawable.icon_top10,// 每日十大拥堵
                R.drawable.icon_fee_consult,// 费用查询
                R.drawable.icon_suggestion,// 意见建议
                R.drawable.icon_highway_block,// 高速公路堵点
                R.drawable.icon_yjsgba};
        item_names = getActivity().getResources().getStringArray(
                R.array.menu_item_names);
        mAdapter = new MenuLeftAdapter(mContext, item_names, item_pics);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // name is the text form of whatever the adapter returns for this position, not text read
        // from the clicked view.
        String name = String.valueOf(parent.getItemAtPosition(position));
        mListener.onClickMenu(position, name);

    }

    /**
     * Callback the host activity must implement; pos is the list position and name the item text.
     */
    public interface OnMenuListener {
        void onClickMenu(int pos, String name);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once with a RuntimeException when attached to an activity that does not
        // implement OnMenuListener.
        if (!(activity instanceof OnMenuListener))
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        mListener = (OnMenuListener) activity;
    }
}
