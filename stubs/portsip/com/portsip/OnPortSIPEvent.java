// Stand-in for the PortSIP SDK's event interface (com.portsip), written for this project: the
// SIP events that PortSipSdk reports to its listener.
package com.portsip;

/**
 * Declares, with no default bodies, the callbacks an implementer must all supply for SIP
 * registration, call invites and their progress, hold, transfer and refer, presence, in-dialog and
 * out-of-dialog messages, DTMF, signaling and RTP traffic, raw audio and video, file playback and
 * waiting voice or fax messages; failures carry a reason text and a numeric code.
 */
public interface OnPortSIPEvent {

    void onACTVTransferFailure(long sessionId, String reason, int code);
    void onACTVTransferSuccess(long sessionId);
    void onAudioRawCallback(long sessionId, int ff, byte[] dd, int len, int channel);
    void onInviteAnswered(long sessionId, String callerDisplayName, String caller, String calleeDisplayName, String callee, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo);
    void onInviteBeginingForward(String forwardTo);
    void onInviteClosed(long sessionId);
    void onInviteConnected(long sessionId);
    void onInviteFailure(long sessionId, String reason, int code);
    void onInviteIncoming(long sessionId, String callerDisplayName, String caller, String calleeDisplayName, String callee, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo);
    void onInviteRinging(long sessionId, String statusText, int statusCode);
    void onInviteSessionProgress(long sessionId, String audioCodecs, String videoCodecs, boolean existsEarlyMedia, boolean existsAudio, boolean existsVideo);
    void onInviteTrying(long sessionId);
    void onInviteUpdated(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo);
    void onPlayAudioFileFinished(long sessionId, String fileName);
    void onPlayVideoFileFinished(long sessionId);
    void onPresenceOffline(String fromDisplayName, String from);
    void onPresenceOnline(String fromDisplayName, String from, String stateText);
    void onPresenceRecvSubscribe(long subscribeId, String fromDisplayName, String from, String subject);
    void onReceivedRTPPacket(long sessionId, boolean isAudio, byte[] RTPPacket, int packetSize);
    void onReceivedRefer(long sessionId, long referId, String to, String from, String referSipMessage);
    void onReceivedSignaling(long sessionId, String signaling);
    void onRecvDtmfTone(long sessionId, int tone);
    void onRecvInfo(String info);
    void onRecvMessage(long sessionId, String mimeType, String subMimeType, byte[] message, int messageLength);
    void onRecvOptions(String options);
    void onRecvOutOfDialogMessage(String fromDisplayName, String from, String toDisplayName, String to, String mimeType, String subMimeType, byte[] messageData, int messageDataLength);
    void onReferAccepted(long referId);
    void onReferRejected(long referId, String reason, int code);
    void onRegisterFailure(String reason, int code);
    void onRegisterSuccess(String reason, int code);
    void onRemoteHold(long sessionId);
    void onRemoteUnHold(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo);
    void onSendMessageFailure(long sessionId, long messageId, String reason, int code);
    void onSendMessageSuccess(long sessionId, long messageId);
    void onSendOutOfDialogMessageFailure(long messageId, String fromDisplayName, String from, String toDisplayName, String to, String reason, int code);
    void onSendOutOfDialogMessageSuccess(long messageId, String fromDisplayName, String from, String toDisplayName, String to);
    void onSendingRTPPacket(long sessionId, boolean isAudio, byte[] RTPPacket, int packetSize);
    void onSendingSignaling(long sessionId, String signaling);
    void onTransferRinging(long sessionId);
    void onTransferTrying(long sessionId);
    void onVideoRawCallback(long sessionId, int ff, int x, int y, byte[] dd, int len);
    void onWaitingFaxMessage(String fromDisplayName, int messageAccount, int urgentMessageAccount, int newPagers, int pagers);
    void onWaitingVoiceMessage(String fromDisplayName, int messageAccount, int urgentMessageAccount, int messageReceivedAccount, int messageSendAccount);
}
