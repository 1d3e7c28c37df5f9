/*
 * Lets the user edit a chat group's introduction. The field is pre-filled from the "intro"
 * argument. The navigation bar's left button goes back and its right button saves. Saving checks
 * that the text has at least 4 characters and then posts a ChatGroupRefreshIntroMessage through
 * EventCenter so other parts of the app can apply the new text. onCreateView builds the layout
 * only on the first call, and initData must run before initView because initView copies the loaded
 * intro into the edit field.
 */
package zone.yes.view.fragment.yschat.chat.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSChatDetailGroupSetIntroFragment extends YSAbstractMainFragment {
    private LinearLayout mNav;
    private EditText etIntro;
    /**
     * Stays null when no arguments are supplied; in that case the EditText receives null and shows
     * an empty field.
     */
    private String intro;

    public static final String TAG = YSChatDetailGroupSetIntroFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept between calls, so the layout is inflated and wired only once and
        // later calls return the same view with its typed text intact.
        if( contentView == null ) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_detail_group_set_intro, container, false);
            // Must come first: initView reads intro when it fills the edit field.
            initData();
            initView(contentView);
            resetNavHeight(R.dimen.layout_scroll_navigationHeight );
        }
        return contentView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if( null != bundle ) {
            intro = bundle.getString("intro");
        }
    }

    private void initView(View view) {
        etIntro = (EditText) view.findViewById(R.id.et_group_set_intro);
        etIntro.setText(intro);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        title.setText(R.string.me_chat_group_intro);
        title.setVisibility(View.VISIBLE);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_chat_set);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        // Clears every compound drawable so the right button shows only the save text.
        right.setCompoundDrawables(null, null, null, null);
        right.setText(R.string.user_chat_save_bg);
        right.setTextColor(mContext.getResources().getColor(R.color.ys_green_sea));

        // The side width is twice the navigation height in pixels; for example, a 48px height
        // gives 96px. It is applied to the left container, the back text, the right container and
        // the right text, so both sides get the same width.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout nav_left_layout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        // The casts assume the parent layout types of these views; a different parent type would
        // throw ClassCastException here.
        RelativeLayout.LayoutParams nav_left_params = (RelativeLayout.LayoutParams)nav_left_layout.getLayoutParams();
        nav_left_params.width = backWidth;
        nav_left_layout.setLayoutParams(nav_left_params);
        LinearLayout.LayoutParams back_params = (LinearLayout.LayoutParams) back.getLayoutParams();
        back_params.width = backWidth;
        back.setLayoutParams(back_params);
        RelativeLayout nav_right_layout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams nav_right_params = (RelativeLayout.LayoutParams)nav_right_layout.getLayoutParams();
        nav_right_params.width = backWidth;
        nav_right_layout.setLayoutParams(nav_right_params);
        RelativeLayout.LayoutParams next_params = (RelativeLayout.LayoutParams) right.getLayoutParams();
        next_params.width = backWidth;
        right.setLayoutParams(next_params);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right:
                String group_intro = etIntro.getText().toString();
                // An empty or too-short entry shows a toast and returns without posting: "abc"
                // (length 3) is rejected and "abcd" is accepted. Length counts UTF-16 chars, so
                // four CJK characters pass.
                if( TextUtils.isEmpty(group_intro) || group_intro.length() < 4 ) {
                    ToastDialog.getInstance(null).setToastText("群简介最少4个字符").show();
                    return;
                }

                ChatEventMessage.ChatGroupRefreshIntroMessage message = new ChatEventMessage.ChatGroupRefreshIntroMessage(group_intro);
                // The fragment stays open after posting; applying the new intro is left to whoever
                // receives the event.
                EventCenter.getInstance().post(message);
                break;
        }
    }

}
