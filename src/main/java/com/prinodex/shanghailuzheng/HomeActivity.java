/*
 * Home screen with six draggable image tiles, each opening one feature screen, plus settings,
 * messages and exit handling. Every tile gets its own MyOnTouchListener, which moves the tile with
 * the finger by changing its FrameLayout margins and decides on release whether the gesture opens
 * the tile's activity at once, after a 500 ms animation, or not at all. The delayed path stores
 * the target in ActivityClass_Main and sends a message from a Timer thread to handler, which
 * starts that activity on the main thread. Back asks for confirmation before ending the process.
 */
package com.prinodex.shanghailuzheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {

	private ImageView image_Start;
	
	private ImageView image_HighwayRealtime;

	private ImageView image_RoadRealtime;

	private ImageView image_Yjsg;
	
	private ImageView image_RoadClose;

	private ImageView image_RoadBlock;

	private ImageView image_FeeQuery;
	
	/**
	 * Target of the delayed launch; each listener writes it on release and handler reads it when
	 * the timer message arrives, so the latest release wins.
	 */
	private Class<?> ActivityClass_Main;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        image_Start = (ImageView)findViewById(R.id.imageView_start);
        
        image_HighwayRealtime = (ImageView)findViewById(R.id.highwayrealtime);
        image_HighwayRealtime.setOnTouchListener(new MyOnTouchListener(image_HighwayRealtime, HighwayRealtimeActivity.class));
        
        image_RoadRealtime = (ImageView)findViewById(R.id.roadrealtime);
        image_RoadRealtime.setOnTouchListener(new MyOnTouchListener(image_RoadRealtime, RoadRealtimeActivity.class));

        image_Yjsg = (ImageView)findViewById(R.id.yjsg);
        image_Yjsg.setOnTouchListener(new MyOnTouchListener(image_Yjsg, YjsgActivity.class));

        image_RoadClose = (ImageView)findViewById(R.id.roadclose);
        image_RoadClose.setOnTouchListener(new MyOnTouchListener(image_RoadClose, RoadCloseActivity.class));
        
        image_RoadBlock = (ImageView)findViewById(R.id.roadblock);        
        image_RoadBlock.setOnTouchListener(new MyOnTouchListener(image_RoadBlock, RoadBlockActivity.class));
        
        image_FeeQuery = (ImageView)findViewById(R.id.feequery);
        image_FeeQuery.setOnTouchListener(new MyOnTouchListener(image_FeeQuery, FeeQueryActivity.class));
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there although the
     * message comes from a Timer thread; it ignores msg.what and always launches
     * ActivityClass_Main.
     */
    Handler handler = new Handler()
	{
		// 重写消息处理函数
		public void handleMessage(Message msg)
		{

			Intent intent = new Intent(getBaseContext(), ActivityClass_Main);
			startActivity(intent);			
		}
	};
	
    /**
     * Per-tile drag state: the layout params, time and raw touch point captured on ACTION_DOWN are
     * the baseline that MOVE and UP measure from.
     */
    public class MyOnTouchListener implements View.OnTouchListener{
    	private Point orgPoint;
    	private Date dateDown;
		private ImageView imageView;
		private FrameLayout.LayoutParams orgLayoutParams;
    	private FrameLayout.LayoutParams tmpLayoutParams;
    	private Class<?> ActivityClass;
    	private Timer timer;
    	
    	public MyOnTouchListener(ImageView iv, Class<?> c){
    		super();
    		imageView = iv;
    		ActivityClass = c;
    	}
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch(motionEvent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					dateDown = new Date();
	                orgLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
	                // A copy is edited during the drag so orgLayoutParams keeps the starting
	                // margins for restoring the tile and for the release tests; gravity is copied
	                // alongside the margins.
	                tmpLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) orgLayoutParams);
	                tmpLayoutParams.gravity = orgLayoutParams.gravity;
	                orgPoint = new Point((int)motionEvent.getRawX(),(int)motionEvent.getRawY());
	                // Raised so the dragged tile draws above the other tiles.
	                imageView.bringToFront();
					break;
				case MotionEvent.ACTION_MOVE:
					// New margin is the starting margin plus the finger's raw-screen displacement:
					// starting left 40 with the finger moving from x 100 to 130 gives 70.
					tmpLayoutParams.leftMargin = (int)(orgLayoutParams.leftMargin + motionEvent.getRawX() - orgPoint.x);
					tmpLayoutParams.topMargin = (int)(orgLayoutParams.topMargin + motionEvent.getRawY() - orgPoint.y);
					imageView.setLayoutParams(tmpLayoutParams);
					break;
				case MotionEvent.ACTION_UP:
	                tmpLayoutParams.leftMargin = (int)(orgLayoutParams.leftMargin + motionEvent.getRawX() - orgPoint.x);
	                tmpLayoutParams.topMargin = (int)(orgLayoutParams.topMargin + motionEvent.getRawY() - orgPoint.y);
	                
	                //移动距离较小判定为点击
	                if(Math.abs(tmpLayoutParams.leftMargin) <= 30 && Math.abs(tmpLayoutParams.topMargin) <= 30){
	                	ActivityClass_Main = ActivityClass;
	                	Intent intent = new Intent(getBaseContext(), ActivityClass);
	                	startActivity(intent);	
	                	imageView.setLayoutParams(orgLayoutParams);
	                }else{
		                Date dateUp = new Date();
		                long lDuration = dateUp.getTime() - dateDown.getTime();

		                // A release within 300 ms of the down event restores the original margins,
		                // then animates by minus those margins over 500 ms, e.g. starting margins
		                // 200,120 move by -200,-120 toward the zero-margin position, and launches
		                // when the timer fires.
		                if(lDuration <= 300){
		                	ActivityClass_Main = ActivityClass;
		                	imageView.setLayoutParams(orgLayoutParams);
		                	
		                	Animation am = new TranslateAnimation(0,-orgLayoutParams.leftMargin,0,-orgLayoutParams.topMargin);

		                	am.setDuration(500);
		                	
		                	// Timer(true) runs on a daemon thread; the task cancels its own timer
		                	// on the first run, so the 500 ms period never repeats and a single
		                	// message is sent.
		                	timer = new Timer(true);
		                	TimerTask task = new TimerTask(){
		        				public void run() {
		        					timer.cancel();
		        					Message msg = new Message();
		        					msg.what = 1;
		        					handler.sendMessage(msg);
		        				}
		        			};
		        			
		        			timer.schedule(task, 500, 500);

		                	imageView.startAnimation(am);
		                }else{
		                	// A slower drag past the threshold only snaps the tile back without
		                	// launching anything.
		                	imageView.setLayoutParams(orgLayoutParams);
		                }
	                }
	                break;
			}
			// Returns false, so this listener never marks the event as consumed.
			return false;
		}
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Converts pixels to dp rounded to nearest: 91 px at density 1.5 gives 60.67 + 0.5, truncated
	 * to 61.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
        }
	
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{   
	    // Only the first back event opens the confirmation and consumes it; repeated key events go
	    // to the default handling.
	    if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)   
	    {   
	    	showExitAlert();	
	    	return true;
	    }   
	    return super.onKeyDown(keyCode, event);   
	}
	
	 protected void showExitAlert() {   
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);   
	        builder.setMessage("确定要退出吗?");   
	        builder.setTitle("乐行上海");   
	        //设置确认退出对话框   
	        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {   

	            @Override   
	            public void onClick(DialogInterface arg0, int arg1) {   
	            	arg0.dismiss();   
	               // Confirming ends the whole process through its own pid rather than finishing
	               // this activity.
	               android.os.Process.killProcess(android.os.Process.myPid());   
	            }   
	        });   
	        //设置取消退出对话框   
	        builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {   

	            @Override    
	            public void onClick(DialogInterface arg0, int arg1) {   
	                arg0.dismiss();   
	            }   
	        });   
	        builder.create().show();   
	    }  
	 
	public void settingOnclick(View view)
	{
		// Any exception from starting the settings screen, e.g. an activity not found, is printed
		// and the home screen stays.
		try{
		Intent intent = new Intent(getBaseContext(),SettingsActivity.class);
       	startActivity(intent);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void messageOnClick(View view)
	{
		try{
			Intent intent = new Intent(getBaseContext(),MessageListActivity.class);
			startActivity(intent);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
