// Stand-in for the IM SDK (no registry serves it): the input bar of the conversation screen, written from the app's call sites (its YSInputView extends it and uses these package fields).
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.widget.provider.InputProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of switcher (mIcon1), the main provider's view (mCustomLayout) and the plugins toggle
 * (mIcon2), above panels for the plugins grid, an extension and voice (id rc_voice). mStyle orders
 * the bar by hex digits, 1 switcher, 2 container, 3 extension: 0x123 is the default.
 */
public class InputView extends LinearLayout {
    ImageView mIcon1;
    ImageView mIcon2;
    InputProvider.MainInputProvider mMainProvider;
    InputProvider.MainInputProvider mSlaveProvider;
    InputProvider.MainInputProvider mMenuProvider;
    GridView mPluginsLayout;
    FrameLayout mExtendLayout;
    FrameLayout mToggleLayout;
    FrameLayout mCustomLayout;
    RelativeLayout mInputLayout;
    LinearLayout mSwitcherLayout;
    LinearLayout mInputMenuSwitchLayout;
    int mStyle = 0x123;
    private final List<InputProvider.ExtendProvider> mExtendProviders = new ArrayList<InputProvider.ExtendProvider>();
    private final BaseAdapter mPluginsAdapter = new PluginsAdapter();

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.rc_input_bar, this);
        mInputLayout = (RelativeLayout) findViewById(R.id.rc_input_layout);
        mSwitcherLayout = (LinearLayout) findViewById(R.id.rc_switcher_layout);
        mIcon1 = (ImageView) findViewById(R.id.rc_switcher);
        mCustomLayout = (FrameLayout) findViewById(R.id.rc_custom_layout);
        mToggleLayout = (FrameLayout) findViewById(R.id.rc_toggle_layout);
        mIcon2 = (ImageView) findViewById(R.id.rc_plugins_toggle);
        mInputMenuSwitchLayout = (LinearLayout) findViewById(R.id.rc_menu_switch);
        mPluginsLayout = (GridView) findViewById(R.id.rc_plugins);
        mExtendLayout = (FrameLayout) findViewById(R.id.rc_extend);

        mPluginsLayout.setAdapter(mPluginsAdapter);
        mPluginsLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mExtendProviders.get(position).onPluginClick(view);
            }
        });
        mIcon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPluginsLayout.getVisibility() == VISIBLE) {
                    onProviderActive(getContext());
                } else {
                    onExtendProviderActive(getContext());
                    mPluginsLayout.setVisibility(VISIBLE);
                }
            }
        });
    }

    /** The plugins the grid offers. */
    public void setExtendProviders(List<InputProvider.ExtendProvider> providers) {
        mExtendProviders.clear();
        mExtendProviders.addAll(providers);
        mPluginsAdapter.notifyDataSetChanged();
    }

    /** Puts the main provider's view into the bar; the slave is the alternative input. */
    public void setInputProvider(InputProvider.MainInputProvider mainProvider, InputProvider.MainInputProvider slaveProvider) {
        mMainProvider = mainProvider;
        mSlaveProvider = slaveProvider;
        mCustomLayout.removeAllViews();
        mMainProvider.onCreateView(LayoutInflater.from(getContext()), mCustomLayout, this);
    }

    /** The main input got the focus: the panels close. */
    public void onProviderActive(Context context) {
        mPluginsLayout.setVisibility(GONE);
        mExtendLayout.setVisibility(GONE);
        if (mMainProvider != null)
            mMainProvider.onActive(context);
    }

    public void onProviderInactive(Context context) {
        mPluginsLayout.setVisibility(GONE);
        mExtendLayout.setVisibility(GONE);
        if (mMainProvider != null)
            mMainProvider.onInactive(context);
    }

    /** A panel opens: the main input lets go. */
    public void onExtendProviderActive(Context context) {
        mPluginsLayout.setVisibility(GONE);
        mExtendLayout.setVisibility(GONE);
        if (mMainProvider != null)
            mMainProvider.onInactive(context);
    }

    /** The emoji panel of the main input opens. */
    public void onEmojiProviderActive(Context context) {
        mPluginsLayout.setVisibility(GONE);
        mExtendLayout.setVisibility(GONE);
    }

    /** Posted on the kit's bus when a panel opens (ACTION) or all close (INACTION). */
    public enum Event {
        ACTION, INACTION
    }

    private class PluginsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mExtendProviders.size();
        }

        @Override
        public Object getItem(int position) {
            return mExtendProviders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_plugin_item, parent, false);
            InputProvider.ExtendProvider provider = mExtendProviders.get(position);
            ((ImageView) view.findViewById(R.id.rc_plugin_icon)).setImageDrawable(provider.obtainPluginDrawable(parent.getContext()));
            ((TextView) view.findViewById(R.id.rc_plugin_title)).setText(provider.obtainPluginTitle(parent.getContext()));
            return view;
        }
    }
}
