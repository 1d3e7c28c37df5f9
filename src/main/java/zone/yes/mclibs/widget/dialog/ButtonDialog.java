/*
 * Shows a centred dialog with a title, a content text and two buttons, kept as one shared instance
 * in a static field. Callers get it through getInstance or resetContext and fill the texts with
 * the chainable setters. They then attach a ButtonOnClickListener and call show. Each button
 * click, and each call to clickRightButton, reaches that listener only if one is set. Because
 * dismiss clears the listener, set it after getting the instance and before every showing.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.ViewUtil;

public class ButtonDialog extends Dialog {

    /**
     * Receives both button clicks. It is null until set and null again after each dismiss, and
     * while it is null clicks do nothing.
     */
    private ButtonOnClickListener buttonOnClickListener;

    private Context context;

    /**
     * Shared instance: getInstance returns it, resetContext replaces it, and the text setters
     * return it for chaining.
     */
    private static ButtonDialog buttonDialog;

    private Button leftBtn,rightBtn;
    private TextView title,content;

    public interface ButtonOnClickListener {
        void setLeftBtnClickListener();
        void setRightBtnClickListener();
    }

    public void setButtonOnClickListener(ButtonOnClickListener buttonOnClickListener) {
        this.buttonOnClickListener = buttonOnClickListener;
    }

    /**
     * Returns the existing instance if there is one, ignoring the Context passed here, unless the
     * instance's activity has been destroyed.
     */
    public static ButtonDialog getInstance(Context context){
        // The && operators bind tighter than ||, so a null instance always leads to construction.
        // Example: the instance was built on an Activity that is now destroyed and a non-null
        // context is passed, so the right side is true and a new dialog is built on the new
        // context. With a null context the old instance is returned unchanged.
        if(buttonDialog==null||context!=null&&buttonDialog.context instanceof Activity&&((Activity)buttonDialog.context).isDestroyed()){
            buttonDialog=new ButtonDialog(context);
        }
        return buttonDialog;
    }

    /**
     * Always builds and stores a new instance, even while the old one's Activity is still alive.
     */
    public static ButtonDialog resetContext(Context context){
        buttonDialog=new ButtonDialog(context);

        return buttonDialog;
    }

    private ButtonDialog(Context context) {
        super(context,R.style.button_dialog);

        this.context=context;

        initDialog();
        initListener();

    }

    /**
     * Width comes from ViewUtil.getWidthMin for the stored context and height wraps the content.
     * The four views looked up below must exist in ys_dialog_button, or the later setText calls
     * throw NullPointerException.
     */
    private void initDialog() {
        setContentView(R.layout.ys_dialog_button);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        WindowManager.LayoutParams windowParams=getWindow().getAttributes();
        windowParams.width= ViewUtil.getWidthMin(context);

        windowParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity= Gravity.CENTER;

        getWindow().setAttributes(windowParams);

        title= (TextView) findViewById(R.id.button_txt_title);
        content= (TextView) findViewById(R.id.button_txt_content);

        leftBtn= (Button) findViewById(R.id.dialog_btn_left);
        rightBtn= (Button) findViewById(R.id.dialog_btn_right);

    }

    /**
     * Both click handlers read the field at click time, so a listener set after construction still
     * takes effect.
     */
    private void initListener(){
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonOnClickListener!=null) {
                    buttonOnClickListener.setLeftBtnClickListener();
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonOnClickListener!=null) {
                    buttonOnClickListener.setRightBtnClickListener();
                }

            }
        });
    }

    public Context getOwnContext(){
        return context;
    }

    /**
     * Returns the shared instance, so calls can be chained, e.g.
     * getInstance(ctx).setTitleText(a).setContentText(b).show().
     */
    public ButtonDialog setRightBtnText(int id){
        rightBtn.setText(id);
        return buttonDialog;
    }

    public ButtonDialog setRightBtnText(String str){
        rightBtn.setText(str);
        return buttonDialog;
    }

    public ButtonDialog setLeftBtnText(int id){
        leftBtn.setText(id);
        return buttonDialog;
    }

    public ButtonDialog setLeftBtnText(String str){
        leftBtn.setText(str);
        return buttonDialog;
    }

    public ButtonDialog setTitleText(int id){
        title.setText(id);
        return buttonDialog;
    }

    public ButtonDialog setTitleText(String str){
        title.setText(str);
        return buttonDialog;
    }

    public ButtonDialog setContentText(int id){
        content.setText(id);
        return buttonDialog;
    }

    public ButtonDialog setContentText(String str){
        content.setText(str);
        return buttonDialog;
    }
	
	/**
	 * Runs the right-button callback without a view click, with the same null check as the button.
	 */
	public void clickRightButton(){
    	if(buttonOnClickListener!=null) {
            buttonOnClickListener.setRightBtnClickListener();
        }
    }

    @Override
    public void show() {
        // Makes repeated show calls on the shared instance do nothing while it is already visible.
        if(!isShowing()){
            super.show();
        }

    }

    @Override
    public void dismiss() {
        // Dialog.cancel, used by the back key, also ends in dismiss, so the listener is cleared on
        // that path as well.
        super.dismiss();

        buttonOnClickListener=null;//单例必须清除引用
    }
}
