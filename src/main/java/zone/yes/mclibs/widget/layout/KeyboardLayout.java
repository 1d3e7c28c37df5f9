package zone.yes.mclibs.widget.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of input screens: after each layout it reports whether the soft keyboard is shown and the
 * bottom of the window's visible area (the keyboard's top edge), so the screen can place its input
 * bar there.
 */
public class KeyboardLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state, int bottom);
    }

    private final Rect mVisibleRect = new Rect();
    private onKybdsChangeListener mListener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        getWindowVisibleDisplayFrame(mVisibleRect);
        int screenHeight = getRootView().getHeight();
        // A keyboard covers more than a quarter of the screen; a smaller gap is the nav bar.
        int state = screenHeight - mVisibleRect.bottom > screenHeight / 4
                ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
        // Reported after every layout: a relayout puts the caller's bar back in place.
        if (mListener != null) {
            mListener.onKeyBoardStateChange(state, mVisibleRect.bottom);
        }
    }
}
