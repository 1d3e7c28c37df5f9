/*
 * Hosts screens as fragments in one container and tracks the one on top in mContent. At startup it
 * binds the dialog singletons and sharing SDK, then shows MainFragment if a local user entity
 * loads, or the login fragment otherwise. Fragments drive navigation through YSOnListListener:
 * addContent pushes onto the back stack, replaceContent swaps without a stack entry, and onBack
 * pops with an animation and re-reads mContent after a delay. Key, click and touch events are
 * forwarded to mContent when it is a YSAbstractMainFragment. On resume, dialog singletons owned by
 * certain other activities are rebound here.
 */
package zone.yes.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.manager.AppManager;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.PopupDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.PromptImageView;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.EventHandlerContainer;
import zone.yes.modle.event.EventHandlerManager;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.activity.yscamera.PhotoActivity;
import zone.yes.view.activity.yschat.ConversationActivity;
import zone.yes.view.activity.ysexplore.GroupActivity;
import zone.yes.view.fragment.MainFragment;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.topic.profile.YSTopicProfileFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.yslogin.YSLoginFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewFragment;
import zone.yes.view.fragment.ysuser.me.set.YSMeSetFragment;
import zone.yes.view.fragment.ysuser.user.YSUserDataFragment;
import zone.yes.view.widget.anim.RevealBackgroundView;
import zone.yes.view.widget.dialog.MoreDialog;

public class MainActivity extends FragmentActivity implements YSOnListListener, EventHandlerContainer {
    /**
     * Fully qualified class name; getFragmentTag returns the same value.
     */
    public static final String TAG = MainActivity.class.getName();
    /**
     * Action code accepted by onCallBack to start the launch reveal animation.
     */
    public static final int APP_START_ANIM = 0;
    /**
     * Support fragment manager, assigned in onCreate before initView uses it.
     */
    protected FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by addContent and replaceContent; set back to null after each
     * commit and on any exception, so the next call begins a fresh one.
     */
    protected FragmentTransaction mCurTransaction;
    /**
     * Fragment treated as currently on top; most forwarding methods cast it to
     * YSAbstractMainFragment, and onBack re-reads it from the container after popping.
     */
    protected Fragment mContent;
    /**
     * Overlay for first-use hints, looked up in onCreate and driven by showPromptView.
     */
    protected PromptImageView mPromptView;
    /**
     * Holds the EventHandler components passed to addComponent; its onDestroy is called from
     * onActivityDestroy.
     */
    protected EventHandlerManager mComponentContainer = new EventHandlerManager();
    /**
     * Main-thread handler for the delayed pop and refresh steps in onBack and the delayed launch
     * animation.
     */
    protected Handler handler = new Handler();

    /**
     * Stores the component in mComponentContainer, whose onDestroy runs when this activity is
     * destroyed.
     */
    @Override
    public void addComponent(EventHandler component) {
        this.mComponentContainer.addComponent(component);
    }

    /**
     * Returns true for every key except volume keys while a YSAbstractMainFragment is on top;
     * those fall through to default handling. Other keys go to the fragment's onKeyPress. When
     * mContent is null or not such a fragment, all keys, volume included, are swallowed, so back
     * has no default effect here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mContent != null && mContent instanceof YSAbstractMainFragment) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return super.onKeyDown(keyCode, event);
            }
            ((YSAbstractMainFragment) mContent).onKeyPress(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();
        mPromptView = (PromptImageView) findViewById(R.id.iv_prompt_view);
        // The translucent status bar flag is applied only from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // initSDKView runs before initView, so the dialog singletons are bound to this activity
        // before the first fragment is added.
        initSDKView();
        initView();
        getWindow().setBackgroundDrawableResource(R.color.ys_white);
        // Registers with the app-wide activity list; onActivityDestroy calls finishActivity on the
        // same manager.
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Binds each dialog singleton to this activity as its context; onResetDialog rebinds them
     * later when another activity holds them. ShareSDK gets connect and read timeouts of 20000 ms,
     * that is 20 seconds each.
     */
    protected void initSDKView() {
        ButtonDialog.getInstance(this);
        ToastDialog.getInstance(this);
        LoadDialog.getInstance(this);
        PopupDialog.getInstance(this);
        MoreDialog.getInstance(this);
        DisplayUtil.init(this);
        ShareSDK.initSDK(getApplicationContext());
        ShareSDK.setConnTimeout(20000);
        ShareSDK.setReadTimeout(20000);
    }

    /**
     * Chooses the first screen: if a locally stored user entity loads, MainFragment is added and a
     * tab is selected after 300 ms; otherwise YSLoginFragment is added. Both are tagged with their
     * class name, the same scheme addContent uses with findFragmentByTag.
     */
    protected void initView() {
        YSMeEntity ysMeEntity = new YSMeEntity();
        ysMeEntity = ysMeEntity.getLocalMe(null);
        if (ysMeEntity != null) {
            MainFragment main = new MainFragment();
            mFragmentManager.beginTransaction().add(R.id.content_fragment, main, main.getClass().getName()).commit();
            mContent = main;
            final Bundle bundle = getIntent().getBundleExtra("EXTRA_BUNDLE");
            // The intent bundle may request a tab through main_content; a missing key reads as 0
            // and means no request. This runnable and the next are posted with the same 300 ms
            // delay on the main looper, so they run in posting order.
            if (null != bundle && bundle.getInt("main_content") != 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        switchContent(bundle.getInt("main_content"));
                    }
                }, 300);
            }
            //首页默认显示哪个FRAGMENT
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the heart tab when no last tab is saved; the hint flag becomes
                    // true only when the stored prompt value equals 2, and the default is 1.
                    switchContent(PreferenceUtil.getValue(MainActivity.this, "main_set", "main_last_tap", R.id.radio_heart));
                    Variable.prompt_hint_heart_tab_show = PreferenceUtil.getValue(MainActivity.this, "prompt_set", "prompt_hint_heart_tab", 1) == 2;
                }
            }, 300);
        } else {
            // Without a local user entity the login fragment becomes mContent; switchContent then
            // has no effect because mContent is not MainFragment.
            YSLoginFragment login = new YSLoginFragment();
            mFragmentManager.beginTransaction().add(R.id.content_fragment, login, login.getClass().getName()).commit();
            mContent = login;
        }
    }

    /**
     * Forwards view clicks to mContent only when it is a YSAbstractMainFragment; otherwise they
     * are ignored.
     */
    public void onClick(View v) {
        if (mContent != null && mContent instanceof YSAbstractMainFragment) {
            ((YSAbstractMainFragment) mContent).onClick(v);
        }
    }

    /**
     * Has effect only while MainFragment is mContent; once addContent has pushed another fragment,
     * the request is dropped.
     */
    @Override
    public void switchContent(int position) {
        if (mContent instanceof MainFragment) {
            ((MainFragment) mContent).setCurrentFragment(position);
        }
    }

    /**
     * Swaps the container's fragment without a back-stack entry, so onBack cannot return to the
     * old one. Nothing happens for a null item, for the item already shown, or while mContent
     * reports id 0, the value Fragment.getId gives when not placed in a container.
     */
    @Override
    public void replaceContent(Fragment item) {
        try {
            if (item != null && mContent.getId() != 0) {
                if (mContent != item) {
                    if (mCurTransaction == null) {
                        mCurTransaction = mFragmentManager.beginTransaction();
                    }
                    mCurTransaction.replace(R.id.content_fragment, item, item.getClass().getName());
                    if (item != mContent) {
                        ((YSAbstractMainFragment) mContent).setFragmentVisibleHint(false);
                        ((YSAbstractMainFragment) item).setFragmentVisibleHint(true);
                    }
                    // commitAllowingStateLoss lets the swap go through even after the activity's
                    // state was saved.
                    mCurTransaction.commitAllowingStateLoss();
                    mCurTransaction = null;
                    mContent = item;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast to YSAbstractMainFragment, drops the pending
            // transaction and is only printed, so mContent stays unchanged.
            mCurTransaction = null;
            e.printStackTrace();
        }
    }

    /**
     * Pushes item above mContent with the given enter animation and a back-stack entry that onBack
     * can pop. If a text field holds focus, the call only clears focus and hides the keyboard, and
     * nothing is added in that call.
     */
    @Override
    public void addContent(Fragment item, int transition_type) {
        try {
            View v = getCurrentFocus();
            if (v instanceof EditText && v.isFocused() && v.getWindowToken() != null) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                if (item != null && mContent.getId() != 0) {
                    if (mContent != item) {
                        // Skips the push when both fragments are YSAbstractMainFragment with equal
                        // fragment tags, so a screen of the same tag is not stacked directly on
                        // itself.
                        if (!((mContent instanceof YSAbstractMainFragment) && (item instanceof YSAbstractMainFragment)) || !((YSAbstractMainFragment) item).getFragmentTag().equals(((YSAbstractMainFragment) mContent).getFragmentTag())) {
                            // Looks up an earlier instance of the same class by its class-name
                            // tag; if it shows the same entity, onBack with a right-out animation
                            // runs instead of adding. For example, item arguments with entity_id
                            // 42 and a stacked instance with entity_id 42 give 42 - 42 == 0. -100
                            // (no arguments) and 0 (no entity_id key) never match because of the >
                            // 0 test.
                            Fragment mFragment = mFragmentManager.findFragmentByTag(item.getClass().getName());
                            if (mFragment != null) {
                                Bundle bundle = item.getArguments();
                                int mentity_id = -100;
                                if (bundle != null) {
                                    mentity_id = bundle.getInt("entity_id");
                                }
                                int currentEntity_id = ((YSAbstractMainFragment) mFragment).entity_id;
                                if (mentity_id > 0 && mentity_id - currentEntity_id == 0) {
                                    onBack(R.anim.next_right_out);
                                    return;
                                }
                            }
                            if (mCurTransaction == null) {
                                mCurTransaction = mFragmentManager.beginTransaction();
                            }
                            // A zero transition means no custom animation; otherwise the same
                            // resource serves as enter and pop-enter, with next_null for both
                            // exits.
                            if (transition_type != 0) {
                                mCurTransaction.setCustomAnimations(transition_type, R.anim.next_null, transition_type, R.anim.next_null);
                            }
                            mCurTransaction.add(R.id.content_fragment, item, item.getClass().getName());
                            if (item != mContent) {
                                ((YSAbstractMainFragment) mContent).setFragmentVisibleHint(false);
                                ((YSAbstractMainFragment) item).setFragmentVisibleHint(true);
                            }
                            // The back-stack entry is what lets onBack pop this fragment and what
                            // getFragmentPosition counts.
                            mCurTransaction.addToBackStack(null);
                            mCurTransaction.commitAllowingStateLoss();
                            mCurTransaction = null;
                            // executePendingTransactions applies the commit now, so the back-stack
                            // count and fragment list are current before mContent changes and
                            // before onBack reads them.
                            mFragmentManager.executePendingTransactions();
                            mContent = item;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the pending transaction is dropped and mContent keeps its old value.
            mCurTransaction = null;
            e.printStackTrace();
        }
    }

    /**
     * Passes the current back-stack depth to the private overload, which uses it as a
     * fragment-list index.
     */
    @Override
    public void onBack(final int transition_type) {
        final int count = mFragmentManager.getBackStackEntryCount();
        YSLog.i(TAG, TAG + "------------>count=" + count);
        onBack(count, transition_type);
    }

    /**
     * Treats getFragments index count as the top fragment and count - 1 as the one below, which
     * holds when each addContent appended one fragment above a base fragment at index 0. A
     * positive transition_type is an animation resource: slide out, then pop. A negative one is a
     * pop count. Zero only updates the hints and does not pop.
     */
    private void onBack(int count, int transition_type) {
        if (count > 0) {
            // Before popping, the fragment to be revealed is told it is visible and the top one
            // gets setKeyBack; null slots in the list are skipped.
            if (mFragmentManager.getFragments().get(count - 1) != null) {
                ((YSAbstractMainFragment) mFragmentManager.getFragments().get(count - 1)).setFragmentVisibleHint(true);
            }
            if (mFragmentManager.getFragments().get(count) != null) {
                ((YSAbstractMainFragment) mFragmentManager.getFragments().get(count)).setKeyBack();
            }
            // When backAnim returns false because mContent has no view, no pop happens in this
            // call.
            if (transition_type > 0 && backAnim(transition_type)) {
                // The pop waits 200 ms, matching the 200 ms slide in backAnim; 250 ms later
                // mContent is re-read from the container, marked visible and refreshed by calling
                // onResume directly.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mFragmentManager.popBackStack();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mContent = mFragmentManager.findFragmentById(R.id.content_fragment);
                                ((YSAbstractMainFragment) mContent).setFragmentVisibleHint(true);
                                mContent.onResume();
                            }
                        }, 250);
                    }
                }, 200);
            } else if (transition_type < 0) {
                // Pops up to the absolute value of transition_type, capped at count. For example,
                // -2 with count 3 runs j = 0 and 1: index 2 visible, index 3 key-back, pop; then
                // index 1 visible, index 2 key-back, pop. popBackStack only enqueues, so the pops
                // execute after the loop.
                for (int j = 0; j < Math.min(Math.abs(transition_type), count); j++) {
                    ((YSAbstractMainFragment) mFragmentManager.getFragments().get(count - j - 1)).setFragmentVisibleHint(true);
                    ((YSAbstractMainFragment) mFragmentManager.getFragments().get(count - j)).setKeyBack();
                    mFragmentManager.popBackStack();
                }
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mContent = mFragmentManager.findFragmentById(R.id.content_fragment);
                        ((YSAbstractMainFragment) mContent).setFragmentVisibleHint(true);
                        mContent.onResume();
                    }
                }, 250);
            }
        } else {
            // With nothing stacked, back ends the whole process through System.exit only when
            // MainFragment is on top; from the login fragment it does nothing.
            if (mContent instanceof MainFragment) {
                System.exit(0);
            }
        }
    }

    /**
     * Slides the current view off screen over 200 ms: right-out moves x from 0 to the screen
     * width, bottom-out moves y from 0 to the screen height, and left-out moves x to minus the
     * width. Any other resource starts no animation but still returns true; only a missing view
     * returns false.
     */
    protected boolean backAnim(int transition_type) {
        boolean backFlag = true;
        if (mContent.getView() != null) {
            if (transition_type == R.anim.next_right_out) {
                ObjectAnimator tranX = ObjectAnimator.ofFloat(mContent.getView(), "x", 0, CommonConstant.MOBSCREENWIDTH).setDuration(200);
                tranX.start();
            } else if (transition_type == R.anim.next_bottom_out) {
                ObjectAnimator tranY = ObjectAnimator.ofFloat(mContent.getView(), "y", 0, CommonConstant.MOBSCREENHEIGHT).setDuration(200);
                tranY.start();
            } else if (transition_type == R.anim.next_left_out) {
                ObjectAnimator tranX = ObjectAnimator.ofFloat(mContent.getView(), "x", 0, -CommonConstant.MOBSCREENWIDTH).setDuration(200);
                tranX.start();
            }
        } else {
            backFlag = false;
        }
        return backFlag;
    }

    /**
     * Returns the fragment at list index count when count is below the back-stack depth and that
     * slot is non-null, else null. An index equal to the depth, which onBack treats as the top
     * fragment, therefore yields null.
     */
    public YSAbstractMainFragment getStackListFragmnet(int count) {
        if (count < mFragmentManager.getBackStackEntryCount() && mFragmentManager.getFragments().get(count) != null) {
            return (YSAbstractMainFragment) mFragmentManager.getFragments().get(count);
        }
        return null;
    }

    /**
     * Shows the photo-browser hint only once, tracking progress in preferences: a stored 1 (the
     * default) shows the animated prompt and saves 2, a 2 hides the view and saves 3, and 3 or
     * more does nothing. Other tags are ignored, and a null tag throws.
     */
    @Override
    public void showPromptView(String tag) {
        if (tag.equals(YSPhotoViewFragment.TAG)) {
            int flag = PreferenceUtil.getValue(this, "prompt_set", "prompt_photo_browser", 1);
            if (flag < 3) {//显示动画暗示
                if (flag == 1) {
                    mPromptView.setCenterPromptDrawable(R.drawable.prompt_photobrowser, CommonConstant.MOBSCREENWIDTH, CommonConstant.MOBSCREENHEIGHT);
                    mPromptView.setAnimVisibility(View.VISIBLE);
                } else {
                    mPromptView.setVisibility(View.GONE);
                }
                flag = flag + 1;
                PreferenceUtil.saveValue(this, "prompt_set", "prompt_photo_browser", flag);
            }
        }
    }

    /**
     * Only APP_START_ANIM is handled. If the launch layout is INVISIBLE, the top fragment's reveal
     * animation starts after 1000 ms; if it is visible or gone, the shared loading dialog is
     * dismissed instead. Other action codes do nothing.
     */
    @Override
    public void onCallBack(int action) {
        switch (action) {
            case APP_START_ANIM:
                final RevealBackgroundView startApp = (RevealBackgroundView) findViewById(R.id.layout_app_start);
                if (startApp.getVisibility() == View.INVISIBLE) {
                    if (mContent != null && mContent instanceof YSAbstractMainFragment) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ((YSAbstractMainFragment) mContent).startAppRevealAnimator(startApp);
                            }
                        }, 1000);
                    }
                } else {
                    LoadDialog.getInstance(null).dismiss();
                }
                break;
        }
    }

    @Override
    public void onFragmentTouchEvent(MotionEvent event) {
        // Touch events reach mContent only when it is a YSAbstractMainFragment.
        if (mContent != null && mContent instanceof YSAbstractMainFragment) {
            ((YSAbstractMainFragment) mContent).onFragmentTouchEvent(event);
        }
    }

    /**
     * Each event is forwarded to mContent first. On ACTION_DOWN, if mContent says the touch should
     * hide the keyboard, focus is cleared, the keyboard is hidden and the down event goes no
     * further. Other actions follow Activity's usual order: window first, then onTouchEvent if the
     * window did not handle it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onFragmentTouchEvent(ev);
        boolean handled = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // getCurrentFocus can return null; the window-token check runs only after
            // isShouldHideInput has returned true for that view.
            if (isShouldHideInput(v, ev) && v.getWindowToken() != null) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                handled = super.dispatchTouchEvent(ev);
            }
        } else {
            if (!getWindow().superDispatchTouchEvent(ev)) {
                handled = onTouchEvent(ev);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Without a YSAbstractMainFragment on top, touches never hide the keyboard.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (mContent != null && mContent instanceof YSAbstractMainFragment) {
            return ((YSAbstractMainFragment) mContent).isShouldHideInput(v, event);
        }
        return false;
    }

    /**
     * Reports the back-stack depth, 0 when nothing has been pushed with addContent.
     */
    @Override
    public int getFragmentPosition() {
        return mFragmentManager.getBackStackEntryCount();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the dialog singletons to this activity when one of the listed activities last
        // owned them, then resumes analytics.
        onResetDialog();
        MobclickAgent.onResume(this);
    }

    //重置dialog
    protected void onResetDialog() {
        // Each dialog singleton remembers its owning context. When the toast, button or loading
        // dialog is still owned by one of the listed activities, the named dialogs are pointed
        // back here. Only the first matching branch runs: a PhotoActivity owner rebinds four
        // dialogs, while a FeatureActivity owner rebinds only the button dialog.
        if (ToastDialog.getInstance(null).getOwnContext() instanceof PhotoActivity) {
            ButtonDialog.resetContext(this);
            ToastDialog.resetContext(this);
            LoadDialog.resetContext(this);
            MoreDialog.resetContext(this);
        } else if (ButtonDialog.getInstance(null).getOwnContext() instanceof FeatureActivity) {
            ButtonDialog.resetContext(this);
        } else if (ButtonDialog.getInstance(null).getOwnContext() instanceof GroupActivity) {
            ButtonDialog.resetContext(this);
            ToastDialog.resetContext(this);
            LoadDialog.resetContext(this);
        } else if (LoadDialog.getInstance(null).getOwnContext() instanceof AlbumActivity) {
            LoadDialog.resetContext(this);
        } else if (ToastDialog.getInstance(null).getOwnContext() instanceof ConversationActivity) {
            ToastDialog.resetContext(this);
            ButtonDialog.resetContext(this);
            LoadDialog.resetContext(this);
            MoreDialog.resetContext(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Dismisses the shared loading dialog when the activity pauses while item detail, topic
        // profile, user data or settings is on top, matched by fragment tag.
        if (mContent != null && (YSItemDetailWrapFragment.TAG.equals(((YSAbstractMainFragment) mContent).getFragmentTag())
                || YSTopicProfileFragment.TAG.equals(((YSAbstractMainFragment) mContent).getFragmentTag())
                || YSUserDataFragment.TAG.equals(((YSAbstractMainFragment) mContent).getFragmentTag())
                || YSMeSetFragment.TAG.equals(((YSAbstractMainFragment) mContent).getFragmentTag()))) {
            LoadDialog.getInstance(null).dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onActivityDestroy();
    }

    /**
     * Empty, and super is not called, so the saved bundle is never applied here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * super is not called, so neither the fragment manager's state nor the view hierarchy is
     * saved; after recreation onCreate adds a fresh first fragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Cleans up in this order: the registered event handlers, the sharing SDK, the app manager's
     * record of this activity, and the chat event vibration.
     */
    protected void onActivityDestroy() {
        mComponentContainer.onDestroy();
        ShareSDK.stopSDK(this);
        AppManager.getAppManager().finishActivity(this);
        RongCloudEvent.getInstance().stopVibrate();
    }
}
