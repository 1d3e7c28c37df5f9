/*
 * Shows a centred dialog with a title, an intro line, one text field and two buttons, built fresh
 * through its public constructor rather than shared. The constructor inflates the layout and wires
 * the button and keyboard listeners. Callers then set texts, hint, input type and length limit,
 * attach a ButtonOnClickListener and read the typed text with getEditContent when a button fires.
 * Pressing Done or Enter in the field goes to the right-button callback, so the right button acts
 * as the submit action.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.ViewUtil;

public class EditDialog extends Dialog {

    /**
     * Optional: while it is null, button clicks and editor actions do nothing.
     */
    private ButtonOnClickListener buttonOnClickListener;
    private Context context;

    private Button mLeft,mRight;
    private TextView mTitle,mIntro;
    private EditText mContent;

    public interface ButtonOnClickListener {
        void setLeftBtnClickListener();

        void setRightBtnClickListener();
    }

    public void setButtonOnClickListener(ButtonOnClickListener buttonOnClickListener) {
        this.buttonOnClickListener = buttonOnClickListener;
    }


    public EditDialog(Context context) {
        super(context,R.style.button_dialog);

        this.context=context;

        initDialog();
        initListener();
    }

    /**
     * Uses the same window sizing as the other dialogs in this package: width from
     * ViewUtil.getWidthMin, height wrapping the content, centred.
     */
    private void initDialog() {
        setContentView(R.layout.ys_dialog_edit);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        WindowManager.LayoutParams windowParams=getWindow().getAttributes();
        windowParams.width= ViewUtil.getWidthMin(context);

        windowParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity= Gravity.CENTER;

        getWindow().setAttributes(windowParams);

        mTitle= (TextView) findViewById(R.id.edit_dialog_title);
        mIntro= (TextView) findViewById(R.id.edit_dialog_intro);
        mContent= (EditText) findViewById(R.id.edit_dialog_content);

        mLeft= (Button) findViewById(R.id.edit_dialog_btn_left);
        mRight= (Button) findViewById(R.id.edit_dialog_btn_right);

    }

    private void initListener(){
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonOnClickListener!=null) {
                    buttonOnClickListener.setLeftBtnClickListener();
                }
            }
        });

        // Besides this click, the field's Done or Enter action below also calls
        // setRightBtnClickListener.
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonOnClickListener!=null) {
                    buttonOnClickListener.setRightBtnClickListener();
                }

            }
        });

        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The method returns true for Done or Enter even when no listener is set. The key
                // is then consumed and the field's default editor action does not run.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A soft-keyboard Done arrives with a null event and fires once. A hardware
                    // Enter arrives as a down event and an up event, and only the down fires, so
                    // the callback runs once per key press.
                    if(buttonOnClickListener!=null
                            && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        buttonOnClickListener.setRightBtnClickListener();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * TYPE_CLASS_PHONE brings up the phone keypad and replaces any input type set in the layout.
     */
    public void setEditNumber(){
        mContent.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setRightBtnText(int id){
        mRight.setText(id);
    }

    public void setRightBtnText(String str){
        mRight.setText(str);
    }

    public void setLeftBtnText(int id){
        mLeft.setText(id);
    }

    public void setLeftBtnText(String str){
        mLeft.setText(str);
    }

    public void setTitleText(String msg){
        mTitle.setText(msg);
    }

    public void setTitleText(int msg){
        mTitle.setText(msg);
    }

    public void setIntroText(String msg){
        mIntro.setText(msg);
    }

    public void setIntroText(int msg){
        mIntro.setText(msg);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setIntroTextStatus(int status){
        mIntro.setVisibility(status);
    }

    public void setEditHint(String str){
        mContent.setHint(str);
    }

    public void setEditHint(int id){
        mContent.setHint(id);
    }

    /**
     * Replaces every existing filter on the field with a single length limit. Text typed or set
     * beyond max characters is then cut to max.
     */
    public void setEditMaxText(int max){
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * Gives direct access to the field, e.g. to request focus or change other attributes not
     * covered by the setters here.
     */
    public EditText getEditView(){
        return mContent;
    }

    public void setEditText(String str){
        mContent.setText(str);
    }

    /**
     * Returns the current text, or an empty string when the field is empty.
     */
    public String getEditContent(){
        return mContent.getText().toString();
    }

}
