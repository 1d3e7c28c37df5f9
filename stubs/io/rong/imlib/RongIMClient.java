// Stand-in for the IM SDK (no registry serves it): no IM server; the connected user's conversations and messages are kept on the device in SQLite. Written from the app's call sites.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the local store. The token {@link #connect} takes is the IM user id itself (the
 * app's server answers it as imToken, e.g. "YSU12"). The store of that user is the SQLite file
 * files/RONG_CLOUD_APP_KEY/&lt;user id&gt;/storage, the path where the app's letter screen writes
 * its system conversation. Nothing arrives from other people. Callbacks run on the main thread
 * after the store has changed, and each change is also posted on the kit's event bus.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final String STORE_DIR = "RONG_CLOUD_APP_KEY";
    private static final String STORE_FILE = "storage";
    private static final String CONVERSATION_TABLE = "RCT_CONVERSATION";
    private static final String MESSAGE_TABLE = "RCT_MESSAGE";
    private static final String CONVERSATION_COLUMNS = "target_id, category_id, is_top, last_time, notification_status, unread_count";
    private static final String MESSAGE_COLUMNS = "id, target_id, category_id, sender_id, direction, read_status, send_status, send_time, object_name, content";

    private static RongIMClient sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Class<? extends MessageContent>> mMessageTypes = new HashMap<String, Class<? extends MessageContent>>();
    private SQLiteDatabase mDatabase;
    private String mCurrentUserId;
    private ConnectionStatusListener mConnectionStatusListener;
    private OnReceiveMessageListener mOnReceiveMessageListener;
    private OnReceivePushMessageListener mOnReceivePushMessageListener;

    private RongIMClient(Context context) {
        mContext = context;
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(LocationMessage.class);
        registerMessageType(RichContentMessage.class);
        registerMessageType(InformationNotificationMessage.class);
    }

    /**
     * Takes no app key. The SDK's init reads the app key from the manifest's RONG_CLOUD_APP_KEY
     * entry; in this stub that name is only the fixed folder above every user's store.
     */
    public static void init(Context context) {
        if (sInstance == null)
            sInstance = new RongIMClient(context.getApplicationContext() == null ? context : context.getApplicationContext());
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Opens the store of the user the token names and reports that id; an empty token (or one
     * that is no plain id) is reported as incorrect.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = sInstance;
        if (TextUtils.isEmpty(token) || token.contains("/")) {
            client.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onTokenIncorrect();
                }
            });
            return;
        }
        // The store opens at once, with no server check. The SDK sends the token to its server and
        // calls onTokenIncorrect when the server rejects it, so here any plain string connects as
        // a user of that name.
        client.open(token);
        client.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (client.mConnectionStatusListener != null)
                    client.mConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null)
                    callback.onSuccess(token);
            }
        });
    }

    private void open(String userId) {
        close();
        File dir = new File(new File(mContext.getFilesDir(), STORE_DIR), userId);
        dir.mkdirs();
        mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dir, STORE_FILE), null);
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + CONVERSATION_TABLE + " (target_id TEXT NOT NULL, category_id INTEGER NOT NULL,"
                + " is_top INTEGER DEFAULT 0, last_time INTEGER DEFAULT 0, notification_status INTEGER DEFAULT 1,"
                + " unread_count INTEGER DEFAULT 0, PRIMARY KEY (target_id, category_id))");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, target_id TEXT NOT NULL,"
                + " category_id INTEGER NOT NULL, sender_id TEXT, direction INTEGER, read_status INTEGER DEFAULT 0,"
                + " send_status INTEGER, send_time INTEGER, object_name TEXT, content BLOB)");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RCT_BLACKLIST (user_id TEXT PRIMARY KEY)");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS RCT_QUIET_HOURS (start_time TEXT, span_minutes INTEGER)");
        mCurrentUserId = userId;
    }

    private void close() {
        if (mDatabase != null)
            mDatabase.close();
        mDatabase = null;
        mCurrentUserId = null;
    }

    public void logout() {
        close();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionStatusListener != null)
                    mConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        mConnectionStatusListener = listener;
    }

    /**
     * In this stub the listener is only kept and never called, because no message arrives from
     * elsewhere. The SDK calls onReceived for each incoming message, with left as the number of
     * messages still to be delivered after it.
     */
    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        mOnReceiveMessageListener = listener;
    }

    /**
     * Kept but never called in this stub. The SDK calls it when a push notification arrives.
     */
    public void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        mOnReceivePushMessageListener = listener;
    }

    /** Lets the store read back messages of this type by the name its MessageTag gives. */
    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag != null)
            mMessageTypes.put(tag.value(), type);
    }

    // ---- messages ----

    /**
     * Hands the message to the kit's send listener, stores it as sent by the current user and
     * reports it. A message to a user on the blacklist is stored as failed.
     */
    public void sendMessage(Message message, String pushContent, String pushData, final SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored here. The SDK uses them as the text and data of the
        // remote push shown to a receiver who is offline.
        final RongIM.OnSendMessageListener listener = RongIM.getInstance() == null ? null : RongIM.getInstance().getSendMessageListener();
        if (listener != null)
            message = listener.onSend(message);
        if (message == null)
            return;
        final ErrorCode error;
        if (mDatabase == null) {
            error = ErrorCode.NOT_CONNECTED;
            message.setSentStatus(Message.SentStatus.FAILED);
        } else {
            // This stub checks the current user's own blacklist for the receiver. The SDK gets
            // REJECTED_BY_BLACKLIST from its server when the sender is on the receiver's
            // blacklist. So here blocking someone makes your own messages to them fail, and being
            // blocked by them changes nothing.
            error = isInBlacklist(message.getTargetId()) ? ErrorCode.REJECTED_BY_BLACKLIST : null;
            storeMessage(message, mCurrentUserId, error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            postEvent(message);
        }
        final Message sent = message;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSent(sent, error == null ? null : RongIM.SentMessageErrorCode.valueOf(error.name()));
                if (callback != null) {
                    if (error == null)
                        callback.onSuccess(sent.getMessageId());
                    else
                        callback.onError(sent.getMessageId(), error);
                }
            }
        });
        reply(resultCallback, sent, error);
    }

    /** Stores a message as sent by senderUserId; it counts as received unless that is the current user. */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              ResultCallback<Message> callback) {
        if (mDatabase == null) {
            reply(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        storeMessage(message, senderUserId, Message.SentStatus.SENT);
        postEvent(message);
        reply(callback, message, null);
    }

    private void storeMessage(Message message, String senderUserId, Message.SentStatus status) {
        long now = System.currentTimeMillis();
        MessageContent content = message.getContent();
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        boolean received = senderUserId != null && !senderUserId.equals(mCurrentUserId);
        message.setSenderUserId(senderUserId == null ? mCurrentUserId : senderUserId);
        message.setMessageDirection(received ? Message.MessageDirection.RECEIVE : Message.MessageDirection.SEND);
        message.setSentStatus(status);
        message.setSentTime(now);
        message.setReceivedTime(now);
        message.setObjectName(tag == null ? null : tag.value());
        // types without the stored flag (commands) pass through without being kept
        if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0)
            return;
        mMessageTypes.put(tag.value(), content.getClass());
        ContentValues values = new ContentValues();
        values.put("target_id", message.getTargetId());
        values.put("category_id", message.getConversationType().getValue());
        values.put("sender_id", message.getSenderUserId());
        values.put("direction", message.getMessageDirection().ordinal());
        values.put("read_status", message.getReceivedStatus().getFlag());
        values.put("send_status", status.ordinal());
        values.put("send_time", now);
        values.put("object_name", tag.value());
        values.put("content", content.encode());
        message.setMessageId((int) mDatabase.insert(MESSAGE_TABLE, null, values));
        int unread = received && (tag.flag() & MessageTag.ISCOUNTED) != 0 ? 1 : 0;
        ensureConversation(message.getConversationType(), message.getTargetId());
        mDatabase.execSQL("UPDATE " + CONVERSATION_TABLE + " SET last_time = ?, unread_count = unread_count + ? WHERE target_id = ? AND category_id = ?",
                new Object[]{now, unread, message.getTargetId(), message.getConversationType().getValue()});
    }

    /** The last count messages of a conversation, oldest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> messages = new ArrayList<Message>();
        if (mDatabase == null)
            return messages;
        Cursor cursor = mDatabase.rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM " + MESSAGE_TABLE
                + " WHERE target_id = ? AND category_id = ? ORDER BY id DESC LIMIT ?", new String[]{targetId, String.valueOf(type.getValue()), String.valueOf(count)});
        try {
            while (cursor.moveToNext())
                messages.add(readMessage(cursor));
        } finally {
            cursor.close();
        }
        Collections.reverse(messages);
        return messages;
    }

    private Message readMessage(Cursor cursor) {
        Message message = Message.obtain(cursor.getString(1), Conversation.ConversationType.setValue(cursor.getInt(2)), null);
        message.setMessageId(cursor.getInt(0));
        message.setSenderUserId(cursor.getString(3));
        message.setMessageDirection(Message.MessageDirection.values()[cursor.getInt(4)]);
        message.setReceivedStatus(new Message.ReceivedStatus(cursor.getInt(5)));
        message.setSentStatus(Message.SentStatus.values()[cursor.getInt(6)]);
        message.setSentTime(cursor.getLong(7));
        message.setReceivedTime(cursor.getLong(7));
        message.setObjectName(cursor.getString(8));
        message.setContent(decode(cursor.getString(8), cursor.getBlob(9)));
        return message;
    }

    private MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = mMessageTypes.get(objectName);
        if (type == null || data == null)
            return null;
        try {
            return type.getConstructor(byte[].class).newInstance(data);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot read a " + objectName, e);
            return null;
        }
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus status, ResultCallback<Boolean> callback) {
        int rows = update("UPDATE " + MESSAGE_TABLE + " SET send_status = ? WHERE id = ?", status.ordinal(), messageId);
        reply(callback, rows > 0, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        return update("UPDATE " + MESSAGE_TABLE + " SET read_status = ? WHERE id = ?", status.getFlag(), messageId) > 0;
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        int rows = 0;
        for (int id : messageIds)
            rows += update("DELETE FROM " + MESSAGE_TABLE + " WHERE id = ?", id);
        postEvent(new Event.MessageDeleteEvent(messageIds));
        reply(callback, rows > 0, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        update("DELETE FROM " + MESSAGE_TABLE + " WHERE target_id = ? AND category_id = ?", targetId, type.getValue());
        update("UPDATE " + CONVERSATION_TABLE + " SET unread_count = 0 WHERE target_id = ? AND category_id = ?", targetId, type.getValue());
        postEvent(new Event.MessagesClearEvent(type, targetId));
        reply(callback, mDatabase != null, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        update("UPDATE " + CONVERSATION_TABLE + " SET unread_count = 0 WHERE target_id = ? AND category_id = ?", targetId, type.getValue());
        update("UPDATE " + MESSAGE_TABLE + " SET read_status = read_status | 1 WHERE target_id = ? AND category_id = ?", targetId, type.getValue());
        postEvent(new Event.ConversationUnreadEvent(type, targetId));
        reply(callback, mDatabase != null, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    // ---- conversations ----

    private void ensureConversation(Conversation.ConversationType type, String targetId) {
        mDatabase.execSQL("INSERT OR IGNORE INTO " + CONVERSATION_TABLE + " (target_id, category_id) VALUES (?, ?)",
                new Object[]{targetId, type.getValue()});
    }

    /** The stored conversation, or null when there is none. */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        if (mDatabase == null)
            return null;
        Cursor cursor = mDatabase.rawQuery("SELECT " + CONVERSATION_COLUMNS + " FROM " + CONVERSATION_TABLE
                + " WHERE target_id = ? AND category_id = ?", new String[]{targetId, String.valueOf(type.getValue())});
        try {
            return cursor.moveToNext() ? readConversation(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        reply(callback, getConversation(type, targetId), mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    /** The conversations of these types, pinned ones first, then the latest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        if (mDatabase == null || types.length == 0)
            return conversations;
        String[] args = new String[types.length];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            args[i] = String.valueOf(types[i].getValue());
            marks.append(i == 0 ? "?" : ", ?");
        }
        Cursor cursor = mDatabase.rawQuery("SELECT " + CONVERSATION_COLUMNS + " FROM " + CONVERSATION_TABLE
                + " WHERE category_id IN (" + marks + ") ORDER BY is_top DESC, last_time DESC", args);
        try {
            while (cursor.moveToNext())
                conversations.add(readConversation(cursor));
        } finally {
            cursor.close();
        }
        return conversations;
    }

    private Conversation readConversation(Cursor cursor) {
        Conversation conversation = new Conversation();
        conversation.setTargetId(cursor.getString(0));
        conversation.setConversationType(Conversation.ConversationType.setValue(cursor.getInt(1)));
        conversation.setTop(cursor.getInt(2) != 0);
        conversation.setSentTime(cursor.getLong(3));
        conversation.setReceivedTime(cursor.getLong(3));
        conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(cursor.getInt(4)));
        conversation.setUnreadMessageCount(cursor.getInt(5));
        List<Message> latest = getLatestMessages(conversation.getConversationType(), conversation.getTargetId(), 1);
        if (!latest.isEmpty()) {
            conversation.setLatestMessage(latest.get(0).getContent());
            conversation.setLatestMessageId(latest.get(0).getMessageId());
            conversation.setSenderUserId(latest.get(0).getSenderUserId());
        }
        return conversation;
    }

    /** The unread messages of the conversations of these types. */
    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(types))
            count += conversation.getUnreadMessageCount();
        return count;
    }

    /** Takes the conversation off the list; its messages stay. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        int rows = update("DELETE FROM " + CONVERSATION_TABLE + " WHERE target_id = ? AND category_id = ?", targetId, type.getValue());
        postEvent(new Event.ConversationRemoveEvent(type, targetId));
        return rows > 0;
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = removeConversation(type, targetId);
        reply(callback, removed, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        if (mDatabase != null)
            ensureConversation(type, targetId);
        update("UPDATE " + CONVERSATION_TABLE + " SET is_top = ? WHERE target_id = ? AND category_id = ?", isTop ? 1 : 0, targetId, type.getValue());
        postEvent(new Event.ConversationTopEvent(type, targetId, isTop));
        reply(callback, mDatabase != null, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (mDatabase != null)
            ensureConversation(type, targetId);
        update("UPDATE " + CONVERSATION_TABLE + " SET notification_status = ? WHERE target_id = ? AND category_id = ?", status.getValue(), targetId, type.getValue());
        postEvent(new Event.ConversationNotificationEvent(targetId, type, status));
        reply(callback, status, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    // ---- blacklist and quiet hours ----

    public void addToBlacklist(String userId, OperationCallback callback) {
        update("INSERT OR IGNORE INTO RCT_BLACKLIST (user_id) VALUES (?)", userId);
        reply(callback, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        update("DELETE FROM RCT_BLACKLIST WHERE user_id = ?", userId);
        reply(callback, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        reply(callback, isInBlacklist(userId) ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST,
                mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    private boolean isInBlacklist(String userId) {
        if (mDatabase == null)
            return false;
        Cursor cursor = mDatabase.rawQuery("SELECT user_id FROM RCT_BLACKLIST WHERE user_id = ?", new String[]{userId});
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /** startTime is "HH:MM:SS"; notifications are quiet for spanMinutes from then. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        update("DELETE FROM RCT_QUIET_HOURS");
        update("INSERT INTO RCT_QUIET_HOURS (start_time, span_minutes) VALUES (?, ?)", startTime, spanMinutes);
        reply(callback, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        update("DELETE FROM RCT_QUIET_HOURS");
        reply(callback, mDatabase == null ? ErrorCode.NOT_CONNECTED : null);
    }

    // ---- helpers ----

    /** Runs one statement with its values as parameters; the rows it changed, 0 when not connected. */
    private int update(String sql, Object... args) {
        if (mDatabase == null)
            return 0;
        SQLiteStatement statement = mDatabase.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Number)
                    statement.bindLong(i + 1, ((Number) args[i]).longValue());
                else if (args[i] == null)
                    statement.bindNull(i + 1);
                else
                    statement.bindString(i + 1, args[i].toString());
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private void postEvent(final Object event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (RongContext.getInstance() != null)
                    RongContext.getInstance().getEventBus().post(event);
            }
        });
    }

    private <T> void reply(final ResultCallback<T> callback, final T result, final ErrorCode error) {
        if (callback == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null)
                    callback.onSuccess(result);
                else
                    callback.onError(error);
            }
        });
    }

    private void reply(final OperationCallback callback, final ErrorCode error) {
        if (callback == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null)
                    callback.onSuccess();
                else
                    callback.onError(error);
            }
        });
    }

    // ---- callback and listener types ----

    public enum ErrorCode {
        /**
         * Only two codes exist in this stub. The SDK's ErrorCode has many more, each with a
         * numeric value, for network and server failures that this client cannot meet.
         */
        NOT_CONNECTED, REJECTED_BY_BLACKLIST
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected user id. */
    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            /**
             * Only two statuses exist in this stub. The SDK also reports states such as
             * connecting, network unavailable and kicked offline by another client, which nothing
             * here can produce.
             */
            CONNECTED("connected"), DISCONNECTED("disconnected");

            private final String mMessage;

            ConnectionStatus(String message) {
                mMessage = message;
            }

            public String getMessage() {
                return mMessage;
            }
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface RealTimeLocationListener {
        void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

        void onReceiveLocation(double latitude, double longitude, String userId);

        void onParticipantsJoin(String userId);

        void onParticipantsQuit(String userId);

        void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);
    }
}
