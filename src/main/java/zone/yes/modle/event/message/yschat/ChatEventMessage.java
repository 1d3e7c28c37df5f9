/*
 * Groups chat event payloads as static nested classes. Each is a plain holder whose constructor
 * copies its arguments into public fields; the outer class has no state of its own.
 */
package zone.yes.modle.event.message.yschat;

import android.net.Uri;

import java.util.ArrayList;

import zone.yes.modle.entity.ysobject.YSObjectEntity;

public class ChatEventMessage
{

    /**
     * Member data travels as one string, not as a parsed list.
     */
    public static class ChatGroupRefreshMemberMessage
    {

        public String groupMember;

        public ChatGroupRefreshMemberMessage(String groupMember)
        {
            this.groupMember = groupMember;
        }

    }

    public static class ChatGroupRefreshIntroMessage
    {

        public String groupIntro;

        public ChatGroupRefreshIntroMessage(String groupIntro)
        {
            this.groupIntro = groupIntro;
        }

    }

    public static class ChatGroupRefreshNameMessage
    {

        public String groupName;

        public String chat_id;

        /**
         * chat_id names the chat whose new title is groupName.
         */
        public ChatGroupRefreshNameMessage(String groupName, String chat_id)
        {
            this.groupName = groupName;
            this.chat_id = chat_id;
        }

    }

    /**
     * Carries any YSObjectEntity subtype as its base type.
     */
    public static class ChatPublishPackageMessage
    {
        public YSObjectEntity objectEntity;

        public ChatPublishPackageMessage(YSObjectEntity objectEntity)
        {
            this.objectEntity = objectEntity;
        }
    }

    public static class ChatNotifyClearMessage
    {
        public String targetId;

        public ChatNotifyClearMessage(String targetId)
        {
            this.targetId = targetId;
        }
    }

    public static class ChatChosePhotoBackMessage
    {
        /**
         * uris holds a multiple selection and data holds a single Uri. The caller may leave either
         * one null.
         */
        public ArrayList<Uri> uris;

        public Uri data;

        public ChatChosePhotoBackMessage(ArrayList<Uri> uris, Uri data)
        {
            this.uris = uris;
            this.data = data;
        }
    }


    public static class ChatMessageTotalCountMessage
    {
        public int count;

        public ChatMessageTotalCountMessage(int count)
        {
            this.count = count;
        }
    }

    /**
     * Bundles the new background with the fragment position and chat_id, so the receiver gets the
     * target chat and the position from a single message.
     */
    public static class ChatBackGroundRefreshMessage
    {

        public String chat_background;

        public int fragmentPosition;

        public String chat_id;

        public ChatBackGroundRefreshMessage(String chat_background, int fragmentPosition, String chat_id)
        {
            this.chat_background = chat_background;
            this.fragmentPosition = fragmentPosition;
            this.chat_id = chat_id;
        }

    }
}
