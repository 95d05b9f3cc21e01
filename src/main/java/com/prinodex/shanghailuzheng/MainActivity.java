/*
 * Launch screen that makes first use wait on accepting the service terms, then starts an update
 * check and Baidu push. A "used" flag in the "lz" preferences decides whether the terms dialog
 * appears. Accepting stores "1" and moves on to doUpdate; declining ends the process. The handler
 * is shared with UpdateManager. A DO_MAIN message runs doMain, which fills empty road and station
 * tables on background threads and arms a two-second timer. The timer's INTOHOME message opens
 * HomeActivity and finishes this screen.
 */
package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Message codes read by handler: INTOHOME opens the home screen and DO_MAIN runs doMain.
	 */
	static final int INTOHOME = 1;
	static final int DO_MAIN = 9;
	SharedPreferences sp;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sp = getSharedPreferences("lz", Context.MODE_PRIVATE);
		String isUsed = sp.getString("used", null);
		// A missing value and "0" both mean the terms have not been accepted yet; any other value
		// skips the dialog.
		if (isUsed == null || isUsed.equals("0")) {
			showServiceDialog();

			// Devices that have not yet accepted are tagged "agreement" for push.
			List<String> tags = new ArrayList<String>();
			tags.add("agreement");
			PushManager.setTags(this.getApplicationContext(), tags);

		} else {
			doUpdate();
		}

		// Runs on both branches, so push starts even while the terms dialog is still open.
		initBaiDuPush();

	}

	private void initBaiDuPush() {
		PushManager.startWork(this.getApplicationContext(),
				0, Utils.getMetaValue(
						MainActivity.this, "api_key"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Created on the main thread, so messages sent from the timer thread are handled there, where
	 * starting an activity and finishing are allowed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INTOHOME:
				Intent intentHome = new Intent(getBaseContext(),
						HomeActivity.class);
				startActivity(intentHome);
				finish();
				break;
			// Within this class the handler is only passed to UpdateManager, so doMain runs when a
			// DO_MAIN message arrives from outside onCreate.
			case DO_MAIN:
				doMain();
				break;
			default:
				break;
			}

		}
	};

	private void doMain() {

		timer = new Timer(true);
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the first run makes the two-second period irrelevant: the task
				// fires once, about 2000 ms after scheduling.
				timer.cancel();
				Message msg = new Message();
				msg.what = INTOHOME;
				handler.sendMessage(msg);
			}
		};

		timer.schedule(timertask, 2000, 2000);

		MyDBHelper dbHelper = new MyDBHelper(getBaseContext(),
				"shanghailuzhen_db_2", null, 1);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("tbl_road_info", null, null, null, null, null, null);
		// An empty table is filled by SettingsRunnable on its own thread, with argument 0 for
		// roads and 1 for stations; the timer is already armed and does not wait for these
		// threads.
		if (c.getCount() == 0) {
			new Thread(new SettingsRunnable(
					0, getBaseContext(),
					MainActivity.this)).start();
		}
		c.close();
		c = db.query("tbl_station_info", null, null, null, null, null, null);
		if (c.getCount() == 0) {
			new Thread(new SettingsRunnable(
					1, getBaseContext(),
					MainActivity.this)).start();
		}
		c.close();
		db.close();

	}

	private void doUpdate() {
		UpdateManager updateManager = new UpdateManager(this, handler);
		updateManager.checkUpdateInfo();
	}

	public void onClick(View view) {
	}

	private void showServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("乐行上海服务条款");

		EditText editText = new EditText(this);
		editText.setText(R.string.serviceTxt);
		// Keeps the terms text read-only yet scrollable. A deletion (empty source) returns the
		// text being removed, so it stays. Any typed or pasted text is replaced with "".
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.length() < 1)
					return dest.subSequence(dstart, dend);
				return "";
			}
		};
		editText.setFilters(new InputFilter[] { filter });
		editText.setHeight(300);
		editText.setMovementMethod(ScrollingMovementMethod.getInstance());
		builder.setView(editText);

		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("used", "1");
				// commit writes synchronously, so the flag is stored before doUpdate begins.
				editor.commit();
				dialog.dismiss();
				doUpdate();
			}
		});

		builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Declining ends the whole process rather than only this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.show();
	}

}
