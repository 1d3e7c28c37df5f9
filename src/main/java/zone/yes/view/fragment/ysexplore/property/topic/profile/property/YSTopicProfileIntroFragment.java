/*
 * Shows a topic's intro text and lets a user with the "topic_op" flag edit and submit it. The view
 * is built once from arguments holding the topic id, name and intro. The right nav button opens a
 * confirmation dialog. Confirming calls refreshIntro, which sends the text and shows a loading
 * dialog while it waits. It then toasts the server's message, and on success it posts a
 * TopicProfileEvent so other listeners receive the new intro and topic id.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile.property;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.property.TopicProfileEvent;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSTopicProfileIntroFragment extends YSAbstractMainFragment {

    public static final String TAG = YSTopicProfileIntroFragment.class.getName();
    //主view
    private LinearLayout mNav;
    private TextView back, refresh;
    private EditText editIntro;
    private YSTopicEntity topicEntity = new YSTopicEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept, so a recreated view returns the same layout, and initView and
        // initData run only on the first call.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_topic_profile_intro, container, false);
            initView(contentView);
            initData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        editIntro = (EditText) view.findViewById(R.id.topic_profile_intro_edit);
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        //左侧
        back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);
        //右侧
        refresh = (TextView) mNav.findViewById(R.id.nav_btn_right);
        refresh.setCompoundDrawables(null, null, null, null);
        refresh.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
        refresh.setText(R.string.explore_topic_profile_intro_refresh);
        //中间
        TextView mTitle = (TextView) mNav.findViewById(R.id.nav_content_txt);
        mTitle.setText(R.string.explore_topic_profile_intro_title);
        mTitle.setVisibility(View.VISIBLE);
        // The left container, back button and right button are all widened to twice the navigation
        // height dimension, in pixels.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
        RelativeLayout.LayoutParams refreshParams = (RelativeLayout.LayoutParams) refresh.getLayoutParams();
        refreshParams.width = backWidth;
        refresh.setLayoutParams(refreshParams);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only the id is set on the otherwise empty entity, and it is the id
            // loadTopicRefreshIntro and the posted event use.
            topicEntity.id = bundle.getInt("topic_id");
            String title = bundle.getString("topic_name");
            // Same truncation as in the follower list: names longer than three characters become
            // "#" plus the first three and "...".
            back.setText("#" + (title.length() > 3 ? title.substring(0, 3) + "..." : title));
            editIntro.setText(bundle.getString("topic_intro"));
            // One flag controls both the submit button and editing. A missing "topic_op" reads as
            // false, which hides the button and makes the text read-only.
            refresh.setVisibility(bundle.getBoolean("topic_op") ? View.VISIBLE : View.GONE);
            editIntro.setEnabled(bundle.getBoolean("topic_op"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                this.onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                //弹出提示
                ButtonDialog.getInstance(null).setTitleText(R.string.explore_topic_profile_intro_notify_title);
                ButtonDialog.getInstance(null).setContentText(R.string.explore_topic_profile_avatar_content);
                ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();
                // The right button dismisses the dialog before starting the request. The left
                // button only dismisses it.
                ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                    @Override
                    public void setLeftBtnClickListener() {
                        ButtonDialog.getInstance(null).dismiss();
                    }

                    @Override
                    public void setRightBtnClickListener() {
                        ButtonDialog.getInstance(null).dismiss();
                        refreshIntro();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void refreshIntro() {
        final String intro = editIntro.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text is still
        // sent. Empty text shows a toast and makes no request.
        if (!TextUtils.isEmpty(intro)) {
            //弹出提示
            LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
            topicEntity.loadTopicRefreshIntro(intro, new YSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LoadDialog.getInstance(null).dismiss();
                    // optBoolean defaults to false, so a response without "success" is handled as
                    // a failure and toasts its message.
                    boolean success = response.optBoolean("success");
                    String message = response.optString("message");
                    if (success) {
                        ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
                        //更新topic 资料
                        TopicProfileEvent event = new TopicProfileEvent("", intro, topicEntity.id);
                        // The event carries the edited intro and the topic id so listeners outside
                        // this fragment can update their copy of the topic.
                        EventCenter.getInstance().post(event);
                    } else {
                        ToastDialog.getInstance(null).setToastText(message).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The loading dialog is dismissed before the base failure handling runs, so it
                    // does not stay on screen after an error.
                    LoadDialog.getInstance(null).dismiss();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } else {
            ToastDialog.getInstance(null).setToastText(R.string.explore_topic_profile_intro_null).show();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
