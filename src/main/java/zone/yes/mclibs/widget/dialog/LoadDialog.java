/*
 * Shows a centred loading dialog with a single text line that the user cannot cancel, kept as one
 * shared instance in the same way as ButtonDialog. show(int) shows it and schedules an automatic
 * dismiss after the given number of milliseconds on a Handler. dismiss clears every pending
 * message on that Handler, so an earlier timer cannot close a later showing.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.ViewUtil;

public class LoadDialog extends Dialog {

    private Context context;

    /**
     * The Handler is created on the constructing thread's Looper, so the dialog must be built on a
     * thread that has one, normally the main thread.
     */
    private Handler handler=new Handler();

    private static LoadDialog load;

    private TextView txt;

    public static LoadDialog getInstance(Context context){
        if(load==null||context!=null&&load.context instanceof Activity&&((Activity)load.context).isDestroyed()){
            load=new LoadDialog(context);
        }
        return load;
    }

    public static LoadDialog resetContext(Context context){
        load=new LoadDialog(context);

        return load;
    }

    private LoadDialog(Context context) {
        super(context,R.style.load_dialog);

        this.context=context;

        initDialog();

    }

    private void initDialog() {
        setContentView(R.layout.ys_dialog_load);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it; only dismiss or the show(int) timer
        // does.
        setCancelable(false);

        WindowManager.LayoutParams windowParams=getWindow().getAttributes();
        windowParams.width= ViewUtil.getWidthMin(context);

        windowParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity= Gravity.CENTER;

        getWindow().setAttributes(windowParams);

        txt= (TextView) findViewById(R.id.txt_load);

    }

    public Context getOwnContext(){
        return context;
    }

    public LoadDialog setLoadText(int id){
        txt.setText(id);
        return load;
    }

    public LoadDialog setLoadText(String str){
        txt.setText(str);
        return load;
    }

    /**
     * Example: show(2000) on a hidden dialog shows it and dismisses it about two seconds later. If
     * the dialog is already showing, nothing is shown and no timer is scheduled.
     */
    public void show(int time){
        if(!isShowing()){

            super.show();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },time);

        }

    }

    @Override
    public void show() {
        if(!isShowing()){
            super.show();
        }

    }

    @Override
    public void dismiss() {
        // Runs before the real dismiss so that a timer left from show(int) cannot fire after a
        // manual dismiss.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();

    }
}
