/*
 * Hosts two jam rankings behind a row of radio-button tabs and swaps them into
 * content_frame_topten. The view and both child fragments are made once and cached. Every onResume
 * runs init, which shows fragment_expr again and rebuilds the tabs from tab_names_topten.
 * RefreshData is passed on to whichever child is shown.
 */
package com.prinodex.shanghailuzheng.fragments.topten;

import android.app.FragmentManager;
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
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;

public class TopTenBaseFragment extends MyBaseFragment {

	private Context mContext;
	private FragmentManager fm;
	private RadioGroup radioGroup;
	private String[] tabTitle;
	private LayoutInflater mInflater;
	/**
	 * The child now in the frame. switchConent sets it, and RefreshData forwards to it.
	 */
	private MyBaseFragment mContent;
	private ExprRoadJamTopFragment fragment_expr;
	private GrouRoadJamTopFragment fragment_grou;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = GetCachedView();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_topten_base, null);
			mContext = getActivity();
			fm = getFragmentManager();
			radioGroup = (RadioGroup) view.findViewById(R.id.tag_radioGroup);
			tabTitle = getResources()
					.getStringArray(R.array.tab_names_topten);
			fragment_expr = new ExprRoadJamTopFragment();
			fragment_grou = new GrouRoadJamTopFragment();
			CacheView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on each resume, so returning to this screen resets to the first child and
		// reloads it.
		init();
	}

	@Override
	public void RefreshData() {
		super.RefreshData();
		if (mContent != null) {
			mContent.RefreshData();
		}
	}

	@Override
	protected void init() {
		initFragment();
		initTabs();
	}

	private void switchConent(MyBaseFragment fragment, String tag) {
		FragmentTransaction transaction = fm.beginTransaction();
		mContent = fragment;
		transaction.replace(R.id.content_frame_topten, mContent, tag).commit();
		// commit runs later, so a child shown for the first time has no context yet and ignores
		// this call. That child loads from its own onCreateView instead.
		mContent.RefreshData();
	}

	private void initFragment() {
		mContent = fragment_expr;
		switchConent(fragment_expr, fragment_expr.getClass()
				.getSimpleName());
	}

	private void initTabs() {
		// The tabs are cleared first because init runs on every resume. tabTitle needs at least
		// one title, since the first child is checked after the loop.
		radioGroup.removeAllViews();
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab gets half the screen width; for example, a 1080 px wide screen gives two 540 px
		// tabs.
		int divLen = dm.widthPixels / 2;
		for (int i = 0; i < tabTitle.length; i++) {
			final RadioButton btn = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			final String name = tabTitle[i];
			btn.setId(i);
			btn.setText(name);
			btn.setSingleLine();
			btn.setGravity(Gravity.CENTER);
			btn.setLayoutParams(new ViewGroup.LayoutParams(divLen,
					ViewGroup.LayoutParams.MATCH_PARENT));
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the exact title compared here shows fragment_expr; every other title
					// shows fragment_grou.
					if (name.equals("快速路排行")) {
						switchConent(fragment_expr, fragment_expr.getClass()
								.getSimpleName());
					} else {
						switchConent(fragment_grou, fragment_grou.getClass()
								.getSimpleName());
					}
				}
			});
			radioGroup.addView(btn);

		}
		// 设置初始选中某个tab
		((RadioButton) (radioGroup.getChildAt(0))).setChecked(true);

	}

}
