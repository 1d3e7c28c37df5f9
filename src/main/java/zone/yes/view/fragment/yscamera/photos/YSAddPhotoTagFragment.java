/*
 * Lets the user pick tags for a photo before moving on to the next add-photo screen. The list
 * adapter holds two parts: search results for the typed text, shown first, and a local list built
 * after a 200 ms delay. The local list has three sections: tags added in this session, saved
 * common tags, and followed topics. Click handlers turn a list position into an offset into the
 * local list by subtracting the search-result count. newAddTagSize and commonTagShownSize mark
 * where each section starts and ends, so every add or removal must keep those counters in step
 * with the adapter.
 */
package zone.yes.view.fragment.yscamera.photos;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.yscamera.YSAddPhotoTagAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ListDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSAddPhotoTagFragment extends YSAbstractMainFragment {
	public static final String TAG = YSAddPhotoTagFragment.class.getName();

	private ListView listView;
	private EditText editSearch;
	private TextView txtSearch;

	private LinearLayout mNav;
	private YSAddPhotoTagAdapter adapter;

	/**
	 * Used to run tag searches and to read, save and serialize tags, so one instance serves the
	 * whole screen.
	 */
	private YSTopicEntity topicEntity = new YSTopicEntity();
	/**
	 * Filled in loadLocalData; a tag is removed from it when the user removes a common tag, and it
	 * is passed to getLocalData when leaving the screen.
	 */
	private List commonTags ;//常用标签
	/**
	 * Number of tags in the new-tag section; 0 means that section shows only its placeholder row.
	 */
	private int newAddTagSize = 0;
	/**
	 * Number of common tags actually listed, which can be less than commonTags.size() because tags
	 * already listed or followed are skipped.
	 */
	private int commonTagShownSize = 0;

	/*--------------------------------------------------------------------------
	| Super Functions
	|
	---------------------------------------------------------------------------*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and filled only the first time; later calls return the same
		// contentView, keeping the list, counters and checks as they were.
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_camera_add_photo_tag, container, false);
			initView(contentView);
			initViewData();
			// loadLocalData posts work that uses the adapter, so it must run after initViewData
			// creates it.
			loadLocalData();
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}

		return contentView;
	}

	/*--------------------------------------------------------------------------
	| init Function
	|
	---------------------------------------------------------------------------*/
	private void initView(View view) {
		listView = (ListView) contentView.findViewById(R.id.camera_tag_search_listview);
		editSearch = (EditText) contentView.findViewById(R.id.camera_tag_search_edit);
		txtSearch = (TextView) contentView.findViewById(R.id.camera_tag_search);

		mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);
		mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.nav_bar_set_back);
		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_camera_add_tag_title);
		TextView nextBtn = (TextView) mNav.findViewById(R.id.nav_btn_right);
		nextBtn.setTextColor(mContext.getResources().getColor(R.color.ys_blue));
		nextBtn.setText(R.string.nav_bar_explore_focus_create_ygroup_next);
		nextBtn.setCompoundDrawables(null, null, null, null);
		nextBtn.setVisibility(View.VISIBLE);

		// Both nav side areas and their buttons get the same width, twice the navigation height,
		// so the left and right sides match.
		int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
		LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
		RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
		navLeftParams.width = backWidth;
		navLeftLayout.setLayoutParams(navLeftParams);
		LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

		RelativeLayout navRightLayout = (RelativeLayout) mNav.findViewById(R.id.nav_layout_right);
		RelativeLayout.LayoutParams navRightParams = (RelativeLayout.LayoutParams) navRightLayout.getLayoutParams();
		navRightParams.width = backWidth;
		navRightLayout.setLayoutParams(navRightParams);
		RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
		nextParams.width = backWidth;
		nextBtn.setLayoutParams(nextParams);
	}

	private void initViewData() {
		adapter = new YSAddPhotoTagAdapter(mContext);
		listView.setAdapter(adapter);

		// Each edit fires a search for the whole current text; the setText calls elsewhere in this
		// class also pass through here and start a new search.
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//加载标签
				searchTag(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//选择标签
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below getDatasCount() are search results; at or above it, subtracting
				// the count gives the offset into the local list, where offset 0 is the new-tag
				// header.
				if(position >= adapter.getDatasCount()){
					//本地列表中的标签
					if(position - adapter.getDatasCount() > newAddTagSize){
						if (adapter.containCheckPosition(position)) {
							adapter.removeCheckDatas(position);
						} else {
							adapter.addCheckDatas(position);
						}
					} else if(position - adapter.getDatasCount() > 0){
						removeNewTag(position);
					}
				}else {//搜索结果中的标签
					YSTopicLiteEntity tagLiteEntity = (YSTopicLiteEntity) adapter.getItem(position);
					// When addLocalData returns false, the counter and checks are left alone; both
					// paths clear the search results and the text.
					if(adapter.addLocalData(tagLiteEntity)){
						newAddTagSize ++;
						adapter.addHeaderItem(null);
						// Checks index 1, which in the local list is the slot right after the
						// new-tag header.
						adapter.addCheckDatas(1);
						editSearch.setText(R.string.app_str_null);
					} else {
						adapter.addHeaderItem(null);
						editSearch.setText(R.string.app_str_null);
					}
				}
			}
		});

		//移除标签
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
										   View view, int position, long id) {
				// Offset of the common-tag header: the new-tag header sits at 0, followed by
				// either the added tags or a single placeholder. Example: 3 added tags put it at
				// 4, while 0 or 1 put it at 2.
				int commonTagStartPosition;
				if (newAddTagSize > 1) {
					commonTagStartPosition = newAddTagSize + 1;
				} else {
					commonTagStartPosition = 2;
				}

				/** 移除常用标签 */
				if (position - adapter.getDatasCount() > commonTagStartPosition && position - adapter.getDatasCount() <= (commonTagShownSize + commonTagStartPosition)) {
					final YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) adapter.getItem(position);
					// Serves as the id of the remove entry in the dialog and is matched against
					// the clicked view's id in respondClick; the cancel entry gets id 1.
					final int scanImagesCount = 0;
					String[] items = new String[]{mContext.getString(R.string.camera_tag_common_tag_remove),
							mContext.getString(R.string.dialog_btn_cancel)};
					ListDialog listDialog = new ListDialog(ToastDialog.getInstance(null).getOwnContext()) {
						@Override
						public void respondClick(View view) {
							if (view.getId() == scanImagesCount) {
								dismiss();
								// The shown count is lowered first, so removeLocalTagData receives
								// the count after removal.
								commonTags.remove(topicLiteEntity);
								commonTagShownSize--;
								adapter.removeCheckDatas(position);
								adapter.removeLocalTagData(position - adapter.getDatasCount(), commonTagShownSize, newAddTagSize);
							} else {
								dismiss();
							}
						}
					};

					listDialog.setListDataStyle(mContext.getResources()
							.getString(R.string.dialog_title_prompt), null, items, new
							int[]{scanImagesCount, 1});
					listDialog.show();
					return true;
				}
				// Returns false when no dialog is shown, leaving the long press unconsumed.
				return false;
			}
		});
	}

	/*--------------------------------------------------------------------------
	| load Data Function
	|
	---------------------------------------------------------------------------*/
	private void loadLocalData() {
		// The list is built after a 200 ms delay; View.postDelayed runs it on the UI thread, so it
		// may touch the adapter directly.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				List topicLites = new ArrayList<>();

				//自己跟随的内容
				YSMeEntity meEntity = new YSMeEntity();
				List<YSTopicLiteEntity> followTopicLites = meEntity.getLocalMeFollow(null);

				//1) 自定义标签 Count：(newAddTagSize > 1) ? newAddTagSize+1 : 2 。
				YSTopicLiteEntity newTagSection = new YSTopicLiteEntity();
				newTagSection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				newTagSection.tag_res = R.string.camera_tag_new_tag;
				topicLites.add(newTagSection);

				YSTopicLiteEntity newTagEmpty = new YSTopicLiteEntity();
				newTagEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
				newTagEmpty.intro = mContext.getResources().getString(R.string.camera_tag_new_tag_empty);
				topicLites.add(newTagEmpty);

				//2) 常用标签
				YSTopicLiteEntity commonTagSection = new YSTopicLiteEntity();
				commonTagSection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				commonTagSection.tag_res = R.string.camera_tag_common_tag;
				topicLites.add(commonTagSection);

				// The duplicate checks below use List.contains, so they follow YSTopicLiteEntity's
				// equals.
				commonTags = topicEntity.getLocalTopicSearchTag(null);
				if (commonTags.size() > 0) {
					int commonTagsSize = commonTags.size();
					for (int i = 0; i < commonTagsSize; i++) {
						// A common tag is added only if the tag is not already listed and the
						// user does not follow it.
						if (!topicLites.contains(commonTags.get(i))
								&& (followTopicLites == null
								|| !followTopicLites.contains(commonTags.get(i)))) {
							topicLites.add(commonTags.get(i));
							// Counts only rows that pass the filter; the long-press range and
							// common-tag removal depend on it.
							commonTagShownSize++;
						}
					}

				}
				// Size 3 means only the three rows added above exist, so no common tag passed the
				// filter and a placeholder row fills the section.
				if (topicLites.size() == 3) {
					YSTopicLiteEntity commonTagEmpty = new YSTopicLiteEntity();
					commonTagEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
					commonTagEmpty.intro = mContext.getResources().getString(R.string.camera_tag_new_common_empty);
					topicLites.add(commonTagEmpty);
				}

				//3) 我的关注
				YSTopicLiteEntity topicSection = new YSTopicLiteEntity();
				topicSection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
				topicSection.tag_res = R.string.camera_tag_mine_topic;
				topicLites.add(topicSection);

				if (followTopicLites != null) {
					int followSize = followTopicLites.size();
					for (int i = 0; i < followSize; i++) {
						// Only plain item rows are listed; community topics are left out, and
						// column topics are kept only when their uid is the current user's id.
						if (followTopicLites.get(i).item_pinned_type == YSTopicLiteEntity
								.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM
								&& (followTopicLites.get(i).belong != YSTopicLiteEntity
								.TOPIC_BELONG_ENUM.BELONG_COLUMN || followTopicLites.get(i).uid == Variable.ME_ID)
								&& followTopicLites.get(i).belong != YSTopicLiteEntity
								.TOPIC_BELONG_ENUM.BELONG_COMMUNITY) {
							topicLites.add(followTopicLites.get(i));
						}
					}
				} else {
					// The placeholder is added only when the follow list is null; an empty list
					// leaves the section with just its header.
					YSTopicLiteEntity topicEmpty = new YSTopicLiteEntity();
					topicEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
					topicEmpty.intro = mContext.getResources().getString(R.string.camera_tag_mine_topic_empty);
					topicLites.add(topicEmpty);
				}
				// Local rows go in first, then an empty result list resets the search part, so the
				// screen opens with no search results.
				adapter.addLocalDatas(topicLites);
				adapter.addHeaderItem(new ArrayList());
			}
		}, 200);
	}

	/**
	 * Asks through the shared MoreDialog whether to remove the added tag at this list position;
	 * confirming unchecks it and drops it from the new-tag section.
	 */
	private void removeNewTag(final int position) {
		String[] name = new String[]{"移除"};
		int[] ress = new int[]{R.drawable.as_delete};
		boolean[] bols = new boolean[]{true};
		int[] colors = new int[]{Color.WHITE};
		int[] ids = new int[]{R.id.id_morelayout_user_data_01};
		MoreDialog.getInstance(null).resetMenuDialogButton(R.string.camera_tag_remove_new_tag, name, ress, colors, ids, bols).show();
		// The listener captures this call's position, so the removal acts on the row that was
		// clicked.
		MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.id_morelayout_user_data_01:
						adapter.removeCheckDatas(position);
						// newAddTagSize is lowered before the call, so the adapter gets the count
						// after removal, as with common tags.
						adapter.removeNewTagData(position - adapter.getDatasCount(), --newAddTagSize);
						MoreDialog.getInstance(null).dismiss();
						break;
				}
			}
		});
	}

	/*--------------------------------------------------------------------------
	| HTTP Function
	|
	---------------------------------------------------------------------------*/
	//标签查询
	private void searchTag(final String q) {
		// Results arrive asynchronously and are shown only if the query still matches the box, so
		// a slow reply for older text cannot replace newer results.
		topicEntity.loadTopicSearchTag(q, new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_SEARCH_TAG) {
			@Override
			public void onSuccessTopicSearchTag(int statusCode, List<YSTopicLiteEntity> topicLites) {
				if (q.equals(editSearch.getText().toString())) {
					adapter.addHeaderItem(topicLites);
				}
			}
		});
	}

	//自定义标签
	private synchronized void adduCustomTag(String tagStr) {
		// Empty input does nothing; otherwise the tag is built locally with id -1 and open scope,
		// and goes through the same add flow as picking a search result.
		if (!TextUtils.isEmpty(tagStr)) {
			YSTopicLiteEntity tagEntity = new YSTopicLiteEntity();
			tagEntity.id = -1;
			tagEntity.name = tagStr;
			tagEntity.pic = "tag";
			tagEntity.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
			tagEntity.scope = YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_OPEN;//默认公开

			if(adapter.addLocalData(tagEntity)){
				newAddTagSize ++;
				adapter.addHeaderItem(null);
				adapter.addCheckDatas(1);
				editSearch.setText(R.string.app_str_null);
			} else {
				adapter.addHeaderItem(null);
				editSearch.setText(R.string.app_str_null);
			}
		}
	}

	/*--------------------------------------------------------------------------
	| Response Touch Event
	| @Override
	---------------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The search button adds the typed text as a custom tag.
			case R.id.camera_tag_search:
				String tagStr = editSearch.getText().toString();
				adduCustomTag(tagStr);
				break;

			case R.id.nav_layout_left:
				onBack(R.anim.next_right_out);
				break;

			case R.id.nav_layout_right:
				List check_data = adapter.getCheckData();
				// At least one checked tag is required; otherwise a toast asks for more.
				if (check_data.size() > 0) {
					//场景受限标签验证
					boolean groupLimit = false;
					String groupLimitStr = "";
					int size = check_data.size();
					// Stops at the first checked tag with secret scope and passes its name on as
					// groupLimitStr; groupLimit stays false when no tag is secret.
					for (int i = 0; i < size; i++) {
						if (((YSTopicLiteEntity) check_data.get(i)).scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET) {
							groupLimit = true;
							groupLimitStr = ((YSTopicLiteEntity) check_data.get(i)).name;
							break;
						}
					}

					YSAddPhotoFragment fragment = new YSAddPhotoFragment();
					Bundle bundle = new Bundle();
					// The next screen receives the checked tags as JSON, plus the secret-scope
					// flag and tag name.
					bundle.putString("tag_json", topicEntity.topicToTagJson(check_data));
					bundle.putBoolean("groupLimit", groupLimit);
					bundle.putString("groupLimitStr", groupLimitStr);
					fragment.setArguments(bundle);
					mCallback.addContent(fragment, R.anim.next_right_in);
					// Local tags are saved after the next fragment is added, passing
					// newAddTagSize+1 and the current commonTags to getLocalData.
					topicEntity.saveLocalTopicSearchTag(adapter.getLocalData(newAddTagSize+1, commonTags));
				} else {
					ToastDialog.getInstance(null).setToastText(R.string.camera_tag_add_new_tag_too_less).show();
				}
				break;
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
