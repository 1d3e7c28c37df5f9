/*
 * Shows a weather cell. It finds the device's coordinates when the cell is created, requests
 * weather for them, and fills the cell with the result. Three pieces of state are shared across
 * calls. manager is created lazily, loc holds latitude and longitude, and weatherEntity starts
 * empty and is replaced by the fetched result. bindView branches on weatherEntity.backgroundImage.
 * While it is null, bindView chains two requests, first coordinates to city and then city to
 * weather, and fills the holder inside the last callback. Once it is set, bindView redraws from
 * the cached entity. onItemClick shows a location-permission dialog only while no weather has
 * loaded.
 */
package zone.yes.control.provider.ysheart;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.provider.YSContainerItemProvider;
import zone.yes.control.response.ystoday.weather.YSWeatherHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ystoday.YSDayEventEntity;
import zone.yes.modle.entity.ystoday.weather.YSWeatherEntity;

/**
 * 天气事件
 */

public class YSHeartTodayItemWeatherProvider implements YSContainerItemProvider.YSHeartTodayItemProvider<YSDayEventEntity> {

	/**
	 * Created on the first getCurrentLocation call and reused after that.
	 */
	private LocationManager manager;
	private YSWeatherEntity weatherEntity = new YSWeatherEntity();
	/**
	 * Index 0 is latitude and index 1 is longitude. Both stay 0.0 until a location fix is found.
	 */
	private double[] loc = new double[2];


	/**
	 * Returns false and shows a toast when the GPS provider is off. Otherwise it returns true,
	 * even if getFromGps finds no fix.
	 */
	private boolean getCurrentLocation(Context mContext) {
		if (manager == null) {
			manager =(LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		}
		boolean isGpsAvalible = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean currentLocationOk = true;
		if (!isGpsAvalible) {
			ToastDialog.getInstance(null).setToastText("GPS未打开，请到设置-定位服务，打开GPS").show();
			currentLocationOk = false;
		} else {
			getFromGps();

		}
		return currentLocationOk;
	}


	/**
	 * Requires manager to be set already. It uses the last known GPS fix and falls back to the
	 * network provider's fix. If neither exists, loc keeps its old values and a toast is shown.
	 */
	private void getFromGps() {
		boolean isGpsAvalible = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGpsAvalible) {
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				loc[0] = location.getLatitude();
				loc[1] = location.getLongitude();
			} else {
				ToastDialog.getInstance(null).setToastText(R.string.camera_photo_location_prompt).show();
			}
		}
	}

	@Override
	public View newView(Context context, ViewGroup viewGroup) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.cell_listview_today_weather, (ViewGroup) null);
		ViewHolder holder = new ViewHolder();
		holder.img_bg = (ImageView) contentView.findViewById(R.id.img_today_weather_bg);
		holder.img_icon = (ImageView) contentView.findViewById(R.id.img_today_weather_icon);
		holder.txt_temp = (TextView) contentView.findViewById(R.id.txt_today_weather_temp);
		holder.txt_temp_scope = (TextView) contentView.findViewById(R.id.txt_today_weather_temp_scope);
		holder.txt_date = (TextView) contentView.findViewById(R.id.txt_today_weather_date);

		//设置自定义字体
		holder.txt_temp.setTypeface(Typeface.createFromAsset(context.getAssets(), "Futura_ICG.ttf"));

		contentView.setTag(holder);
		// The lookup runs here, before any bind, so loc is already filled when the first bindView
		// sends its request.
		getCurrentLocation(context);
		return contentView;
	}

	@Override
	public void bindView(View contentView, int positon, YSDayEventEntity dataEvent) {
		final ViewHolder holder = (ViewHolder) contentView.getTag();
		// A null background means no weather has loaded yet. Each bind in that state starts a
		// fresh request chain.
		if (weatherEntity.backgroundImage == null) {
			weatherEntity.loadWeatherLocation(loc, new YSWeatherHttpResponseHandler(YSWeatherHttpResponseHandler.WEATHER_RESPONSE_TYPE.WEATHER_LOC) {
				@Override
				public void onSuccessWeatherLoc(int statusCode, final String city_str, String city, String country) {
					// The second request uses the city and country returned by the location
					// lookup.
					weatherEntity.loadWeatherDataIndex(city, country, new YSWeatherHttpResponseHandler(YSWeatherHttpResponseHandler.WEATHER_RESPONSE_TYPE.WEATHER_INFO) {
						@Override
						public void onSuccessWeatherInfo(int statusCode, YSWeatherEntity weather) {
							// A null result leaves the empty entity in place, so the next bind
							// starts the requests again.
							if (weather != null) {
								// After this replacement, backgroundImage is normally set, and
								// later binds take the cached branch below.
								weatherEntity = weather;
								// These tags match the keys checked by the shouldRedraw calls in
								// the cached branch, so an unchanged cell is not redrawn there.
								holder.img_bg.setTag(weatherEntity.backgroundImage);
								ImageLoader.getInstance().displayImage(weatherEntity.backgroundImage + "!640f", new ImageLoaderViewAware(holder.img_bg), new YSImageLoadingListener(200));
								ImageLoader.getInstance().displayImage(weatherEntity.icon + "!360x360", new ImageLoaderViewAware(holder.img_icon), new YSImageLoadingListener(200));
								holder.txt_temp.setTag(weatherEntity.temp_str+weatherEntity.hashCode());
								holder.txt_temp.setText(weatherEntity.temp_str);
								holder.txt_temp_scope.setText(weatherEntity.temp_scope_str);
								// loc_str is built only here, as tab-separated city text, date and
								// weekday. The cached branch reuses this value.
								weatherEntity.loc_str = "\t" + city_str + "\t" + DateUtil.getDateStr() + "\t" + DateUtil.getWeekStr() + "\t";
								holder.txt_date.setTag(weatherEntity.loc_str);
								holder.txt_date.setText(weatherEntity.loc_str);
							}
						}
					});
				}
			});
		} else {
			// The background ("!640f" suffix) and the icon are redrawn together, both keyed only
			// on the background URL.
			if (ViewUtil.shouldRedraw(holder.img_bg, weatherEntity.backgroundImage)) {
				holder.img_bg.setTag(weatherEntity.backgroundImage);
				ImageLoader.getInstance().displayImage(weatherEntity.backgroundImage + "!640f", new ImageLoaderViewAware(holder.img_bg), new YSImageLoadingListener(200));
				ImageLoader.getInstance().displayImage(weatherEntity.icon + "!360x360", new ImageLoaderViewAware(holder.img_icon), new YSImageLoadingListener(200));
			}
			// The temperature and its range are redrawn together, keyed on temp_str joined with
			// the entity's hashCode.
			if (ViewUtil.shouldRedraw(holder.txt_temp, weatherEntity.temp_str+weatherEntity.hashCode())) {
				holder.txt_temp.setTag(weatherEntity.temp_str+weatherEntity.hashCode());
				holder.txt_temp.setText(weatherEntity.temp_str);
				holder.txt_temp_scope.setText(weatherEntity.temp_scope_str);
			}
			if (ViewUtil.shouldRedraw(holder.txt_date, weatherEntity.loc_str)) {
				holder.txt_date.setTag(weatherEntity.loc_str);
				holder.txt_date.setText(weatherEntity.loc_str);
			}
		}

	}

	@Override
	public void onItemClick(View contentView, int positon, YSDayEventEntity dataEvent) {
		// The prompt appears only while no weather has loaded. Both buttons simply dismiss the
		// dialog.
		if (weatherEntity.backgroundImage == null) {
			ButtonDialog.getInstance(null).setTitleText("天气服务");
			ButtonDialog.getInstance(null).setContentText("YES想要获取您的位置信息,以便提供天气等更多服务。请在\"设置\"-\"定位服务\"-\"定位权限\"中对YES进行授权");
			ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
			ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
			ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
				@Override
				public void setLeftBtnClickListener() {
					ButtonDialog.getInstance(null).dismiss();
				}

				@Override
				public void setRightBtnClickListener() {
					ButtonDialog.getInstance(null).dismiss();
				}
			});
		}

	}

	/**
	 * Keeps the weather cell's child views for bindView and the request callback.
	 */
	class ViewHolder {
		private ImageView img_bg;
		private ImageView img_icon;
		private TextView txt_date;
		private TextView txt_temp;
		private TextView txt_temp_scope;
	}

}
