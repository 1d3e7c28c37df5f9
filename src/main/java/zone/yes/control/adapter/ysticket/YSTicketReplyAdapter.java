/*
 * Feeds a list with two row kinds drawn from one shared datas list: a YSTicketEntity becomes an
 * author header row and a YSReplyEntity becomes a reply row. getView checks each item's runtime
 * type and hands off to the matching bind method. That method reuses the recycled view only if its
 * tag under that row kind's key holds the right holder; otherwise it inflates a fresh layout and
 * builds one. Each bind then records the position under a separate key and copies texts and the
 * avatar into the holder, skipping a block when ViewUtil.shouldRedraw returns false for its key.
 */
package zone.yes.control.adapter.ysticket;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.LinearLineWrapLayout;
import zone.yes.mclibs.widget.scrollview.HorizontalLimitScrollView;
import zone.yes.modle.entity.ysreply.YSReplyEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.interfaces.YSOnListListener;

public class YSTicketReplyAdapter extends YSObjectAdapter {

	private final String TAG = YSTicketReplyAdapter.class.getName();
	/**
	 * The three tag keys keep 0x0F in their top byte, which View.setTag(int, Object) needs in
	 * order to accept them. Author and reply holders use different keys, so a recycled view of one
	 * kind is never taken for the other.
	 */
	private final int ITEM_TYPE_AUTHOR = 0x0F000001;
	private final int ITEM_TYPE_COMMENT = 0x0F000002;
	private final int POSITION = 0x0F000003;
	private int contentPaddingLeft = 0x00000000;

	public YSTicketReplyAdapter(Context context, YSOnListListener callback) {
		super(context, callback);
		contentPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.item_detail_author_content_padding_left);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items of neither type fall through, and the incoming convertView is returned as is,
		// possibly null.
		if (datas.get(position) instanceof YSTicketEntity)
			convertView = onBindAuthorView(position, convertView);
		else if (datas.get(position) instanceof YSReplyEntity)
			convertView = onBindReplyView(position, convertView);
		return convertView;
	}

	private View onBindAuthorView(int position, View convertView) {
		AuthorViewHolder authorHolder;
		// A recycled reply row carries no holder under ITEM_TYPE_AUTHOR, so the instanceof test
		// fails and a new author layout is inflated instead of the tag being miscast.
		if (convertView != null && (convertView.getTag(ITEM_TYPE_AUTHOR) instanceof AuthorViewHolder)) {
			authorHolder = (AuthorViewHolder) convertView.getTag(ITEM_TYPE_AUTHOR);
		} else {
			convertView = inflater.inflate(R.layout.item_detail_author, null);
			authorHolder = initAuthotHolder(convertView);
			convertView.setTag(ITEM_TYPE_AUTHOR, authorHolder);
		}
		if (authorHolder != null) {
			// Set on every bind, not only at inflate, because a recycled view now shows a
			// different position.
			convertView.setTag(POSITION, Integer.valueOf(position));
			setAuthorHolderValue(authorHolder, (YSTicketEntity) datas.get(position));
		}
		return convertView;
	}

	private View onBindReplyView(int position, View convertView) {
		ReplyViewHolder replyHolder;
		// Mirror of the author branch, keyed on ITEM_TYPE_COMMENT, so an author row handed in here
		// is replaced by a freshly inflated reply layout.
		if (convertView != null && (convertView.getTag(ITEM_TYPE_COMMENT) instanceof ReplyViewHolder)) {
			replyHolder = (ReplyViewHolder) convertView.getTag(ITEM_TYPE_COMMENT);
		} else {
			convertView = inflater.inflate(R.layout.item_detail_comment, null);
			replyHolder = initReplyHolder(convertView);
			convertView.setTag(ITEM_TYPE_COMMENT, replyHolder);
		}
		if (replyHolder != null) {
			convertView.setTag(POSITION, Integer.valueOf(position));
			setReplyHolderValue(replyHolder, (YSReplyEntity) datas.get(position));
		}
		return convertView;
	}

	static class ReplyViewHolder {
		private RelativeLayout replyLayout;
		private ImageView imgAvatar;
		private TextView txtContent;
		private TextView txtNickname;
		private TextView txtPostdate;
	}

	/**
	 * Looks up the five child views once per inflate, so later binds of the same view skip
	 * findViewById.
	 */
	private ReplyViewHolder initReplyHolder(View convertView) {
		ReplyViewHolder replyHolder = new ReplyViewHolder();
		replyHolder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.item_detail_comment_layout);
		replyHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.item_detail_img_comment_avatar);
		replyHolder.txtContent = (TextView) convertView.findViewById(R.id.item_detail_txt_comment_content);
		replyHolder.txtNickname = (TextView) convertView.findViewById(R.id.item_detail_txt_comment_nickname);
		replyHolder.txtPostdate = (TextView) convertView.findViewById(R.id.item_detail_txt_comment_postdate);
		return replyHolder;
	}

	private void setReplyHolderValue(ReplyViewHolder replyHolder, YSReplyEntity reply) {
		StringBuffer txtTag = new StringBuffer();
		// The redraw key joins nickname and cdate, so a recycled row that showed another reply by
		// the same user still refreshes, since its cdate differs.
		txtTag.append(reply.user.nickname);
		txtTag.append(reply.cdate);
		// Nickname, date and content are refreshed together under one key, and the key is stored
		// as the tag only when they are rewritten.
		if (ViewUtil.shouldRedraw(replyHolder.txtNickname, txtTag.toString())) {
			replyHolder.txtNickname.setTag(txtTag.toString());
			replyHolder.txtNickname.setText(reply.user.nickname);
			replyHolder.txtPostdate.setText(DateUtil.strToDateBefore(reply.cdate));
			// The content first passes through StringUtil.setTxetColor, and the result is parsed
			// as HTML, so any markup it yields is rendered as styled text.
			replyHolder.txtContent.setText(Html.fromHtml(StringUtil.setTxetColor(reply.content)));
		}
		// The avatar uses its own key, the raw avatar URL, so it reloads independently of the text
		// block.
		if (ViewUtil.shouldRedraw(replyHolder.imgAvatar, reply.user.avatar)) {
			replyHolder.imgAvatar.setTag(reply.user.avatar);
			// When compareAvatarFlag accepts the user's avatarFlag, "!60" is appended to the URL;
			// otherwise the stored URL is used. The tag set above keeps the URL without the
			// suffix.
			String avatarUrl = StringUtil.compareAvatarFlag(reply.user.avatarFlag) ? (reply.user.avatar + "!60") : reply.user.avatar;
			// Loading targets the ImageView through ImageLoaderViewAware, and a failed load is
			// only logged.
			ImageLoader.getInstance().displayImage(avatarUrl, new ImageLoaderViewAware(replyHolder.imgAvatar), new YSImageLoadingListener(100) {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
				}
			});
		}
	}

	static class AuthorViewHolder {
		private LinearLayout authorLayout;
		private LinearLayout scrollLayout;
		private HorizontalLimitScrollView scrollView;
		private TextView txtScope;
		private TextView txtTitle;
		private ImageView imgAvatar;
		private ImageView imgHeart;
		private ImageView imgBadge;
		private ImageView iconCity;
		private TextView txtNickname;
		private TextView txtPostdate;
		private TextView txtCity;
		private TextView txtLikers;
		private TextView txtAlbum;
		private TextView txtReply;
		private LinearLineWrapLayout tagLayout;
	}

	private AuthorViewHolder initAuthotHolder(View convertView) {
		AuthorViewHolder authorHolder = new AuthorViewHolder();
		authorHolder.authorLayout = (LinearLayout) convertView.findViewById(R.id.item_detail_author_layout);
		authorHolder.scrollLayout = (LinearLayout) convertView.findViewById(R.id.item_detail_scroll_layout);
		authorHolder.scrollView = (HorizontalLimitScrollView) convertView.findViewById(R.id.item_detail_scrollview);
		authorHolder.txtScope = (TextView) convertView.findViewById(R.id.item_detail_txt_scope);
		authorHolder.txtTitle = (TextView) convertView.findViewById(R.id.item_detail_txt_title);
		authorHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.item_detail_img_avatar);
		authorHolder.imgHeart = (ImageView) convertView.findViewById(R.id.item_detail_img_heart);
		authorHolder.imgBadge = (ImageView) convertView.findViewById(R.id.item_detail_img_badge);
		authorHolder.iconCity = (ImageView) convertView.findViewById(R.id.item_detail_icon_city);
		authorHolder.txtNickname = (TextView) convertView.findViewById(R.id.item_detail_txt_nickname);
		authorHolder.txtPostdate = (TextView) convertView.findViewById(R.id.item_detail_txt_postdate);
		authorHolder.txtCity = (TextView) convertView.findViewById(R.id.item_detail_txt_city);
		authorHolder.txtLikers = (TextView) convertView.findViewById(R.id.item_detail_txt_likers);
		authorHolder.txtAlbum = (TextView) convertView.findViewById(R.id.item_detail_txt_album);
		authorHolder.txtReply = (TextView) convertView.findViewById(R.id.item_detail_txt_comment);
		authorHolder.tagLayout = (LinearLineWrapLayout) convertView.findViewById(R.id.item_detail_layout_tag);
		// These seven views are hidden once at inflate time. The holder stays with its view, and
		// no bind shows them again, so recycled author rows keep them hidden.
		authorHolder.tagLayout.setVisibility(View.GONE);
		authorHolder.txtLikers.setVisibility(View.GONE);
		authorHolder.txtAlbum.setVisibility(View.GONE);
		authorHolder.txtCity.setVisibility(View.GONE);
		authorHolder.imgHeart.setVisibility(View.GONE);
		authorHolder.iconCity.setVisibility(View.GONE);
		authorHolder.imgBadge.setVisibility(View.GONE);
		// The comment label is fixed to the ticket-reply string, also once per inflated view.
		authorHolder.txtReply.setText(R.string.me_ticket_reply);
		return authorHolder;
	}

	private void setAuthorHolderValue(AuthorViewHolder authorHolder, YSTicketEntity ticketEntity) {
		StringBuffer txtTag = new StringBuffer();
		// Unlike the reply row, the author key is the nickname alone, so the date is rewritten
		// only when the nickname changes.
		txtTag.append(ticketEntity.user.nickname);
		if (ViewUtil.shouldRedraw(authorHolder.txtNickname, txtTag.toString())) {
			authorHolder.txtNickname.setTag(txtTag.toString());
			authorHolder.txtNickname.setText(ticketEntity.user.nickname);
			authorHolder.txtPostdate.setText(DateUtil.strToDateStr(ticketEntity.cdate));
		}
		if (ViewUtil.shouldRedraw(authorHolder.imgAvatar, ticketEntity.user.avatar)) {
			authorHolder.imgAvatar.setTag(ticketEntity.user.avatar);
			// Same avatar rule as the reply row, but with the "!100" suffix.
			String avatarUrl = StringUtil.compareAvatarFlag(ticketEntity.user.avatarFlag) ? (ticketEntity.user.avatar + "!100") : ticketEntity.user.avatar;
			ImageLoader.getInstance().displayImage(avatarUrl, new ImageLoaderViewAware(authorHolder.imgAvatar), new YSImageLoadingListener(100) {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
				}
			});
		}
	}

}
