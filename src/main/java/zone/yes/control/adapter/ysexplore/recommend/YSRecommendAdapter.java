/*
 * Binds the rows of a pinned-section list on the recommend page. Each entry in datas is a
 * YSTopicLiteWrapEntity, and each entry is either a section header or an item row. getView picks
 * header or item by item_pinned_type, and item rows then branch on explore_style into one of four
 * layouts: a group strip, a slider, a vertical list or a two-column grid. Each layout has its own
 * holder, stored as the row view's tag. Child views are rebuilt only when ViewUtil.shouldRedraw
 * accepts a key for the entry, and topic taps push a topic fragment through activity_callback.
 */
package zone.yes.control.adapter.ysexplore.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.ListItemImageView;
import zone.yes.mclibs.widget.imageview.ScrollItemImageView;
import zone.yes.mclibs.widget.imageview.TopicItemImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.mclibs.widget.viewpager.view.slider.SliderLayout;
import zone.yes.mclibs.widget.viewpager.view.slider.SliderTypes.TextSliderView;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.wrap.YSTopicLiteWrapEntity;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysexplore.recommend.topic.YSTopicOverviewFragment;

/**
 * Adapter for a PinnedSectionListView whose view types are the ordinals of ITEM_PINNED_TYPE, so
 * headers and items are never recycled into each other.
 */
public class YSRecommendAdapter extends YSObjectAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	public YSRecommendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// datas comes from YSObjectAdapter and must hold only YSTopicLiteWrapEntity here, since
		// the cast is unchecked.
		YSTopicLiteWrapEntity topicWrapEntity = (YSTopicLiteWrapEntity) datas.get(position);
		// Only ITEM_PINNED_ITEM goes to the item binder; every other pinned type is bound as a
		// section header.
		convertView = topicWrapEntity.item_pinned_type == YSTopicLiteWrapEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM ? onBindItemView(topicWrapEntity, convertView) : onBindSectionView(topicWrapEntity, convertView);
		return convertView;

	}

	private View onBindItemView(final YSTopicLiteWrapEntity topicWrapEntity, View convertView) {
		// explore_style is compared with each SHOW_STYLE's styleOrdinal in turn, and a value
		// matching none of the four branches leaves convertView as passed in.
		if (topicWrapEntity.explore_style == YSTopicLiteWrapEntity.SHOW_STYLE.Group.styleOrdinal) {
			convertView = onBindGroupView(topicWrapEntity, convertView);
		} else if (topicWrapEntity.explore_style == YSTopicLiteWrapEntity.SHOW_STYLE.Slider.styleOrdinal) {
			convertView = onBindSeliderView(topicWrapEntity, convertView);
		} else if (topicWrapEntity.explore_style == YSTopicLiteWrapEntity.SHOW_STYLE.List.styleOrdinal) {
			convertView = onBindListView(topicWrapEntity, convertView);
		} else if (topicWrapEntity.explore_style == YSTopicLiteWrapEntity.SHOW_STYLE.Topic.styleOrdinal) {
			convertView = onBindTopicView(topicWrapEntity, convertView);
		}
		return convertView;
	}

	private View onBindSectionView(final YSTopicLiteWrapEntity topicWrapEntity, View convertView) {
		SectionViewHolder holder;
		// A null check alone is enough here, because section rows have their own view type and a
		// recycled view can only be another section row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cell_listview_explore_section, null);
			holder = initSectionViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}

		setSectionViewHolderValue(holder, topicWrapEntity);
		return convertView;
	}

	/**
	 * Caches the header's child views so that findViewById runs once per inflated header.
	 */
	class SectionViewHolder {
		private RelativeLayout layout;
		private TextView label;
		private TextView more;
		private ImageView img;
	}

	private SectionViewHolder initSectionViewHolder(View convertView) {
		SectionViewHolder holder = new SectionViewHolder();
		holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_section_layout);
		holder.label = (TextView) convertView.findViewById(R.id.item_section_txt);
		holder.more = (TextView) convertView.findViewById(R.id.item_section_more);
		holder.img = (ImageView) convertView.findViewById(R.id.item_section_img);
		return holder;
	}

	private void setSectionViewHolderValue(final SectionViewHolder holder, final YSTopicLiteWrapEntity topicWrapEntity) {
		// The title is both the redraw key and the label's new tag, so a recycled header showing
		// the same title skips the text, icon and listener updates.
		if (ViewUtil.shouldRedraw(holder.label, topicWrapEntity.explore_title)) {
			holder.label.setTag(topicWrapEntity.explore_title);
			holder.label.setText(topicWrapEntity.explore_title);
			holder.img.setImageResource(topicWrapEntity.explore_icon);
			// Only the header whose title equals this literal becomes clickable, and a click opens
			// the topic overview.
			if ("品牌".equals(topicWrapEntity.explore_title)) {
				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YSTopicOverviewFragment tofrag = new YSTopicOverviewFragment();
						activity_callback.addContent(tofrag, R.anim.next_right_in);
					}
				});
			} else {
				// Clears any listener left from a header that had that title before this view was
				// recycled for a different one.
				holder.layout.setOnClickListener(null);
			}
		}

	}

	private View onBindSeliderView(final YSTopicLiteWrapEntity topicWrapEntity, View convertView) {
		SliderViewHolder svholder;
		// All four item styles share one view type, so a recycled item view may carry another
		// style's holder; the instanceof check forces a fresh inflate in that case.
		if (convertView == null || !(convertView.getTag() instanceof SliderViewHolder)) {
			convertView = inflater.inflate(R.layout.cell_listview_explore_recommend_slider, null);
			svholder = initSliderViewHolder(convertView);
			convertView.setTag(svholder);
		} else {
			svholder = (SliderViewHolder) convertView.getTag();
		}
		if (svholder != null){
			setSliderViewHolderValue(svholder, topicWrapEntity);

		}
		return convertView;
	}

	/**
	 * Holds the slider widget that all of this entry's topics are loaded into as slides.
	 */
	class SliderViewHolder {
		private SliderLayout sliderLayout;
	}

	private SliderViewHolder initSliderViewHolder(View convertView) {
		SliderViewHolder holder = new SliderViewHolder();
		holder.sliderLayout = (SliderLayout) convertView.findViewById(R.id.explore_recommend_view_slider);
		return holder;
	}

	private void setSliderViewHolderValue(final SliderViewHolder holder, final YSTopicLiteWrapEntity topicWrapEntity) {
		// Integer plus String concatenates, so a hash of 12345 and a title of "Hot" give the key
		// "12345Hot", which ties the key to this entry object and its title.
		final String tag = topicWrapEntity.hashCode() + topicWrapEntity.explore_title;

		if (ViewUtil.shouldRedraw(holder.sliderLayout, tag)) {
			holder.sliderLayout.setTag(tag);
			// Clears the slides left from the previous entry before this entry's topics are added,
			// so slides from two entries never mix.
			holder.sliderLayout.removeAllSliders();
			final List<YSTopicLiteEntity> topicList = topicWrapEntity.explore_topic_list;
			int count = topicList.size();
			for (int i = 0; i < count; i++) {
				final YSTopicLiteEntity topic = topicList.get(i);

				// The slide's content is filled in getView, so the name, image and click handler
				// are applied each time the slider builds the slide's view, not when it is added.
				TextSliderView textSliderView = new TextSliderView(context) {
					@Override
					public View getView() {
						View v = super.getView();
						description.setText(topic.name);
						// description and target are fields inherited from TextSliderView, and
						// each layout style requests its own suffixed variant of topic.pic.
						ImageLoader.getInstance().displayImage(topic.pic + "!640f", new ImageLoaderViewAware(target));
						// Qualified with YSRecommendAdapter.this so that it calls the adapter's
						// private helper from inside the anonymous slide class.
						YSRecommendAdapter.this.setOnItemClickListener(target, topic);
						return v;
					}
				};
				holder.sliderLayout.addSlider(textSliderView);
			}
			// The transformer and indicator are set again on every rebuild, after all slides have
			// been added.
			holder.sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			holder.sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		}
	}

	private View onBindGroupView(final YSTopicLiteWrapEntity topicWrapEntity, View convertView) {
		GroupViewHolder groupholder;
		if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
			convertView = inflater.inflate(R.layout.cell_listview_explore_recommend_group, null);
			groupholder = initGroupViewHolder(convertView);
			convertView.setTag(groupholder);
		} else {
			groupholder = (GroupViewHolder) convertView.getTag();
		}
		if (groupholder != null) {
			setGroupViewHolderValue(groupholder, topicWrapEntity);
		}
		return convertView;
	}

	/**
	 * Holds the strip that receives one image view per topic.
	 */
	class GroupViewHolder {
		private LinearLayout layout;
	}

	private GroupViewHolder initGroupViewHolder(View convertView) {
		GroupViewHolder holder = new GroupViewHolder();
		holder.layout = (LinearLayout) convertView.findViewById(R.id.explore_recommend_layout_group);
		return holder;
	}

	private void setGroupViewHolderValue(final GroupViewHolder holder, final YSTopicLiteWrapEntity topicWrapEntity) {
		final String tag = topicWrapEntity.hashCode() + topicWrapEntity.explore_title;
		if (ViewUtil.shouldRedraw(holder.layout, tag)) {
			holder.layout.setTag(tag);
			holder.layout.removeAllViews();
			final List<YSTopicLiteEntity> topicList = topicWrapEntity.explore_topic_list;
			int count = topicList.size();
			for (int i = 0; i < count; i++) {
				final YSTopicLiteEntity topic = topicList.get(i);
				// Each tile is half the screen width, so two fit across. The i != 0 flag is false
				// only for the first tile.
				ScrollItemImageView simg = new ScrollItemImageView(context, CommonConstant.MOBSCREENWIDTH / 2, LinearLayout.LayoutParams.MATCH_PARENT, 0, i != 0, 0, 3f / 4) {
					@Override
					public void initView() {
						super.initView();
						txt.setText(topic.name);
						// The image load sits in initView after super.initView(), because txt and
						// img are only ready once the base view has set itself up.
						ImageLoader.getInstance().displayImage(topic.pic + "!360x360", new ImageLoaderViewAware(img));
					}
				};
				// The whole tile gets the click handler, so a tap anywhere on it opens that topic.
				setOnItemClickListener(simg, topic);
				holder.layout.addView(simg);
			}
		}
	}

	private View onBindListView(final YSTopicLiteWrapEntity topicWrapEntity, View convertView) {
		ListViewHolder lvholder;
		if (convertView == null || !(convertView.getTag() instanceof ListViewHolder)) {
			convertView = inflater.inflate(R.layout.cell_listview_explore_recommend_list, null);
			lvholder = initListViewHolder(convertView);
			convertView.setTag(lvholder);
		} else {
			lvholder = (ListViewHolder) convertView.getTag();
		}
		if (lvholder != null){
			setListViewHolderValue(lvholder, topicWrapEntity);
		}
		return convertView;
	}

	/**
	 * Holds the vertical container that receives one row per topic.
	 */
	class ListViewHolder {
		private LinearLayout layout;
	}

	private ListViewHolder initListViewHolder(View convertView) {
		ListViewHolder holder = new ListViewHolder();
		holder.layout = (LinearLayout) convertView.findViewById(R.id.explore_recommend_layout_list);
		return holder;
	}

	private void setListViewHolderValue(final ListViewHolder holder, final YSTopicLiteWrapEntity topicWrapEntity) {
		final String tag = topicWrapEntity.hashCode() + topicWrapEntity.explore_title;
		if (ViewUtil.shouldRedraw(holder.layout, tag)) {
			holder.layout.setTag(tag);
			holder.layout.removeAllViews();
			final List<YSTopicLiteEntity> topicList = topicWrapEntity.explore_topic_list;
			int count = topicList.size();
			for (int i = 0; i < count; i++) {
				final YSTopicLiteEntity topic = topicList.get(i);
				ListItemImageView limg = new ListItemImageView(context) {

					@Override
					public void initView() {
						super.initView();
						txt.setText(topic.name);
						intro.setText(topic.intro);
						// StringUtil.itemToNumStr formats the topic's item count for display.
						tpc_items.setText(StringUtil.itemToNumStr(topic.item));
						// Name, intro, count and image are all set in initView, after the base
						// class has created its text and image views.
						ImageLoader.getInstance().displayImage(topic.pic + "!240", new ImageLoaderViewAware(img));
					}

				};
				setOnItemClickListener(limg, topic);
				holder.layout.addView(limg);
			}
		}
	}

	/**
	 * Uses the same recycling rule as the other item styles, with the grid layout and its holder.
	 */
	private View onBindTopicView(final YSTopicLiteWrapEntity topicWrapEntity, View convertView) {
		TopicViewHolder tpholder;
		if (convertView == null || !(convertView.getTag() instanceof TopicViewHolder)) {
			convertView = inflater.inflate(R.layout.cell_listview_explore_recommend_topic, null);
			tpholder = initTopicViewHolder(convertView);
			convertView.setTag(tpholder);
		} else {
			tpholder = (TopicViewHolder) convertView.getTag();
		}
		if (tpholder != null) {
			setTopicViewHolderValue(tpholder, topicWrapEntity);
		}
		return convertView;
	}

	/**
	 * layout receives the rows of the grid, and more is the button that opens the topic overview.
	 */
	class TopicViewHolder {
		private LinearLayout layout;
		private LinearLayout more;
	}

	private TopicViewHolder initTopicViewHolder(View convertView) {
		TopicViewHolder holder = new TopicViewHolder();
		holder.layout = (LinearLayout) convertView.findViewById(R.id.explore_recommend_layout_topic);
		holder.more = (LinearLayout) convertView.findViewById(R.id.explore_recommend_more_topic);
		return holder;
	}

	private void setTopicViewHolderValue(final TopicViewHolder holder, final YSTopicLiteWrapEntity topicWrapEntity) {
		final String tag = topicWrapEntity.hashCode() + topicWrapEntity.explore_title;
		if (ViewUtil.shouldRedraw(holder.layout, tag)) {
			holder.layout.setTag(tag);
			holder.layout.removeAllViews();
			final List<YSTopicLiteEntity> topicList = topicWrapEntity.explore_topic_list;
			int count = topicList.size();
			// topics are laid out two per row
			LinearLayout imgnamelayout = new LinearLayout(context);
			for (int i = 0; i < count; i++) {
				final YSTopicLiteEntity topic = topicList.get(i);
				// The flag i % 2 != 0 is true for the right-hand tile of each row, and each tile
				// is half the screen width.
				TopicItemImageView timg = new TopicItemImageView(context, CommonConstant.MOBSCREENWIDTH / 2, i % 2 != 0) {
					@Override
					public void initView() {
						super.initView();
						ImageLoader.getInstance().displayImage(topic.pic + "!360x360", new ImageLoaderViewAware(this));
					}
				};
				setOnItemClickListener(timg, topic);
				imgnamelayout.addView(timg);
				// A row is added to the grid after its second tile, then a new row is started. For
				// example, with count 3 row one is added at i = 1, and the row holding tile 2 is
				// added after the loop.
				if (i % 2 != 0) {
					holder.layout.addView(imgnamelayout);
					imgnamelayout = new LinearLayout(context);
				}
			}
			// An odd count leaves one half-filled row that has not been added yet. An even count
			// leaves only an empty row, which is dropped. With count 0 nothing is added.
			if (count % 2 != 0) {
				holder.layout.addView(imgnamelayout);
			}
			// The listener is set only when the grid is rebuilt. A recycled grid that skips the
			// rebuild keeps the listener from its last rebuild, which performs the same action
			// anyway.
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YSTopicOverviewFragment tofrag = new YSTopicOverviewFragment();
					activity_callback.addContent(tofrag, R.anim.next_right_in);
				}
			});
		}
	}

	/**
	 * Shared by all item styles. The topic captured when the listener is created decides where a
	 * tap goes.
	 */
	private void setOnItemClickListener(final View imgnamelayout, final YSTopicLiteEntity topic) {
		imgnamelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YSItemTagEntity lable = new YSItemTagEntity();
				// Only the topic id is copied into the tag entity's t field before it is handed
				// on.
				lable.t = topic.id;
				jumpToTopic(lable);
			}
		});
	}

	private void jumpToTopic(YSItemTagEntity lable) {
		YSTopicFragment tfrag = new YSTopicFragment();
		Bundle bundle = new Bundle();
		// The topic fragment receives the tag entity as a Parcelable under the key "topic", so
		// YSTopicFragment must read that same key.
		bundle.putParcelable("topic", lable);
		tfrag.setArguments(bundle);
		activity_callback.addContent(tfrag, R.anim.next_right_in);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section rows stay pinned at the top of the list while it scrolls.
		return viewType == YSTopicLiteWrapEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per ITEM_PINNED_TYPE constant, so every ordinal that getItemViewType
		// returns lies in the range zero to count minus one, which Android requires.
		return YSTopicLiteWrapEntity.ITEM_PINNED_TYPE.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		YSTopicLiteWrapEntity wrapEntity = (YSTopicLiteWrapEntity) datas.get(position);
		// Must agree with getView, which uses the same field to decide between header and item
		// layouts.
		return wrapEntity.item_pinned_type.ordinal();
	}

}
