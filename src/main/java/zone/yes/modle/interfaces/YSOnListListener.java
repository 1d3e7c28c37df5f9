/*
 * Declares the calls a host offers its fragments: switching, replacing or adding content, going
 * back, generic callbacks, prompts, touch and keyboard-hiding hooks, and reporting its stack
 * position and tag.
 */
package zone.yes.modle.interfaces;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public interface YSOnListListener {

    void switchContent(int viewId);

    void replaceContent(Fragment item);

    void addContent(Fragment item, int trans_type);

    void onCallBack(int arg);

    void onBack(int trans_type);

    void showPromptView(String tag);

    void onFragmentTouchEvent(MotionEvent event);

    boolean isShouldHideInput(View v, MotionEvent event);

    int getFragmentPosition();

    String getFragmentTag();
}
