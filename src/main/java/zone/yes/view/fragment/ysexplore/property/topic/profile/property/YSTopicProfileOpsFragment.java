/*
 * Extends the about page, whose content settings come from the arguments, with a button for
 * applying as a topic co-manager. initData reads the topic id and name together with the
 * about-page settings, and initView runs after it, because it shortens the back label using
 * backStr. Tapping the button sends an apply request behind a loading dialog. On success, a
 * two-button dialog shows the server message, and both of its buttons go back; otherwise the
 * message is shown as a toast.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile.property;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;

/**
 * YESTOPIC修改资料申请fragment
 */
public class YSTopicProfileOpsFragment extends YSAboutFragment{
    /**
     * Built from YSAboutFragment's class name, so getFragmentTag returns the same tag as the about
     * page.
     */
    public static final String TAG = YSAboutFragment.class.getName();
    private LinearLayout mAboutLaytout;
    private int topic_id;
    private String topic_name;
    private String backStr;

    private YSTicketEntity ticketEntity =new YSTicketEntity();

    @Override
    protected void initView(View view){
        super.initView(view);
        mAboutLaytout=(LinearLayout)view.findViewById(R.id.about_layout);
        // Labels longer than four characters are cut to four plus "...", so "Profile" becomes
        // "Prof..."; backStr must be non-null, which requires "backStr" in the arguments.
        back.setText(backStr.length()>4?backStr.substring(0,4)+"...":backStr);
        //申请协管员
        TextView applyOP=new TextView(mContext);
        // The 100x30 dp size and 10 dp margins are converted to pixels through DisplayUtil.
        LinearLayout.LayoutParams applyParams=new LinearLayout.LayoutParams(DisplayUtil.dp2px(100), DisplayUtil.dp2px(30));
        applyParams.topMargin=DisplayUtil.dp2px(10);
        applyParams.bottomMargin=DisplayUtil.dp2px(10);
        applyParams.gravity=Gravity.CENTER;
        applyOP.setLayoutParams(applyParams);
        applyOP.setGravity(Gravity.CENTER);
        applyOP.setBackgroundResource(R.color.ys_blue);
        applyOP.setTextColor(mContext.getResources().getColor(R.color.ys_white));
        // The text size is given in pixels after a dp conversion, so it follows screen density but
        // not the user's font scale.
        applyOP.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(14));
        applyOP.setText(R.string.explore_topic_profile_apply_op);
        mAboutLaytout.addView(applyOP);
        applyOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                // Both the topic id and the topic name from the arguments are sent with the
                // application.
                ticketEntity.loadTopicOpApply(topic_id, topic_name, new YSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LoadDialog.getInstance(null).dismiss();
                        // optBoolean returns false for a missing field, so a response without
                        // "success" takes the toast branch.
                        boolean success=response.optBoolean("success");
                        String message=response.optString("message");
                        if(success){
                            ButtonDialog.getInstance(null).setTitleText(R.string.explore_topic_profile_apply_title);
                            ButtonDialog.getInstance(null).setContentText(message);
                            ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_back);
                            // show is chained on the right-button setter, and the click listener
                            // is attached to the same singleton dialog right after it is shown.
                            ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know).show();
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
                        }else{
                            ToastDialog.getInstance(null).setToastText(message).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Closes the loading dialog before the base failure handling runs, so it
                        // does not stay open after an HTTP error.
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }
        });
    }

    @Override
    protected void initData(){
        Bundle bundle=getArguments();
        if(bundle!=null){
            topic_id=bundle.getInt("topic_id");
            topic_name=bundle.getString("topic_name");
            // These keys fill fields inherited from YSAboutFragment, which its own setup uses.
            urlStr = bundle.getString("urlStr");
            titleRes = bundle.getInt("titleRes");
            backRes = bundle.getInt("backRes");
            backStr=bundle.getString("backStr");
            backAnim = bundle.getInt("backAnim");
            showBackIcon = bundle.getBoolean("showBackIcon");
        }
    }

    @Override
    public String getFragmentTag(){return TAG;}
}
