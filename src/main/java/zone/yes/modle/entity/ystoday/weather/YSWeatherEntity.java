/*
 * Models the current weather for the today screen. The JSON constructor reads temperatures,
 * description, type and image paths, then precomputes two display strings. A parcel round trip
 * carries the raw fields, with the type stored as its enum code. loadWeatherDataIndex asks for the
 * weather of a city and country on the current date, and loadWeatherLocation asks a reverse
 * geocoder for the address at a coordinate pair. Both requests deliver their result through the
 * supplied handler.
 */
package zone.yes.modle.entity.ystoday.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.common.taker.CommonResponseTaker;
import zone.yes.control.taker.YSAsyncResourceTaker;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class YSWeatherEntity extends YSObjectEntity {

    public final static String HIGHTEMP = "htmp";
    public final static String LOWTEMP = "ltmp";
    public final static String DESC = "desc";
    public final static String TYPE = "type";
    public final static String TEMP = "temp";
    public final static String BACKGROUNDIMAGE = "backgroundImage";
    public final static String ICON = "icon";

    /**
     * weather 响应内容字段定义 start ********************************************************************
     */
    public static final String RESPONSE_WEATHER = "weather";
    /**
     * weather 响应内容字段定义 stop *********************************************************************
     */

    public String highTemp;
    /**
     * Along with highTemp, kept as the server's raw string and shown without any numeric check.
     */
    public String lowTemp;
    public String desc;// 天气描述
    public WEATHER_TYPE_ENUM type;// 天气枚举
    public String temp;// 当前温度度（不带°符号
    public String backgroundImage;// 当前天气背景
    public String icon;// 当前天气icon

    /**
     * Both display strings are built only in the JSON constructor; they are not parceled, so they
     * are null after unparceling.
     */
    public String temp_str;// 当前温度 28°
    public String temp_scope_str;// 当天温度范围 20 - 38°C\n多云

    /**
     * Not assigned anywhere in this class.
     */
    public String loc_str;

    public YSWeatherEntity() {
    }

    public YSWeatherEntity(JSONObject obj) throws JSONException {
        super(obj);

        if (obj != null) {
            // switchWeatherType never returns null, so type is always set on this path.
            this.type = switchWeatherType(obj.optInt(TYPE));
            this.temp = obj.optString(TEMP);
            this.lowTemp = obj.optString(LOWTEMP);
            this.highTemp = obj.optString(HIGHTEMP);
            this.desc = obj.optString(DESC);
            // Like icon below, the image path is prefixed with the host; a missing key leaves just
            // the prefix.
            this.backgroundImage = "http://img.example/" + obj.optString(BACKGROUNDIMAGE);
            this.icon = "http://img.example/" + obj.optString(ICON);

            // Only temp is checked. For temp "28", ltmp "20", htmp "38" and desc "多云" this gives
            // "28°" and "20 - 38°C\n多云". Empty low or high values still produce " - °C" text.
            if (!TextUtils.isEmpty(this.temp)) {
                temp_str = this.temp + "°";
                temp_scope_str = this.lowTemp + " - " + this.highTemp + "°"
                        + "C\n" + this.desc;
            } else {
                // With no current temperature, both display strings fall back to fixed placeholder
                // text.
                temp_str = "?" + "°";
                temp_scope_str = "未知天气";
            }
        }
    }

    public YSWeatherEntity(Parcel src) {
        super(src);
        // The parcel carries the enum's own code, not the server's, so it is looked up by code.
        int code = src.readInt();
        // There is no break, but the codes are unique, so at most one constant matches; an
        // unmatched code leaves type null.
        for (WEATHER_TYPE_ENUM item : WEATHER_TYPE_ENUM.values()) {
            if (item.itemOrdinal == code) {
                this.type = item;
            }
        }
        this.temp = src.readString();
        this.lowTemp = src.readString();
        this.highTemp = src.readString();
        this.desc = src.readString();
        this.backgroundImage = src.readString();
        this.icon = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Requires a non-null type; the enum's own code is written, not the server's.
        dest.writeInt(this.type.itemOrdinal);
        dest.writeString(this.temp);
        dest.writeString(this.lowTemp);
        dest.writeString(this.highTemp);
        dest.writeString(this.desc);
        dest.writeString(this.backgroundImage);
        dest.writeString(this.icon);
    }

    public static final Parcelable.Creator<YSWeatherEntity> CREATOR = new Parcelable.Creator<YSWeatherEntity>() {
        @Override
        public YSWeatherEntity createFromParcel(Parcel source) {
            return new YSWeatherEntity(source);
        }

        @Override
        public YSWeatherEntity[] newArray(int size) {
            return new YSWeatherEntity[size];
        }
    };

    /**
     * <br>
     * fuction:转换成对应枚举类型<br>
     * 未知类型返回UN_KNOWN <br>
     * 
     * @param type
     * @return <br>
     *         返回类型：WEATHER_TYPE_ENUM <br>
     */
    private WEATHER_TYPE_ENUM switchWeatherType(int type) {
        WEATHER_TYPE_ENUM typeEnum = null;

        // Only server code 1 maps to a real type, SUNNY; every other value, including 0, becomes
        // UN_KNOWN.
        switch (type) {
            case 1:
                typeEnum = WEATHER_TYPE_ENUM.SUNNY;
                break;

            default:
                typeEnum = WEATHER_TYPE_ENUM.UN_KNOWN;
                break;
        }

        return typeEnum;
    }

    /**
     * itemOrdinal is the code written to parcels: 0–32 are general weather, 200–213 are wind, and
     * 99 means unknown.
     */
    public enum WEATHER_TYPE_ENUM {
        SUNNY(0, "晴"),

        CLOUDY(1, "多云"),

        OVERCAST(2, "阴"),

        SHOWER(3, "阵雨"),

        THUNDER_SHOWER(4, "雷阵雨"),

        THUNDER_SHOWER_WITH_HAIL(5, "雷阵雨伴有冰雹"),

        SLEET(6, "雨夹雪"),

        LIGHT_RAIN(7, "小雨"),

        MODERATE_RAIN(8, "中雨"),

        HEAVY_RAIN(9, "大雨"),

        RAIN_STORM(10, "暴雨"),

        HEAVY_STORM(11, "大暴雨"),

        SEVERE_STORM(12, "特大暴雨"),

        SNOW_FLURRY(13, "阵雪"),

        LIGHT_SNOW(14, "小雪"),

        MODERATE_SNOW(15, "中雪"),

        HEAVY_SNOW(16, "大雪"),

        SNOW_STORM(17, "暴雪"),

        FOGGY(18, "雾"),

        ICE_RAIN(19, "冻雨"),

        DUSTSTORM(20, "沙尘暴"),

        LIGHT_TO_MODERATE_RAIN(21, "小到中雨"),

        MODERATE_TO_HEAVY_RAIN(22, "中到大雨"),

        HEAVY_RAIN_TO_STORM(23, "大到暴雨"),

        STORM_TO_HEAVY_STORM(24, "暴雨到大暴雨"),

        HEAVY_TO_SEVERE_STORM(25, "大暴雨到特大暴雨"),

        LIGHT_TO_MODERATE_SNOW(26, "小到中雪"),

        MODERATE_TO_HEAVY_SNOW(27, "中到大雪"),

        HEAVY_SNOW_TO_SNOW_STORM(28, "大到暴雪"),

        DUST(29, "浮尘"),

        SAND(30, "扬沙"),

        SAND_STORM(31, "强沙尘暴"),

        HAZE(32, "霾"),

        WINDY(200, "有风"),

        CALM(201, "平静"),

        LIGHT_BREEZE(202, "微风"),

        GENTL_EBREEZE(203, "和风"),

        FRESH_BREEZE(204, "清风"),

        STRONG_BREEZE(205, "强风"),

        NEAR_GALE(206, "疾风"),

        GALE(207, "大风"),

        STRONG_GALE(208, "烈风"),

        STORM(209, "风暴"),

        VIOLENT_STORM(210, "狂爆风"),

        HURRICANE(211, "飓风"),

        TORNADO(212, "龙卷风"),

        TROPICAL_STORM(213, "热带风暴"),

        UN_KNOWN(99, "未知"),

        ;

        public int itemOrdinal = 0;
        public String strValue = "";

        private WEATHER_TYPE_ENUM(int itemOrdinal, String strValue) {
            this.itemOrdinal = itemOrdinal;
            this.strValue = strValue;
        }

    }

    /**
     * <br>
     * fuction:载入城市天气数据 <br>
     * 
     * @param city
     * @param country
     * @param responseTaker
     *            void <br>
     */
    public void loadWeatherDataIndex(String city, String country, AsyncHttpResponseHandler responseTaker) {
        RequestParams params = new RequestParams();
        // The current date from DateUtil is sent with each request, together with city and
        // country.
        params.add("date", DateUtil.getDateTime());
        params.add("city", city);
        params.add("country", country);
        YSAsyncResourceTaker.get("/weather/info", params, responseTaker);
    }

    /**
     * <br>
     * fuction:获取地址<br>
     * 通过百度地图逆地理编码查询坐标对应的地址 <br>
     * 
     * @param loc
     * @param responseTaker
     *            void <br>
     */
    public void loadWeatherLocation(double[] loc, AsyncHttpResponseHandler responseTaker) {
        RequestParams params = new RequestParams();
        params.put("ak", "YOUR_BAIDU_AK");
        params.put("callback", "");
        // The array must hold at least two values; they are joined with a comma in the order they
        // are stored.
        params.put("location", loc[0] + "," + loc[1]);
        params.put("output", "json");
        params.put("pois", 0);
        String url = "http://api.map.baidu.com/geocoder/v2/?mcode=YOUR_MCODE;zone.yes";
        // Goes through CommonResponseTaker with a full URL, unlike the relative paths given to
        // YSAsyncResourceTaker.
        CommonResponseTaker.get(url, params, responseTaker);
    }

}
