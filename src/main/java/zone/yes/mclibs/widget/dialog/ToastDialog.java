/*
 * Provides one shared toast-style dialog with an icon and a text line that dismisses itself after
 * a delay. getInstance builds a new instance when none exists, or when the stored context is an
 * Activity that has been destroyed; resetContext always replaces it. The setters chain and return
 * the shared instance. show posts a delayed dismiss using the current delay. dismiss clears
 * pending posts, restores the warning icon and resets the delay to 3000 ms, so an icon or delay
 * setting lasts for one showing only.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.ViewUtil;

public class ToastDialog extends Dialog {

    /**
     * Shared instance. getInstance ignores its argument once this exists, unless its activity has
     * been destroyed; binding a different context otherwise needs resetContext.
     */
    private static ToastDialog toast;

    private ImageView icon;
    private TextView txt;
    private Context context;
    /**
     * new Handler() binds to the Looper of the constructing thread, so instances must be built on
     * a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Auto-dismiss delay in milliseconds; setIcon and setShowDelayes change it, and dismiss sets
     * it back to 3000.
     */
    private int delayed = 3000;

    private ToastDialog(Context context) {
        super(context, R.style.toast_dialog);
        this.context = context;
        initDialog();
    }

    public static ToastDialog getInstance(Context context) {
        // && binds tighter than ||, so a null context only creates an instance when none exists
        // and never replaces one.
        if (toast == null || context != null && toast.context instanceof Activity && ((Activity) toast.context).isDestroyed()) {
            toast = new ToastDialog(context);
        }
        return toast;
    }

    public static ToastDialog resetContext(Context context) {
        toast = new ToastDialog(context);
        return toast;
    }

    private void initDialog() {
        setContentView(R.layout.ys_dialog_toast);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = ViewUtil.getWidthMin(context);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(windowParams);
        icon = (ImageView) findViewById(R.id.img_toast_icon);
        txt = (TextView) findViewById(R.id.txt_toast);
    }

    public Context getOwnContext() {
        return context;
    }

    public ToastDialog setIcon(int img) {
        icon.setImageResource(img);
        // The smiley and success icons shorten the delay to 1000 ms, and any other icon sets 3000
        // ms. Either overrides an earlier setShowDelayes, so call setShowDelayes after setIcon.
        delayed = img == R.drawable.ys_smiley || img == R.drawable.ys_success ? 1000 : 3000;
        return toast;
    }

    public ToastDialog setToastText(int text) {
        txt.setText(text);
        return toast;
    }

    public ToastDialog setToastText(String text) {
        txt.setText(text);
        return toast;
    }

    public ToastDialog setShowDelayes(int time) {
        delayed = time;
        return toast;
    }

    /**
     * The argument shadows the field and applies to this showing only; the stored delay is left
     * unchanged.
     */
    public void show(int delayed) {
        if (!isShowing()) {
            super.show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            }, delayed);
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            }, delayed);
        }
    }

    @Override
    public void dismiss() {
        // Removes every pending post from this handler, so a manual dismiss also cancels the
        // scheduled auto-dismiss, which then cannot fire during a later showing.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
        icon.setImageResource(R.drawable.ys_warn);
        delayed = 3000;
    }
}
