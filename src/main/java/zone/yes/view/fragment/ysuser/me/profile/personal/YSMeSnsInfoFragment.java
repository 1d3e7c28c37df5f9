/*
 * Shows and edits the current user's social-network handles for twelve services, each shown in its
 * own text view and keyed by a lowercase name in the map meEntity.sns. onCreateView builds the
 * view once: it binds the text views, reads the entity from the fragment arguments and fills each
 * view from the map. Tapping a row opens an edit dialog, and a successful server reply makes
 * refreshLocalSns write the new value into both the view and the map. When the view is destroyed,
 * the whole map is copied into a JSON object and stored back on the entity, so the map is the
 * shared state linking display, editing and saving.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMeSnsInfoFragment extends YSAbstractMainFragment{
	public static final String TAG = YSMeSnsInfoFragment.class.getName();
	
	/**
	 * User entity taken from the "meEntity" argument; its sns map is read for display, changed
	 * after each accepted edit, and saved in onDestroyView.
	 */
	private YSMeEntity meEntity;
	
	/**
	 * One text view per service; initViewData and refreshLocalSns pick the view by the service key
	 * or row id.
	 */
	private TextView txtWeibo;
	private TextView txtQQ;
	private TextView txtWechat;
	private TextView txtTaobao;
	private TextView txtDouban;
	private TextView txtLofter;
	private TextView txtInstagram;
	private TextView txtTwitter;
	private TextView txtFacebook;
	private TextView txtTumblr;
	private TextView txtFlickr;
	private TextView txtDribbble;
	
	/**
	 * Navigation bar inside the content view; initView widens its left area and hides its right
	 * button.
	 */
	private LinearLayout mNav;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflation and setup run only on the first call; later calls return the cached
		// contentView, so the filled text views and the edited map survive when the fragment's
		// view is recreated.
		if(contentView == null){
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_mine_sns, container,false);
			
			// Order matters: views must be bound before initViewData sets text on them, and
			// initData must load meEntity before initViewData reads its map.
			initView(contentView);
			
			initData();
			
			initViewData();
			
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		
		return contentView;
	}

	// initialize
	private void initView(View view) {
		txtWeibo = (TextView) view.findViewById(R.id.me_sns_txt_weibo);
		txtQQ = (TextView) view.findViewById(R.id.me_sns_txt_qq);
		txtWechat = (TextView) view.findViewById(R.id.me_sns_txt_wechat);
		txtTaobao = (TextView) view.findViewById(R.id.me_sns_txt_taobao);
		txtDouban = (TextView) view.findViewById(R.id.me_sns_txt_douban);
		txtLofter = (TextView) view.findViewById(R.id.me_sns_txt_lofter);
		txtInstagram = (TextView) view.findViewById(R.id.me_sns_txt_instagram);
		txtTwitter = (TextView) view.findViewById(R.id.me_sns_txt_twitter);
		txtFacebook = (TextView) view.findViewById(R.id.me_sns_txt_facebook);
		txtTumblr = (TextView) view.findViewById(R.id.me_sns_txt_tumblr);
		txtFlickr = (TextView) view.findViewById(R.id.me_sns_txt_flickr);
		txtDribbble = (TextView) view.findViewById(R.id.me_sns_txt_dribbble);
		
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.user_mine_profile_title);
		
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.user_mine_profile_sns_set);
		
		TextView forward = (TextView) mNav.findViewById(R.id.nav_btn_right);
		forward.setVisibility(View.GONE);
		
		// The back area is twice the navigation height dimension, e.g. a 48 px height gives 96 px,
		// and that width is set on both the left container and the back label. The casts require
		// the container's parent to be a RelativeLayout and the label's parent to be a
		// LinearLayout.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		
		LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		navParams.width = backWidth;
		navLayout.setLayoutParams(navParams);
		
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
	}

	private void initData(){
		// initViewData and refreshSns both dereference meEntity, so the fragment must be created
		// with a "meEntity" parcelable argument.
		Bundle bundle = getArguments();
		if(bundle != null){
			meEntity = (YSMeEntity) bundle.getParcelable("meEntity");
		}
	}
	
	private void initViewData(){
		// Walks the map's keys instead of looking up each service. Keys outside the twelve names
		// are not shown but stay in the map and are saved again later, and a null or empty value
		// leaves the view with its layout text.
		if(meEntity.sns != null){
			Set<String> set = meEntity.sns.keySet();
			for (String name : set) {
				if("weibo".equals(name)){
					String weibo = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(weibo)){
						txtWeibo.setText(weibo);
					}
				}else if("qq".equals(name)){
					String qq = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(qq)){
						txtQQ.setText(qq);
					}
				}else if("wechat".equals(name)){
					String wechat = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(wechat)){
						txtWechat.setText(wechat);
					}
				}else if("taobao".equals(name)){
					String taobao = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(taobao)){
						txtTaobao.setText(taobao);
					}
				}else if("douban".equals(name)){
					String douban = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(douban)){
						txtDouban.setText(douban);
					}
				}else if("lofter".equals(name)){
					String lofter = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(lofter)){
						txtLofter.setText(lofter);
					}
				}else if("instagram".equals(name)){
					String instagram = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(instagram)){
						txtInstagram.setText(instagram);
					}
				}else if("twitter".equals(name)){
					String twitter = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(twitter)){
						txtTwitter.setText(twitter);
					}
				}else if("facebook".equals(name)){
					String facebook = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(facebook)){
						txtFacebook.setText(facebook);
					}
				}else if("tumblr".equals(name)){
					String tumblr = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(tumblr)){
						txtTumblr.setText(tumblr);
					}
				}else if("flickr".equals(name)){
					String flickr = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(flickr)){
						txtFlickr.setText(flickr);
					}
				}else if("dribbble".equals(name)){
					String dribbble = meEntity.sns.get(name);
					if(!TextUtils.isEmpty(dribbble)){
						txtDribbble.setText(dribbble);
					}
				}
			}
		}else{
			// With no map yet, an empty one is created so that refreshLocalSns can put into it and
			// onDestroyView has something to save.
			meEntity.sns = new HashMap<String, String>();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Each row id maps to its service key, and the same id is passed on so that
		// refreshLocalSns can choose the matching text view once the reply arrives.
		switch (v.getId()) {
		case R.id.me_sns_weibo:
			refreshSns("weibo",R.id.me_sns_weibo);
			break;
		case R.id.me_sns_qq:
			refreshSns("qq",R.id.me_sns_qq);
			break;
		case R.id.me_sns_wechat:
			refreshSns("wechat",R.id.me_sns_wechat);
			break;
		case R.id.me_sns_taobao:
			refreshSns("taobao",R.id.me_sns_taobao);
			break;
		case R.id.me_sns_douban:
			refreshSns("douban",R.id.me_sns_douban);
			break;
		case R.id.me_sns_lofter:
			refreshSns("lofter",R.id.me_sns_lofter);
			break;
		case R.id.me_sns_instagram:
			refreshSns("instagram",R.id.me_sns_instagram);
			break;
		case R.id.me_sns_twitter:
			refreshSns("twitter",R.id.me_sns_twitter);
			break;
		case R.id.me_sns_facebook:
			refreshSns("facebook",R.id.me_sns_facebook);
			break;
		case R.id.me_sns_tumblr:
			refreshSns("tumblr",R.id.me_sns_tumblr);
			break;
		case R.id.me_sns_flickr:
			refreshSns("flickr",R.id.me_sns_flickr);
			break;
		case R.id.me_sns_dribbble:
			refreshSns("dribbble",R.id.me_sns_dribbble);
			break;
		// The left navigation area leaves the screen with the right-out exit animation.
		case R.id.nav_layout_left:
			onBack(R.anim.next_right_out);
			break;
		}	
	}
	
	/**
	 * Opens an edit dialog for one service, prefilled with the stored handle, and sends the new
	 * value to the server only when the right button is pressed.
	 */
	private void refreshSns(final String sns,final int res_id){
		final EditDialog dialog = new EditDialog(mContext);
		String title = mContext.getResources().getString(R.string.me_sns_title);
		String meSns = "";
		if(meEntity.sns != null){
			meSns = meEntity.sns.get(sns);
		}
		// The service key fills the placeholder in the title format string, e.g. "twitter" for the
		// Twitter row.
		dialog.setTitleText(String.format(title, sns));
		dialog.setIntroText(R.string.me_sns_intro);
		dialog.setEditHint(sns);
		dialog.setEditText(meSns);
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
			
			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				// The content is read just after the dialog is dismissed and kept in a final local
				// so that the response handler can use it later.
				final String value = dialog.getEditContent();
				meEntity.loadMeRefreshSns(sns, value, new YSJsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The shared loading dialog is closed on both the success and the failure
						// path.
						LoadDialog.getInstance(null).dismiss();
						
						// The reply's "success" flag decides the outcome. The "message" text is
						// toasted either way, with a smiley icon only on success, and only then is
						// the local copy updated, so a rejected edit leaves both view and map
						// unchanged.
						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if(success){
							ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
							refreshLocalSns(res_id,value);
						}else{
							ToastDialog.getInstance(null).setToastText(message).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On a transport failure, only the loading dialog is closed before the
						// base handler runs; the view and map are left as they were.
						LoadDialog.getInstance(null).dismiss();
						
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					
				});
			}
			
			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}
		});
		dialog.show();
		
		// The keyboard is brought up for the edit field right after the dialog is shown.
		showKeyInout(dialog.getEditView());
	}
	
	/**
	 * Applies a value the server accepted. An empty value shows the "none" string and stores ""
	 * under the key rather than removing it, so onDestroyView still saves that key, and an id
	 * outside the list changes nothing.
	 */
	private void refreshLocalSns(int res_id,String value){
		switch (res_id) {
		case R.id.me_sns_weibo:
			if(TextUtils.isEmpty(value)){
				txtWeibo.setText(R.string.me_personal_none);
				meEntity.sns.put("weibo", "");
			}else{
				txtWeibo.setText(value);
				meEntity.sns.put("weibo", value);
			}
			break;
		case R.id.me_sns_qq:
			if(TextUtils.isEmpty(value)){
				txtQQ.setText(R.string.me_personal_none);
				meEntity.sns.put("qq", "");
			}else{
				txtQQ.setText(value);
				meEntity.sns.put("qq", value);
			}
			break;
		case R.id.me_sns_wechat:
			if(TextUtils.isEmpty(value)){
				txtWechat.setText(R.string.me_personal_none);
				meEntity.sns.put("wechat", "");
			}else{
				txtWechat.setText(value);
				meEntity.sns.put("wechat", value);
			}
			break;
		case R.id.me_sns_taobao:
			if(TextUtils.isEmpty(value)){
				txtTaobao.setText(R.string.me_personal_none);
				meEntity.sns.put("taobao", "");
			}else{
				txtTaobao.setText(value);
				meEntity.sns.put("taobao", value);
			}
			break;
		case R.id.me_sns_douban:
			if(TextUtils.isEmpty(value)){
				txtDouban.setText(R.string.me_personal_none);
				meEntity.sns.put("douban", "");
			}else{
				txtDouban.setText(value);
				meEntity.sns.put("douban", value);
			}
			break;
		case R.id.me_sns_lofter:
			if(TextUtils.isEmpty(value)){
				txtLofter.setText(R.string.me_personal_none);
				meEntity.sns.put("lofter", "");
			}else{
				txtLofter.setText(value);
				meEntity.sns.put("lofter", value);
			}
			break;
		case R.id.me_sns_instagram:
			if(TextUtils.isEmpty(value)){
				txtInstagram.setText(R.string.me_personal_none);
				meEntity.sns.put("instagram", "");
			}else{
				txtInstagram.setText(value);
				meEntity.sns.put("instagram", value);
			}
			break;
		case R.id.me_sns_twitter:
			if(TextUtils.isEmpty(value)){
				txtTwitter.setText(R.string.me_personal_none);
				meEntity.sns.put("twitter", "");
			}else{
				txtTwitter.setText(value);
				meEntity.sns.put("twitter", value);
			}
			break;
		case R.id.me_sns_facebook:
			if(TextUtils.isEmpty(value)){
				txtFacebook.setText(R.string.me_personal_none);
				meEntity.sns.put("facebook", "");
			}else{
				txtFacebook.setText(value);
				meEntity.sns.put("facebook", value);
			}
			break;
		case R.id.me_sns_tumblr:
			if(TextUtils.isEmpty(value)){
				txtTumblr.setText(R.string.me_personal_none);
				meEntity.sns.put("tumblr", "");
			}else{
				txtTumblr.setText(value);
				meEntity.sns.put("tumblr", value);
			}
			break;
		case R.id.me_sns_flickr:
			if(TextUtils.isEmpty(value)){
				txtFlickr.setText(R.string.me_personal_none);
				meEntity.sns.put("flickr", "");
			}else{
				txtFlickr.setText(value);
				meEntity.sns.put("flickr", value);
			}
			break;
		case R.id.me_sns_dribbble:
			if(TextUtils.isEmpty(value)){
				txtDribbble.setText(R.string.me_personal_none);
				meEntity.sns.put("dribbble", "");
			}else{
				txtDribbble.setText(value);
				meEntity.sns.put("dribbble", value);
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try {
			// Copies every map entry, including keys not shown on screen, into a flat JSON object
			// and hands it to the entity under "sns". A JSONException is logged, and the save is
			// then skipped because the update call is never reached.
			if(meEntity.sns != null){
				JSONObject json = new JSONObject();
				Set<String> set = meEntity.sns.keySet();
				for (String name : set) {
					json.put(name, meEntity.sns.get(name));
				}
				meEntity.updateLocalMeDetail("sns", json);
			}
		} catch (JSONException e) {
			YSLog.e(TAG, e.toString());
		}
	}
	
	@Override
	public String getFragmentTag() {
		// TAG is the fully qualified class name.
		return TAG;
	}

}
