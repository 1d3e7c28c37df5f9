/*
 * Parses JSON success responses for weather: either a weather entity built from the "weather"
 * object, or a city taken from a location lookup's "result.addressComponent". The constructor's
 * response type picks the branch in switchHttpResponse, which runs after the superclass onSuccess
 * and feeds one of two overridable callbacks. Any exception, including one from a missing
 * "addressComponent", is caught and logged, and then no callback is made.
 */
package zone.yes.control.response.ystoday.weather;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSHanyuToPinyin;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ystoday.weather.YSWeatherEntity;

public class YSWeatherHttpResponseHandler extends YSJsonHttpResponseHandler {
	public static final String TAG = YSWeatherHttpResponseHandler.class.getName();

	public enum WEATHER_RESPONSE_TYPE {
		WEATHER_INFO,//天气信息
		WEATHER_LOC//定位位置
	}
	
	private WEATHER_RESPONSE_TYPE response_type;
	
	public YSWeatherHttpResponseHandler(WEATHER_RESPONSE_TYPE response_type) {
		this.response_type = response_type;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		switchHttpResponse(statusCode, response);
	}

	private void switchHttpResponse(int statusCode, JSONObject response) {
		try {
			switch (response_type) {
			case WEATHER_INFO:
				YSWeatherEntity weatherEntity = new YSWeatherEntity(response.optJSONObject("weather"));
				onSuccessWeatherInfo(statusCode, weatherEntity);
				break;
				
			case WEATHER_LOC:
				JSONObject resultsObj = response.optJSONObject("result");
				if (resultsObj != null ) {
					JSONObject locObj = resultsObj.optJSONObject("addressComponent");
					String city = locObj.optString("city");
					String country = locObj.optString("country");
					
					// The last character of the city name is dropped before it is converted to
					// pinyin, so a three-character name yields the spelling of its first two. The
					// country argument is always "cn", whatever country was parsed. An empty city
					// makes substring throw, which is caught below.
					onSuccessWeatherLoc(statusCode, city, YSHanyuToPinyin.converterToSpell(city.substring(0, city.length() - 1)), "cn");
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			YSLog.i(TAG, TAG + "------------>error" + e.toString());
		}
	}
	
	/**
	 * 获取天气信息
	 * @param weatherEntity
	 */
	public void onSuccessWeatherInfo(int statusCode, YSWeatherEntity weatherEntity) {
		
	}
	

	/**
	 * 获取定位信息
	 * @param city_str
	 * @param city
	 * @param country
	 */
	public void onSuccessWeatherLoc(int statusCode, String city_str, String city, String country)  {
		
	}
}
