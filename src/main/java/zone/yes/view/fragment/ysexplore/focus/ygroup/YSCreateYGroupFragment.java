/*
 * Offers the entry points for creating a public group, a public community, a public or private
 * column or a private group. A public group opens its creation fragment at once. The other four
 * first ask the server through meEntity.loadCheckGroupApply with a belong and scope pair, and push
 * the matching creation fragment only when that check succeeds. On refusal a prompt shows the
 * server message. When the action is "bind-phone", that prompt's right button opens an SMS
 * RegisterPage. From there, toCheckMobExist and loadBindPhoneAndSetPassword lead the user to bind
 * a phone and set a password.
 */
package zone.yes.view.fragment.ysexplore.focus.ygroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonOnlineConfig;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.column.YSCreateYGroupPrivateColumnFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.column.YSCreateYGroupPublicColumnFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.community.YSCreateYGroupPublicCommunityFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.group.YSCreateYGroupPrivateGroupFragment;
import zone.yes.view.fragment.ysexplore.focus.ygroup.group.YSCreateYGroupPublicGroupFragment;

public class YSCreateYGroupFragment extends YSAbstractMainFragment {
	public final static String TAG = YSCreateYGroupFragment.class.getName();

	private LinearLayout mNav;

	/**
	 * One entity serves every request on this screen: the create check, the phone check, phone
	 * binding and the local updates of the stored areaCode and phone.
	 */
	private YSMeEntity meEntity = new YSMeEntity();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and cached in contentView, so later calls return it as is without
		// running initView or resetNavHeight again.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(
					R.layout.fragment_explore_focus_ygroup, container, false);
			initView(contentView);
			initViewData();
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	private void initView(View view) {
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(
				R.color.ys_black));

		TextView rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		rightBtn.setVisibility(View.GONE);
		 
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setCompoundDrawables(null, null, null, null);
		back.setText(R.string.nav_bar_set_cancel);
		
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_focus_create_ygroup);
		
		// Twice the navigation height is given both to the left container and to the back text
		// view, so the label fills the whole container.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight)*2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		// These casts require the left container to sit in a RelativeLayout and the back button in
		// a LinearLayout; another parent type throws ClassCastException.
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);
		
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
		
		// When the private entry is off, the private section title and both private rows are
		// hidden together, so no empty heading remains.
		if(!CommonOnlineConfig.getInstance().getShowPrivateGroupCreateEntry()){
			view.findViewById(R.id.explore_focus_private_tv_title).setVisibility(View.GONE);
			view.findViewById(R.id.explore_focus_ygroup_private_group).setVisibility(View.GONE);
			view.findViewById(R.id.explore_focus_ygroup_private_column).setVisibility(View.GONE);
		}
		
		//是否显示创建社区选项
		if(!CommonOnlineConfig.getInstance().getShowCommunityCreateEntry()){
			view.findViewById(R.id.explore_focus_ygroup_public_community).setVisibility(View.GONE);
		}
	}

	private void initViewData() {
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {

		// Only the first press of Back, with repeat count 0, and only while keyBack is false,
		// triggers onBack; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && !keyBack) {
			onBack(-1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Public groups skip the server check and open their creation page directly.
		case R.id.explore_focus_ygroup_public_group: {
			YSCreateYGroupPublicGroupFragment createFragment = new YSCreateYGroupPublicGroupFragment();
			mCallback.addContent(createFragment, R.anim.next_right_in);
			break;
		}
		// Each remaining row maps to a belong and scope pair: community is COMMUNITY and OPEN,
		// public column is COLUMN and OPEN, private group is PUBLIC and SECRET, private column is
		// COLUMN and SECRET.
		case R.id.explore_focus_ygroup_public_community:
			setRequestCheckCreate(R.id.explore_focus_ygroup_public_community,YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY
					,YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN);
			break;
		case R.id.explore_focus_ygroup_public_column:

			setRequestCheckCreate(R.id.explore_focus_ygroup_public_column,YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN
					,YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN);
			break;

		case R.id.explore_focus_ygroup_private_group:

			setRequestCheckCreate(R.id.explore_focus_ygroup_private_group,YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_PUBLIC
					,YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET);
			break;
		case R.id.explore_focus_ygroup_private_column:
			setRequestCheckCreate(R.id.explore_focus_ygroup_private_column,YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN
					,YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET);
			break;
		case R.id.nav_layout_left:
			onBack(-1);
			break;
		default:
			break;
		}
	}

	/**
	 * resId only chooses which fragment opens after a successful check; belong and scope are what
	 * the server receives.
	 */
	private void setRequestCheckCreate(final int resId,YSTopicLiteEntity.TOPIC_BELONG_ENUM belong,YSTopicLiteEntity.TOPIC_SCOPE_ENUM scope){
		// The loading dialog shown here is dismissed in both the success callback and onFailure,
		// so every reply clears it.
		LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
		
		meEntity.loadCheckGroupApply(belong, scope, new YSMeHttpResponseHandler(
				YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_CHECK_GROUP_APPLY) {
			@Override
			public void onSuccessCheckGroupApply(boolean success, final String message,final String action) {
				LoadDialog.getInstance(null).dismiss();
				if(success){
					
					// A resId that matches none of the four rows opens nothing, even on success.
					if (resId == R.id.explore_focus_ygroup_public_community){
						YSCreateYGroupPublicCommunityFragment fragment = new YSCreateYGroupPublicCommunityFragment();
						mCallback.addContent(fragment, R.anim.next_right_in);
					}else if(resId == R.id.explore_focus_ygroup_public_column){
						YSCreateYGroupPublicColumnFragment fragment = new YSCreateYGroupPublicColumnFragment();
						mCallback.addContent(fragment, R.anim.next_right_in);
					}else if(resId == R.id.explore_focus_ygroup_private_group){
						YSCreateYGroupPrivateGroupFragment fragment = new YSCreateYGroupPrivateGroupFragment();
						mCallback.addContent(fragment, R.anim.next_right_in);
					}else if(resId == R.id.explore_focus_ygroup_private_column){
						YSCreateYGroupPrivateColumnFragment fragment = new YSCreateYGroupPrivateColumnFragment();
						mCallback.addContent(fragment, R.anim.next_right_in);
					}
					
				}else{
					 
					// The server's message becomes the prompt text. The right button reads "bind"
					// when the action is "bind-phone" and "sure" for any other action.
					ButtonDialog.getInstance(null).setContentText(message);
					ButtonDialog.getInstance(null).setTitleText(R.string.dialog_title_prompt);
					ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
					ButtonDialog.getInstance(null).setRightBtnText("bind-phone".equals(action) ? R.string.dialog_btn_bind : R.string.dialog_btn_sure).show();
					ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
						@Override
						public void setLeftBtnClickListener() {
							ButtonDialog.getInstance(null).dismiss();
						}
						
						@Override
						public void setRightBtnClickListener() {
						
							// Only the "bind-phone" action does anything beyond closing the
							// prompt; for every other action the right button just dismisses it.
							if("bind-phone".equals(action)){
								// The anonymous subclass picks the transition: slide in from the
								// bottom when bottom is true, otherwise from the right.
								final RegisterPage registerPage = new RegisterPage(){
									 @Override
									public void onPageTransition(Activity activity,
											boolean bottom) {
										 if(bottom)
									    	activity.overridePendingTransition(R.anim.next_bottom_in, R.anim.next_bottom_out);
										 else
									    	activity.overridePendingTransition(R.anim.next_right_in, R.anim.next_right_out);
									}
								};
								registerPage.setRegisterCallback(new EventHandler() {
									public void afterEvent(int event, int result, Object data) {
										// 解析注册结果
										if (result == SMSSDK.RESULT_COMPLETE) {
											@SuppressWarnings("unchecked")
											HashMap<String,Object> phoneMap = (HashMap<String, Object>) data;
											String country = (String) phoneMap.get("country");
											final String phone = (String) phoneMap.get("phone");
											toCheckMobExist(country, phone,registerPage);
										}else if (result == RegisterPage.RESULT_SET_PASSWORD){
											final String areaCode = (String) ((HashMap<String,Object>)data).get("areaCode");
											final String phone = (String) ((HashMap<String,Object>)data).get("phone");
											final String password = (String) ((HashMap<String,Object>)data).get("password");
											meEntity.loadBindPhoneAndSetPassword(areaCode, phone, password,  new YSJsonHttpResponseHandler(){
												@Override
												public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
													super.onSuccess(statusCode, headers, response);
													// A reply without success true returns quietly; the
													// register page stays open and the stored phone
													// details are left unchanged.
													if(!response.optBoolean("success")){
														return;
													}
													
													registerPage.backToCreate();
													ToastDialog.getInstance(null).setToastText(R.string.toast_set_pwd_success).show();
													
													// The locally stored areaCode and phone change only
													// after the server confirms the binding, so local
													// data never runs ahead of the server.
													meEntity.updateLocalMeDetail("areaCode", areaCode);
													meEntity.updateLocalMeDetail("phone", phone);
												}
											});
										}
									};
								});
								
								registerPage.show(mContext);
							}
							// The prompt closes in both branches; for "bind-phone" this happens
							// after the register page has been opened.
							ButtonDialog.getInstance(null).dismiss();
							
						}
					});
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The loading dialog is dismissed before the base handler runs, so a failed
				// request does not leave it on screen.
				LoadDialog.getInstance(null).dismiss();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			
		});
	}
	
	/**
	 * 验证电话号码是否已被占用
	 * @param country
	 * @param phone
	 * @param registerPage 成功后跳入输入密码页面
	 */
	private void toCheckMobExist(String country, final String phone,final RegisterPage registerPage) {
		// optBoolean returns false when "registered" is missing, so such a reply is treated as an
		// unregistered number. The page then goes to toResetPage, the password step. A registered
		// number instead gets showDialogOnIdentify with the server's "message" text.
		meEntity.loadUserPhoneCheck(country, phone, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(!response.optBoolean("registered")){
					registerPage.toResetPage();
				}else{
					registerPage.showDialogOnIdentify(response.optString("message"));
				}
				
			}
		});
	}
}
