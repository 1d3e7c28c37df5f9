/*
 * Renders group conversations in the conversation list by reusing the private-conversation row
 * from its parent and overriding the title, the portrait and the preview text. bindView lets the
 * parent fill the row first and then rewrites the content line. It also asks RongCloudEvent for
 * group info when the title is empty or still reads "我的群组" ("my groups").
 */
package zone.yes.library.rongcloud.provider;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.YSGroupNotifyMessage;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.util.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import zone.yes.R;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;

@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class YSGroupConversationProvider extends YSPrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public String getTitle(String userId) {
        // "我" means "me". It is returned for an empty id, an id without "YSU", an unknown user, or
        // the current user's own id, which is "YSU" followed by Variable.ME_ID.
        String name = "我";

        if (!TextUtils.isEmpty(userId) && userId.contains("YSU")) {
            UserInfo mUserInfomation = RongCloudEvent.getInstance().getUserInfo(userId);

            if (mUserInfomation != null && !userId.equals("YSU" + Variable.ME_ID)) {
                name = mUserInfomation.getName();
            }
        }
        return name;
    }


    @Override
    public Uri getPortraitUri(String id) {
        // Null when the group is not in the RongContext cache.
        return RongContext.getInstance().getGroupInfoFromCache(id) == null ? null : RongContext.getInstance().getGroupInfoFromCache(id).getPortraitUri();
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        super.bindView(v, position, data);
        // super.bindView runs first, so anything set below overwrites what the parent wrote into
        // the row.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (data != null) {
            if (!TextUtils.isEmpty(data.getDraft())) {

                SpannableStringBuilder dr = new SpannableStringBuilder();
                // A draft preview reads "我 : ", then the draft label in gold, then the draft text
                // itself.
                dr.append("我").append(" : ");
                SpannableString draftA = new SpannableString(v.getContext().getString(R.string.rc_message_content_draft));
                draftA.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_gold_color)), 0, draftA.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dr.append(draftA).append(" ").append(data.getDraft());
                AndroidEmoji.ensure(dr);

                holder.content.setText(dr);
            } else {
                holder.content.setText(data.getConversationContent());

            }

            if (TextUtils.isEmpty(data.getUIConversationTitle())) {
                // The result is discarded here; only the lookup call is made when the row has no
                // title yet.
                RongCloudEvent.getInstance().getGroupInfo(data.getConversationTargetId());
            } else if ("我的群组".equals(data.getUIConversationTitle())) {
                // For the "我的群组" title, the fetched group is pushed into RongIM's group cache.
                Group group = RongCloudEvent.getInstance().getGroupInfo(data.getConversationTargetId());
                RongIM.getInstance().refreshGroupInfoCache(group);
            }

            // Runs last, so a group notification's own summary replaces both the draft and the
            // normal preview.
            if (data.getMessageContent() instanceof YSGroupNotifyMessage) {
                holder.content.setText(((YSGroupNotifyMessage) data.getMessageContent()).getConversationContent());
            }

        }
    }
}
