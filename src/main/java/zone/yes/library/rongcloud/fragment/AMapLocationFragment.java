/*
 * Shows a map for picking the user's current location to send in chat, or for viewing a location
 * that arrived in a chat message. An optional `LocationMessage` in the arguments switches the
 * screen into view mode: the finish button and address text are hidden and the map fills the
 * screen. Map setup is deferred briefly after inflation. In pick mode the fragment is the map's
 * `LocationSource`, so the map calls `activate`, which starts a location client. Each fix reaches
 * `onLocationChanged` and rebuilds `mMsg` with a static-map preview URI. The finish button hands
 * `mMsg` to the chat's pending location callback, and the `MapView` lifecycle calls are forwarded
 * from the fragment's own.
 */
package zone.yes.library.rongcloud.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import io.rong.imkit.RongIMContext;
import io.rong.message.LocationMessage;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class AMapLocationFragment extends YSAbstractMainFragment implements LocationSource, AMapLocationListener {

    public static final String TAG = AMapLocationFragment.class.getName();

    // ---- ui

    private AMap aMap;
    private MapView mapView;
    private TextView rightBtn;
    private LinearLayout mNav;
    private TextView mapTxt;
    /**
     * Set by the map in `activate` and cleared in `deactivate`; while it is null, incoming
     * location fixes are ignored.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Holds the message passed in when viewing, or the latest successful fix when picking; null
     * means nothing has been chosen yet.
     */
    private LocationMessage mMsg;
    private Marker marker;
    private Circle circle;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    // ---- init

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; later calls return the existing `contentView` so the fields
        // and map keep their state.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_chat_map, container, false);
            // `initData` must run before `initView`, because `initView` chooses between pick and
            // view mode by whether `mMsg` is null.
            initData();
            initView(contentView);

            // Map initialisation waits 300 ms by posting on the nav bar; `savedInstanceState` is
            // captured and handed to `mapView.onCreate` at that point.
            mNav.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initViewData(savedInstanceState);


                }
            }, 300);

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    // ----

    private void initData() {
        // 获取参数
        Bundle args = getArguments();
        // Without arguments `mMsg` stays null and the screen works in pick mode.
        if (args != null) {
            mMsg = (LocationMessage) args.getParcelable("location");
        }
    }

    private void initView(View view) {
        mapView = (MapView) view.findViewById(R.id.mv_map);
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mapTxt = (TextView) view.findViewById(R.id.tv_txt_map);

        mNav.setBackgroundColor(getResources().getColor(R.color.ys_black));

        rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        rightBtn.setCompoundDrawables(null, null, null, null);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.nav_bar_set_finish);
        rightBtn.setTextColor(getResources().getColor(R.color.ys_green_sea));

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_cancel);

        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.nav_bar_chat_location_chose);

        // ---- 导航栏对称

        int w = getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;

        // The left container, back text and right button all get the same width `w`, twice the
        // navigation height, so the title stays centred between equal sides.
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftLp = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftLp.width = w;
        navLeftLayout.setLayoutParams(navLeftLp);

        LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) back.getLayoutParams();
        leftLp.width = w;
        back.setLayoutParams(leftLp);

        RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
        rightLp.width = w;
        rightBtn.setLayoutParams(rightLp);

        // ---- 右侧drawable

        Drawable drawable = getResources().getDrawable(R.drawable.ic_tag_check);
        // Scales the check icon to 80 percent of its intrinsic size, e.g. a 40x40 drawable gets
        // bounds 32x32.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.8), (int) (drawable.getIntrinsicHeight() * 0.8f));
        mapTxt.setCompoundDrawables(null, null, drawable, null);

        // ---- message 是否存在

        if (mMsg != null) {
            // View mode: only a back button and the title remain, with nothing to confirm.
            back.setText(R.string.dialog_btn_back);
            title.setText(R.string.nav_bar_chat_location_show);
            rightBtn.setVisibility(View.GONE);
            mapTxt.setVisibility(View.GONE);

            LinearLayout.LayoutParams mapLp = (LinearLayout.LayoutParams) mapView.getLayoutParams();
            // With the address text gone, the map is stretched to fill the remaining height.
            mapLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mapView.setLayoutParams(mapLp);

        } else {
            back.setCompoundDrawables(null, null, null, null);
        }

    }

    private void initViewData(Bundle savedInstanceState) {
        // `mapView.onCreate` has to come before `getMap` and any other map call.
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Pick mode: styles the my-location dot and starts at zoom 18 before any fix arrives.
        if (mMsg == null) {

            MyLocationStyle locationStyle = new MyLocationStyle();
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location));
            locationStyle.strokeColor(getResources().getColor(R.color.ys_green));
            locationStyle.radiusFillColor(Color.argb(50, 26, 188, 156));
            locationStyle.strokeWidth(1f);
            aMap.setMyLocationStyle(locationStyle);

            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(18);
            aMap.moveCamera(cameraUpdate);
            // Registering this fragment makes the map call `activate` and `deactivate` on it.
            aMap.setLocationSource(this);//设置了定位的监听

            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(true);//显示默认的定位按钮

            // Enabling the location layer is what makes the map call `activate` and so start
            // locating.
            aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层


        } else {

            // View mode: centres at zoom 18 on the message's coordinates and marks them with a
            // marker and a circle.
            LatLng latLng = new LatLng(mMsg.getLat(), mMsg.getLng());

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            aMap.moveCamera(cameraUpdate);

            // The marker and the circle are created only while null, so running this setup again
            // adds no duplicates.
            if (marker == null) {
                marker = aMap.addMarker(new MarkerOptions().position(latLng)
                        .anchor(0.5f, 0.5f)
                        .snippet(mMsg.getPoi())
                        .title(getResources().getString(R.string.nav_bar_chat_location_show))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location)));
            }
            // Opens the info window so the title and the message's POI snippet show without a tap.
            marker.showInfoWindow();

            if (circle == null) {
                circle = aMap.addCircle(new CircleOptions()
                        .radius(30)
                        .center(latLng)
                        .strokeWidth(1f)
                        .fillColor(Color.argb(50, 26, 188, 156))
                        .strokeColor(getResources().getColor(R.color.ys_green)));
            }
        }

    }

    // ---- callback对外方法

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.nav_layout_left:
                // The right button is visible only in pick mode, so its visibility picks the exit
                // animation: bottom-out when picking, right-out when viewing.
                if (rightBtn.getVisibility() == View.VISIBLE) {
                    onBack(R.anim.next_bottom_out);
                } else {
                    onBack(R.anim.next_right_out);
                }
                break;
            case R.id.nav_layout_right:
                // `mMsg` is non-null here only after a successful fix. The callback is cleared
                // after use so it cannot be fired twice.
                if (mMsg != null) {
                    RongIMContext.getInstance().getLastLocationCallback().onSuccess(mMsg);
                    RongIMContext.getInstance().setLastLocationCallback(null);

                    if (rightBtn.getVisibility() == View.VISIBLE) {
                        onBack(R.anim.next_bottom_out);
                    } else {
                        onBack(R.anim.next_right_out);
                    }
                } else {
                    // No fix has arrived yet: the failure is reported to the callback, but the
                    // screen stays open.
                    ToastDialog.getInstance(null).setToastText("定位失败").show();
                    RongIMContext.getInstance().getLastLocationCallback().onFailure("定位失败");
                }

                break;
        }
    }

    @Override
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Acts only on the first key-down of a back press; held-key repeats are ignored, and
        // nothing happens while `keyBack` is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyBack) return;

            if (rightBtn.getVisibility() == View.VISIBLE) {
                onBack(R.anim.next_bottom_out);
            } else {
                onBack(R.anim.next_right_out);
            }
        }
    }

    // ---- implement LocationSource

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is replaced on every call, but a client is built and started only when none
        // is running.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and nulls it, so the next `activate` builds a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    // ---- implement AMapLocationListener

    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        if (mListener != null && amapLocation != null) {
            // An error code of 0 marks a successful fix.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // Passes the fix to the map so it draws the location layer.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                double lat = amapLocation.getLatitude();
                double lng = amapLocation.getLongitude();
                // Country and address are joined with no separator.
                String desc = amapLocation.getCountry() + amapLocation.getAddress();

                // Builds a 240x240 static-map image URI at zoom 16, with a marker at the fix.
                // Coordinates are written longitude first, e.g. lng 116.4, lat 39.9 gives
                // "116.4,39.9".
                Uri uri = Uri.parse("http://restapi.amap.com/v3/staticmap").buildUpon()
                        .appendQueryParameter("size", "240*240")
                        .appendQueryParameter("key", "YOUR_AMAP_WEB_API_KEY")
                        .appendQueryParameter("zoom", "16")
                        .appendQueryParameter("location", lng + "," + lat)
                        .appendQueryParameter("markers", "mid,,A:" + lng + "," + lat).build();

                mapTxt.setVisibility(View.VISIBLE);
                mapTxt.setText(desc);

                // Every fix replaces the message, so the finish button always sends the most
                // recent position.
                mMsg = LocationMessage.obtain(lat, lng, desc, uri);

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();

            }

        }
    }

    // ---- override life cycle

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        // `mapView` is null until `onCreateView` has run, hence the checks in each lifecycle
        // forwarder.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mapView != null) {
            // Location updates are stopped before the map view is destroyed.
            deactivate();
            mapView.onDestroy();
        }
    }
}
