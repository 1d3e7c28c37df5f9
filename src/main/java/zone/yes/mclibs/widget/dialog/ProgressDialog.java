/*
 * Shows a centered progress dialog that the user cannot cancel, with a text line above a circular
 * progress view. The circle view's loading-finished callback is passed on to this dialog's own
 * listener. That listener may be set or replaced at any time, because the field is read only when
 * the callback fires. Progress values go straight to the circle view. show ignores repeat calls
 * while visible, and dismiss resets the circle to zero so the next showing starts empty.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.progress.CircleProgressView;

public class ProgressDialog extends Dialog {

    public interface OnLoadingFinishedListener {
        void onLoadingFinished();
    }

    private Context context;
    private TextView progress_info;
    private CircleProgressView progress_load;
    private OnLoadingFinishedListener listener;

    public ProgressDialog(Context context) {
        super(context, R.style.load_dialog);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.ys_dialog_progress);
        // Both are off, so neither back presses nor outside taps close it; the caller must call
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Width comes from ViewUtil.getWidthMin and the height wraps the content, so the dialog is
        // only as tall as its text and circle.
        windowParams.width = ViewUtil.getWidthMin(context);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(windowParams);
        progress_info = (TextView) findViewById(R.id.progress_info);
        progress_load = (CircleProgressView) findViewById(R.id.progress_load);
        // Registered once here; the forwarder reads the listener field at call time, so a listener
        // set later is still called.
        progress_load.setOnLoadingFinishedListener(new CircleProgressView.OnLoadingFinishedListener() {
            @Override
            public void onLoadingFinished() {
                if (listener != null) {
                    listener.onLoadingFinished();
                }
            }
        });
    }

    /**
     * 设置进度
     */
    public void setProgress(int progressValue) {
        // Animated, unlike the reset in dismiss, which sets the value directly.
        progress_load.setAnimCurrentProgress(progressValue);
    }

    /**
     * 设置Loding结束监听
     */
    public void setOnLoadingFinishedListener(OnLoadingFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Toast显示内容
     */
    public ProgressDialog setToastText(int text) {
        progress_info.setText(text);
        return this;
    }

    /**
     * 设置Toast显示内容
     */
    public ProgressDialog setToastText(String text) {
        progress_info.setText(text);
        return this;
    }

    /**
     * 获取当前Circle控件显示的进度值
     */
    public float getCurrentProgress() {
        return progress_load.getCurrentProgress();
    }

    @Override
    public void show() {
        // The guard stops a second show while visible from being passed on to Dialog.
        if (!isShowing())
            super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is dismissed, so a reused instance opens at zero.
        progress_load.setCurrentProgress(0);
    }
}
