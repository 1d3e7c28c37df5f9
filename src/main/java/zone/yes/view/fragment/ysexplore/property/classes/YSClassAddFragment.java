/*
 * Collects a class name and a reason and submits them as an application through
 * ticketEntity.loadGroupClassApply. initView builds the black navigation bar with a left back
 * label and a right submit label, and initData may then replace the back label with the "back_str"
 * argument. When the class list opens this page through its plus button it passes no arguments, so
 * the default back text stays. Tapping submit checks both fields and shows a wait dialog; a
 * successful response then brings up a two-button dialog whose buttons both close it and return to
 * the previous page.
 */
package zone.yes.view.fragment.ysexplore.property.classes;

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
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 申请添加班级
 *
 */
public class YSClassAddFragment extends YSAbstractMainFragment{

	public static final String TAG = YSClassAddFragment.class.getName();

    protected EditText addEdit;                                     //班级
    protected EditText addReasonEdit;                               //原因

    protected LinearLayout mNav;                                    //标题栏
    protected TextView mBackView;

    /**
     * A single entity is reused for every submission made from this page.
     */
    protected YSTicketEntity ticketEntity = new YSTicketEntity();   // 数据实体

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only on the first call. initView must run before initData, because
		// initData writes into mBackView, which initView assigns.
		if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_class_add, container, false);
            initView(contentView);
			initData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
		return contentView;
	}

	private void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            String backStr = bundle.getString("back_str");
            mBackView.setText(backStr);
        }
	}

    protected void initView(View view) {
        addEdit = (EditText)view.findViewById(R.id.explore_class_add_edit);
        addReasonEdit = (EditText)view.findViewById(R.id.explore_class_add_reason_edit);

        // 标题栏
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        mBackView = (TextView) mNav.findViewById(R.id.nav_btn_left);
        mBackView.setText(R.string.nav_bar_explore_rank_classes_title);
        TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
        // Removing the compound drawables leaves the right button text-only, so it shows just the
        // submit label in blue.
        nextBtn.setCompoundDrawables(null, null, null, null);
        nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
        nextBtn.setText(R.string.nav_bar_explore_focus_create_ygroup_submit);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_explore_rank_classes_add_title);

        // All four navigation pieces (left area, back label, right area and submit label) get the
        // same width, twice the navigation-height dimension, so both sides of the title match.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;// 标题栏左侧宽度
        LinearLayout navLeftLayout = (LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)mBackView.getLayoutParams();
        backParams.width = backWidth;
        mBackView.setLayoutParams(backParams);

        RelativeLayout navRightLayout = (RelativeLayout)mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams)navRightLayout.getLayoutParams();
        navRightParams.width = backWidth;
        navRightLayout.setLayoutParams(navRightParams);

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams)nextBtn.getLayoutParams();
        nextParams.width = backWidth;
        nextBtn.setLayoutParams(nextParams);
    }

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and the switch then acts only on the two
		// navigation areas.
		super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right: // “提交”，请求数据
                String classStr = addEdit.getText().toString();
                String classReasonStr = addReasonEdit.getText().toString();
                // The checks run in order and stop at the first failure, each with its own toast:
                // empty class name, then the length check, then empty reason. For example, a
                // filled name with an empty reason shows only the reason prompt and sends nothing.
                if(TextUtils.isEmpty(classStr)){
                    ToastDialog.getInstance(null)
                            .setToastText(R.string.explore_prompt_class_add_str_null)
                            .show();
                    return;
                }
                if(classStr.length() < 1){
                    ToastDialog.getInstance(null)
                            .setToastText(R.string.explore_prompt_class_add_str_length)
                            .show();
                    return;
                }
                if(TextUtils.isEmpty(classReasonStr)){
                    ToastDialog.getInstance(null)
                            .setToastText(R.string.explore_prompt_class_add_reason_str_null)
                            .show();
                    return;
                }

                // The wait dialog stays up until the success or failure handler dismisses it.
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();// 加载框
                ticketEntity.loadGroupClassApply(classStr, classReasonStr, new YSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LoadDialog.getInstance(null).dismiss();
                        // optString returns an empty string when "message" is missing, so the
                        // dialog then falls back to the generic success text.
                        String message = response.optString("message");
                        // 设置左右button name
                        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_back);
                        ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know);
                        if(!TextUtils.isEmpty(message)){
                            ButtonDialog.getInstance(null).setContentText(message).show();
                        }else{
                            ButtonDialog.getInstance(null).setContentText(R.string.dialog_success).show();
                        }
                        // The listener is attached after show(). Either button dismisses the
                        // dialog and pops this page with the same slide-out animation the back
                        // area uses.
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
                        // The wait dialog is dismissed before the failure is handed to the base
                        // handler.
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
                break;
            default:
                break;
        }
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

}
