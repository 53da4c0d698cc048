// Stand-in for the RongCloud IM SDK, written for this project: an in-process message store.
// The IM server and SDK can't be had, so this client keeps every user's conversations in this
// process and hands messages between the users that connect here:
// - init(Context) starts the client afresh: no user connected, no listeners, an empty store.
// - A token is the user id it stands for; anything after a ':' names another client (device) of
//   that user. connect(token) makes that user the connected one. A token naming another client of
//   the user already connected reports KICKED_OFFLINE_BY_OTHER_CLIENT to the status listener.
// - A sent message is stored in the sender's conversation (SEND) and a copy in the receiver's
//   conversation (RECEIVE, targetId = sender, one more unread). Until the receiver connects it waits,
//   as an offline message; connect() hands the connected user's waiting messages to the receive
//   listener, oldest first, with left = how many follow. Push texts are not used (no push service).
// - Every callback runs later on the main looper. Messages handed out are copies (through a Parcel).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIMClient {

    public enum ErrorCode {
        NOT_INITIALIZED("the client was not initialized"),
        NOT_CONNECTED("no user is connected");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    /** One conversation of one user: its messages, oldest first, and how many are unread. */
    private static class Chat {
        final Conversation.ConversationType type;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Chat(Conversation.ConversationType type) {
            this.type = type;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static boolean initialized;
    private static String currentUserId;
    private static String currentToken;
    private static UserInfo currentUserInfo;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;
    private static int lastMessageId;
    /** user id -> (conversation type/target id -> conversation) */
    private static final Map<String, Map<String, Chat>> store = new HashMap<>();
    /** user id -> received messages not yet handed to a receive listener */
    private static final Map<String, List<Message>> waiting = new HashMap<>();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context) {
        initialized = context != null;
        currentUserId = null;
        currentToken = null;
        currentUserInfo = null;
        receiveListener = null;
        statusListener = null;
        store.clear();
        waiting.clear();
    }

    public static synchronized void connect(final String token, final ConnectCallback callback) {
        if (!initialized) {
            post(() -> callback.onError(ErrorCode.NOT_INITIALIZED));
            return;
        }
        final String userId = token == null ? "" : token.split(":", 2)[0];
        if (userId.isEmpty()) {
            post(callback::onTokenIncorrect);
            return;
        }
        final ConnectionStatusListener kicked = userId.equals(currentUserId) && !token.equals(currentToken)
                ? statusListener : null;
        currentUserId = userId;
        currentToken = token;
        if (kicked != null) {
            post(() -> kicked.onChanged(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        }
        post(() -> callback.onSuccess(userId));
        final OnReceiveMessageListener listener = receiveListener;
        List<Message> received = listener == null ? null : waiting.remove(userId);
        if (received != null) {
            for (int i = 0; i < received.size(); i++) {
                final Message message = copy(received.get(i));
                final int left = received.size() - 1 - i;
                post(() -> listener.onReceived(message, left));
            }
        }
    }

    public static synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static synchronized void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public void logout() {
        synchronized (RongIMClient.class) {
            currentUserId = null;
            currentToken = null;
            currentUserInfo = null;
        }
    }

    /** Travels with the connected user's messages whose content carries no UserInfo of its own. */
    public void setCurrentUserInfo(UserInfo userInfo) {
        synchronized (RongIMClient.class) {
            currentUserInfo = userInfo;
        }
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            final ResultCallback<Message> resultCallback) {
        final Message sent = send(type, targetId, content);
        if (sent == null) {
            post(() -> resultCallback.onError(ErrorCode.NOT_CONNECTED));
            post(() -> callback.onError(0, ErrorCode.NOT_CONNECTED));
            return;
        }
        post(() -> resultCallback.onSuccess(copy(sent)));
        post(() -> callback.onSuccess(sent.getMessageId()));
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message sent = send(type, targetId, content);
        if (sent == null) {
            post(() -> callback.onError(null, ErrorCode.NOT_CONNECTED));
            return;
        }
        post(() -> callback.onAttached(copy(sent)));
        post(() -> callback.onSuccess(copy(sent)));
    }

    /** Returns null when there is no connected user or no message with targetId. */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        synchronized (RongIMClient.class) {
            Chat chat = chat(currentUserId, type, targetId, false);
            if (chat == null || chat.messages.isEmpty()) {
                return null;
            }
            Message latest = copy(chat.messages.get(chat.messages.size() - 1));
            return new Conversation(targetId, chat.unread, latest.getContent(), latest.getSentTime());
        }
    }

    /** Hands on at most count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  final ResultCallback<List<Message>> callback) {
        final List<Message> latest = new ArrayList<>();
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
                return;
            }
            Chat chat = chat(currentUserId, type, targetId, false);
            if (chat != null) {
                for (int i = chat.messages.size() - 1; i >= 0 && latest.size() < count; i--) {
                    latest.add(copy(chat.messages.get(i)));
                }
            }
        }
        post(() -> callback.onSuccess(latest));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          final ResultCallback<Boolean> callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
                return;
            }
            Chat chat = chat(currentUserId, type, targetId, false);
            if (chat != null) {
                chat.unread = 0;
            }
        }
        post(() -> callback.onSuccess(true));
    }

    public void getUnreadCount(final ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int count = 0;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
                return;
            }
            Map<String, Chat> chats = store.get(currentUserId);
            if (chats != null) {
                for (Chat chat : chats.values()) {
                    if (Arrays.asList(types).contains(chat.type)) {
                        count += chat.unread;
                    }
                }
            }
        }
        final int unread = count;
        post(() -> callback.onSuccess(unread));
    }

    /** Stores the message for the sender and the receiver; null when no user is connected. */
    private static synchronized Message send(Conversation.ConversationType type, String targetId,
                                             MessageContent content) {
        if (currentUserId == null) {
            return null;
        }
        if (content.getUserInfo() == null && currentUserInfo != null
                && currentUserId.equals(currentUserInfo.getUserId())) {
            content.setUserInfo(currentUserInfo);
        }
        long now = System.currentTimeMillis();
        Message sent = copy(new Message(type, targetId, ++lastMessageId, Message.MessageDirection.SEND,
                currentUserId, now, content));
        chat(currentUserId, type, targetId, true).messages.add(sent);
        if (!targetId.equals(currentUserId)) {
            Message received = new Message(type, currentUserId, ++lastMessageId, Message.MessageDirection.RECEIVE,
                    currentUserId, now, copy(sent).getContent());
            Chat chat = chat(targetId, type, currentUserId, true);
            chat.messages.add(received);
            chat.unread++;
            List<Message> list = waiting.get(targetId);
            if (list == null) {
                list = new ArrayList<>();
                waiting.put(targetId, list);
            }
            list.add(received);
        }
        return sent;
    }

    private static Chat chat(String userId, Conversation.ConversationType type, String targetId, boolean create) {
        Map<String, Chat> chats = store.get(userId);
        if (chats == null) {
            if (!create) {
                return null;
            }
            chats = new HashMap<>();
            store.put(userId, chats);
        }
        String key = type.name() + "/" + targetId;
        Chat chat = chats.get(key);
        if (chat == null && create) {
            chat = new Chat(type);
            chats.put(key, chat);
        }
        return chat;
    }

    private static Message copy(Message message) {
        Parcel parcel = Parcel.obtain();
        try {
            message.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Message.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
