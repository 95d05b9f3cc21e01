/*
 * Drives a side panel with two tabs, personal push messages and travel tips, each cached in a
 * local greenDAO database and refreshed from the server through MyWebWraper. Network callbacks
 * either act directly or post a Message to mHandler (what 3, 4 or 5), which then updates the
 * database and the adapters. Messages are downloaded page by page into tblPersonMessage and shown
 * ten rows at a time, with the next page read when the list is scrolled to its end. A deletion
 * relies on the ids string built by the delete dialog still holding its value when the server
 * reply reaches the handler. A broadcast receiver registered in onAttach and removed in onDetach
 * restarts the message download.
 */
package com.prinodex.shanghailuzheng.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.adapters.MessageAdapter;
import com.prinodex.shanghailuzheng.adapters.TravelTipsAdapter;
import com.prinodex.shanghailuzheng.bean.MessageBean;
import com.prinodex.shanghailuzheng.fragments.help.Advice;
import com.prinodex.shanghailuzheng.greendao.GreenDaoUtils;
import com.prinodex.shanghailuzheng.greendao.tblPersonMessage;
import com.prinodex.shanghailuzheng.greendao.tblPersonMessageDao;
import com.prinodex.shanghailuzheng.greendao.tblTravel;
import com.prinodex.shanghailuzheng.greendao.tblTravelDao;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.PreferenceUtil;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.MessageVo;
import com.prinodex.shanghailuzheng.vo.TravelTip.travel_item;
import com.prinodex.shanghailuzheng.vo.TravelTip.travle_data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 右侧菜单
 */
public class SlideRightFragment extends MyBaseFragment implements
		View.OnClickListener {
	private View v;
	private ListView lvMessage;
	private LinearLayout layout_message;
	private Button btn_edit;
	private Button btn_delete;
	private Button btn_delete_all;
	private ImageView iv_msg;

	private MessageAdapter mAdapter;
	private Context mContext;
	private PreferenceUtil preferenceUtil;
	/**
	 * Backing list handed to MessageAdapter; the adapter's addMessages and cleanMessage calls
	 * change what the message list shows.
	 */
	private List<tblPersonMessage> msgList = new ArrayList<tblPersonMessage>();

	/**
	 * Receives the server replies posted by the delete, clear-all and travel-tip callbacks, so the
	 * database and adapters are updated from this handler rather than from inside the callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // 删除消息
				// Message 10 goes to the base class handler before parsing, mirroring the message
				// 9 sent when the delete request started.
				handler.sendEmptyMessage(10);
				String strDelete = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(strDelete)) {
					try {
						JSONObject josnObject = new JSONObject(strDelete);
						if (!josnObject.isNull("root")) {
							if (josnObject.getString("root").equals("删除成功")) {
								GreenDaoUtils greenDaoUtils = GreenDaoUtils
										.getSingleTon();
								tblPersonMessageDao mDao = greenDaoUtils
										.getmDaoSession()
										.getTblPersonMessageDao();
								// Selects the local rows whose Id is in the comma-joined ids
								// field, so "4,9" yields the rows with ids 4 and 9.
								List<tblPersonMessage> userList = mDao
										.queryBuilder()
										.where(tblPersonMessageDao.Properties.Id
												.in(ids.split(","))).list();
								mDao.deleteInTx(userList);

								// Selection state is cleared and paging restarts from page 0, so
								// the list is rebuilt without the deleted rows.
								mAdapter.ClearIsCheckMap();
								mAdapter.ClearDeleteList();
								BeginLoadData();
							}
						} else {
							Toast.makeText(mContext, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						Log.e("Delete Fail", ex.getMessage());
					}
				}
				break;
			case 4: // 清空消息
				String strClear = String.valueOf(msg.obj);
				// The local table is emptied only when the reply contains the expected
				// confirmation text; any other reply leaves the local data unchanged.
				if (!TextUtils.isEmpty(strClear) && strClear.contains("收件箱已清空")) {
					GreenDaoUtils greenDaoUtils = GreenDaoUtils
							.getSingleTon();
					tblPersonMessageDao mDao = greenDaoUtils.getmDaoSession()
							.getTblPersonMessageDao();
					mDao.deleteAll();
					mAdapter.cleanMessage();
				}
				break;
			case 5:
				String strTips = String.valueOf(msg.obj);
				// Replies flagged by ErrorCodeUtil are dropped. A parse failure is swallowed, and
				// the cached tips then stay as they were.
				if (!TextUtils.isEmpty(strTips) && !ErrorCodeUtil.isError(strTips)) {
					try {
						travle_data data = JsonUtil.parseToObject(strTips,
								travle_data.class);
						SaveTravelTips(data.getData());
						ReshowTravleTips();
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_right_menu, null);
		init();
		return v;
	}

	/**
	 * Shared singleton used by the paging methods; several other methods fetch their own local
	 * reference to the same singleton.
	 */
	GreenDaoUtils greenDaoUtils = GreenDaoUtils.getSingleTon();

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each update broadcast restarts the download from the first page.
			BeginDownPersonalMessage();
		}
	};

	/**
	 * 当activity被实例化
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PropertiesUtil.ACTION_UPDATE_MSG);
		// Registered on the attaching activity; onDetach unregisters it, so the two calls must
		// stay paired.
		activity.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private String channelId;
	private LinearLayout btnPersonMessage;
	private LinearLayout btnTravelTips;
	private ListView lvTravelTrips;
	private TravelTipsAdapter mAdapterTravel;

	/**
	 * 初始化工作
	 */
	@Override
	protected void init() {
		mContext = getActivity();
		preferenceUtil = new PreferenceUtil(mContext);

		lvMessage = (ListView) v.findViewById(R.id.listview_rightMenu);
		btn_edit = (Button) v.findViewById(R.id.btn_rightMenu_edit);
		btn_delete = (Button) v.findViewById(R.id.btn_rightMenu_delete);
		btn_delete_all = (Button) v.findViewById(R.id.btn_rightMenu_delete_all);
		btnPersonMessage = (LinearLayout) v.findViewById(R.id.btnPersonMessage);
		btnTravelTips = (LinearLayout) v.findViewById(R.id.btnTravelTips);
		lvTravelTrips = (ListView) v.findViewById(R.id.lvTravelTrips);
		layout_message = (LinearLayout) v
				.findViewById(R.id.layout_message);

		btn_edit.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_delete_all.setOnClickListener(this);

		btnPersonMessage.setOnClickListener(this);
		btnTravelTips.setOnClickListener(this);

		iv_msg = (ImageView) v.findViewById(R.id.icon_new_msg);

		// The adapter is built with its checkbox flag set to false; the edit button toggles it
		// later.
		mAdapter = new MessageAdapter(mContext, msgList, false);
		lvMessage.setAdapter(mAdapter);

		lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next local page is read only after the list comes to rest with its last row
				// visible; clearing the flag stops repeat loads until onScroll sets it again.
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					getData();
					isLastRow = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list would satisfy the last-row test below, so it returns early.
				if (totalItemCount == 0) {
					return;
				}
				// With 10 rows, first visible 4 and 6 visible, 4 + 6 >= 10, so the end has been
				// reached.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					isLastRow = true;
				}
			}
		});

		mAdapterTravel = new TravelTipsAdapter(mContext, _travleList);
		lvTravelTrips.setAdapter(mAdapterTravel);
		lvTravelTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tip without a url opens nothing but is still marked read and the new-message
				// icon refreshed.
				String url = _travleList.get(position).getUrl();
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(mContext, Advice.class);
					intent.putExtra("url", url);
					mContext.startActivity(intent);
				}
				UpdateTravelReadStatus(_travleList.get(position));
				mAdapterTravel.notifyDataSetChanged();
				RefreshNewMessageIcon();
			}
		});

		// The cached messages and tips are shown first; the two network calls then refresh them.
		BeginLoadData();
		BeginDownPersonalMessage();
		ReshowTravleTips();
		refreshTravelTips();
	}

	/**
	 * Restarts local paging. With 23 stored messages, ceil(23 / 10) = 3 pages, and getData then
	 * reads the first page.
	 */
	private void BeginLoadData() {
		iPageCurrent = 0;
		mAdapter.cleanMessage();
		long lCount = greenDaoUtils.getmDaoSession().getTblPersonMessageDao()
				.count();
		iPageCount = (int) java.lang.Math.ceil(lCount * 1.0 / 10);
		getData();
	}

	/**
	 * Reads ten rows, newest id first, at offset iPageCurrent * 10. For page 2 of 23 rows, the
	 * offset is 20 and 3 rows come back. The page counter advances only when rows were returned.
	 */
	private void getData() {
		if (iPageCount > 0 && iPageCurrent < iPageCount) {
			List<tblPersonMessage> mList = greenDaoUtils.getmDaoSession()
					.getTblPersonMessageDao().queryBuilder()
					.orderDesc(tblPersonMessageDao.Properties.Id)
					.offset(iPageCurrent * 10).limit(10).list();
			if (mList.size() > 0) {
				mAdapter.addMessages(mList);
				iPageCurrent++;
			}
		}
	}

	/**
	 * Resets the download cursor to one assumed page; the first server reply replaces both
	 * counters.
	 */
	private void BeginDownPersonalMessage() {
		isLastRow = false;
		iPageDownCount = 1;
		iPageDownCurrent = 0;
		DownPersonalMessage();
	}

	/**
	 * Requests page iPageDownCurrent + 1 and calls itself from onSuccess, taking the page count
	 * and current page from each reply, until no rows come back or the current page reaches the
	 * page count. The else branch and onFailure rebuild the list from the database. With no stored
	 * channel id, nothing is requested or reloaded. The return value is 0 on every path.
	 */
	private int DownPersonalMessage() {
		channelId = preferenceUtil.getDatas(PropertiesUtil.CHANNELID, "");
		if (TextUtils.isEmpty(channelId)) {
			return 0;
		}

		if (iPageDownCount > 0 && iPageDownCurrent < iPageDownCount) {
			MyWebWraper.getInstance().getPushMessage(mContext, channelId,
					String.valueOf(iPageDownCurrent + 1),
					new AbstractAsyncResponseListener(1) {
						@Override
						protected void onSuccess(String response) {
							MessageBean messageBean = JsonUtil.parseToObject(
									response, MessageBean.class);
							iPageDownCount = messageBean.getData().getPages();
							iPageDownCurrent = messageBean.getData().getPage();
							if (messageBean.getData().getRows().size() != 0) {
								SavePersonMessage(messageBean.getData()
										.getRows());
								DownPersonalMessage();
							}
						}

						@Override
						protected void onFailure(Throwable e) {
							BeginLoadData();
						}
					});
		} else {
			BeginLoadData();
		}
		return 0;
	}

	/**
	 * Inserts only messages whose id lies outside the stored id range. With stored ids 5 to 12,
	 * ids 13 and 3 are inserted and 8 is skipped. Each insert starts with the last constructor
	 * argument set to 0. Returns how many rows were inserted.
	 */
	private int SavePersonMessage(List<MessageVo> list) {
		int iUpdateCount = 0;
		GreenDaoUtils greenDaoUtils = GreenDaoUtils.getSingleTon();
		tblPersonMessageDao mDao = greenDaoUtils.getmDaoSession()
				.getTblPersonMessageDao();
		List<tblPersonMessage> listMax = mDao.queryBuilder()
				.orderDesc(tblPersonMessageDao.Properties.Id).limit(1).list();
		long lMaxId = listMax.size() > 0 ? listMax.get(0).getId() : 0;
		listMax = mDao.queryBuilder()
				.orderAsc(tblPersonMessageDao.Properties.Id).limit(1).list();
		long lMinId = listMax.size() > 0 ? listMax.get(0).getId() : 0;

		for (MessageVo vo : list) {
			if (Integer.parseInt(vo.getId()) > lMaxId
					|| Integer.parseInt(vo.getId()) < lMinId) {
				tblPersonMessage cur = new tblPersonMessage(
						Integer.parseInt(vo.getId()), vo.getPushContent(),
						vo.getPushChannelId(), vo.getPushTitle(),
						vo.getPushTimeDis(), vo.getResponseTimeDis(),
						vo.getPushState(), 0);
				mDao.insert(cur);
				iUpdateCount++;
			}
		}
		return iUpdateCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPersonMessage:
			// Highlights the chosen tab in white, greys the other, and shows only the matching
			// panel.
			btnPersonMessage.setBackgroundColor(Color.parseColor("#ffffff"));
			btnTravelTips.setBackgroundColor(Color.parseColor("#cbcbcb"));
			layout_message.setVisibility(View.VISIBLE);
			lvTravelTrips.setVisibility(View.GONE);
			break;
		case R.id.btnTravelTips:
			btnPersonMessage.setBackgroundColor(Color.parseColor("#cbcbcb"));
			btnTravelTips.setBackgroundColor(Color.parseColor("#ffffff"));
			layout_message.setVisibility(View.GONE);
			lvTravelTrips.setVisibility(View.VISIBLE);

			// Opening the tips tab fetches the tips again from the server.
			refreshTravelTips();
			break;
		case R.id.btn_rightMenu_edit:
			// The edit mode is read back from the button text, so these labels and the ones set
			// below must match exactly.
			String tag = btn_edit.getText().toString().trim();
			if (tag.equals("编辑")) {
				btn_edit.setText("完成");
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete_all.setVisibility(View.VISIBLE);
				mAdapter.setCheckBoxVisibility(true);
			}
			if (tag.equals("完成")) {
				btn_edit.setText("编辑");
				btn_delete.setVisibility(View.GONE);
				btn_delete_all.setVisibility(View.GONE);
				mAdapter.setCheckBoxVisibility(false);
			}
			break;
		case R.id.btn_rightMenu_delete:
			// The delete dialog opens only when at least one row is selected.
			Map<String, tblPersonMessage> map = mAdapter.getDeleteList();
			if (map.size() != 0) {
				showDeleteDialog();
			} else {
				Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_rightMenu_delete_all:
			showDeleteAllDialog();
			break;
		default:
			break;
		}
	}

	private void showDeleteAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否清空收件箱？");
		builder.setTitle("确认清空");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing uses the channelId last read by DownPersonalMessage.
				MyWebWraper.getInstance().deleteAllPushMessages(mContext,
						channelId,
						new AbstractAsyncResponseListener(1) {

							@Override
							protected void onSuccess(String response) {
								Message msg = new Message();
								msg.what = 4;
								msg.obj = response;
								mHandler.sendMessage(msg);
							}

							@Override
							protected void onFailure(Throwable e) {
								handler.sendEmptyMessage(10);
								ShowServiceError();
							}
						});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Paging state: iPageCount and iPageCurrent cover local pages of ten rows, and the iPageDown
	 * pair tracks server pages. isLastRow carries the end-of-list signal from onScroll to
	 * onScrollStateChanged.
	 */
	boolean isLastRow = false;
	private int iPageCount = 1;
	private int iPageCurrent = 0;
	private int iPageDownCount = 1;
	private int iPageDownCurrent = 0;

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("是否删除以上选中信息？");
		builder.setTitle("确认删除");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the selected ids in key iteration order, so selections 4 and 9 give "4,9".
				// The handler reads this same field when the reply arrives.
				ids = "";
				Map<String, tblPersonMessage> map = mAdapter.getDeleteList();
				for (String key : map.keySet()) {
					tblPersonMessage value = map.get(key);
					String id = String.valueOf(value.getId());
					if (TextUtils.isEmpty(ids)) {
						ids = id;
					} else {
						ids += "," + id;
					}
				}
				handler.sendEmptyMessage(9);
				MyWebWraper.getInstance().deletePushMessages(mContext, ids,
						new AbstractAsyncResponseListener(1) {
							@Override
							protected void onSuccess(String response) {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = response;
								mHandler.sendMessage(msg);
							}

							@Override
							protected void onFailure(Throwable e) {
								handler.sendEmptyMessage(10);
								ShowServiceError();
							}
						});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Written by the delete dialog and read by mHandler case 3; it holds the ids of the latest
	 * delete request.
	 */
	private String ids = "";

	/**
	 * A successful reply is parsed on mHandler under what 5.
	 */
	private void refreshTravelTips() {
		MyWebWraper.getInstance().getTravelTips(mContext,
				new AbstractAsyncResponseListener(1) {
					@Override
					protected void onSuccess(String response) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}

					@Override
					protected void onFailure(Throwable e) {
						handler.sendEmptyMessage(10);
						ShowServiceError();
					}
				});
	}

	/**
	 * Shared with TravelTipsAdapter, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	List<tblTravel> _travleList = new ArrayList<tblTravel>();

	/**
	 * 保存内容到本地
	 * 
	 * @param data
	 */
	private void SaveTravelTips(travel_item[] data) {
		GreenDaoUtils greenDaoUtils = GreenDaoUtils.getSingleTon();
		tblTravelDao travelDao = greenDaoUtils.getmDaoSession()
				.getTblTravelDao();
		// Loaded once before any insert, so rows inserted below are never checked by the delete
		// loop.
		List<tblTravel> items = travelDao.loadAll();

		for (travel_item tip : data) {
			boolean bIsExist = false;
			for (tblTravel item : items) {
				if (tip.getTitle().equals(item.getTitle())) {
					if (!tip.getContent().equals(item.getContent())) {
						item.setContent(tip.getContent());
						travelDao.update(item);
					}
					bIsExist = true;
					break;
				}
			}
			if (!bIsExist) {
				tblTravel newItem = new tblTravel();
				newItem.setContent(tip.getContent());
				newItem.setEndTimeDis(tip.getEndTimeDis());
				newItem.setReadstatus(false);
				newItem.setStartTimeDis(tip.getStartTimeDis());
				newItem.setStatus(tip.isStatus());
				newItem.setTitle(tip.getTitle());
				newItem.setType(tip.isType());
				newItem.setUrl(tip.getUrl());
				travelDao.insert(newItem);
			}
		}

		for (tblTravel item : items) {
			boolean bIsExist = false;
			for (travel_item tip : data) {
				if (tip.getTitle().equals(item.getTitle())) {
					bIsExist = true;
					break;
				}
			}
			if (!bIsExist) {
				travelDao.delete(item);
			}
		}
	}

	private void UpdateTravelReadStatus(tblTravel itemUpdate) {
		GreenDaoUtils greenDaoUtils = GreenDaoUtils.getSingleTon();
		tblTravelDao travelDao = greenDaoUtils.getmDaoSession()
				.getTblTravelDao();
		// The change is written through the same entity held in _travleList, so the list shows the
		// read state without a reload.
		itemUpdate.setReadstatus(true);
		travelDao.update(itemUpdate);
	}

	private void ReshowTravleTips() {
		GreenDaoUtils greenDaoUtils = GreenDaoUtils.getSingleTon();
		tblTravelDao travelDao = greenDaoUtils.getmDaoSession()
				.getTblTravelDao();
		_travleList.clear();
		_travleList.addAll(travelDao.loadAll());
		// Reverses the order returned by loadAll before display.
		Collections.reverse(_travleList);
		mAdapterTravel.notifyDataSetChanged();
		RefreshNewMessageIcon();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows the icon while any tip is unread and hides it otherwise. The read broadcast is sent on
	 * every call, whatever the result.
	 */
	private void RefreshNewMessageIcon() {
		GreenDaoUtils greenDaoUtils = GreenDaoUtils.getSingleTon();
		tblTravelDao travelDao = greenDaoUtils.getmDaoSession()
				.getTblTravelDao();
		if (travelDao
				.queryBuilder()
				.where(tblTravelDao.Properties.Readstatus
						.eq(false)).count() > 0) {
			iv_msg.setVisibility(View.VISIBLE);
		} else {
			iv_msg.setVisibility(View.INVISIBLE);
		}
		
		Intent intent = new Intent(PropertiesUtil.ACTION_READ_MSG);
		getActivity().sendBroadcast(intent);
	}
}
