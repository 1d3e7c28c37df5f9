/*
 * Lets the user edit an item's title and send it to the server, reusing the same layout as the
 * content editor. The item arrives in the arguments under "itemEntity" and is read in initData
 * first, because initView needs it to colour the submit button and fill in the field. A text
 * watcher turns the submit text blue or gray as the field fills or empties. When a submit
 * succeeds, the loading dialog is dismissed, two events announce the change, the item's stored
 * "title" is updated and the screen closes.
 */
package zone.yes.view.fragment.ysheart.yes.detail.update;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysheart.HeartEventMessage;
import zone.yes.modle.event.message.ysuser.MeEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSItemDetailTitleUpdateFragment extends YSAbstractMainFragment {

	public final static String TAG = YSItemDetailTitleUpdateFragment.class.getName();

	// 最上层结构
	private LinearLayout mNav; // nav
	private TextView rightBtn; // 发布

	private EditText titleEdit; // 标题

	// data
	private YSItemEntity itemEntity; // ItemEntity

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and its setup run once; later calls return the stored contentView.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_item_detail_update, container, false);

			// init Data
			this.initData();
			// init View
			this.initView(contentView);
			// init Data
			this.initViewData();
			// 重置 最上层导航条 高度
			this.resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	// ========================= Override start =========================

	private void initData() {

		Bundle bundle = getArguments();
		if (bundle != null) {

			// A missing argument bundle leaves itemEntity null, and each later use checks for
			// that.
			itemEntity = (YSItemEntity) bundle.getParcelable("itemEntity");
		}
	}

	private void initView(View view) {

		titleEdit = (EditText) view.findViewById(R.id.ed_item_update);

		// nav
		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setCompoundDrawables(null, null, null, null);
		back.setText(R.string.nav_bar_set_cancel);
		// nav_content_txt
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_update_title);
		// Gray when there is no item or its title is empty, blue otherwise, the same rule the text
		// watcher applies.
		int rightBtnTextColor = itemEntity == null || TextUtils.isEmpty(itemEntity.title) ? R.color.ys_gray_light : R.color.ys_blue;
		// nav_btn_right
		rightBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		// The submit button's compound drawables are cleared so it shows text only.
		rightBtn.setCompoundDrawables(null, null, null, null);
		rightBtn.setTextColor(mContext.getResources().getColor(rightBtnTextColor));
		rightBtn.setText(R.string.nav_bar_explore_focus_create_ygroup_submit);

		// btnWidth
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		//LayoutParams
		LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		// Both left views are set to twice the navigation height; the cast requires a
		// RelativeLayout parent.
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		navParams.width = backWidth;
		navLayout.setLayoutParams(navParams);
		// LayoutParams
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);
		
		// navRight
		RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
		// The right area and the submit button take the same doubled width as the left side.
		RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
		navRightParams.width = backWidth;
		navRightLayout.setLayoutParams(navRightParams);
		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
		nextParams.width = backWidth;
		rightBtn.setLayoutParams(nextParams);

		// title
		if (itemEntity != null && !TextUtils.isEmpty(itemEntity.title)) {
			// Fills the field with the current title so it can be edited in place.
			titleEdit.setText(itemEntity.title);
		}
	}

	private void initViewData() {

		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing the first character turns the button blue, and clearing the field turns
				// it gray. This is only a visual cue.
				if (!TextUtils.isEmpty(s)) {
					rightBtn.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
				} else {
					rightBtn.setTextColor(mContext.getResources().getColor(R.color.ys_gray_light));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nav_layout_left:
			onBack(R.anim.next_bottom_out);
			break;
		// Submit
		case R.id.nav_layout_right:
			// The trimmed-or-not text is taken exactly as typed at click time and reused in the
			// success callback.
			final String title = titleEdit.getText().toString();
			// Nothing is sent and no dialog appears when the title is empty or no item was passed.
			if (!TextUtils.isEmpty(title) && itemEntity != null) {

				// The dialog is shown before the request and dismissed in the success callback.
				LoadDialog.getInstance(null).show();
				itemEntity.loadItemTitleUpdate(title, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
					@Override
					public void onSuccessMessage(boolean success, String str) {
						LoadDialog.getInstance(null).dismiss();

						// The profile refresh event carries the item, and the detail event that
						// follows carries the new title.
						MeEventMessage.MeAddPhotoRefreshMessage message = new MeEventMessage.MeAddPhotoRefreshMessage(itemEntity);
						EventCenter.getInstance().post(message);

						HeartEventMessage.ItemDetailTitleUpdateMessage itemMessage = new HeartEventMessage.ItemDetailTitleUpdateMessage(title);
						EventCenter.getInstance().post(itemMessage);

						// Stores the new title on the local item after both events and before
						// closing.
						itemEntity.updateLocalItemDetail("title", title);

						onBack(R.anim.next_bottom_out);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		// Only the first key-down counts; repeats from a held key are ignored. It closes only
		// while keyBack is false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!keyBack) {
				onBack(R.anim.next_bottom_out);
			}
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	// ========================= Override end =========================

}
