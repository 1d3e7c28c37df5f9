/*
 * Renders the rows of an item-detail list: one kind of row shows the posted item and its author,
 * the other shows a single comment. getView picks the binder by the entry's class. Each binder
 * reuses a recycled row only if the row carries the matching holder tag; otherwise it inflates a
 * new row, builds the holder and attaches the click listeners once. Click handlers open other
 * screens through activity_callback, send like, unlike, delete and report requests, and pass
 * comment-row taps to fragment_callback. They change the shared datas list and its entities only
 * after a request reports success.
 */
package zone.yes.control.adapter.ysheart.yes.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import io.rong.imkit.util.YSAndroidYmoji;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.clicker.OnConvertViewLongClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.AnimImageView;
import zone.yes.mclibs.widget.imageview.ScrollItemImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.LinearLineWrapLayout;
import zone.yes.mclibs.widget.scrollview.HorizontalLimitScrollView;
import zone.yes.modle.entity.ysalbum.YSAlbumEntity;
import zone.yes.modle.entity.yscomment.YSCommentEntity;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysexplore.property.topic.YSTagFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.yes.detail.liker.YSItemDetailLikerFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoViewFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.fragment.ysuser.album.me.YSMeAlbumDetailFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSItemCommentAdapter extends YSObjectAdapter {

    /**
     * TAG
     */
    private final String TAG     = YSItemCommentAdapter.class.getName();

    /**
     * Author holder and Comment holder
     */
    private final int ITEM_TYPE_AUTHOR = 0x0F000001;

    private final int ITEM_TYPE_COMMENT = 0x0F000002;

    /**
     * Tag key under which each bind stores the row's current list position. The row listeners
     * receive the key when they are built and hand the position back as positionIds[0].
     */
    private final int POSITION = 0x0F000003;

    /**
     * One instance is kept for the adapter's lifetime and reused for every comment report request.
     */
    private YSTicketEntity ticketEntity = new YSTicketEntity();

    public YSItemCommentAdapter(Context context, YSOnListListener ysOnListListener) {

        super(context, ysOnListListener);

        // The ymoji size is set on the class, not on this adapter instance. It applies to the
        // spans that ensure() later adds to comment text.
        YSAndroidYmoji.setWidth(17f);
        YSAndroidYmoji.setHeight(17f);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The class of the entry chooses the row kind. An entry of any other class gets the
        // convertView back unchanged.
        if (datas.get(position) instanceof YSItemEntity) {

            convertView = onBindAuthorView(position, convertView);

        } else if (datas.get(position) instanceof YSCommentEntity) {

            convertView = onBindCommentView(position, convertView);

        }

        return convertView;
    }

    /**
     * Holds the author-row views, looked up once per inflated row in initAuthotHolder so that
     * rebinding skips findViewById.
     */
    static class AuthorViewHolder {

        private LinearLayout authorLayout;

        /** scroll view layout  **/
        private LinearLayout scrollLayout;
        private HorizontalLimitScrollView scrollView;

        private TextView txtTitle;
        private TextView txtContent;

        private ImageView imgAvatar;

        private AnimImageView imgHeart;
        private ImageView imgBadge;

        private ImageView iconCity;

        private TextView txtNickname;
        private TextView txtScope;
        private TextView txtPostdate;
        private TextView txtCity;
        private TextView txtLikers;
        private TextView txtAlbum;

        private LinearLineWrapLayout tagLayout;

    }

    private View onBindAuthorView(int position, View convertView) {

        AuthorViewHolder authorHolder;
        // A recycled row may have been built as a comment row. Such a row has no AuthorViewHolder
        // under this key, so a new author row is inflated instead.
        if (convertView != null && convertView.getTag(ITEM_TYPE_AUTHOR) instanceof AuthorViewHolder) {
            authorHolder = (AuthorViewHolder) convertView.getTag(ITEM_TYPE_AUTHOR);
        } else {
            convertView = inflater.inflate(R.layout.item_detail_author, null);
            authorHolder = initAuthotHolder(convertView);
            convertView.setTag(ITEM_TYPE_AUTHOR, authorHolder);
            // Listeners are attached only when a row is inflated. They read the position tag at
            // click time, so a reused row acts on whatever entry it currently shows.
            setOnItemClickListener(authorHolder, convertView);
        }

        if (authorHolder != null) {
            // Written on every bind, including reuse, so the listeners attached at inflation
            // resolve to this entry rather than to the row's earlier one.
            convertView.setTag(POSITION, position);
            setAuthorHolderValue(authorHolder, (YSItemEntity)datas.get(position));
        }
        return convertView;

    }

    /**
     * Holds the comment-row views, filled once per inflated row by initCommentHolder.
     */
    static class CommentViewHolder {

        private RelativeLayout commentLayout;

        private ImageView imgAvatar;

        private TextView txtContent;
        private TextView txtNickname;
        private TextView txtPostdate;

    }

    private View onBindCommentView(int position, View convertView) {

        CommentViewHolder commentHolder;
        // Same reuse test as for author rows: a row without a CommentViewHolder under this key is
        // replaced by a freshly inflated comment row.
        if (convertView != null && convertView.getTag(ITEM_TYPE_COMMENT) instanceof CommentViewHolder) {
            commentHolder = (CommentViewHolder) convertView.getTag(ITEM_TYPE_COMMENT);
        } else {
            convertView = inflater.inflate(R.layout.item_detail_comment, null);
            commentHolder = initCommentHolder(convertView);
            convertView.setTag(ITEM_TYPE_COMMENT, commentHolder);
            setOnItemClickListener(commentHolder, convertView);
        }

        if (commentHolder != null) {
            convertView.setTag(POSITION, position);
            setCommentHolderValue(commentHolder, (YSCommentEntity)datas.get(position));
        }
        return convertView;
    }


    private CommentViewHolder initCommentHolder(View convertView) {

        CommentViewHolder commentHolder = new CommentViewHolder();

        commentHolder.commentLayout = (RelativeLayout)convertView.findViewById(R.id.item_detail_comment_layout);
        commentHolder.imgAvatar = (ImageView)convertView.findViewById(R.id.item_detail_img_comment_avatar);
        commentHolder.txtContent = (TextView)convertView.findViewById(R.id.item_detail_txt_comment_content);
        commentHolder.txtNickname = (TextView)convertView.findViewById(R.id.item_detail_txt_comment_nickname);
        commentHolder.txtPostdate = (TextView)convertView.findViewById(R.id.item_detail_txt_comment_postdate);

        return commentHolder;

    }

    private void setCommentHolderValue(CommentViewHolder commentHolder, YSCommentEntity comment) {

        // txt comment nickname and postdate
        StringBuffer txtTag = new StringBuffer();
        // Nickname, date and content are all rewritten under one key built from the nickname and
        // cdate. The key is stored as the nickname view's tag after it is passed to shouldRedraw.
        txtTag.append(comment.user.nickname);
        txtTag.append(comment.cdate);
        if (ViewUtil.shouldRedraw(commentHolder.txtNickname, txtTag.toString())) {
            commentHolder.txtNickname.setTag(txtTag.toString());
            commentHolder.txtNickname.setText(comment.user.nickname);
            commentHolder.txtPostdate.setText(DateUtil.strToDateBefore(comment.cdate));

            /** set content spannable ymoji and @&# text **/
            SpannableStringBuilder spannable = new SpannableStringBuilder(comment.content);
            StringUtil.setSpannabletTextColor(comment.content, spannable); // text spannable

            // Both calls add spans to the same builder before it is set on the view, so colored
            // text and ymoji show together.
            YSAndroidYmoji.ensure(comment.content, spannable); // ymoji spannable
            commentHolder.txtContent.setText(spannable);
        }

        // img comment avatar
        if (ViewUtil.shouldRedraw(commentHolder.imgAvatar, comment.user.avatar)) {
            commentHolder.imgAvatar.setTag(comment.user.avatar);
            // The avatar URL itself serves as the redraw key. When compareAvatarFlag accepts the
            // user's flag, the "!60" suffix is added to the requested URL; otherwise the URL is
            // used as is. A failed load is only logged.
            String url = StringUtil.compareAvatarFlag(comment.user.avatarFlag)?comment.user.avatar + "!60":comment.user.avatar;
            ImageLoader.getInstance().displayImage(
                    url, new ImageLoaderViewAware(commentHolder.imgAvatar),
                    new YSImageLoadingListener(100) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);

                        }
                    });
        }

    }

    /**
     * Wires a comment row once, at inflation. Nickname and avatar open the commenter's profile, a
     * tap on the row sends its position to fragment_callback, and a long press opens the
     * delete/report menu.
     */
    private void setOnItemClickListener(CommentViewHolder holder, View convertView) {

        /**jump to user info by nickname */
        holder.txtNickname.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {

                // The row's entry is a YSCommentEntity, so jumpToUserInfo takes the comment's
                // user.
                jumpToUserInfo(datas.get(positionIds[0]));

            }

        });

        /**jump to user info by avatar */
        holder.imgAvatar.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {

                jumpToUserInfo(datas.get(positionIds[0]));

            }

        });

        /** comment layout click */
        holder.commentLayout.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                fragment_callback.onCallBack(positionIds[0]);
            }
        });

        /** comment layout longClick */
        holder.commentLayout.setOnLongClickListener(new OnConvertViewLongClickListener(convertView, POSITION) {
            @Override
            public void onLongClickCallBack(View v, int... positionIds) {
                toDeleteOrReport(positionIds[0]);
            }
        });

    }

    /**
     * Looks up every author-row view once. Each later bind only writes values into these
     * references.
     */
    private AuthorViewHolder initAuthotHolder(View convertView) {

        AuthorViewHolder authorHolder = new AuthorViewHolder();

        authorHolder.authorLayout = (LinearLayout)convertView.findViewById(R.id.item_detail_author_layout);
        /** item multiple image ScrollView */
        authorHolder.scrollLayout = (LinearLayout)convertView.findViewById(R.id.item_detail_scroll_layout);
        authorHolder.scrollView = (HorizontalLimitScrollView)convertView.findViewById(R.id.item_detail_scrollview);
        /** item scope */
        authorHolder.txtScope = (TextView)convertView.findViewById(R.id.item_detail_txt_scope);
        /** item title and content */
        authorHolder.txtTitle = (TextView)convertView.findViewById(R.id.item_detail_txt_title);
        authorHolder.txtContent = (TextView)convertView.findViewById(R.id.item_detail_txt_content);
        /** image component(eg. avatar heart) */
        authorHolder.imgAvatar = (ImageView)convertView.findViewById(R.id.item_detail_img_avatar);
        authorHolder.imgHeart = (AnimImageView)convertView.findViewById(R.id.item_detail_img_heart);
        authorHolder.imgBadge = (ImageView)convertView.findViewById(R.id.item_detail_img_badge);

        authorHolder.iconCity = (ImageView)convertView.findViewById(R.id.item_detail_icon_city);
        /** text component(eg. nickname postdate city likers) */
        authorHolder.txtNickname = (TextView)convertView.findViewById(R.id.item_detail_txt_nickname);
        authorHolder.txtPostdate = (TextView)convertView.findViewById(R.id.item_detail_txt_postdate);
        authorHolder.txtCity = (TextView)convertView.findViewById(R.id.item_detail_txt_city);
        authorHolder.txtLikers = (TextView)convertView.findViewById(R.id.item_detail_txt_likers);
        authorHolder.txtAlbum = (TextView)convertView.findViewById(R.id.item_detail_txt_album);
        /** tag component */
        authorHolder.tagLayout = (LinearLineWrapLayout)convertView.findViewById(R.id.item_detail_layout_tag);

        return authorHolder;

    }

    /**
     * Binds the item row section by section. One StringBuffer key keeps growing through
     * showMultiple, showNote, showArticle and then each block here, so each section's key contains
     * all earlier parts. For example, a change in the pictures also changes the key passed for
     * title, content and nickname.
     */
    private void setAuthorHolderValue(final AuthorViewHolder authorHolder, final YSItemEntity itemDetail) {

        // set item cat and multiple image
        StringBuffer txtTag = new StringBuffer();
        showMultiple(authorHolder, itemDetail, txtTag);

        // set title content
        showNote(authorHolder, itemDetail, txtTag);

        showArticle(authorHolder, itemDetail, txtTag);

        // set nickname like
        txtTag.append(itemDetail.user.nickname);
        txtTag.append(itemDetail.like);
        if (ViewUtil.shouldRedraw(authorHolder.txtNickname, txtTag.toString())) {
            authorHolder.txtNickname.setTag(txtTag.toString());
            authorHolder.txtNickname.setText(itemDetail.user.nickname);
            authorHolder.txtLikers.setText(Integer.toString(itemDetail.like));
            authorHolder.txtPostdate.setText(DateUtil.strToDateStr(itemDetail.cdate));
        }

        // tag
        if (itemDetail.itemTags != null) {
            // The tag list's hashCode is appended, so a changed tag list yields a new key for the
            // tag layout and for every later section.
            txtTag.append(itemDetail.itemTags.hashCode());
            if (ViewUtil.shouldRedraw(authorHolder.tagLayout, txtTag.toString())) {

                authorHolder.tagLayout.setTag(txtTag.toString());
                // Old tag cells are removed before the list is rebuilt, so a reused row does not
                // keep the tags of an earlier item.
                authorHolder.tagLayout.removeAllViews();

                int ys_red = context.getResources().getColor(R.color.ys_red);
                int ys_light_smoke = context.getResources().getColor(R.color.ys_smoke_light);

                int size = itemDetail.itemTags.size();
                for (int i = 0; i < size; i++) {

                    final YSItemTagEntity itemTag = itemDetail.itemTags.get(i);

                    /**
                     * type
                     * 标签: 0
                     * 主题: 其他
                     */
                    View viewTag = inflater.inflate(R.layout.cell_item_detail_tag, null);
                    TextView textView = (TextView)viewTag.findViewById(R.id.cell_item_detail_tag_txt);
                    // Type 0 (a tag) gets a light smoke background with red text; any other type
                    // (a topic) swaps the two colors. jumpToTagTopic opens the tag or topic screen
                    // by the same rule.
                    textView.setBackgroundColor((itemTag.t != 0) ? ys_red : ys_light_smoke);
                    textView.setTextColor((itemTag.t != 0) ? ys_light_smoke : ys_red);
                    textView.setText(itemTag.n);
                    /** set tag topic click */
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            jumpToTagTopic(itemTag);

                        }

                    });

                    authorHolder.tagLayout.addView(viewTag);

                }

            }
        }

        // txt city
        txtTag.append(itemDetail.loc.hashCode());
        // Both city views are hidden at the start of every bind. They become visible again only
        // through the request callback or the else branch below.
        authorHolder.txtCity.setVisibility(View.INVISIBLE);
        authorHolder.iconCity.setVisibility(View.INVISIBLE);
        // A location request is sent only when shouldRedraw accepts the key and neither coordinate
        // is 0. The callback shows the city views only for a non-empty result string.
        if (ViewUtil.shouldRedraw(authorHolder.txtCity, txtTag.toString()) &&
                itemDetail.loc[0] != 0 && itemDetail.loc[1] != 0) {

            authorHolder.txtCity.setTag(txtTag.toString());
            itemDetail.loadItemLocation(new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_DETAIL_LOC) {
                @Override
                public void onSuccessItemDetailLoc(int statusCode, String strLoc) {
                    if (!TextUtils.isEmpty(strLoc)) {
                        authorHolder.txtCity.setVisibility(View.VISIBLE);
                        authorHolder.iconCity.setVisibility(View.VISIBLE);
                        authorHolder.txtCity.setText(strLoc);
                    }
                }
            });
        } else if (itemDetail.loc[0] != -1 && itemDetail.loc[1] != -1 && !TextUtils.isEmpty(authorHolder.txtCity.getText().toString())) {
            authorHolder.txtCity.setVisibility(View.VISIBLE);
            authorHolder.iconCity.setVisibility(View.VISIBLE);
        }

        // img author avatar
        if (ViewUtil.shouldRedraw(authorHolder.imgAvatar, itemDetail.user.avatar)) {
            authorHolder.imgAvatar.setTag(itemDetail.user.avatar);

            // Same rule as for comment avatars, but the suffix appended when the flag is accepted
            // is "!100".
            String url = StringUtil.compareAvatarFlag(itemDetail.user.avatarFlag)?itemDetail.user.avatar + "!100":itemDetail.user.avatar;
            ImageLoader.getInstance().displayImage(url, new ImageLoaderViewAware(authorHolder.imgAvatar),
                    new YSImageLoadingListener(100) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);

                        }
                    });

        }

        // set heart stuas
        txtTag.append(itemDetail.cdate.hashCode());
        if (ViewUtil.shouldRedraw(authorHolder.imgHeart, txtTag.toString())) {
            authorHolder.imgHeart.setTag(txtTag.toString());

            if (itemDetail.liked) {
                authorHolder.imgHeart.setSecondShow();
            } else {
                authorHolder.imgHeart.setFirstShow();
            }
        }

        // set txt scope
        if (itemDetail.uid == Variable.ME_ID &&
                ((itemDetail.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_HOMEPAGE && itemDetail.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) ||
                itemDetail.scope == YSItemLiteEntity.ITEM_SCOPE_ENUM.SCOPE_PRIVATE)) {

            // The scope label is shown only on the current user's own items, and only when the
            // scope is private or the scope is homepage on an item that is not a note.
            authorHolder.txtScope.setVisibility(View.VISIBLE);
            authorHolder.txtScope.setText(itemDetail.scope.strOridinal);

            // Multi-image items have a centered title (set in showMultiple), so the label is
            // centered with no margin to match.
            if (itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)authorHolder.txtScope.getLayoutParams();

                params.gravity = Gravity.CENTER;
                params.leftMargin = 0;

                authorHolder.txtScope.setLayoutParams(params);

            } else {

                // For other items the label keeps default gravity and takes the title's left
                // padding as its left margin, which lines it up with the left-aligned title text.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)authorHolder.txtScope.getLayoutParams();

                params.gravity = Gravity.NO_GRAVITY;
                // 标题距离左边距
                params.leftMargin = authorHolder.txtTitle.getPaddingLeft();

                authorHolder.txtScope.setLayoutParams(params);

            }

        } else {
            authorHolder.txtScope.setVisibility(View.GONE);
        }

        /*************************** set text album name  (Start)  *****************************/
        if (itemDetail.albumEntity != null && !TextUtils.isEmpty(itemDetail.albumEntity.title)) {

            // Visibility is set on every bind, but the text is rewritten only when the key
            // extended with the album title is accepted by shouldRedraw.
            authorHolder.txtAlbum.setVisibility(View.VISIBLE);

            txtTag.append(itemDetail.albumEntity.title);
            if (ViewUtil.shouldRedraw(authorHolder.txtAlbum, txtTag.toString())) {

                authorHolder.txtAlbum.setTag(txtTag.toString());

                String albumTitle = context.getResources().getString(R.string.item_detail_album);
                // The resource string is used as a format pattern with the album title as its
                // argument.
                authorHolder.txtAlbum.setText(String.format(albumTitle, itemDetail.albumEntity.title));

            }

        } else {

            authorHolder.txtAlbum.setVisibility(View.GONE);

        }
        /*************************** set text album name  (End)  *****************************/

        /*************************** set badge image  (Start)  *****************************/
        if (!TextUtils.isEmpty(itemDetail.user.badge)) {

            // The badge is shown whenever the user has a non-empty badge. Its URL is the redraw
            // key, and "!60" is appended to the URL that is requested.
            authorHolder.imgBadge.setVisibility(View.VISIBLE);

            if (ViewUtil.shouldRedraw(authorHolder.imgBadge, itemDetail.user.badge)) {

                authorHolder.imgBadge.setTag(itemDetail.user.badge);
                ImageLoader.getInstance().displayImage(itemDetail.user.badge + "!60",
                        new ImageLoaderViewAware(authorHolder.imgBadge),
                        new YSImageLoadingListener(100));

            }

        } else {

            authorHolder.imgBadge.setVisibility(View.GONE);

        }
        /*************************** set badge image  (End)  *****************************/

    }

    /**
     * For multi-image items, fills the horizontal strip with one view for each picture except the
     * first and centers the title. Other categories hide the strip and left-align the title.
     */
    private void showMultiple(final AuthorViewHolder authorHolder, final YSItemEntity itemDetail, StringBuffer txtTag) {

        /**
         * 此状态多图显示
         */
        if (itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE) {
            // 文字居中
            authorHolder.txtTitle.setGravity(Gravity.CENTER);
            // The pics list hashCode starts the shared key, so a change in the pictures also
            // changes the key seen by every later section of the row.
            txtTag.append(itemDetail.pics.hashCode());
            // 多图显示
            authorHolder.scrollView.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(authorHolder.scrollLayout, txtTag.toString())) {

                authorHolder.scrollLayout.setTag(txtTag.toString());
                authorHolder.scrollLayout.removeAllViews();

                /**
                 * 计算图片总宽度（首图除外），不足屏宽时首图留出左边距居中
                 */
                float scroll_item_width = 20;
                // Starts with 20 for each gap between the shown pictures. With n pictures, n-1 are
                // shown and there are n-2 gaps, since index 0 is skipped.
                scroll_item_width = (itemDetail.pics.size() - 2) * scroll_item_width;

                float item_width;
                int size = itemDetail.pics.size();
                for (int i = 1; i < size; i++) {
                    // Each shown picture is assumed to be one fifth of the screen width high, so
                    // its width is its w/h ratio times that height. A zero w or h falls back to a
                    // ratio of 1, which is a square.
                    item_width = (itemDetail.pics.get(i).w != 0.0f && itemDetail.pics.get(i).h != 0.0f ? itemDetail.pics.get(i).w / itemDetail.pics.get(i).h : 1) * CommonConstant.MOBSCREENWIDTH / 5;
                    scroll_item_width += item_width;
                }

                int firstLeftPadding = 0;
                // Worked example: 3 pictures, both shown ones square, screen width 1080. The total
                // is 20 + 216 + 216 = 452, so the padding is (1080 - 452) / 2 = 314. A strip as
                // wide as the screen or wider gets 0.
                if (scroll_item_width < CommonConstant.MOBSCREENWIDTH) {
                    firstLeftPadding = (int)((CommonConstant.MOBSCREENWIDTH - scroll_item_width) / 2.0f);
                }

                size = itemDetail.pics.size();
                for (int i = 1; i < size; i++) {

                    final int pos = i;
                    // The "!160h" suffix is added to the URL requested for the strip. The photo
                    // viewer is instead given "!640f" as picSize.
                    final String url = itemDetail.pics.get(i).u + "!160h";

                    float scaleX;
                    if (itemDetail.pics.get(i).w != 0.0f && itemDetail.pics.get(i).h != 0.0f) {
                        scaleX = itemDetail.pics.get(i).w / itemDetail.pics.get(i).h;
                    } else {
                        scaleX = 1;
                    }

                    // Every view gets the same height, padding and ratio arguments. Only the flag
                    // i != 1 tells the first shown picture apart from the rest.
                    ScrollItemImageView view = new ScrollItemImageView(context, -1,
                            CommonConstant.MOBSCREENWIDTH / 5, firstLeftPadding, i != 1, scaleX, 0) {

                        @Override
                        public void initView() {

                            super.initView();

                            ImageLoader.getInstance().displayImage(url, new ImageLoaderViewAware(img));
                            img.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    YSPhotoViewFragment fragment = new YSPhotoViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("itemDetail", itemDetail);
                                    bundle.putString("picSize", "!640f");
                                    // pos is the index into pics, including the skipped index 0,
                                    // so the viewer opens on the picture that was tapped.
                                    bundle.putInt("position", pos);
                                    fragment.setArguments(bundle);
                                    activity_callback.addContent(fragment, R.anim.next_bottom_in);

                                }

                            });

                        }

                    };
                    authorHolder.scrollLayout.addView(view);

                }

            }

        } else {
            // 文字默认靠左
            authorHolder.txtTitle.setGravity(Gravity.LEFT);
            // The strip is hidden without clearing its children. A later multi-image bind clears
            // them only when shouldRedraw accepts a new key.
            authorHolder.scrollView.setVisibility(View.GONE);
        }

    }

    /**
     * Note items have no title. For every other category the title text and its visibility are set
     * only when shouldRedraw accepts the key extended with the title, so the key grows even when
     * the title is null or empty.
     */
    private void showNote(final AuthorViewHolder authorHolder, final YSItemEntity itemDetail, StringBuffer txtTag) {

        if (itemDetail.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) {

            txtTag.append(itemDetail.title);
            if (ViewUtil.shouldRedraw(authorHolder.txtTitle, txtTag.toString())) {
                authorHolder.txtTitle.setTag(txtTag.toString());
                authorHolder.txtTitle.setText(itemDetail.title);
                authorHolder.txtTitle.setVisibility(View.VISIBLE);
            }

        } else {

            authorHolder.txtTitle.setVisibility(View.GONE);

        }

    }

    /**
     * Runs after showNote, so an article's title, which showNote may have made visible, ends up
     * hidden here. Articles never show the content text; any other item shows it when the content
     * is non-empty.
     */
    private void showArticle(final AuthorViewHolder authorHolder, final YSItemEntity itemDetail, StringBuffer txtTag) {

        if (itemDetail.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {
            authorHolder.txtTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(itemDetail.content)) {

            txtTag.append(itemDetail.content);
            // Visibility is set before the redraw check, so it is correct even when the text is
            // not rewritten.
            authorHolder.txtContent.setVisibility(itemDetail.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE ? View.VISIBLE : View.GONE);
            if (ViewUtil.shouldRedraw(authorHolder.txtContent, txtTag.toString())) {

                authorHolder.txtContent.setTag(txtTag.toString());
                if (itemDetail.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {

                    authorHolder.txtContent.setText(itemDetail.content);

                } else {

                    authorHolder.txtContent.setVisibility(View.GONE);

                }

            }

        } else {

            authorHolder.txtContent.setVisibility(View.GONE);

        }

    }

    /**
     * Wires the author row once, at inflation. Nickname, post date and avatar open the author's
     * profile; the like count opens the liker list; the heart toggles the like; the album label
     * opens the album. The holder is captured so that the like result can update this row's views.
     */
    private void setOnItemClickListener(final AuthorViewHolder holder, View convertView) {

        /**jump to user info by nickname */
        holder.txtNickname.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                jumpToUserInfo(datas.get(positionIds[0]));
            }

        });

        /**jump to user info by postdate */
        holder.txtPostdate.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {

                jumpToUserInfo(datas.get(positionIds[0]));
            }

        });

        /**jump to user info by avatar */
        holder.imgAvatar.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {

                jumpToUserInfo(datas.get(positionIds[0]));
            }

        });

        /**jump to likers */
        holder.txtLikers.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                // The entry at the clicked position is passed whole as "itemEntity" to the liker
                // screen.
                YSItemDetailLikerFragment fragment = new YSItemDetailLikerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("itemEntity", datas.get(positionIds[0]));
                fragment.setArguments(bundle);
                activity_callback.addContent(fragment, R.anim.next_right_in);

            }

        });

        /** heart click */
        holder.imgHeart.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {

                // The holder captured at inflation belongs to this row, so setItemLike updates the
                // views the user clicked.
                final YSItemEntity itemEntity = (YSItemEntity)datas.get(positionIds[0]);
                setItemLike(itemEntity, holder);

            }

        });

        /** album click */
        holder.txtAlbum.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {

            @Override
            public void onClickCallBack(View registedView, int... positionIds) {

                // The check is repeated at click time because the listener outlives binds. The
                // label may be hidden for the current item, but the listener stays attached.
                YSAlbumEntity albumEntity = ((YSItemEntity)datas.get(positionIds[0])).albumEntity;
                if (albumEntity != null && !TextUtils.isEmpty(albumEntity.title)) {

                    YSMeAlbumDetailFragment fragment = new YSMeAlbumDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("albumEntity", albumEntity);
                    fragment.setArguments(bundle);
                    activity_callback.addContent(fragment, R.anim.next_right_in);

                }

            }

        });

    }

    /**
     * Opens the profile of the comment's user or the item's author. Any other entity type opens
     * the profile screen with an empty bundle.
     */
    private void jumpToUserInfo(YSObjectEntity ysObjectEntity) {

        YSUserFragment userFragment = new YSUserFragment();
        Bundle bundle = new Bundle();

        if (ysObjectEntity instanceof YSCommentEntity) {

            YSUserEntity userEntity = ((YSCommentEntity)ysObjectEntity).user;
            bundle.putParcelable("userEntity", userEntity);
            bundle.putInt("entity_id", userEntity.id);

        } else if (ysObjectEntity instanceof YSItemEntity) {

            YSUserEntity userEntity = ((YSItemEntity)ysObjectEntity).user;
            bundle.putParcelable("userEntity", userEntity);
            bundle.putInt("entity_id", userEntity.id);

        }

        userFragment.setArguments(bundle);
        activity_callback.addContent(userFragment, R.anim.next_right_in);

    }

    private void jumpToTagTopic(YSItemTagEntity itemTagEntity) {

        // Type 0 opens the tag screen under the key "tag"; any other type opens the topic screen
        // under "topic".
        if (itemTagEntity.t == 0) {

            YSTagFragment tagFragment = new YSTagFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tag", itemTagEntity);
            tagFragment.setArguments(bundle);
            activity_callback.addContent(tagFragment, R.anim.next_right_in);

        } else {

            YSTopicFragment topicFragment = new YSTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", itemTagEntity);
            topicFragment.setArguments(bundle);
            activity_callback.addContent(topicFragment, R.anim.next_right_in);

        }

    }

    /**
     * item like setLike
     *
     */
    private void setItemLike(final YSItemEntity itemEntity, final AuthorViewHolder holder) {

        // An item not yet liked is liked at once. An item already liked asks for confirmation
        // before it is unliked. The count, the flag and the locally stored copy change only after
        // the server reports success; on failure the server's message is shown as a toast.
        if (!itemEntity.liked) {

            itemEntity.loadItemLike(new YSJsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    boolean success = response.optBoolean("success");
                    String message = response.optString("message");

                    if (success) {

                        // The entity in datas is changed in place, so later binds of this row show
                        // the new count and heart state.
                        itemEntity.like ++;
                        itemEntity.liked = true;
                        holder.txtLikers.setText(Integer.toString(itemEntity.like));
                        holder.imgHeart.setSecondAnimShow();

                        // Saves the new count and flag through updateLocalItemDetail, so the
                        // stored copy of the item matches the entity.
                        itemEntity.updateLocalItemDetail("like", itemEntity.like);
                        itemEntity.updateLocalItemDetail("liked", itemEntity.liked);

                    } else {

                        ToastDialog.getInstance(null).setToastText(message).show();

                    }

                }
            });

        } else {

            // ButtonDialog is one shared instance, so the title, texts and listener are set again
            // before each use.
            ButtonDialog.getInstance(null).setTitleText(R.string.item_like_title);
            ButtonDialog.getInstance(null).setContentText(R.string.item_like_content);
            ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
            ButtonDialog.getInstance(null).setRightBtnText(R.string.dialog_btn_sure).show();

            ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
                @Override
                public void setLeftBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();
                }

                @Override
                public void setRightBtnClickListener() {
                    ButtonDialog.getInstance(null).dismiss();

                    // The unlike request is sent only from the confirm button; cancel just
                    // dismisses the dialog.
                    itemEntity.loadItemUnLike(new YSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            boolean success = response.optBoolean("success");
                            String message = response.optString("message");

                            if (success) {

                                itemEntity.like --;
                                itemEntity.liked = false;
                                holder.txtLikers.setText(Integer.toString(itemEntity.like));
                                holder.imgHeart.setFirstAnimShow();

                                itemEntity.updateLocalItemDetail("like", itemEntity.like);
                                itemEntity.updateLocalItemDetail("liked", itemEntity.liked);


                            } else {

                                ToastDialog.getInstance(null).setToastText(message).show();

                            }

                        }

                    });

                }
            });

        }

    }

    /**
     *
     * delete or report
     *
     * @param pos
     */
    private void toDeleteOrReport(int pos) {

        // Long-press menu for a comment. bols makes exactly one entry visible: delete for the
        // current user's own comment, report for anyone else's.
        final YSCommentEntity commentEntity = (YSCommentEntity)datas.get(pos);

        boolean bols[] = {commentEntity.user.id == Variable.ME_ID, commentEntity.user.id != Variable.ME_ID};
        int[] ress = {R.drawable.as_item_remove, R.drawable.as_item_report};
        String[] names = {"删除", "举报"};
        int[] colors = {Color.WHITE, Color.WHITE};
        int[] ids = {R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02};

        // MoreDialog is a shared instance. Its menu and listener are replaced on every long press,
        // so the listener always acts on this comment.
        MoreDialog.getInstance(null).resetMenuDialogButton(R.string.item_detail_comment, names, ress, colors, ids, bols).show();
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()) {

                    case R.id.id_morelayout_user_data_01:

                        // The menu closes before the load dialog opens; LoadDialog is dismissed in
                        // the response callback whether or not the delete succeeded.
                        MoreDialog.getInstance(null).dismiss();
                        // 删除评论
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();

                        // The delete request starts 200 ms after the menu is dismissed and the
                        // load dialog is shown (not posted on the dismissed menu's row, which no
                        // longer runs what is posted to it).
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                commentEntity.loadDeleteComment(new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                    @Override
                                    public void onSuccessMessage(boolean success, String message) {

                                        LoadDialog.getInstance(null).dismiss();

                                        if (success) {

                                            // Removes by object, not by index, so the right
                                            // comment is dropped even if positions shifted while
                                            // the request was running. notifyDataSetChanged then
                                            // rebinds the rows.
                                            datas.remove(commentEntity);
                                            notifyDataSetChanged();

                                        }

                                    }
                                });

                            }
                        }, 200L);

                        break;
                    case R.id.id_morelayout_user_data_02:

                        // Reporting needs a second confirmation in the shared ButtonDialog before
                        // any request is sent.
                        MoreDialog.getInstance(null).dismiss();
                        // 举报评论
                        ButtonDialog.getInstance(null).setTitleText(R.string.me_chat_to_report);
                        ButtonDialog.getInstance(null).setContentText(R.string.item_detail_comment_report);
                        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                        ButtonDialog.getInstance(null).setRightBtnText(R.string.me_chat_to_report).show();

                        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {

                            @Override
                            public void setLeftBtnClickListener() {

                                ButtonDialog.getInstance(null).dismiss();

                            }

                            @Override
                            public void setRightBtnClickListener() {

                                ButtonDialog.getInstance(null).dismiss();
                                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                                // The report carries the comment id, the id of the first list
                                // entry and the comment text. It is sent through the adapter's
                                // single ticketEntity.
                                ticketEntity.loadReportComment(commentEntity.id, datas.get(0).id, commentEntity.content, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS) {
                                    @Override
                                    public void onSuccessMessage(boolean success, String message) {

                                        LoadDialog.getInstance(null).dismiss();
                                        if (success) {

                                            // Success shows the server message with an icon;
                                            // failure shows the message alone.
                                            ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(message + "\n").show();

                                        } else {

                                            ToastDialog.getInstance(null).setToastText(message).show();

                                        }

                                    }

                                });

                            }

                        });

                        break;
                    default:


                        break;
                }

            }
        });

    }

}
