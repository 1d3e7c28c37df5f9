// Stand-in for the IM SDK (no registry serves it): the location plugin of the input bar, written from the app's call sites.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.R;
import io.rong.imkit.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

/** Asks the app's LocationProvider for a place and sends it into the open conversation. */
public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_location);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rc_plugins_location);
    }

    @Override
    public void onPluginClick(View view) {
        RongIM.LocationProvider provider = getContext().getLocationProvider();
        if (provider == null)
            return;
        provider.onStartLocation(view.getContext(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                publish(message);
            }

            @Override
            public void onFailure(String message) {
                RLog.w(LocationInputProvider.this, "onFailure", message);
            }
        });
    }
}
