/*
 * Builds a themed note dialog from one inflated layout. Callers chain setters on the nested
 * Builder to store a title, icon, message, image, a JSON service-area string, weather data and
 * button texts with listeners, and then call create(). create() inflates the layout and shows
 * either the note panel or the panels for whichever content was set. It fills the service-area
 * panel by parsing the JSON into rows of text cells and the weather panel by formatting each
 * reading with a unit. The close, positive and negative buttons each dismiss the dialog.
 */
package com.prinodex.shanghailuzheng.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.base.MyBaseFragment;
import com.prinodex.shanghailuzheng.vo.GoodsVo;
import com.prinodex.shanghailuzheng.vo.ResturantVo;
import com.prinodex.shanghailuzheng.vo.TravelVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * Dialog subclass with no behaviour of its own: both constructors pass straight through to Dialog,
 * and create() uses the theme constructor with R.style.Dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Setters only store values and return this for chaining; no view is touched until create()
	 * inflates a fresh layout.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String msg_fwq;
		/**
		 * When this is non-null, create() shows the weather panel, and setWeatherData reads its
		 * getters directly from this field.
		 */
		private MyBaseFragment.weather_obj weatherData;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Stays 0 unless setImageIcon is called; create() passes it to setImageResource whether or
		 * not it was set.
		 */
		private int id_icon;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * When this is non-null, create() shows it unscaled in img_content and hides the note
		 * panel.
		 */
		private Bitmap mBitmap_content;
		/**
		 * img_content and the three layout fields hold views found in the layout of the most
		 * recent create() call and are null before the first one.
		 */
		private ImageView img_content;
		private ImageView img_icon;
		private LinearLayout layout_fwq;
		private LinearLayout layout_weather;
		private LinearLayout layout_note;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * 设置服务区消息
		 * */
		public Builder setFwqMessage(String msg){
			this.msg_fwq=msg;
			return this;
		}
		
		/**
		 * 设置天气数据
		 * */
		public Builder setWeatherInfo(MyBaseFragment.weather_obj data){
			this.weatherData=data;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		
		/**
		 * 加载图片
		 * @param bitmap
		 * @return
		 */
		public Builder setImageContent(Bitmap bitmap){
			this.mBitmap_content=bitmap;
			return this;
		}
		
		
		/**
		 * 加载图标
		 * @param id
		 * @return
		 */
		public Builder setImageIcon(int id){
			this.id_icon=id;
			return this;
		}
		
		/**
		 * 解析图片
		 * @param bmp
		 * @return
		 */
		private Bitmap parasePic(Bitmap bmp){
			try {
				 DisplayMetrics dm=new DisplayMetrics();
				 float scaling = (float)dm   
			                .widthPixels/bmp.getWidth();   
				 this.img_content.setScaleType(ImageView.ScaleType.MATRIX);                                   //set image matrix to matrix  
				 
				Matrix m=new Matrix();
				
				this.img_content.setAdjustViewBounds(true);
				if(dm.widthPixels<bmp.getWidth()){
					System.out.println("<width:"+bmp.getWidth());               
			        float sc = 1 / scaling;   
			        m.postScale(sc,sc);
				}
				else{
					System.out.println(">=width:"+bmp.getWidth());
					//小于原始图片时，自动放大
					m.postScale(scaling,scaling);
				}
				
	            this.img_content.setMaxWidth(dm.widthPixels);                     
	            this.img_content.setMaxHeight(dm.heightPixels>bmp.getHeight()?dm.heightPixels:bmp.getHeight());  
	            
				
				
				
				Bitmap bm=Bitmap.createBitmap(bmp, 0,0,bmp.getWidth(), bmp.getHeight(),m, true);
			 	this.img_content.setVisibility(View.VISIBLE);
			 	this.img_content.setImageBitmap(bm);
			} catch (Exception e) {
				
			}
			return null;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressLint("Override")
		public CustomDialog create() {
			// Inflating with a null parent means the root gets no layout params from a container,
			// so the explicit fill-width, wrap-height params passed to addContentView give it its
			// size.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.layout_note, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// the close button dismisses the dialog
				((Button) layout.findViewById(R.id.btn_note_close))
				.setOnClickListener(new android.view.View.OnClickListener() {
							// The close button only dismisses; neither the positive nor the
							// negative listener is called.
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
	
			((TextView)layout.findViewById(R.id.tv_note_title)).setText(title);
			
	
			((ImageView)layout.findViewById(R.id.img_note_title)).setImageResource(this.id_icon);
			
			// These lookups must come before the visibility checks below, which read the fields
			// they set.
			this.layout_note=(LinearLayout) layout.findViewById(R.id.layout_dialog_note);
			this.img_content=(ImageView) layout.findViewById(R.id.img_dialog_custom);
			this.layout_fwq=(LinearLayout) layout.findViewById(R.id.layout_fwq_info);
			this.layout_weather=(LinearLayout) layout.findViewById(R.id.layout_weather_info);
			
			// The note panel shows by default. A message, a bitmap, a service-area message or
			// weather data each hide it and show their own panel. The four checks do not exclude
			// each other, so setting more than one shows several panels at once.
			this.layout_note.setVisibility(View.VISIBLE);
			if(message!=null){
				this.layout_note.setVisibility(View.GONE);
				TextView tv_message=(TextView)layout.findViewById(R.id.tv_note_message);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(message);
			}
			
			if(mBitmap_content!=null){
				//设置图片并隐藏内容布局
				this.layout_note.setVisibility(View.GONE);
				this.img_content.setVisibility(View.VISIBLE);
				this.img_content.setImageBitmap(mBitmap_content);
			}
			
			if(msg_fwq!=null){
				//解析发送过来的json数据
				this.layout_note.setVisibility(View.GONE);
				this.layout_fwq.setVisibility(View.VISIBLE);
				// The root layout is passed rather than layout_fwq because setFWQData looks up its
				// text views and row containers by id from the root.
				setFWQData(msg_fwq, layout);
			}
			
			if(weatherData!=null){
				this.layout_note.setVisibility(View.GONE);
				this.layout_weather.setVisibility(View.VISIBLE);
				// setWeatherData reads the builder field weatherData itself and searches for its
				// text views only inside the weather panel.
				setWeatherData(this.layout_weather);
			}
			
			// Both buttons go through setButton, and the DialogInterface constant passed here
			// reaches the listener as its which argument.
			setButton(dialog, (Button)layout.findViewById(R.id.btn_note_positive), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button)layout.findViewById(R.id.btn_note_negative), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A button shows only when its text is set; a tap calls its listener, if any, and then
		 * dismisses the dialog.
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// With no text the button is left as the layout file defines it, with no listener
			// attached.
			if(text==null)
				return;
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if(listener!=null){
						// The listener runs before dismiss, so it still sees the dialog showing.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}

		/**
		 * 加载服务区信息
		 * @param fwq_data
		 * @param layout
		 */
		private void setFWQData(String fwq_data,View layout) {
			// Any JSON or Gson failure is caught at the end: views filled before the failure keep
			// their values, and later sections are skipped.
			try {
				JSONObject jsonObject=new JSONObject(fwq_data);
				
				// isNull is true both for a missing key and for a JSON null, so in either case the
				// layout's own text stays.
				if(!(jsonObject.isNull("areaName"))){
					((TextView)layout.findViewById(R.id.tv_fwq_name)).setText(jsonObject.getString("areaName"));
				}
				
				if(!(jsonObject.isNull("areaDes"))){
					((TextView)layout.findViewById(R.id.tv_fwq_info)).setText(jsonObject.getString("areaDes"));
				}
				
					// One LayoutParams with width 0 and weight 1 is shared by every generated
					// cell, so the cells of a row split its width equally: two per goods or travel
					// row, three per restaurant row.
					LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.weight=1;
					
					// Every generated cell is given black text.
					int color=context.getResources().getColor(android.R.color.black);
					
				
					//填充停车位数量
					TextView txt_parkNum=(TextView)layout.findViewById(R.id.lbParkNumber);
					if(!(jsonObject.isNull("serviceParking"))){
						txt_parkNum.setText(jsonObject.getString("serviceParking"));
					}
					else{
						// A missing parking count shows "---" instead of the layout's default
						// text.
						txt_parkNum.setText("---");
					}
					
					if(!(jsonObject.isNull("goods"))){
						// getString returns the array's JSON text, which Gson turns into a typed
						// list; the anonymous TypeToken subclass keeps the element type available
						// at runtime. An empty array gives an empty list and adds no rows.
						List<GoodsVo> list=new Gson().fromJson(jsonObject.getString("goods"), new TypeToken<List<GoodsVo>>(){}.getType());
						if(list!=null){
							for (GoodsVo goodsVo : list) {
								//生成布局文件
								LinearLayout linLayout=new LinearLayout(context);
								linLayout.setOrientation(LinearLayout.HORIZONTAL);
								
								TextView txt_name=new TextView(context);
								txt_name.setLayoutParams(param);
								txt_name.setText(goodsVo.getName());
								txt_name.setTextColor(color);
								
								linLayout.addView(txt_name);
								
								
								TextView txt_price=new TextView(context);
								txt_price.setLayoutParams(param);
								txt_price.setText(goodsVo.getPrice());
								txt_price.setTextColor(color);
								
								linLayout.addView(txt_price);
								
								((LinearLayout)layout.findViewById(R.id.layout_goods)).addView(linLayout);
							}
						}
						
					}//end_goods
					
					// Same pattern for the travel key: name and price cells, appended to
					// layout_travel.
					if(!jsonObject.isNull("travel")){
						List<TravelVo> list=new Gson().fromJson(jsonObject.getString("travel"), new TypeToken<List<TravelVo>>(){}.getType());
						if(list!=null){
							for (TravelVo travelVo : list) {
								//生成布局文件
								LinearLayout linLayout=new LinearLayout(context);
								linLayout.setOrientation(LinearLayout.HORIZONTAL);
								
								TextView txt_name=new TextView(context);
								txt_name.setLayoutParams(param);
								txt_name.setText(travelVo.getName());
								txt_name.setTextColor(color);
								
								linLayout.addView(txt_name);
								
								
								TextView txt_price=new TextView(context);
								txt_price.setLayoutParams(param);
								txt_price.setText(travelVo.getPrice());
								txt_price.setTextColor(color);
								
								linLayout.addView(txt_price);
								
								((LinearLayout)layout.findViewById(R.id.layout_travel)).addView(linLayout);
							}
						}
					}//end_travel
					
					// Same pattern for the resturant key, with a third cell for the address,
					// appended to layout_restaurent.
					if(!jsonObject.isNull("resturant")){
						List<ResturantVo> list=new Gson().fromJson(jsonObject.getString("resturant"), new TypeToken<List<ResturantVo>>(){}.getType());
						if(list!=null){
							for (ResturantVo resturantVo : list) {
								//生成布局文件
								LinearLayout linLayout=new LinearLayout(context);
								linLayout.setOrientation(LinearLayout.HORIZONTAL);
								
								TextView txt_name=new TextView(context);
								txt_name.setLayoutParams(param);
								txt_name.setText(resturantVo.getName());
								txt_name.setTextColor(color);
								
								linLayout.addView(txt_name);
								
								
								TextView txt_price=new TextView(context);
								txt_price.setLayoutParams(param);
								txt_price.setText(resturantVo.getPrice());
								txt_price.setTextColor(color);
								
								linLayout.addView(txt_price);
								
								TextView txt_address=new TextView(context);
								txt_address.setLayoutParams(param);
								txt_address.setText(resturantVo.getAddress());
								txt_address.setTextColor(color);
								
								linLayout.addView(txt_address);
								
								((LinearLayout)layout.findViewById(R.id.layout_restaurent)).addView(linLayout);
							}
						}
					}//end_restaurent
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Fills tbxupdateTimeDis and tbxW1 to tbxW38 from the matching getters. W1, W3, W5, W7 and
		 * W10 go through getFengXiangName, W26 and W27 through getNJD, and every other W field
		 * through getOther with a unit suffix or an empty one. Only called when weatherData is
		 * non-null.
		 */
		private void setWeatherData(View layout) {
			
			((TextView)layout.findViewById(R.id.tbxupdateTimeDis)).setText(weatherData.getUpdateTimeDis());
			
			((TextView)layout.findViewById(R.id.tbxW1)).setText(getFengXiangName(weatherData.getW1()));
			((TextView)layout.findViewById(R.id.tbxW2)).setText(getOther(weatherData.getW2()," 米/秒"));
			((TextView)layout.findViewById(R.id.tbxW3)).setText(getFengXiangName(weatherData.getW3()));
			((TextView)layout.findViewById(R.id.tbxW4)).setText(getOther(weatherData.getW4()," 米/秒"));
			((TextView)layout.findViewById(R.id.tbxW5)).setText(getFengXiangName(weatherData.getW5()));
			((TextView)layout.findViewById(R.id.tbxW6)).setText(getOther(weatherData.getW6()," 米/秒"));
			((TextView)layout.findViewById(R.id.tbxW7)).setText(getFengXiangName(weatherData.getW7()));
			((TextView)layout.findViewById(R.id.tbxW8)).setText(getOther(weatherData.getW8(),"米/秒"));
			((TextView)layout.findViewById(R.id.tbxW9)).setText(getOther(weatherData.getW9(),""));
			((TextView)layout.findViewById(R.id.tbxW10)).setText(getFengXiangName(weatherData.getW10()));
			((TextView)layout.findViewById(R.id.tbxW11)).setText(getOther(weatherData.getW11()," 米/秒"));
			((TextView)layout.findViewById(R.id.tbxW12)).setText(getOther(weatherData.getW12(),""));
			((TextView)layout.findViewById(R.id.tbxW13)).setText(getOther(weatherData.getW13()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW14)).setText(getOther(weatherData.getW14()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW15)).setText(getOther(weatherData.getW15(),""));
			((TextView)layout.findViewById(R.id.tbxW16)).setText(getOther(weatherData.getW16()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW17)).setText(getOther(weatherData.getW17(),""));
			((TextView)layout.findViewById(R.id.tbxW18)).setText(getOther(weatherData.getW18()," %"));
			((TextView)layout.findViewById(R.id.tbxW19)).setText(getOther(weatherData.getW19()," %"));
			((TextView)layout.findViewById(R.id.tbxW20)).setText(getOther(weatherData.getW20(),""));
			((TextView)layout.findViewById(R.id.tbxW21)).setText(getOther(weatherData.getW21(),""));
			((TextView)layout.findViewById(R.id.tbxW22)).setText(getOther(weatherData.getW22()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW23)).setText(getOther(weatherData.getW23(),""));
			((TextView)layout.findViewById(R.id.tbxW24)).setText(getOther(weatherData.getW24()," 毫升"));
			((TextView)layout.findViewById(R.id.tbxW25)).setText(getOther(weatherData.getW25()," 毫升"));
			((TextView)layout.findViewById(R.id.tbxW26)).setText(getNJD(weatherData.getW26()));
			((TextView)layout.findViewById(R.id.tbxW27)).setText(getNJD(weatherData.getW27()));
			((TextView)layout.findViewById(R.id.tbxW28)).setText(getOther(weatherData.getW28(),""));
			((TextView)layout.findViewById(R.id.tbxW29)).setText(getOther(weatherData.getW29()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW30)).setText(getOther(weatherData.getW30()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW31)).setText(getOther(weatherData.getW31(),""));
			((TextView)layout.findViewById(R.id.tbxW32)).setText(getOther(weatherData.getW32()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW33)).setText(getOther(weatherData.getW33(),""));
			((TextView)layout.findViewById(R.id.tbxW34)).setText(getOther(weatherData.getW34()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW35)).setText(getOther(weatherData.getW35(),""));
			((TextView)layout.findViewById(R.id.tbxW36)).setText(getOther(weatherData.getW36(),""));
			((TextView)layout.findViewById(R.id.tbxW37)).setText(getOther(weatherData.getW37()," ℃"));
			((TextView)layout.findViewById(R.id.tbxW38)).setText(getOther(weatherData.getW38(),""));
			
			
			
		}
		
		/**
		 * Maps a bearing in degrees to one of 16 compass names, each sector 22.5° wide: the value
		 * is divided by 22.5, rounded with Math.rint (halves go to the even sector) and reduced
		 * mod 16, so 360° wraps to north. Example: 100° gives 4.44, rounded to 4, 东; 350° gives
		 * 15.56, rounded to 16, and 16 % 16 is 0, 北. Null, "NULL" or empty input gives "".
		 */
		private String getFengXiangName(String fengxiang){
			   if(fengxiang==null || fengxiang.equals("NULL") || fengxiang.equals(""))
				   return "";
			   
			   double offang = Math.rint(Double.parseDouble(fengxiang)/22.5);  //四舍五入
			   
			   // The cast binds before %, so the rounded double becomes an int and is then
			   // reduced. Results outside 0–15 fall to the default case, e.g. -30° gives -1.33,
			   // rounded to -1, and -1 % 16 is -1, so the result is "".
			   switch((int) offang%16)
			   {
			   case 0:
			    return "北";
			   case 1:
			    return "东北偏北";
			   case 2:
				return "东北"; 
			   case 3:
				return "东北偏东"; 
			   case 4:
				return "东";				
			   case 5:
				return "东南偏东"; 
			   case 6:
				return "东南"; 
			   case 7:
				return "东南偏南"; 
			   case 8:
				return "南";
			   case 9:
					return "西南偏南";		   
			   case 10:
				return "西南";
			   case 11:
				return "西南偏西";
			   case 12:
				return "西";
			   case 13:
				return "西北偏西";
			   case 14:
				return "西北";
			   case 15:
				return "西北偏北";
			   default:
				return "";	
			   }
			   		  
		}
		
		/**
		 * Below 1000 the raw text gets a " 米" suffix (850 gives "850 米"). From 1000 up the number
		 * is divided by 1000 as a double and suffixed 千米 with no space (2500 gives "2.5千米", 1000
		 * gives "1.0千米"). Integer.parseInt throws on anything that is not an integer string.
		 */
		private String getNJD(String njd){
			if(njd==null || njd.equals("NULL") || njd.equals(""))
				return "";
			
			int num=Integer.parseInt(njd);
			if(num<1000){
				return njd+" 米";
			}else{
				return num*1.0/1000+"千米";
			}
		}
		/**
		 * Joins the value and the unit with one space, so a unit passed with its own leading space
		 * ends two spaces after the value: "25" with " ℃" gives "25  ℃". Null, "NULL" or empty
		 * gives "".
		 */
		private String getOther(String str,String dw){
			if(str==null || str.equals("NULL") || str.equals(""))
				return "";

			return str+" "+dw;
		}
		
		
	}
}
