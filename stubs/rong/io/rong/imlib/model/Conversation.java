// Stand-in for the RongCloud IM SDK, written for this project: an in-process message store.
// A snapshot of one conversation of the connected user, made by RongIMClient.getConversation.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }

    private final String targetId;
    private int unreadMessageCount;
    private final MessageContent latestMessage;
    private final long sentTime;

    public Conversation(String targetId, int unreadMessageCount, MessageContent latestMessage, long sentTime) {
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
        this.sentTime = sentTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Changes this snapshot only; RongIMClient.clearMessagesUnreadStatus clears the stored count. */
    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public long getSentTime() {
        return sentTime;
    }
}
