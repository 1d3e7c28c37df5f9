/*
 * Reuses YSClassAddFragment's form to apply for a new topic. initView relabels the nav bar and
 * inputs, limits the name to 15 characters and disables the reason field. The right nav button
 * checks that a name was entered, shows a loading dialog and sends the name through
 * ticketEntity.loadTopicApply. On success it shows the server's message, or a default text, in a
 * two-button dialog where either button closes the dialog and leaves the fragment. On failure the
 * loading dialog is closed and the base handler's failure handling runs.
 */
package zone.yes.view.fragment.ysexplore.property.topic;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.fragment.ysexplore.property.classes.YSClassAddFragment;

public class YSTopicAddFragment extends YSClassAddFragment {
    public static final String TAG = YSTopicAddFragment.class.getName();

    @Override
    protected void initView(View contentView){
        // The base setup runs first. mNav, addEdit and addReasonEdit are inherited and are read
        // right after it.
        super.initView(contentView);

        TextView navLeftBtn = (TextView) mNav.findViewById(R.id.nav_btn_left);
        navLeftBtn.setText(R.string.nav_bar_explore_recommend_topic_classes_title);
        TextView navRitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
        navRitle.setVisibility(View.VISIBLE);
        navRitle.setText(R.string.nav_bar_explore_recommend_topic_add_title);

        addEdit.setHint(R.string.explore_topic_add_edit_txt_hint);
        // setFilters replaces the whole filter array, so any filters already on addEdit are
        // dropped and only the 15-character cap applies.
        InputFilter[] filters = {new InputFilter.LengthFilter(15)};
        addEdit.setFilters(filters);

        addReasonEdit.setHint(R.string.explore_topic_add_edit_reason_hint);
        addReasonEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // With the reason field disabled, the topic name is the only input sent with the request.
        addReasonEdit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                String topicName = addEdit.getText().toString();
                // TextUtils.isEmpty catches only empty text. A name of just spaces, such as "  ",
                // is still sent.
                if(TextUtils.isEmpty(topicName)){
                    ToastDialog.getInstance(null).setToastText(R.string.explore_prompt_class_add_str_null).show();
                    break;
                }
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                ticketEntity.loadTopicApply(topicName, new YSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LoadDialog.getInstance(null).dismiss();
                        // optString returns "" when "message" is missing, so the else branch falls
                        // back to the default success text.
                        String mes = response.optString("message");
                        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_back);
                        ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know);
                        if(!TextUtils.isEmpty(mes)){
                            ButtonDialog.getInstance(null).setContentText(mes).show();
                        }else{
                            ButtonDialog.getInstance(null).setContentText(R.string.dialog_success).show();
                        }
                        // Both buttons do the same thing: close the dialog and leave the fragment
                        // with the same animation.
                        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                            @Override
                            public void setLeftBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                                onBack(R.anim.next_right_out);
                            }

                            @Override
                            public void setRightBtnClickListener() {
                                ButtonDialog.getInstance(null).dismiss();
                                onBack(R.anim.next_right_out);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The loading dialog is closed before the base handler runs, so it is gone
                        // whatever the base failure handling does.
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
