/*
 * Base fragment for the app's main screens. It takes its host activity as a FragmentActivity and
 * as a YSOnListListener, and forwards navigation requests to it: switch, replace, add, back,
 * prompt and position. It also sizes the navigation bar around the status bar, shows and hides the
 * soft keyboard, and hides its content view after a delay once it is no longer visible. Analytics
 * page start and end are reported under getFragmentTag(). That tag also selects which one-time
 * hint prompt showHintPrompt drives from counters stored in preferences. Subclasses override
 * getFragmentTag; the base value "error" matches none of the hint branches.
 */
package zone.yes.view.fragment.ysabstract;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.yscamera.YSTabCameraFragment;
import zone.yes.view.fragment.yschat.YSTabChatFragment;
import zone.yes.view.fragment.ysexplore.YSTabExploreFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.YSTabHeartFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewFragment;
import zone.yes.view.fragment.ysuser.YSTabMeFragment;
import zone.yes.view.widget.anim.RevealBackgroundView;

/**
 * The fragment is its own Runnable so it can post itself to contentView as the delayed hide task,
 * and removeCallbacks(this) can cancel exactly that task.
 */
public class YSAbstractMainFragment extends Fragment implements YSOnListListener, View.OnClickListener,Runnable{

    protected LayoutInflater mInflater;

    protected View contentView;

    /**
     * Once setKeyBack sets this flag, nothing here clears it again, and both onKeyPress and onBack
     * stop forwarding back navigation.
     */
    protected boolean keyBack = false;

    /**
     * Holds the host activity as set in onAttach. It is null before attach, so the forwarding
     * methods check it and do nothing, or getFragmentPosition returns -1.
     */
    protected YSOnListListener mCallback;

    public int entity_id=-100;
    protected EventHandler eventHandler;
    protected FragmentActivity mContext;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be both a FragmentActivity and a YSOnListListener; a failed cast is
            // rethrown with the activity's name. Any other exception is only printed, and attach
            // continues.
            mContext=(FragmentActivity)activity;
            mCallback = (YSOnListListener)mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

    public View getContentView() {
        return contentView;
    }
    public void startAppRevealAnimator(RevealBackgroundView startView){
        // The reveal starts at the screen centre, using integer division; a 1080x1920 screen gives
        // {540, 960}.
        final int[] startingLocation = new int[]{CommonConstant.MOBSCREENWIDTH/2,CommonConstant.MOBSCREENHEIGHT/2};
         startView.startFromLocation(startingLocation);
        startView.setOnAnimEndListener(new RevealBackgroundView.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                // The update check runs only after the reveal animation has finished.
                UmengUpdateAgent.update(mContext);
            }
        });
    }

    /**
     * Expects contentView to contain nav_layout, and on KitKat and later also nav_bar_layout,
     * whose parent must be a LinearLayout because its params are cast to
     * LinearLayout.LayoutParams.
     */
    public void resetNavHeight(int res_id){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            LinearLayout layout=(LinearLayout)contentView.findViewById(R.id.nav_layout);
            ViewGroup.LayoutParams  params= layout.getLayoutParams();
            // getDimension returns pixels as a float, which the cast truncates. The status bar
            // height is then added, so a 48 px dimension with a 24 px status bar gives 72.
            int top=(int)mContext.getResources().getDimension(res_id)+CommonConstant.MOBSTATUSHEIGHT;
            params.height=top;
            layout.setLayoutParams(params);

            RelativeLayout nav=(RelativeLayout) contentView.findViewById(R.id.nav_bar_layout);
            LinearLayout.LayoutParams  nav_params= (LinearLayout.LayoutParams) nav.getLayoutParams();
            // Pushes the bar down by the status bar height so its content starts below the extra
            // strip added to nav_layout.
            nav_params.setMargins(0,CommonConstant.MOBSTATUSHEIGHT,0,0);
            nav.setLayoutParams(nav_params);
        }else{
            LinearLayout layout=(LinearLayout)contentView.findViewById(R.id.nav_layout);
            ViewGroup.LayoutParams  params= layout.getLayoutParams();
            int top=(int)mContext.getResources().getDimension(res_id);
            params.height=top;
            layout.setLayoutParams(params);
        }

        // Calling with layout=true lets a hint that is at its show step stay shown without
        // advancing its counter.
        showHintPrompt(true);
    }
    public void onKeyPress(int keyCode, KeyEvent event) {
        // Only the first back-key event counts; auto-repeat events, where getRepeatCount() is
        // above 0, are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(!keyBack){
                onBack(R.anim.next_right_out);
            }
        }
    }
    @Override
    public void switchContent(int position) {
        if (mCallback != null) {
            mCallback.switchContent(position);
        }
    }
    @Override
    public void replaceContent(Fragment target) {
        if (mCallback != null) {
            mCallback.replaceContent(target);
        }
    }
    @Override
    public void addContent(Fragment target,int min) {
        if (mCallback != null) {
            mCallback.addContent(target, min);
        }
    }

    @Override
    public void onBack(int min) {
        // keyBack is checked here too, so back is blocked whether it comes from a key press or
        // from a direct call.
        if (mCallback != null && !keyBack) {
            mCallback.onBack(min);
        }
    }
    @Override
    public void showPromptView(String content) {
        if (mCallback != null) {
            mCallback.showPromptView(content);
        }
    }
    @Override
    public void onCallBack(int index) {

    }
    @Override
    public String getFragmentTag() {
        return "error";
    }
    public void setKeyBack(){
        keyBack=true;
    }
    @Override
    public int getFragmentPosition() {
        int index = -1;
        if (mCallback != null) {
            index=mCallback.getFragmentPosition();
        }
        return index;
    }

    public void hideKeyInput(){
        if(mContext!=null){
        View view = mContext.getCurrentFocus();
        // Acts only when the focused view is an EditText that is still attached to a window, which
        // the token check ensures.
        if(view!=null && (view instanceof EditText) && view.getWindowToken() != null){
            ((EditText)view).clearFocus();
            InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        }
    }


    /**
     *
     * 显示键盘
     * @param view
     */
    public void showKeyInout(final View view) {
        if(mContext!=null){
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        // Waits 200 ms, then forces the keyboard open and gives the view focus.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        }, 200);
        }
    }
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch against the EditText's window bounds with strict inequalities. A
        // field at left 100 and width 200 keeps only x strictly between 100 and 300; a touch on
        // the edge returns true, meaning hide.
        if (v != null && (v instanceof EditText)) {

            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFragmentTouchEvent(MotionEvent event) {

    }

    /**
     * When visible, any pending hide is cancelled and the view is shown at once. When hidden, this
     * fragment's run() is posted to set the view GONE after 700 ms.
     */
    public void setFragmentVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (contentView != null) {
            if (isVisibleToUser) {
                contentView.removeCallbacks(this);
                contentView.setVisibility(View.VISIBLE);
            } else {
                // hide the content view after a short delay
                contentView.postDelayed(this, 700);
            }
        }
    }

    @Override
    public void run() {
        // Runs only through the post in setFragmentVisibleHint, which already checked that
        // contentView was non-null.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Only fragments at position 1 or above unregister their event handler and reset the
            // support Fragment's private mChildFragmentManager field to null through reflection.
            // If the field lookup or access fails, the error is rethrown as a RuntimeException.
            if(getFragmentPosition()>=1){
                if(eventHandler!=null){
                    eventHandler.tryToUnregister();
                }
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters again at every position, so for position 1 and above tryToUnregister can be
        // called a second time after onDestroyView.
        if(eventHandler!=null){
            eventHandler.tryToUnregister();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name comes from getFragmentTag, so a subclass that keeps the base tag is
        // reported as "error".
        MobclickAgent.onPageStart(getFragmentTag());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentTag());
    }

    /**
     * Each hint counter lives in the "prompt_set" preferences and starts at 1. For the heart tab,
     * a value of 1 hides the hint and saves 2. A value of 2 shows it and stays at 2 while layout
     * is true; with layout false it saves 3 and hides. Values 3 and 4 keep incrementing until 5,
     * after which nothing changes.
     */
    public void showHintPrompt(boolean layout){
        if (YSTabHeartFragment.TAG.equals(getFragmentTag())) {

            int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_heart_tab",1);
            if(value<5){
                if(value==2){
                    // This static flag lets the other tabs show the heart hint while its counter
                    // sits at 2.
                    Variable.prompt_hint_heart_tab_show=true;
                    contentView.findViewById(R.id.radio_heart_hint_prompt).setVisibility(View.VISIBLE);
                }else{
                    if(contentView.findViewById(R.id.radio_heart_hint_prompt).getVisibility()==View.VISIBLE){
                        contentView.findViewById(R.id.radio_heart_hint_prompt).setVisibility(View.GONE);
                    }
                }
                if(value==2&&layout){

                }else{
                    value++;
                    PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_heart_tab", value);
                    if(!layout&&value==3){
                        contentView.findViewById(R.id.radio_heart_hint_prompt).setVisibility(View.GONE);
                    }
                }
            }

        }else if(YSTabExploreFragment.TAG.equals(getFragmentTag())||YSTabMeFragment.TAG.equals(getFragmentTag())){
                // The explore and me tabs only read the heart counter and never advance it.
                int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_heart_tab",1);
                if(value<5){
                    if(value==2&&Variable.prompt_hint_heart_tab_show){
                        contentView.findViewById(R.id.radio_heart_hint_prompt).setVisibility(View.VISIBLE);
                    }
                }

        }else if(YSTabCameraFragment.TAG.equals(getFragmentTag())){
            int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_heart_tab",1);
            if(value<5){
                if(value==2&&Variable.prompt_hint_heart_tab_show){
                    contentView.findViewById(R.id.radio_heart_hint_prompt).setVisibility(View.VISIBLE);
                }
            }

            // The camera counter follows the same steps as the heart counter, but only while the
            // heart counter is below 5.
            if(value<5){
                int value_camera = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_camera_tab",1);
                if(value_camera==2){
                    contentView.findViewById(R.id.tab_camera_hint_prompt).setVisibility(View.VISIBLE);
                }else{
                    contentView.findViewById(R.id.tab_camera_hint_prompt).setVisibility(View.GONE);
                }
                if(value_camera==2&&layout){

                }else {
                    value_camera++;
                    PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_camera_tab", value_camera);
                    if(!layout&&value_camera==3){
                        contentView.findViewById(R.id.tab_camera_hint_prompt).setVisibility(View.GONE);
                    }
                }
            }

        }else if(YSTabChatFragment.TAG.equals(getFragmentTag())){
            int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_heart_tab",1);
            if(value<5){
                if(value==2&&Variable.prompt_hint_heart_tab_show){
                    contentView.findViewById(R.id.radio_heart_hint_prompt).setVisibility(View.VISIBLE);

                }
            }
            // The chat counter advances on every call from 1 to 4, so the sliding hint first
            // appears when it reaches 5. It behaves like the heart hint but ends at 6 and stops at
            // 8.
            int value_plugin = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_chat_tab",1);
            if(value_plugin<8){
                if(value_plugin==5){
                    contentView.findViewById(R.id.nav_sliding_hint_prompt).setVisibility(View.VISIBLE);
                }else {
                    contentView.findViewById(R.id.nav_sliding_hint_prompt).setVisibility(View.GONE);
                }
                if(value_plugin==5&&layout) {

                }else {
                    value_plugin++;
                    PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_chat_tab", value_plugin);
                    if(!layout && value_plugin==6){
                        contentView.findViewById(R.id.nav_sliding_hint_prompt).setVisibility(View.GONE);
                    }
                }

            }
        }else if(YSItemDetailWrapFragment.TAG.equals(getFragmentTag())){
            // The detail-more counter follows the heart pattern on nav_hint_prompt, a view id the
            // topic branch also uses.
            int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_detail_more",1);
            if(value<5){
                if(value==2){
                    contentView.findViewById(R.id.nav_hint_prompt).setVisibility(View.VISIBLE);
                }else {
                    contentView.findViewById(R.id.nav_hint_prompt).setVisibility(View.GONE);
                }
                if(value==2&&layout) {

                }else{
                    value++;
                    PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_detail_more", value);
                    if(!layout && value==3){
                        contentView.findViewById(R.id.nav_hint_prompt).setVisibility(View.GONE);
                    }
                }
            }
        }else if(YSPhotoViewFragment.TAG.equals(getFragmentTag())){
            int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_photo_exif",1);
            if(value<4){
                // The photo hint shows only at 1. It advances to 2 only on a call with layout
                // false, and then hides. At 2 or 3 no branch increments it again, so it stays
                // hidden.
                if(value==1){
                    contentView.findViewById(R.id.photo_view_hint_prompt).setVisibility(View.VISIBLE);
                }else {
                    contentView.findViewById(R.id.photo_view_hint_prompt).setVisibility(View.GONE);
                }
                if(value==1&&!layout) {
                    value++;
                    PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_photo_exif", value);
                    if(!layout && value==2){
                        contentView.findViewById(R.id.photo_view_hint_prompt).setVisibility(View.GONE);
                    }
                }
            }
        }else if(YSTopicFragment.TAG.equals(getFragmentTag())){
            // Follows the chat pattern: the counter climbs from 1, the hint shows at 5, and with
            // layout false it moves to 6 and hides.
            int value = PreferenceUtil.getValue(mContext, "prompt_set", "prompt_hint_topic_more",1);
            if(value<8){
                if(value==5){
                    contentView.findViewById(R.id.nav_hint_prompt).setVisibility(View.VISIBLE);
                }else {
                    contentView.findViewById(R.id.nav_hint_prompt).setVisibility(View.GONE);
                }
                if(value==5&&layout) {

                }else{
                    value++;
                    PreferenceUtil.saveValue(mContext, "prompt_set", "prompt_hint_topic_more", value);
                    if(!layout && value==6){
                        contentView.findViewById(R.id.nav_hint_prompt).setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
