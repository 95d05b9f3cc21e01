/*
 * Shows a paged list of records fetched by POST from "queryYjsg.action", optionally filtered by
 * the apply number typed into the text field. A search resets the paging state and the list, then
 * starts the inherited runnable on a new thread; stopping a scroll at the bottom starts it again
 * for the next page. updateData sends the next page number and stores the parsed reply in the
 * shared jsObject, which showData then reads to update the page numbers and append rows to list
 * before notifying the adapter.
 */
package com.prinodex.shanghailuzheng;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class YjsgActivity extends RefreshActivity {

	private ListView lv_yjsg;
	private EditText tx_ApplyNo;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MySimpleAdapter adapter_Yjsg;

	/**
	 * Captured only when a search runs, so later page loads keep the same filter even if the field
	 * is edited.
	 */
	private String strApplyNo = "";
	/**
	 * Page the server last returned; 0 means nothing loaded yet, which turns off the last-page
	 * check in updateData.
	 */
	private int iPageIndex = 0;
	/**
	 * Page to request next, taken from the reply's nextPageIndex.
	 */
	private int iPageIndexNext = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjsg);

		// 定位视图
		lv_yjsg = (ListView) findViewById(R.id.listView_Yjsg);
		tx_ApplyNo = (EditText) findViewById(R.id.textView_applyNo);

		// 关联数据
		adapter_Yjsg = new MySimpleAdapter(
				this,
				list,
				new String[] { "title", "content", "date", "state" },
				new int[] { R.id.textView_yjsg_title,
						R.id.textView_yjsg_content, R.id.textView_yjsg_date,
						R.id.textView_yjsg_state });
		lv_yjsg.setAdapter(adapter_Yjsg);

		// 注册监听（点击事件）
		lv_yjsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});

		// 注册监听（滚动事件）：滚动到底部停止时加载下一页
		lv_yjsg.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set while the last row is visible; cleared when it is not, and after a load starts, so
			// each stop at the bottom requests only one page.
			boolean isLastRow = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With no rows, 0 + 0 >= 0 would count as the bottom; skipping that case keeps an
				// empty list from loading on scroll.
				if (totalItemCount != 0) {
					// Example: first visible 10, 8 visible, 18 total gives 18 >= 18, so the last
					// row is on screen.
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						isLastRow = true;
					} else {
						isLastRow = false;
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					new Thread(runnable).start();
					isLastRow = false;
				}
			}

		});

		// 获取首页数据
		searchOnClick(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 查询按键点击事件
	 */
	public void searchOnClick(View v) {
		strApplyNo = tx_ApplyNo.getText().toString();
		// Page 0 with next 1 makes the following load request page 1 and bypasses the last-page
		// check.
		iPageIndex = 0;
		iPageIndexNext = 1;
		list.clear();
		// Redraws at once so old results disappear before the new page arrives.
		adapter_Yjsg.notifyDataSetChanged();
		iRequestNo++;
		new Thread(runnable).start();
	}

	/**
	 * Example: page 3 with nextPageIndex 3 throws the last-page message, while nextPageIndex 4
	 * requests page 4; a nextPageIndex of 0 or less skips the check.
	 */
	@Override
	protected boolean updateData() throws Exception {
		// 无下一页数据，直接退出
		if (iPageIndex > 0 && iPageIndexNext > 0 && iPageIndexNext <= iPageIndex) {
			// 显示最后一页提示
			throw new Exception(getResources().getString(R.string.string_last));
		}

		// 获取服务端数据
		jsObject = null;
		MyHttpHelper myHttpHelper = new MyHttpHelper(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagination.pageIndex", String
				.valueOf(iPageIndexNext)));
		// The filter parameter is sent only for a non-empty apply number.
		if (strApplyNo != null && !strApplyNo.equals("")) {
			params.add(new BasicNameValuePair("param.applyNo", strApplyNo));
		}
		String strData = myHttpHelper.getDataFromPost("queryYjsg.action", params);
		// An empty or missing body returns false with jsObject left null.
		if (strData == null || strData.equals("")) {
			return false;
		}
		jsObject = new JSONObject(strData);
		if (jsObject != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads jsObject as set by updateData, so it must follow a load that returned true.
	 */
	@Override
	protected boolean showData() throws Exception {
		// 是否发生错误
		String strErrorInfo = jsObject.getString("errorinfo");
		// Text "null" also counts as no error.
		if (strErrorInfo != null && !strErrorInfo.equals("")
				&& !strErrorInfo.equals("null")) {
			// 显示最新数据
			adapter_Yjsg.notifyDataSetChanged();
			throw new Exception(strErrorInfo);
		}

		// 页码
		iPageIndex = jsObject.getJSONObject("response").getInt("page");
		iPageIndexNext = jsObject.getJSONObject("response").getInt(
				"nextPageIndex");

		// 项目信息
		JSONArray jsonObjs = jsObject.getJSONObject("response").getJSONArray(
				"rows");
		if (jsonObjs == null) {
			throw new Exception(getResources().getString(
					R.string.error_json_parse));
		}
		for (int i = 0; i < jsonObjs.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			String title = getResources().getString(R.string.yjsg_proName)
					+ ": " + jsonObj.getString("proName");
			String content = getResources()
					.getString(R.string.yjsg_proAddress)
					+ ": " + jsonObj.getString("proAddress");
			String date = getResources().getString(R.string.yjsg_proDate)
					+ ": " + jsonObj.getString("begindateDis") + " ~ "
					+ jsonObj.getString("enddateDis");
			// Two spaces separate the status from the project number that may follow.
			String state = jsonObj.getString("statusDis") + "  ";
			String proNo = jsonObj.getString("proNo");
			// The number is appended only when present and neither blank nor the text "null".
			if (proNo != null && !proNo.equals("null") && !proNo.trim().equals("")) {
				state = state + proNo;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("content", content);
			map.put("date", date);
			map.put("state", state);
			map.put(MySimpleAdapter.LAYOUTID, R.layout.item_yjsg);
			// Rows accumulate across pages until a search clears the list.
			list.add(map);
		}

		// 数据更新完成，显示最新数据
		adapter_Yjsg.notifyDataSetChanged();
		
		return true;
	}

}
