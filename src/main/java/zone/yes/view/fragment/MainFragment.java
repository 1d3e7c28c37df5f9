package zone.yes.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import zone.yes.R;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yscamera.YSTabCameraFragment;
import zone.yes.view.fragment.yschat.YSTabChatFragment;
import zone.yes.view.fragment.ysexplore.YSTabExploreFragment;
import zone.yes.view.fragment.ysheart.YSTabHeartFragment;
import zone.yes.view.fragment.ysuser.YSTabMeFragment;

/**
 * The main screen: holds the five tabs as child fragments, all made at its start, and shows one
 * at a time, chosen by the id of its radio button in the tab bar (each tab draws the bar itself).
 * The tab shown is saved as main_set/main_last_tap, where the next start reads it.
 */
public class MainFragment extends YSAbstractMainFragment {
    public static final String TAG = MainFragment.class.getName();

    private YSAbstractMainFragment mCurrentFragment;
    private int mCurrentRadioId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = new FrameLayout(mContext);
            contentView.setId(R.id.main_tab_content);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens on the last tab; a later switchContent from the host may change it.
        if (mCurrentFragment == null) {
            // Every tab is made now, so each handles its messages while another is shown.
            final FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int id : new int[]{R.id.radio_heart, R.id.radio_explore, R.id.radio_camera, R.id.radio_chat, R.id.radio_me}) {
                String tag = getTabTag(id);
                if (manager.findFragmentByTag(tag) == null) {
                    transaction.add(R.id.main_tab_content, newTab(tag), tag);
                }
            }
            transaction.commitNowAllowingStateLoss();
            setCurrentFragment(mCurrentRadioId != 0 ? mCurrentRadioId
                    : PreferenceUtil.getValue(mContext, "main_set", "main_last_tap", R.id.radio_heart));
            // The other tabs hide once laid out (the pages inside them are made in the layout),
            // before the first draw.
            contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    FragmentTransaction hide = manager.beginTransaction();
                    for (Fragment tab : manager.getFragments()) {
                        if (tab != mCurrentFragment) {
                            hide.hide(tab);
                        }
                    }
                    hide.commitNowAllowingStateLoss();
                    return false;
                }
            });
        }
    }

    /**
     * Shows the tab of the radio button id (any other id shows the heart tab) and saves it as the
     * last tab.
     */
    public void setCurrentFragment(int radioViewId) {
        if (getView() == null) {
            // Not laid out yet: onActivityCreated shows it.
            mCurrentRadioId = radioViewId;
            return;
        }
        String tag = getTabTag(radioViewId);
        if (tag.equals(YSTabHeartFragment.TAG)) {
            radioViewId = R.id.radio_heart;
        }
        FragmentManager manager = getChildFragmentManager();
        Fragment target = manager.findFragmentByTag(tag);
        if (target != mCurrentFragment) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            transaction.show(target);
            transaction.commitNowAllowingStateLoss();
            mCurrentFragment = (YSAbstractMainFragment) target;
        }
        mCurrentRadioId = radioViewId;
        PreferenceUtil.saveValue(mContext, "main_set", "main_last_tap", radioViewId);
    }

    private static String getTabTag(int radioViewId) {
        if (radioViewId == R.id.radio_explore) {
            return YSTabExploreFragment.TAG;
        } else if (radioViewId == R.id.radio_camera) {
            return YSTabCameraFragment.TAG;
        } else if (radioViewId == R.id.radio_chat) {
            return YSTabChatFragment.TAG;
        } else if (radioViewId == R.id.radio_me) {
            return YSTabMeFragment.TAG;
        }
        return YSTabHeartFragment.TAG;
    }

    private static YSAbstractMainFragment newTab(String tag) {
        if (YSTabExploreFragment.TAG.equals(tag)) {
            return new YSTabExploreFragment();
        } else if (YSTabCameraFragment.TAG.equals(tag)) {
            return new YSTabCameraFragment();
        } else if (YSTabChatFragment.TAG.equals(tag)) {
            return new YSTabChatFragment();
        } else if (YSTabMeFragment.TAG.equals(tag)) {
            return new YSTabMeFragment();
        }
        return new YSTabHeartFragment();
    }

    /**
     * Clicks of the layouts (android:onClick) go to the tab shown.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (mCurrentFragment != null) {
            mCurrentFragment.onClick(v);
        }
    }

    /**
     * The camera tab starts the camera from here (getParentFragment), so its result goes back to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment camera = getChildFragmentManager().findFragmentByTag(YSTabCameraFragment.TAG);
        if (camera != null) {
            camera.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
