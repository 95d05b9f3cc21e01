/*
 * Hosts a tab bar and swaps one of four child pages into a content frame. onCreateView builds one
 * radio button per title in a string array, each with its index as id and a click listener calling
 * SwitchFragment, then shows tab 0. getFragment creates children lazily and keeps them by index in
 * SubFragments, so each tab reuses one instance. switchConent replaces the frame content and asks
 * the child to refresh; RefreshData and ShareEnd on this page are forwarded to the current child.
 */
package com.prinodex.shanghailuzheng.fragments.trafficintime;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;

import java.util.HashMap;

/**
 * 车况查询主页
 * 
 */
public class TrafficInTimeBaseFragment extends MyBaseFragment
{
	/* tab item 的宽度 */
	private int indicatorWidth;

	/* tab栏 */
	private RadioGroup radioGroup;

	/**
	 * Entries are added on first use and never removed, so each child keeps its cached view
	 * between tab switches.
	 */
	private HashMap<Integer, MyBaseFragment> SubFragments;

	{
		/*
		 * 0.市内车况 1.国道路况 2.迪士尼路况 3.隧道情况
		 */
		SubFragments = new HashMap<Integer, MyBaseFragment>();
	}

	/**
	 * Stays null until the first switch; ShareEnd dereferences it without a check.
	 */
	private MyBaseFragment _currentFragment = null;

	/* 当前切换的fragment的index */
	int _currentFragmentIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // With a cached view the tabs and current child are left as they were; only the first call
        // builds them.
        View rootView = GetCachedView();
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_traffic_intime, null);
            /* RadioGroup控件 */
            radioGroup = (RadioGroup) rootView.findViewById(R.id.tag_radioGroup);
            /* tab title initalize */
            initTabs();
            /* initFragments */
            initFragments();
            CacheView(rootView);
        }
        return rootView;
    }

	private void switchConent(MyBaseFragment fragment)
	{

		FragmentTransaction ts = getFragmentManager().beginTransaction();

		// The class name is the tag, and commit only schedules the swap, so the child's
		// RefreshData below can run before its view exists.
		ts.replace(R.id.content_frame_traffic_intime, fragment, fragment.getClass().getName());
		ts.commit();
		_currentFragment = fragment;
		_currentFragment.RefreshData();
	}

	/**
	 * initFragments
	 */
	private void initFragments()
	{
		// _currentFragmentIndex starts at -1, so this first switch to 0 is never skipped by the
		// same-tab guard.
		SwitchFragment(0);
	}

    @Override
	public void RefreshData()
	{
		super.RefreshData();
		if (_currentFragment != null)
		{
			_currentFragment.RefreshData();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		// The cast requires the host activity to be a MainActivity, or attaching throws
		// ClassCastException.
		super.onAttach(activity);
		/* 得到主Activity */
		MainActivity mainActivity = (MainActivity) activity;
	}

	/**
	 * 初始化标签
	 */
	private void initTabs()
	{
		String[] tabTitles = null;
		tabTitles = this.getResources().getStringArray(R.array.tab_names_traffic_intime);// 获取文字
		radioGroup.removeAllViews();

		LayoutInflater LayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division: a 1080-pixel screen with 4 titles gives 270 pixels per tab, and
		// leftover pixels are dropped; an empty title array would divide by zero.
		indicatorWidth = dm.widthPixels / tabTitles.length;// 屏幕宽度均分给各tab
		// 得到resource中加载的tab
		for (int i = 0; i < tabTitles.length; i++)
		{
			RadioButton tab_rb = (RadioButton) LayoutInflater.inflate(R.layout.nav_radiogroup_item,
					null);
			// The id equals the tab index, which is how onClick maps a button back to a
			// getFragment case.
			tab_rb.setId(i);
			tab_rb.setText(tabTitles[i]);
			tab_rb.setSingleLine();
			tab_rb.setGravity(Gravity.CENTER);
			ViewGroup.LayoutParams rb_LayoutParams = new ViewGroup.LayoutParams(
					indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			tab_rb.setLayoutParams(rb_LayoutParams);
			radioGroup.addView(tab_rb);

			tab_rb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SwitchFragment(v.getId());
				}
			});

		}
		((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
	}

	private void SwitchFragment(int index)
	{
		/* tab相同的时候，不切换 */
		if (_currentFragmentIndex == index)
			return;
		MyBaseFragment fragment = getFragment(index);

		// An index outside 0 to 3 yields null, so nothing changes and the current index is kept.
		if (fragment != null)
		{
			switchConent(fragment);
			_currentFragmentIndex = index;
		}
	}

	private MyBaseFragment getFragment(int index)
	{
		MyBaseFragment fragment = null;

		/* cached */
		if (SubFragments.containsKey(index))
			return SubFragments.get(index);

		/* 按index创建子页 */
		switch (index)
		{
		case 0:
			fragment = new CityRoadsFragment();
			break;
		case 1:
			fragment = new NatiRoadsFragment();
			break;
		case 2:
			fragment = new DisneyRoadsFragment();
			break;
        // Case numbers must follow the order of the titles in the tab string array.
        case 3:
            fragment = new SdqlFragment();
            break;

		default:
			break;
		}

		if (fragment != null)
		{
			SubFragments.put(index, fragment);
		}

		return fragment;
	}

	@Override
	public void ShareEnd()
	{
		_currentFragment.ShareEnd();
	}
}
