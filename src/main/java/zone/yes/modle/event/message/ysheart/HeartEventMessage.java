/*
 * Groups three plain message holders, each set once by its constructor: an integer scope filter, a
 * new title string and a new content string, exposed as public fields without further logic.
 */
package zone.yes.modle.event.message.ysheart;

public class HeartEventMessage {

    public static class HeartScopeRefreshMessage {

        public int filter_scope;

        public HeartScopeRefreshMessage(int filter) {
            this.filter_scope = filter;
        }
    }

    public static class ItemDetailTitleUpdateMessage {

        public String title;


        public ItemDetailTitleUpdateMessage(String title) {
            this.title = title;
        }

    }

    public static class ItemDetailContentUpdateMessage {

        public String content;


        public ItemDetailContentUpdateMessage(String content) {
            this.content = content;
        }
    }
}
