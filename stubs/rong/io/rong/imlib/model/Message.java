// Stand-in for the RongCloud IM SDK, written for this project: an in-process message store.
// One stored message as its owner sees it: targetId is the other party of the conversation.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    /**
     * This stub keeps only these seven fields and no setters, while the SDK's Message also has a
     * received time, send and receive status, an object name and an extra string.
     */
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final int messageId;
    private final MessageDirection messageDirection;
    private final String senderUserId;
    private final long sentTime;
    private final MessageContent content;

    public Message(Conversation.ConversationType conversationType, String targetId, int messageId,
                   MessageDirection messageDirection, String senderUserId, long sentTime, MessageContent content) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageId = messageId;
        this.messageDirection = messageDirection;
        this.senderUserId = senderUserId;
        this.sentTime = sentTime;
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getMessageId() {
        return messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public long getSentTime() {
        return sentTime;
    }

    public MessageContent getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeInt(messageId);
        dest.writeString(messageDirection.name());
        dest.writeString(senderUserId);
        dest.writeLong(sentTime);
        dest.writeParcelable(content, flags);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(Conversation.ConversationType.valueOf(in.readString()), in.readString(), in.readInt(),
                    MessageDirection.valueOf(in.readString()), in.readString(), in.readLong(),
                    (MessageContent) in.readParcelable(MessageContent.class.getClassLoader()));
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
