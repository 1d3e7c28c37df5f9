/*
 * Shows a dialog at the bottom of the screen, built from ys_dialog_popup, whose cancel button
 * dismisses it; outside touches and the back key close it too. It keeps one shared instance like
 * ButtonDialog: getInstance rebuilds it only when its Activity has been destroyed, and
 * resetContext rebuilds it every time.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.ViewUtil;

public class PopupDialog extends Dialog {

    private Context context;

    private static PopupDialog popup;


    public static PopupDialog getInstance(Context context){
        if(popup==null||context!=null&&popup.context instanceof Activity&&((Activity)popup.context).isDestroyed()){
            popup=new PopupDialog(context);
        }
        return popup;
    }

    public static PopupDialog resetContext(Context context){
        popup=new PopupDialog(context);
        return popup;
    }

    private PopupDialog(Context context) {
        super(context,R.style.popup_dialog);

        this.context=context;

        initDialog();
        initListener();

    }

    private void initDialog() {
        setContentView(R.layout.ys_dialog_popup);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        WindowManager.LayoutParams windowParams=getWindow().getAttributes();
        windowParams.width= ViewUtil.getWidthMin(context);

        windowParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // The width comes from ViewUtil.getWidthMin, the height wraps the content, and the window
        // sits at the screen bottom.
        windowParams.gravity= Gravity.BOTTOM;

        getWindow().setAttributes(windowParams);

    }

    private void initListener(){
        // The layout must contain popup_btn_cancel, or this lookup returns null and construction
        // throws.
        findViewById(R.id.popup_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });
    }

    @Override
    public void show() {
        // Repeated show calls while the dialog is visible are ignored.
        if(!isShowing()){
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
