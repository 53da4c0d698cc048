/*
 * Wraps a PortSipSdk as one application-wide SIP phone. It registers with the server, and places,
 * answers, rejects and hangs up one call at a time. It turns SDK events into broadcasts, the
 * incoming-call screen and OnPhoningStateListener callbacks. Shared state is sessionId, which
 * holds the current call's session or -1, and registered, which the registration callbacks set.
 * Call actions check sessionId first, and call events ignore sessions other than the current one.
 * Failures and call ends reach the call screen only when it has set a listener.
 */
package com.lorlevo.app.util;

import android.content.Context;
import android.content.Intent;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.PhoningActivity;
import com.lidroid.xutils.util.LogUtils;
import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;

/**
 * SIP 通话封装（PortSipSdk）：注册、拨打、接听、拒接、挂断，来电时打开 PhoningActivity
 */
public class PortSipSdkHelper implements OnPortSIPEvent {

	/** The call screen's side of a call. */
	public interface OnPhoningStateListener {
		void onStartPhoneCall();

		void onEndPhoneCall();

		void onRejectPhoneCall();

		void onOffLine();

		void onCallFailed();

		void onAnswerCallFailed();
	}

	private static PortSipSdkHelper instance;

	private Context context;
	private PortSipSdk sdk = new PortSipSdk();
	private boolean registered;
	/**
	 * Current call's session id; any value of 0 or below means no call.
	 */
	private long sessionId = -1;
	private OnPhoningStateListener listener;

	/**
	 * Events are routed back to this object; the codecs are added in this order, and voice
	 * activity detection and comfort noise are turned on.
	 */
	private PortSipSdkHelper(Context context) {
		this.context = context;
		sdk.setOnPortSIPEvent(this);
		sdk.addAudioCodec(18);
		sdk.addAudioCodec(8);
		sdk.addAudioCodec(0);
		sdk.enableVAD(true);
		sdk.enableCNG(true);
	}

	/** One helper for the application (a new application gets a new, unregistered one; the old one exits). */
	public static synchronized PortSipSdkHelper getInstence(Context context) {
		Context app = context.getApplicationContext();
		// The application context is compared, so callers from any activity of the same
		// application get the cached helper.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				// The old helper hangs up and unregisters before it is replaced, so no call or
				// registration is left behind.
				instance.exit();
			}
			instance = new PortSipSdkHelper(app);
		}
		return instance;
	}

	public static boolean isRegisterSuccess() {
		return instance != null && instance.registered;
	}

	/** 登录 sip 服务器：结果以广播 sip_register_success / sip_register_failed 通知 */
	public static void registerToServer(Context context, String host, String port, String account, String pass) {
		// Falls back to 5060 when port is null or not a number; the parse failure is only logged.
		int sipPort = 5060;
		try {
			sipPort = Integer.parseInt(port);
		} catch (Exception e) {
			LogUtils.w("sip port: " + port);
		}
		// Registration completes later, through onRegisterSuccess or onRegisterFailure.
		getInstence(context).sdk.registerServer(account, pass, host, sipPort);
	}

	public void setOnPhoningStateListener(OnPhoningStateListener listener) {
		this.listener = listener;
	}

	public void call(String sipid) {
		// A non-positive id means the SDK refused the call at once, reported as onCallFailed; a
		// positive id is kept, and its outcome arrives through the invite callbacks.
		sessionId = sdk.call(sipid, true, false);
		if (sessionId <= 0 && listener != null) {
			listener.onCallFailed();
		}
	}

	public void hangUp() {
		// Clearing sessionId here means the later onInviteClosed for this id no longer matches, so
		// a local hang-up does not trigger onEndPhoneCall.
		if (sessionId > 0) {
			sdk.hangUp(sessionId);
			sessionId = -1;
		}
	}

	public void answerCall() {
		// Fails when there is no current call or the SDK returns nonzero; sessionId is kept either
		// way, so the call can still be rejected or hung up.
		if ((sessionId <= 0 || sdk.answerCall(sessionId, false) != 0) && listener != null) {
			listener.onAnswerCallFailed();
		}
	}

	public void rejectCall() {
		if (sessionId > 0) {
			// Declines with 486, which onInviteFailure also treats as a rejection; sessionId is
			// cleared at once, so no later event for it matches.
			sdk.rejectCall(sessionId, 486);
			sessionId = -1;
		}
	}

	/** 注销 sip 登录 */
	public void exit() {
		hangUp();
		sdk.unRegisterServer();
		registered = false;
	}

	@Override
	public void onRegisterSuccess(String reason, int code) {
		registered = true;
		context.sendBroadcast(new Intent(AppConfig.ACTION_SIP_REGISTER_SUCCESS));
	}

	@Override
	public void onRegisterFailure(String reason, int code) {
		registered = false;
		LogUtils.w("sip register failed: " + code + " " + reason);
		context.sendBroadcast(new Intent(AppConfig.ACTION_SIP_REGISTER_FAILED));
	}

	/** 来电：占线时拒接，否则打开通话页面（extra "number" = 对方 sip 号码） */
	@Override
	public void onInviteIncoming(long sessionId, String callerDisplayName, String caller, String calleeDisplayName,
			String callee, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo) {
		// Busy: a second invite is declined by its own parameter id, not the field, and the
		// current call is untouched.
		if (this.sessionId > 0) {
			sdk.rejectCall(sessionId, 486);
			return;
		}
		// The new call becomes current before the screen starts, so answerCall and rejectCall act
		// on this session.
		this.sessionId = sessionId;
		Intent intent = new Intent(context, PhoningActivity.class);
		// Strips a leading sip: or sips: and everything from @ on, so sip:1001@host gives 1001.
		intent.putExtra("number", caller.replaceAll("^sips?:|@.*$", ""));
		// Required because the stored context is the application context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onInviteConnected(long sessionId) {
		if (sessionId == this.sessionId && listener != null) {
			listener.onStartPhoneCall();
		}
	}

	@Override
	public void onInviteClosed(long sessionId) {
		// The session is cleared before the listener runs, so the screen can place a new call from
		// onEndPhoneCall.
		if (sessionId == this.sessionId) {
			this.sessionId = -1;
			if (listener != null) {
				listener.onEndPhoneCall();
			}
		}
	}

	/** 拨打失败：被拒接（486/603）、对方不在线（404/408/480）、其他 */
	@Override
	public void onInviteFailure(long sessionId, String reason, int code) {
		if (sessionId != this.sessionId) {
			return;
		}
		// The session is cleared even when no listener is set.
		this.sessionId = -1;
		if (listener == null) {
			return;
		}
		if (code == 486 || code == 603) {
			listener.onRejectPhoneCall();
		} else if (code == 404 || code == 408 || code == 480) {
			listener.onOffLine();
		} else {
			listener.onCallFailed();
		}
	}

	/**
	 * The remaining SDK events are not used and have empty bodies.
	 */
	@Override
	public void onInviteTrying(long sessionId) {
	}

	@Override
	public void onInviteRinging(long sessionId, String statusText, int statusCode) {
	}

	@Override
	public void onInviteAnswered(long sessionId, String callerDisplayName, String caller, String calleeDisplayName,
			String callee, String audioCodecs, String videoCodecs, boolean existsAudio, boolean existsVideo) {
	}

	@Override
	public void onInviteSessionProgress(long sessionId, String audioCodecs, String videoCodecs,
			boolean existsEarlyMedia, boolean existsAudio, boolean existsVideo) {
	}

	@Override
	public void onInviteUpdated(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio,
			boolean existsVideo) {
	}

	@Override
	public void onInviteBeginingForward(String forwardTo) {
	}

	@Override
	public void onRemoteHold(long sessionId) {
	}

	@Override
	public void onRemoteUnHold(long sessionId, String audioCodecs, String videoCodecs, boolean existsAudio,
			boolean existsVideo) {
	}

	@Override
	public void onReceivedRefer(long sessionId, long referId, String to, String from, String referSipMessage) {
	}

	@Override
	public void onReferAccepted(long sessionId) {
	}

	@Override
	public void onReferRejected(long sessionId, String reason, int code) {
	}

	@Override
	public void onTransferTrying(long sessionId) {
	}

	@Override
	public void onTransferRinging(long sessionId) {
	}

	@Override
	public void onACTVTransferSuccess(long sessionId) {
	}

	@Override
	public void onACTVTransferFailure(long sessionId, String reason, int code) {
	}

	@Override
	public void onReceivedSignaling(long sessionId, String signaling) {
	}

	@Override
	public void onSendingSignaling(long sessionId, String signaling) {
	}

	@Override
	public void onWaitingVoiceMessage(String messageAccount, int urgentNewMessageCount, int urgentOldMessageCount,
			int newMessageCount, int oldMessageCount) {
	}

	@Override
	public void onWaitingFaxMessage(String messageAccount, int urgentNewMessageCount, int urgentOldMessageCount,
			int newMessageCount, int oldMessageCount) {
	}

	@Override
	public void onRecvDtmfTone(long sessionId, int tone) {
	}

	@Override
	public void onRecvOptions(String optionsMessage) {
	}

	@Override
	public void onRecvInfo(String infoMessage) {
	}

	@Override
	public void onPresenceRecvSubscribe(long subscribeId, String fromDisplayName, String from, String subject) {
	}

	@Override
	public void onPresenceOnline(String fromDisplayName, String from, String stateText) {
	}

	@Override
	public void onPresenceOffline(String fromDisplayName, String from) {
	}

	@Override
	public void onRecvMessage(long sessionId, String mimeType, String subMimeType, byte[] messageData,
			int messageDataLength) {
	}

	@Override
	public void onRecvOutOfDialogMessage(String fromDisplayName, String from, String toDisplayName, String to,
			String mimeType, String subMimeType, byte[] messageData, int messageDataLength) {
	}

	@Override
	public void onSendMessageSuccess(long sessionId, long messageId) {
	}

	@Override
	public void onSendMessageFailure(long sessionId, long messageId, String reason, int code) {
	}

	@Override
	public void onSendOutOfDialogMessageSuccess(long messageId, String fromDisplayName, String from,
			String toDisplayName, String to) {
	}

	@Override
	public void onSendOutOfDialogMessageFailure(long messageId, String fromDisplayName, String from,
			String toDisplayName, String to, String reason, int code) {
	}

	@Override
	public void onPlayAudioFileFinished(long sessionId, String fileName) {
	}

	@Override
	public void onPlayVideoFileFinished(long sessionId) {
	}

	@Override
	public void onReceivedRTPPacket(long sessionId, boolean isAudio, byte[] RTPPacket, int packetSize) {
	}

	@Override
	public void onSendingRTPPacket(long sessionId, boolean isAudio, byte[] RTPPacket, int packetSize) {
	}

	@Override
	public void onAudioRawCallback(long sessionId, int callbackType, byte[] data, int dataLength,
			int samplingFreqHz) {
	}

	@Override
	public void onVideoRawCallback(long sessionId, int callbackType, int width, int height, byte[] data,
			int dataLength) {
	}
}
