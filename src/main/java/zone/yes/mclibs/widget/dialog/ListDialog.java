/*
 * Shows a centred dialog listing tappable text rows, each followed by a thin divider, under a
 * title and an intro line. One of three style methods fills the rows: setListReportStyle for fixed
 * report reasons, setListMoveStyle for two fixed move options under a formatted title, or
 * setListDataStyle for labels and ids the caller supplies. Every row and the cancel view send
 * clicks to onClick. It maps the fixed ids to pushReport or moveToTopic and the cancel id to
 * dismiss, and sends any other id to respondClick. Those three hooks do nothing in this class, so
 * a subclass overrides them to act on a choice.
 */
package zone.yes.mclibs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.ViewUtil;

public class ListDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout listLayout;
    private TextView txt_title,txt_intro;

    public ListDialog(Context context) {
        super(context,R.style.button_dialog);

        this.context=context;

        initDialog();

    }

    /**
     * The cancel view's click goes to this dialog's onClick, which dismisses it. Touches outside
     * the window do not close the dialog unless setListDataStyle turns that on.
     */
    private void initDialog() {
        setContentView(R.layout.ys_dialog_list);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        WindowManager.LayoutParams windowParams=getWindow().getAttributes();
        windowParams.width= ViewUtil.getWidthMin(context);

        windowParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity= Gravity.CENTER;

        getWindow().setAttributes(windowParams);

        listLayout= (LinearLayout) findViewById(R.id.list_dialog_layout);
        txt_title= (TextView) findViewById(R.id.list_dialog_txt_title);
        txt_intro= (TextView) findViewById(R.id.list_dialog_txt_intro);

        findViewById(R.id.list_dialog_cancel).setOnClickListener(this);

    }

    /**
     * Each call appends rows. Calling a style method twice, or two different style methods, shows
     * the rows of every call.
     */
    public void setListReportStyle(){
        txt_title.setText(R.string.list_dialog_reason);
        txt_intro.setText(R.string.list_dialog_reason_intro);

        // ids and txt_res are parallel arrays: row i gets id ids[i] and label txt_res[i], and
        // onClick later turns that id back into the matching reason string.
        int[] ids = {R.id.list_layout_porn,R.id.list_layout_fraud,R.id.list_layout_illegal,R.id.list_layout_other};
        int[] txt_res={R.string.list_dialog_reason_porn,R.string.list_dialog_reason_fraud,R.string.list_dialog_reason_illegal,R.string.list_dialog_reason_other};
        int size=ids.length;

        for(int i=0;i<size;i++){
            TextView txt01=new TextView(context);
            LinearLayout.LayoutParams txtParams01=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txt01.setLayoutParams(txtParams01);
            // Padding and text size go through DisplayUtil.dp2px so they scale with screen
            // density. The text size is then given in px because the value is already converted.
            int padding1= DisplayUtil.dp2px(10);
            txt01.setId(ids[i]);
            txt01.setTextColor(0xffffffff);
            txt01.setGravity(Gravity.CENTER);
            txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
            txt01.setPadding(padding1, padding1, padding1, padding1);
            txt01.setText(txt_res[i]);

            View line01=new View(context);
            LinearLayout.LayoutParams lineParams01=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.3f));
            line01.setLayoutParams(lineParams01);
            line01.setBackgroundColor(0x50aaaaaa);

            // Inserting at getChildCount() - 1 places each new view just before the layout's
            // current last child, which stays at the bottom. Trace with one child X: the row goes
            // in at 0, giving [row, X], then the divider at 1, giving [row, divider, X]. The next
            // row again lands just before X.
            listLayout.addView(txt01, listLayout.getChildCount() - 1);
            listLayout.addView(line01, listLayout.getChildCount() - 1);

            txt01.setOnClickListener(this);

        }

    }

    /**
     * strs and ids are parallel arrays: ids must not be null and strs needs at least ids.length
     * entries, or the loop throws. An id equal to one of the fixed report or move ids goes to
     * pushReport or moveToTopic instead of respondClick.
     */
    public void setListDataStyle(String title,String intro,String[] strs,int[] ids){
        // A null or empty title or intro hides that view instead of showing blank text.
        if(TextUtils.isEmpty(title)){
            txt_title.setVisibility(View.GONE);
        }else{
            txt_title.setText(title);
        }

        if(TextUtils.isEmpty(intro)){
            txt_intro.setVisibility(View.GONE);
        }else{
            txt_intro.setText(intro);
        }

        // In this style the cancel view is hidden, and a touch outside the window closes the
        // dialog instead.
        findViewById(R.id.list_dialog_cancel).setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);

        int size=ids.length;

        for(int i=0;i<size;i++){
            TextView txt01=new TextView(context);
            LinearLayout.LayoutParams txtParams01=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txt01.setLayoutParams(txtParams01);
            int padding1= DisplayUtil.dp2px(10);
            txt01.setId(ids[i]);
            txt01.setTextColor(0xffffffff);
            txt01.setGravity(Gravity.CENTER);
            txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
            txt01.setPadding(padding1, padding1, padding1, padding1);
            txt01.setText(strs[i]);

            View line01=new View(context);
            LinearLayout.LayoutParams lineParams01=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.3f));
            line01.setLayoutParams(lineParams01);
            line01.setBackgroundColor(0x50aaaaaa);

            listLayout.addView(txt01, listLayout.getChildCount() - 1);
            listLayout.addView(line01, listLayout.getChildCount() - 1);

            txt01.setOnClickListener(this);
        }
    }

    /**
     * top_name appears in the title only where the list_dialog_move_title resource has a matching
     * format specifier.
     */
    public void setListMoveStyle(String top_name){
        String title=context.getResources().getString(R.string.list_dialog_move_title);
        txt_title.setText(String.format(title,top_name));

        txt_intro.setText(R.string.list_dialog_move_intro);

        int[] ids = {R.id.list_layout_move_not,R.id.list_layout_move_notify};
        int[] txt_res={R.string.list_dialog_move_in_not,R.string.list_dialog_move_in_notify};
        int size=ids.length;

        for(int i=0;i<size;i++){
            TextView txt01=new TextView(context);
            LinearLayout.LayoutParams txtParams01=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            txt01.setLayoutParams(txtParams01);
            int padding1= DisplayUtil.dp2px(10);
            txt01.setId(ids[i]);
            txt01.setTextColor(0xffffffff);
            txt01.setGravity(Gravity.CENTER);
            txt01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(13));
            txt01.setPadding(padding1, padding1, padding1, padding1);
            txt01.setText(txt_res[i]);

            View line01=new View(context);
            LinearLayout.LayoutParams lineParams01=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(0.3f));
            line01.setLayoutParams(lineParams01);
            line01.setBackgroundColor(0x50aaaaaa);

            listLayout.addView(txt01, listLayout.getChildCount() - 1);
            listLayout.addView(line01, listLayout.getChildCount() - 1);

            txt01.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        // Checks the cancel, report and move ids first; only ids that match none of them reach
        // respondClick.
        int id=v.getId();
        if(id==R.id.list_dialog_cancel){
            dismiss();
        }else if(id==R.id.list_layout_porn){
            // Report rows pass the reason label, looked up again from resources, rather than the
            // row id.
            pushReport(context.getResources().getString(R.string.list_dialog_reason_porn));
        }else if(id==R.id.list_layout_fraud){
            pushReport(context.getResources().getString(R.string.list_dialog_reason_fraud));
        }else if(id==R.id.list_layout_illegal){
            pushReport(context.getResources().getString(R.string.list_dialog_reason_illegal));
        }else if(id==R.id.list_layout_other){
            pushReport(context.getResources().getString(R.string.list_dialog_reason_other));
        }else if(id==R.id.list_layout_move_not){
            // moveToTopic receives the row's index in setListMoveStyle's arrays: 0 for the first
            // option, 1 for the second.
            moveToTopic(0);
        }else if(id==R.id.list_layout_move_notify){
            moveToTopic(1);
        }else{
            respondClick(v);
        }
    }

    /**
     * pushReport, respondClick and moveToTopic are empty here, so none of them dismisses the
     * dialog; a subclass overrides them to handle the choice.
     */
    public void pushReport(String reason){}

    public void respondClick(View v){}

    public void moveToTopic(int status){}

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
