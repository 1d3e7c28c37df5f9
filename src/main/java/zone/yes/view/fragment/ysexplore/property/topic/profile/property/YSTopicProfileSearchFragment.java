/*
 * Search screen for choosing another topic to associate with the current `topicEntity`, which is
 * inherited from the superclass. A keyboard search resets the list and calls
 * `topicEntity.loadTopicSuggestionRelate`. Each result page is appended under an optional section
 * row, with a placeholder row when nothing matches. Tapping a row opens a `ButtonDialog`: the
 * current topic itself only gets a notice, and any other topic asks for confirmation. On
 * confirmation it calls `loadTopicRelate`, marks the row related and posts a `TopicProfileEvent`
 * through `EventCenter`. All dialog calls go through `getInstance(null)`, so each step sets up the
 * dialog just before `show()`.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile.property;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.property.YSTopicSearchAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.property.TopicProfileEvent;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicSearchFragment;

public class YSTopicProfileSearchFragment extends YSTopicSearchFragment {

	public final static String TAG = YSTopicProfileSearchFragment.class.getName();

	@Override
	protected void initView(View contentView) {
		super.initView(contentView);

		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.nav_bar_explore_search_topic_associate_title);
		// Back button label is "#" plus at most three characters of the topic name, with "..."
		// added when it is cut: "Photography" gives "#Pho...", while "Art" stays "#Art".
		// `topicEntity` must already be set when `initView` runs.
		String backStr = "#" + (topicEntity.name.length() > 3 ? topicEntity.name.substring(0, 3) + "..." : topicEntity.name);
		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(backStr);
	}

	@Override
	protected void initViewData() {
		adapter = new YSTopicSearchAdapter(mContext, this, true);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME actions can arrive with a null `KeyEvent`, so the null check lets both the
				// search key and a hardware Enter trigger a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String searchCur = editText.getText().toString();
					// An empty box, or the same text searched twice in a row, sends no request.
					if (!searchCur.equals(searchStr) && !TextUtils.isEmpty(searchCur)) {
						// This runs before `sendTopicSearch`, which reads
						// `adapter.getDatasCount()` as the request offset.
						adapter.addHeaderItem(null);
						sendTopicSearch(true, searchCur);
					}
					// `searchStr` is updated even when nothing was sent. So searching "a", then an
					// empty box, then "a" again does send a second request.
					searchStr = searchCur;
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	protected void sendTopicSearch(final boolean hasSection, String searchCur) {
		// The adapter's current data count is sent as the paging offset, so further pages continue
		// after the rows already shown.
		topicEntity.loadTopicSuggestionRelate(searchCur, adapter.getDatasCount(), new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_SEARCH) {

			@Override
			public void onSuccessTopicSearch(int statusCode, List<YSTopicLiteEntity> topicLites) {
				// 结果为空时添加提示项
				if (CollectionUtil.getObjectAt(0, topicLites) == null) {
					// The placeholder is an ordinary pinned item that only carries the "no result"
					// text in `intro`. It is added to the response list itself, which must
					// therefore accept `add`.
					YSTopicLiteEntity topicEmpty = new YSTopicLiteEntity();
					topicEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
					topicEmpty.intro = mContext.getResources().getString(R.string.explore_topic_search_web_prompt_null);
					topicLites.add(topicEmpty);
				}

				// The section row goes in at index 0 after the placeholder step. It therefore
				// heads the page whether or not results came back.
				if (hasSection) {
					YSTopicLiteEntity topicSection = new YSTopicLiteEntity();
					topicSection.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION;
					topicSection.tag_res = R.string.explore_topic_search_web;

					topicLites.add(0, topicSection);
				}

				// Results are appended rather than replacing the list, so later pages stack under
				// earlier ones.
				adapter.addFooterItem(topicLites);
			}
		});
	}

	@Override
	public void onCallBack(final int position) {
		final YSTopicLiteEntity topicLite = (YSTopicLiteEntity) adapter.getItem(position);
		// Associating a topic with itself is refused with an information dialog whose two buttons
		// both just dismiss it.
		if (topicLite.id == topicEntity.id) {
			ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
			ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_know);
			ButtonDialog.getInstance(null).setTitleText(R.string.dialog_associate_self_title);
			ButtonDialog.getInstance(null).setContentText(R.string.explore_topic_profile_avatar_content).show();
			ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {

				@Override
				public void setLeftBtnClickListener() {
					ButtonDialog.getInstance(null).dismiss();
				}

				@Override
				public void setRightBtnClickListener() {
					ButtonDialog.getInstance(null).dismiss();
				}
			});
			return;
		}
		
		ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
		ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure);
		ButtonDialog.getInstance(null).setTitleText(R.string.dialog_associate_title);
		String title = mContext.getResources().getString(R.string.dialog_associate_content);
		// The message is formatted with the current topic's name, not the name of the selected
		// topic.
		ButtonDialog.getInstance(null).setContentText(String.format(title, topicEntity.name)).show();
		ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				ButtonDialog.getInstance(null).dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				ButtonDialog.getInstance(null).dismiss();
				// The wait dialog is shown before the request and is dismissed at the start of
				// both `onSuccess` and `onFailure`.
				LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
				topicEntity.loadTopicRelate(topicLite.id, new YSJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						LoadDialog.getInstance(null).dismiss();
						// Success comes from the response body's `success` flag, not from the HTTP
						// status. The server's `message` is shown either way.
						boolean success = response.optBoolean("success");
						String message = response.optString("message");

						if (success) {
							ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message).show();
							// The row object is changed in place, and `notifyDataSetChanged`
							// redraws the list to show it as related.
							topicLite.related = true;
							adapter.notifyDataSetChanged();
							
							// The event carries the selected topic and the current topic's id, for
							// listeners registered with `EventCenter`.
							TopicProfileEvent event = new TopicProfileEvent(topicLite, topicEntity.id);
							EventCenter.getInstance().post(event);
						} else {
							ToastDialog.getInstance(null).setToastText(message).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						LoadDialog.getInstance(null).dismiss();
						// The dialog is dismissed before the inherited failure handling runs.
						super.onFailure(statusCode, headers, responseString, throwable);
					}

				});
			}
		});
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
}
