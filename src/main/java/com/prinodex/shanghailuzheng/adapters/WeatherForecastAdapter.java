/*
 * Lists daily forecast items from an array. Each row shows the date with its weekday, an icon
 * fetched by URL, the temperature range and a description. Icon loading goes to one ImageLoader
 * made in the constructor and shared by every row. No holder is kept, so the child views are found
 * by id on each bind.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.shanghailuzheng.R;
import com.prinodex.shanghailuzheng.util.internet.ImageLoader.ImageLoader;
import com.prinodex.shanghailuzheng.vo.Weather.weather_item;

import java.text.SimpleDateFormat;

/**
 * 天气预报数据处理适配器
 */
public class WeatherForecastAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private weather_item[] _weathers;
	private ImageLoader imgLoader;

	public WeatherForecastAdapter(Context context, weather_item[] weathers) {
		_weathers = weathers;
		mInflater = LayoutInflater.from(context);
		imgLoader = new ImageLoader(context, true);
	}

	@Override
	public int getCount() {
		return _weathers.length;
	}

	@Override
	public Object getItem(int position) {
		return _weathers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row must come from list_item_weather for
		// the lookups below.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.list_item_weather, null);

		weather_item vo = _weathers[position];

		TextView dayview = (TextView) convertView
				.findViewById(R.id.lbWeatherDay);
		ImageView imgweather = (ImageView) convertView
				.findViewById(R.id.imgWeatherIcon);
		TextView tempRange = (TextView) convertView
				.findViewById(R.id.lbWeatherTemperRange);
		TextView weatherDesc = (TextView) convertView
				.findViewById(R.id.lbWeatherDesc);

		// A date of March 5 with week 周三 shows 03月05日(周三). A new formatter is built on each bind
		// and uses the default locale and time zone.
		dayview.setText(new SimpleDateFormat("MM月dd日").format(vo.getDay()) + "("
				+ vo.getWeek() + ")");

		// Called on every bind, including for recycled rows, so the loader always gets the URL of
		// the row now shown.
		imgLoader.DisplayImage(vo.getIconUrl(), imgweather);

		tempRange.setText(vo.getTemper_Range());
		weatherDesc.setText(vo.getWeatherDesc());

		return convertView;
	}

}
