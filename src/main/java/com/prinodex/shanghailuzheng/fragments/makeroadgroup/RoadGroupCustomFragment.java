/*
 * Shows a map page in a WebView where the user picks a road group, and lets them add, update or
 * delete a timed customization for it by sending the result to a web service. The service's list
 * of saved customizations is fetched first (message 4), then the map page is reloaded and driven
 * step by step from message 101. A road id clicked on the map arrives by broadcast and fills the
 * info panel; the custom, update, finish and delete buttons fill the edit panel or send a request.
 * The request's reply comes back as message 5, which fetches the list again. Most state, such as
 * the selected id, the mode flag, the current id and the pending requests, is kept in fields
 * shared by the handler, the receiver and the click listeners.
 */
package com.prinodex.shanghailuzheng.fragments.makeroadgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.activities.MainActivity;
import com.prinodex.shanghailuzheng.adapters.WeekDaysAdapter;
import com.prinodex.shanghailuzheng.util.DateTimeUtil;
import com.prinodex.shanghailuzheng.util.ErrorCodeUtil;
import com.prinodex.shanghailuzheng.util.JsonUtil;
import com.prinodex.shanghailuzheng.util.MyWebJsInterface;
import com.prinodex.shanghailuzheng.util.PropertiesUtil;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.util.internet.AbstractAsyncResponseListener;
import com.prinodex.shanghailuzheng.util.internet.MyWebWraper;
import com.prinodex.shanghailuzheng.vo.CustomGroupVo;
import com.prinodex.shanghailuzheng.vo.ErrorCodeVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener itself so one switch on the view id handles every button and row
 * in the layout.
 */
public class RoadGroupCustomFragment extends MyBaseFragment implements View.OnClickListener{
	/**
	 * @todo：记录当前所在fragment的tag
	 * */	
	private static String TAG = "RoadGroupCustomFragment";
	
        private WebView webView;		
        private RelativeLayout layout_start, layout_show ,layout_end, layout_weekdays, layout_delete, layout_update,                		
		layout_add, layout_custom;
	private LinearLayout layout_msg_show;
	private Button btn_cancel, btn_custom, btn_finish, btn_delete, btn_update;
	private Context mContext;
	private TextView tv_msg_show_end, tv_msg_show_start, tv_msg_show_week, 
			tv_msg_show_name, tv_weekdays, tv_start, tv_end, tv_name;
	/**
	 * Each entry is the JSON form of a saved road group id, with its quotes, so Arrays.toString
	 * yields a JavaScript array literal; stays null until the first list arrives.
	 */
	private String[] roadGroupIds;
	/**
	 * Saved customizations from the last successful fetch; jumpToCustom uses its size for the
	 * limit of three.
	 */
	private List<CustomGroupVo> list_customed = new ArrayList<CustomGroupVo>();
	private String[] weekDayName = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private List<String> weekDayList;
	/**
	 * Road group id last clicked on the map; empty means nothing is selected, and the custom
	 * button then only shows a toast.
	 */
	private String customRoadId = "";
	private String flag = "0";     //0:默认;1:添加;2:修改;3：删除
	/**
	 * Id sent with each request; set from the matching saved entry on click or update, increased
	 * by one before a new add, and reset to 0 after a successful reply.
	 */
	private int currenId = 0;      //当前修改的routegroup的id
	/**
	 * Customizations waiting to be sent; customGroup sends the whole list, and the reply or a
	 * failure empties it.
	 */
	private List<CustomGroupVo> list_params_toJson = new ArrayList<CustomGroupVo>();
	/**
	 * True while the edit panel holds a road group that is already saved or pending; finish then
	 * keeps currenId instead of increasing it. It is cleared only after addParames passes its
	 * checks.
	 */
	private boolean isReCustom = false;
	
	/**
	 * Runs on the main thread and handles map loading (101), JavaScript callbacks (1), reply
	 * parsing (4, 5, 6) and reloading (3).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * @todo : 加载地图图层
			 */
			case 101:
				// The step number sits in obj; each step runs one JavaScript call whose last
				// argument asks JsFacade for the next step, so the map loads in a fixed order from
				// step 1 to step 7.
				int step = (Integer) msg.obj;
				switch (step) {
				case 1:
					// gisExpr is pasted in as raw JavaScript, so the Gis_Expr.json file read in
					// onCreateView must hold a valid expression.
					webView.loadUrl("javascript:window.happy.loadMapLayer('Gis_Expr',"
							+ gisExpr
							+ ", window.JsFacade.LoadStep(2))");
					break;
				case 2:
					webView.loadUrl("javascript:window.happy.showMapLayer('Gis_Expr', window.JsFacade.LoadStep(3))");
					break;
				case 3:
					webView.loadUrl("javascript:window.happy.initExprLabel(window.JsFacade.LoadStep(4))");
					break;
				case 4:
					webView.loadUrl("javascript:window.happy.showMapLayer('Label_Expr', window.JsFacade.LoadStep(5))");
					break;
				case 5:
					webView.loadUrl("javascript:window.happy.addGisGroupClick('Gis_Expr', window.JsFacade.LoadStep(6))");
					break;
				// After the map is ready, clears the selection and puts the info panel back in add
				// mode, so that nothing from before the reload stays on screen.
				case 6:
					customRoadId = "";
					layout_delete.setVisibility(View.GONE);
					layout_update.setVisibility(View.GONE);
					layout_add.setVisibility(View.VISIBLE);
					layout_custom.setVisibility(View.GONE);
					layout_show.setVisibility(View.VISIBLE);
					tv_msg_show_name.setText(customRoadId);
					tv_msg_show_week.setText("");
					tv_msg_show_start.setText("");
					tv_msg_show_end.setText("");
					// With ids "abc" and "def" the call becomes showRoadGroup('Gis_Expr',["abc",
					// "def"], ...); with none, the chain ends here and step 7 is skipped.
					if (roadGroupIds != null) {
						webView.loadUrl("javascript:window.happy.showRoadGroup('Gis_Expr',"
								+ Arrays.toString(roadGroupIds)
								+ ", window.JsFacade.LoadStep(7))");
					}else {
						handler.sendEmptyMessage(10);
					}
					break;
				case 7:
					handler.sendEmptyMessage(10);
					break;
				default:
					break;
				}
				break;
				
			/**
			 * @todo : JS回调
			 */
			case 1:
				String pageId = String.valueOf(msg.obj);
				switch (msg.arg1) {
				case 0:
					// Only the page id "Html" starts the chained load; arg1 0 with any other page
					// id does nothing.
					if (pageId.equals("Html")) {
						webView.loadUrl("javascript:window.happy.initialize(-16000, -22000, 21000, 22000, 1 , window.JsFacade.LoadStep(1))");
					}
					break;
				// Runs the same layer calls as steps 3 to 6, but one after another without waiting
				// for callbacks, and it also sends 10 before the click handler is added.
				case 1:
					webView.loadUrl("javascript:window.happy.initExprLabel()");
					webView.loadUrl("javascript:window.happy.showMapLayer(\"Label_Expr\")");
					webView.loadUrl("javascript:window.happy.showMapLayer(\"Gis_Expr\")");
					//显示已经定制过的交通路网
					if (roadGroupIds != null) {
						webView.loadUrl("javascript:window.happy.showRoadGroup(\"Gis_Expr\","
								+ Arrays.toString(roadGroupIds) + ")");
					} 
					handler.sendEmptyMessage(10);
					webView.loadUrl("javascript:window.happy.addGisGroupClick(\"Gis_Expr\")");
					break;
				default:
					break;
				}
				break;

			/*
			 * @todo : 检测用户是否有交通定制的信息
			 */
			case 3:
				checkForId();
				break;

			/*
			 * @todo : 获取用户已经定制过的交通路网的信息
			 */
			case 4:
				// String.valueOf turns a null obj into the text "null", which is not empty, so
				// this check only catches an empty string.
				String resposne = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(resposne)) {
					if (!ErrorCodeUtil.isError(resposne)) {
						try {
							Gson gson = new Gson();
							list_customed = gson.fromJson(resposne,
									new TypeToken<List<CustomGroupVo>>() {
									}.getType());
							if (list_customed.size() != 0) {
								// Builds the quoted ids from the parsed list: the id abc becomes
								// "abc" with its quotes, which mReceiver later matches by quoting
								// the clicked id the same way.
								roadGroupIds = new String[list_customed.size()];
								for (int i = 0; i < list_customed.size(); i++) {
									String roadGroupId = list_customed.get(i).getRoadGroupId();
									roadGroupIds[i] = gson.toJson(roadGroupId);
								}
							} else {
								// An empty reply list still leaves roadGroupIds non-null, so step
								// 6 calls showRoadGroup with an empty array.
								list_customed = new ArrayList<CustomGroupVo>();
								roadGroupIds = new String[0];
							}
						
							// Lets the custom button work again, and reloads the page so the map
							// is drawn again through the message 1 and 101 chain with the new ids.
							bHasLoaded = true;
							customRoadId = "";
							// Any parse exception is caught, so a malformed list leaves the
							// fragment in its earlier state and only sends message 10.
							webView.loadUrl("file:///android_asset/Html.html");
						} catch (Exception e) {
							handler.sendEmptyMessage(10);
						}
					} else {
						handler.sendEmptyMessage(10);
						if (isOpenNetwork(mContext)) {
							// Only a reply with an exceptionCode field gets a toast; code 1000
							// asks the user to log in again, and any other code reports a network
							// problem.
							if(resposne.contains("exceptionCode")){
								try {
									//code==1000表示用户没有签到
									ErrorCodeVo codeVo = JsonUtil.parseToObject(resposne, ErrorCodeVo.class);
									String code = codeVo.getExceptionCode() == null ? ""
											: codeVo.getExceptionCode();
									if (code.equals("1000")) {
										Toast.makeText(mContext, "用户未签到，请重新登录APP", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {				
									// 错误信息无法解析时不提示
								}
							
							}					
						} else {
							ShowServiceError();
						}
					}
				} else {
					handler.sendEmptyMessage(10);
					ShowServiceError();
				}
				break;

			/*
			 * @todo : 返回操作是否定制成功
			 */
			case 5:
				// Reply to customGroup; the panels are reset to add mode whatever the outcome, so
				// the user has to click a road again.
				handler.sendEmptyMessage(10);
				layout_delete.setVisibility(View.GONE);
				layout_update.setVisibility(View.GONE);
				layout_add.setVisibility(View.VISIBLE);
				customRoadId = "";
				tv_msg_show_name.setText("");
				tv_msg_show_end.setText("");
				tv_msg_show_start.setText("");
				tv_msg_show_week.setText("");
				String result = String.valueOf(msg.obj);
				// An empty reply and a reply that is not an error both count as success; currenId
				// goes back to 0 and the saved list is fetched again.
				if (isOpenNetwork(mContext)) {
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
						currenId = 0;
						checkForId();
					} else {
						if (!TextUtils.isEmpty(result)) {
							if (!ErrorCodeUtil.isError(result)) {
								Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
								currenId = 0;
								checkForId();
							} else {
								// Only exception code 2000 gets a toast; other error codes show
								// nothing, and the pending list is still cleared below.
								ErrorCodeVo codeVo = JsonUtil.parseToObject(result, ErrorCodeVo.class);
								String code = codeVo.getExceptionCode() == null ? ""
										: codeVo.getExceptionCode();
								if (code.equals("2000")) {
									Toast.makeText(mContext,
											"数据源信息有误，请联系管理员", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
						}
					}list_params_toJson.clear();
				}else {
					list_params_toJson.clear();
					ShowServiceError();
				}
				break;

			/*
			 * @todo : 获取用户已经定制过的交通路网的信息
			 */
			case 6:
				// Reply to the fetch made by the custom button; the list is refreshed before
				// jumpToCustom so that the limit and match checks see the latest saved entries.
				handler.sendEmptyMessage(10);
				String response = String.valueOf(msg.obj);
				if (!ErrorCodeUtil.isError(response)) {
					try {
						Gson gs = new Gson();
						list_customed = gs.fromJson(response,
								new TypeToken<List<CustomGroupVo>>() {
								}.getType());
						jumpToCustom();
					} catch (Exception e) {
						// 解析失败时不进入定制页面
					}
				} else {
					// An error reply that is empty still opens the edit panel with the list left
					// as before; a non-empty error shows the service error instead.
					if (TextUtils.isEmpty(response)) {
						jumpToCustom();
					} else {
						ShowServiceError();
					}
				}
				break;
			}
		}
	};

	/**
	 * False from the start of getCustomedGroup until message 4 has parsed the list; the custom
	 * button refuses to act while it is false.
	 */
	private Boolean bHasLoaded = false;
	private String gisExpr;
	/**
	 * Supplies the user name sent with every request and the channel info shown in tvChannelID.
	 */
	private RoadGroupCustom rgcBea = null;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// A cached view skips inflating and setting up the WebView, but init still runs, so the
		// saved list is fetched each time the view is created.
		View view = GetCachedView();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_road_group, null);
			mContext = this.getActivity();		
			// Needs mContext to be set on the line above.
			rgcBea = new RoadGroupCustom(mContext);
			TextView tv = (TextView) view.findViewById(R.id.tvChannelID);
		        tv.setText("ChannleID=" + rgcBea.getStoredChannelID() + " UserName=" + rgcBea.getMacNew());
		        
			/**
			 * @todo ： 获取文件路径，用于gis图层的加载
			 */			
			filePath = mContext.getFilesDir().getPath() + File.separator;
			gisFileFolder = filePath + "gis/";

			/**
			 * @todo : 本地获取Gis图层的json信息，用于加载地图
			 */
			gisExpr = PropertiesUtil.getFileContent(gisFileFolder
					+ "Gis_Expr.json");

			layout_show = (RelativeLayout) view
					.findViewById(R.id.layout_roadGroup_show);
			btn_custom = (Button) view.findViewById(R.id.btn_roadGroup_custom);
			webView = (WebView) view.findViewById(R.id.webview_roadGroup);
			layout_update = (RelativeLayout) view
					.findViewById(R.id.layout_group_update);
			layout_add = (RelativeLayout) view
					.findViewById(R.id.layout_group_custom);
			layout_custom = (RelativeLayout) view
					.findViewById(R.id.layout_roadGroup_custom);
			layout_weekdays = (RelativeLayout) view
					.findViewById(R.id.layout_group_weekdays);
			layout_start = (RelativeLayout) view
					.findViewById(R.id.layout_group_start_time);
			layout_end = (RelativeLayout) view
					.findViewById(R.id.layout_group_end_time);
			layout_msg_show = (LinearLayout) view
					.findViewById(R.id.layout_roadGroup_msg_show);
			layout_delete = (RelativeLayout) view
					.findViewById(R.id.layout_group_delete);
			tv_weekdays = (TextView) view.findViewById(R.id.tv_group_weekdays);
			tv_start = (TextView) view.findViewById(R.id.tv_group_start_time);
			tv_end = (TextView) view.findViewById(R.id.tv_group_end_time);
			tv_name = (TextView) view.findViewById(R.id.tv_group_name);
			tv_msg_show_end = (TextView) view
					.findViewById(R.id.tv_group_show_roadGroup_msg_end);
			tv_msg_show_start = (TextView) view
					.findViewById(R.id.tv_group_show_roadGroup_msg_start);
			tv_msg_show_week = (TextView) view
					.findViewById(R.id.tv_group_show_roadGroup_msg_weekday);
			tv_msg_show_name = (TextView) view
					.findViewById(R.id.tv_group_show_roadGroup_msg_name);
			btn_finish = (Button) view.findViewById(R.id.btn_group_finish);
			btn_delete = (Button) view.findViewById(R.id.btn_group_delete);
			btn_cancel = (Button) view.findViewById(R.id.btn_group_cancle);
			btn_update = (Button) view.findViewById(R.id.btn_roadGroup_update);
			btn_update.setOnClickListener(this);
			btn_finish.setOnClickListener(this);
			btn_delete.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			layout_weekdays.setOnClickListener(this);
			layout_start.setOnClickListener(this);
			layout_end.setOnClickListener(this);

			/**
			 * @todo : 注册自定义按钮的点击事件
			 * 
			 */
			btn_custom.setOnClickListener(this);
			
			/*
			 * @todo : Webview相关设置
			 */
			setWebViewSettings(webView, webViewClient, chromeClient);

			/**
			 * @todo : 添加webView与native的交互接口
			 * */
			webView.addJavascriptInterface(new MyWebJsInterface(mContext,
					mHandler), "JsFacade");
			
			handler.sendEmptyMessage(9);
			/**
			 * @todo : 加载地图页面
			 */
			webView.loadUrl("file:///android_asset/Html.html");
			CacheView(view);
		}		
		
		// Starts the fetch of saved customizations; its reply reloads the page.
		init();
		
		return view;
	}

	/**
	 * @todo : 注册广播事件，监听地图上自定义的发送动作
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The receiver takes the road ids clicked on the map; onDetach unregisters it, so attach
		// and detach must stay paired.
		IntentFilter filter = new IntentFilter();  
		filter.addAction(PropertiesUtil.ACTION_GROUP_CUSTOM_RETURN_ID);  
		activity.registerReceiver(mReceiver, filter);
		((MainActivity) activity).makeFragmentInterrupt(true);
	}

	@Override
	public void onDetach() {
		// Uses getActivity, so this runs before super.onDetach clears the activity.
		getActivity().unregisterReceiver(mReceiver);
		super.onDetach();
	}

	/*
	 * @todo :初始化数据
	 */
	@Override
	protected void init() {
		/*
		 * @todo : 检测用户是否有交通定制的信息
		 */
		checkForId();
	}

	/**
	 * Sends 9 to the inherited handler and starts the fetch; the request's listener or message 4
	 * sends 10 when it ends.
	 */
	private void checkForId() {
		handler.sendEmptyMessage(9);

			getCustomedGroup();

	}

	/**
	 * Clears bHasLoaded first, so the custom button is blocked until the new list has been parsed.
	 */
	private void getCustomedGroup() {
		bHasLoaded = false;		
			AbstractAsyncResponseListener responeHandler = new AbstractAsyncResponseListener(1) {
			@Override
			final protected void onSuccess(String content) {
				Message message = new Message();
				message.what = 4;
				message.obj = content;
				mHandler.sendMessage(message);
			}
			
			@Override
			final protected void onFailure(Throwable error) {
				handler.sendEmptyMessage(10);
				ShowServiceError();
			}
		};

		// The reply goes to message 4 on mHandler; a failure sends 10 and shows the service error
		// directly.
		MyWebWraper.getInstance().getRoadGroupCustom(mContext, rgcBea.getMacNew(), responeHandler);
	}

	/**
	 * @todo : 自定义事件，判断进入自定义界面
	 */
	private void jumpToCustom() {
		// Puts the fragment in add mode and opens the edit panel for customRoadId, unless nothing
		// is selected or the limit is reached.
		flag = "1";
		//先判断有没有选择定制路段
		if (!TextUtils.isEmpty(customRoadId)) {
			/**
			 * @todo 先判断选择的定制没有超过三条，否则不加载进入自定义页面
			 */		
			if(list_customed.size()+1 > 3){
				// Reached when three or more customizations are saved: with 2 saved, 2+1=3 passes;
				// with 3 saved, 4 is over the limit.
				Toast.makeText(mContext, "已经达到定制上限，请删除一条定制路况后再试",Toast.LENGTH_SHORT).show();
				return;
			}
			
			layout_custom.setVisibility(View.VISIBLE);
			layout_show.setVisibility(View.GONE);
			tv_name.setText(customRoadId);
			tv_weekdays.setText("");
			weekDayList = null;
			tv_start.setText("");
			tv_end.setText("");
		
			//已有定制
			if (list_customed.size() != 0) {			
			   //同ID
			   for (int i = 0; i < list_customed.size(); i++) {
			      // A match with a saved entry marks this as a re-customization and shows delete;
			      // flag stays "1" either way.
			      if (list_customed.get(i).getRoadGroupId().equals(customRoadId)) {
					isReCustom = true;
					btn_delete.setVisibility(View.VISIBLE);
				}
		  	}
								
			//未重复定制且界面上没有待提交的定制
			if( (!isReCustom) && list_params_toJson.size()==0 ){		
				// Pending entries are only scanned when the road is not already marked as saved or
				// when some are waiting to be sent.
				flag = "1";
			}else{
			//界面上有定制	
			   for (int i = 0; i < list_params_toJson.size(); i++) {
				   if (list_params_toJson.get(i).getRoadGroupId().equals(customRoadId)) {
					isReCustom = true;
					btn_delete.setVisibility(View.VISIBLE);
				  }
			  }
		   }
			
		   
		} else {
		   //用户一条都没有定制 	
		   flag = "1";
		}
					
		} else {
			Toast.makeText(mContext, "请选择要定制的路段", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/**
		 * @todo : 自定义按钮的点击事件
		 * */
		case R.id.btn_roadGroup_custom:
			// Blocks the button until message 4 has parsed the list and reloaded the map.
			if (!bHasLoaded) {
				Toast.makeText(mContext, "正在加载...", Toast.LENGTH_SHORT).show();
				return;
			}

				if (!TextUtils.isEmpty(customRoadId)) {				
					handler.sendEmptyMessage(9);
					
						// 先获取已经定制的路段，然后再进入此页面
						AbstractAsyncResponseListener responeHandler = new AbstractAsyncResponseListener(1) {
						@Override
						final protected void onSuccess(String content) {
							Message message = new Message();
							message.what = 6;
							message.obj = content;
							mHandler.sendMessage(message);
						}
						
						@Override
						final protected void onFailure(Throwable error) {
							handler.sendEmptyMessage(10);
							ShowServiceError();
						}
					};
					
					// The reply goes to message 6, which calls jumpToCustom with the new list.
					MyWebWraper.getInstance().getRoadGroupCustom(mContext,	rgcBea.getMacNew(), responeHandler);
					
				} else {
					Toast.makeText(mContext, "请选择要定制的路段", Toast.LENGTH_SHORT).show();
				}		
			
			
			break;

		case R.id.btn_roadGroup_update:
			// Update mode: the form is filled from the saved entry that matches customRoadId, and
			// parseWeekday also sets weekDayList so that finish passes its check.
			flag = "2";
			isReCustom = true;			
				if (list_customed.size() != 0) {
					tv_name.setText(customRoadId);
					for (int i = 0; i < list_customed.size(); i++) {
						if (list_customed.get(i).getRoadGroupId()
								.equals(customRoadId)) {
							String weekDays = list_customed.get(i)
									.getWeekDay();
							String weekdayText = parseWeekday(weekDays);
							// currenId becomes the saved entry's id, so finish sends the update
							// under that id.
							currenId = list_customed.get(i).getId();
							String start = list_customed.get(i)
									.getNotifyStartTimeShow();
							String end = list_customed.get(i)
									.getNotifyEndTimeShow();
							tv_weekdays.setText(weekdayText);
							tv_start.setText(start);
							tv_end.setText(end);
						}
					}
					layout_custom.setVisibility(View.VISIBLE);
					layout_show.setVisibility(View.GONE);
				}			
			break;

		case R.id.btn_group_finish:
			if (!isReCustom) {
				// For a new road the id is one more than currenId; after a successful reply resets
				// it to 0, the next add sends id 1.
				currenId = currenId + 1;
			}
			addParames(currenId, flag);
			break;

		case R.id.btn_group_cancle:
			layout_custom.setVisibility(View.GONE);
			layout_show.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_group_delete:
			// Delete sends currenId, which the receiver set from the saved entry matching the
			// clicked road.
			flag = "3";
			addParames(currenId, flag);
			break;

		case R.id.layout_group_weekdays:
			// The visible weekday text is passed on so the dialog can preselect the days already
			// chosen.
			String weekTime = tv_weekdays.getText().toString();
			showWeekDayDialog(tv_weekdays, weekTime);
			break;

		case R.id.layout_group_start_time:
			String startTime = tv_start.getText().toString().trim();
			showTimeDialog(tv_start, "开始时间", startTime);
			break;

		case R.id.layout_group_end_time:
			String endTime = tv_end.getText().toString().trim();
			showTimeDialog(tv_end, "结束时间", endTime);
			break;
		}
	}

	/*
	 * @todo : 将数字1、2、3转换成周一、周二、周三
	 */
	private String parseWeekday(String weekDays) {
		// Turns numbers 1 to 7 into day names and also fills weekDayList; "1,3,7" gives "周一 周三 周日
		// " with a trailing space. A number outside 1 to 7 throws ArrayIndexOutOfBoundsException,
		// and a non-number throws NumberFormatException.
		String strWeekday = "";
		String[] split = weekDays.split(",");
		weekDayList = new ArrayList<String>();
		for (int i = 0; i < split.length; i++) {
			int dayNumber = Integer.parseInt(split[i]);
			weekDayList.add(split[i]);
			strWeekday = strWeekday + weekDayName[dayNumber - 1] + " ";
		}
		return strWeekday;
	}

	/**
	 * @todo : 将周一至周日转换成数字1-7，以逗号分隔
	 */
	private String unParseWeekDay(String weekDays) {
		String dayNumber = "";
		String result = "";
		// Splits on single spaces; a token that matches no day name repeats the previous number,
		// or adds an empty string while the result is still empty. " 周一 周三" gives "1,3".
		String[] split = weekDays.split(" ");
		for (int i = 0; i < split.length; i++) {
			if (split[i].equals("周一")) {
				dayNumber = "1";
			}
			if (split[i].equals("周二")) {
				dayNumber = "2";
			}
			if (split[i].equals("周三")) {
				dayNumber = "3";
			}
			if (split[i].equals("周四")) {
				dayNumber = "4";
			}
			if (split[i].equals("周五")) {
				dayNumber = "5";
			}
			if (split[i].equals("周六")) {
				dayNumber = "6";
			}
			if (split[i].equals("周日")) {
				dayNumber = "7";
			}
			if (TextUtils.isEmpty(result)) {
				result = dayNumber;
			} else {
				result = result + "," + dayNumber;
			}
		}
		return result;
	}

	/*
	 * @todo : 选择重复周期的对话框
	 */
	private void showWeekDayDialog(final TextView tv, String savedString) {
		// The list passed to the adapter holds the preselected day numbers as strings.
		final ListView lv_weekDay = new ListView(mContext);
		List<String> list = new ArrayList<String>();

		// 根据上次已经选好的信息，进行初始化
		// 做个转换，从文字转换成数字存入list；
		// 选择框选中之后再保存入list中的是数字

		if (!TextUtils.isEmpty(savedString)) {
			String weekday = unParseWeekDay(savedString);
			String[] result = weekday.split(",");
			for (int i = 0; i < result.length; i++) {
				list.add(result[i]);
			}
		}
		final WeekDaysAdapter adapter = new WeekDaysAdapter(mContext, list);
		lv_weekDay.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("重复");
		builder.setView(lv_weekDay);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				weekDayList = new ArrayList<String>();
				String weekdayText = "";
				for (int i = 0; i < 7; i++) {
					// 屏幕外的行没有视图，沿用已选的状态
					View row = lv_weekDay.getChildAt(i - lv_weekDay.getFirstVisiblePosition());
					if (row != null ? ((CheckBox) row.findViewById(R.id.cb_list_item_weekday)).isChecked()
							: list.contains(String.valueOf(i + 1))) {
						// Assumes the adapter's item at position i is the Integer day number,
						// which indexes weekDayName from 1.
						Integer weekday = (Integer) adapter.getItem(i);
						weekDayList.add(String.valueOf(weekday));
						weekdayText = weekdayText + " " + weekDayName[weekday - 1];

					}
				}
				// The text starts with a space, as in " 周一 周三"; unParseWeekDay skips that leading
				// empty token.
				tv.setText(weekdayText);
				dialog.dismiss();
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
	 * Checks the form, builds one CustomGroupVo with the given id and flag, adds it to the pending
	 * list and sends it. Every failed check shows a toast and returns before the form is cleared.
	 */
	private void addParames(int id, String flag) {
		String weekDays = "";
		String start = "";
		String end = "";
		// 0:默认;1:添加;2:修改;3:删除
		if (flag.equals("3")) {
			// Delete reads the info panel rather than the edit form and turns its weekday text
			// back into numbers.
			weekDays = tv_msg_show_week.getText().toString();
			weekDays = unParseWeekDay(weekDays);
			start = tv_msg_show_start.getText().toString().trim();
			end = tv_msg_show_end.getText().toString().trim();
		} else {
			if (weekDayList == null) {
				Toast.makeText(mContext, "重复周期不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (weekDayList.size() == 0) {
					Toast.makeText(mContext, "重复周期不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Joins the chosen numbers with commas, so ["1","3"] gives "1,3".
				for (String str : weekDayList) {
					if (TextUtils.isEmpty(weekDays)) {
						weekDays = weekDays + str;
					} else {
						weekDays = weekDays + "," + str;
					}
				}
			}
			start = tv_start.getText().toString().trim();
			end = tv_end.getText().toString().trim();
		}
		// 时间有效性验证
		if (TextUtils.isEmpty(start)) {
			Toast.makeText(mContext, "开始时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both times are turned into seconds through DateTimeUtil and parsed as int; an end time
		// equal to the start time is accepted.
		long st = Integer.parseInt(DateTimeUtil.getTimeStampS(start));
		if (TextUtils.isEmpty(end)) {
			Toast.makeText(mContext, "结束时间不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		long et = Integer.parseInt(DateTimeUtil.getTimeStampS(end));
		if (et < st) {
			Toast.makeText(mContext, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(weekDays) || TextUtils.isEmpty(start)
				|| TextUtils.isEmpty(end)) {
			Toast.makeText(mContext, "请完善信息填写", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Clears the form and sets the field flag to "0" before sending; the flag parameter is
			// a separate copy, so the request still carries the mode it was called with.
			weekDayList.clear();
			tv_start.setText("");
			tv_end.setText("");
			tv_weekdays.setText("");
			layout_custom.setVisibility(View.GONE);
			layout_show.setVisibility(View.VISIBLE);
			isReCustom = false;
			this.flag = "0";
		}

		CustomGroupVo cg = new CustomGroupVo();
		cg.setWeekDay(weekDays);
		cg.setNotifyStartTime(start);
		cg.setNotifyEndTime(end);
		cg.setId(id);
		cg.setFlag(flag);
		cg.setGroupType("1");
		cg.setRoadGroupId(customRoadId);
		// The new entry is sent together with any entries still pending.
		list_params_toJson.add(cg);
		customGroup();
	}

	// 定制路段
	/*
	 * @todo : 进行交通定制，返回定制操作是否成功
	 */
	private void customGroup() {
		handler.sendEmptyMessage(9);
		// The whole pending list goes in the data field as a JSON array, along with the user name.
		String toJson = JsonUtil.toJsonString(list_params_toJson);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("userName", rgcBea.getMacNew()));
			params.add(new BasicNameValuePair("data", toJson));
			
			AbstractAsyncResponseListener responeHandler = new AbstractAsyncResponseListener(1) {
			@Override
			final protected void onSuccess(String content) {
				Message message = new Message();
				message.what = 5;
				message.obj = content;
				mHandler.sendMessage(message);
			}
			
			@Override
			final protected void onFailure(Throwable error) {
				// A failure drops the pending entries, as a reply in message 5 also does.
				list_params_toJson.clear();
				handler.sendEmptyMessage(10);
				ShowServiceError();
			}
		};

		MyWebWraper.getInstance().organizeRoadGroupCustom(mContext, params, responeHandler);
	}

	/*
	 * @todo : 公用的选择时间的对话框
	 */
	private void showTimeDialog(final TextView tv, String Title, String time) {
		// Reads the previous value as "HH:mm" to preset the picker; a value without a colon would
		// throw here.
		final TimePicker timePicker = new TimePicker(mContext);
		timePicker.setIs24HourView(true); // 设置24小时制
		if (!TextUtils.isEmpty(time)) {
			String[] split = time.split(":");
			timePicker.setCurrentHour(Integer.parseInt(split[0]));
			timePicker.setCurrentMinute(Integer.parseInt(split[1]));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Title);
		builder.setView(timePicker);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int currentHour = timePicker.getCurrentHour();
				int currentMinute = timePicker.getCurrentMinute();
				// Pads hour and minute to two digits, so 7 and 5 become "07:05", the form that
				// showTimeDialog and addParames read back.
				String strhour = currentHour < 10 ? "0"
						+ timePicker.getCurrentHour() : String
						.valueOf(timePicker.getCurrentHour());
				String strMinute = currentMinute < 10 ? "0"
						+ timePicker.getCurrentMinute() : String
						.valueOf(timePicker.getCurrentMinute());
				tv.setText(strhour + ":" + strMinute);
				dialog.dismiss();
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
	 * @todo : 接收地图上点击路段后发送的路段id
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			// Every click replaces the selection, even before the list has loaded.
			customRoadId = intent.getStringExtra("id");
			// With no saved customizations only the name is shown, and the panels stay as they
			// were.
			if(list_customed.size()!=0){
				//有数据
					boolean isCustomed = false;
					//有点击的id
					for(String s:roadGroupIds){
						//有定制过
						if(s.equals(new Gson().toJson(customRoadId))){
							// roadGroupIds holds quoted ids, so the clicked id is quoted with Gson
							// before comparing.
							isCustomed = true;
						}
					}
					//已经定制
					if(isCustomed){
						// A saved road shows delete and update instead of add; its stored values
						// fill the info panel, and currenId and weekDayList are set from the
						// matching entry.
						layout_delete.setVisibility(View.VISIBLE);
						layout_update.setVisibility(View.VISIBLE);
						layout_add.setVisibility(View.GONE);
						for (int i = 0; i < list_customed.size(); i++) {
							if (list_customed.get(i).getRoadGroupId().equals(customRoadId)) {
								String weekDays = list_customed.get(i).getWeekDay();
								String weekdayText = parseWeekday(weekDays);
								currenId = list_customed.get(i).getId();
								String start = list_customed.get(i).getNotifyStartTimeShow();
								String end = list_customed.get(i).getNotifyEndTimeShow();
								tv_msg_show_name.setText(customRoadId);
								tv_msg_show_week.setText(weekdayText);
								tv_msg_show_start.setText(start);
								tv_msg_show_end.setText(end);
							}
						}
					}
					else{
						//未定制过的路段
						layout_delete.setVisibility(View.GONE);
						layout_update.setVisibility(View.GONE);
						layout_add.setVisibility(View.VISIBLE);
						tv_msg_show_name.setText(customRoadId);
						tv_msg_show_week.setText("");
						tv_msg_show_start.setText("");
						tv_msg_show_end.setText("");
					}			
			}else{
				//没数据，点击任何路段都是定制
				tv_msg_show_name.setText(customRoadId);
			}
		}
	};

	/**
	 * Leaves URL handling to the default WebViewClient behavior.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	};
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url,
				String message, JsResult result) {			
			// Shows the page's alert text as a toast before the default alert handling runs.
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			return super.onJsAlert(view, url, message, result);
		}
	};
}
