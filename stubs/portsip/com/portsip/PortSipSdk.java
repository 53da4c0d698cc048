// Stand-in for the PortSIP SDK (com.portsip), written for this project: there is no SIP server or
// audio device here, so registering succeeds on this machine and a call is answered and connected
// without audio. Events reach the OnPortSIPEvent listener asynchronously on the main looper.
package com.portsip;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PortSipSdk {

    private static final long RINGING_DELAY_MS = 500;
    private static final long ANSWER_DELAY_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Integer> audioCodecs = new ArrayList<Integer>();
    private final Set<Long> sessions = new HashSet<Long>();
    private OnPortSIPEvent listener;
    private String userName;
    private long lastSessionId;

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        this.listener = listener;
    }

    public int addAudioCodec(int codec) {
        if (!audioCodecs.contains(codec)) {
            audioCodecs.add(codec);
        }
        return 0;
    }

    public boolean isAudioCodecEmpty() {
        return audioCodecs.isEmpty();
    }

    /** Voice activity detection: there is no audio on this machine, so nothing to switch. */
    public int enableVAD(boolean enable) {
        return 0;
    }

    /** Comfort noise: there is no audio on this machine, so nothing to switch. */
    public int enableCNG(boolean enable) {
        return 0;
    }

    /** Registers the account; the result is reported through onRegisterSuccess/onRegisterFailure. */
    public int registerServer(final String userName, String password, String sipServer, int sipServerPort) {
        if (userName == null || userName.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRegisterFailure("No account", 404);
                }
            });
            return -1;
        }
        this.userName = userName;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRegisterSuccess("OK", 200);
            }
        });
        return 0;
    }

    public int unRegisterServer() {
        userName = null;
        return 0;
    }

    /** Starts a call; returns its session id, or a negative value when there is no callee. */
    public long call(final String callee, boolean sendSdp, final boolean videoCall) {
        if (callee == null || callee.length() == 0) {
            return -1;
        }
        final long sessionId = ++lastSessionId;
        sessions.add(sessionId);
        postSession(sessionId, 0, new Runnable() {
            @Override
            public void run() {
                listener.onInviteTrying(sessionId);
            }
        });
        postSession(sessionId, RINGING_DELAY_MS, new Runnable() {
            @Override
            public void run() {
                listener.onInviteRinging(sessionId, "Ringing", 180);
            }
        });
        postSession(sessionId, ANSWER_DELAY_MS, new Runnable() {
            @Override
            public void run() {
                String codec = audioCodecs.isEmpty() ? "" : String.valueOf(audioCodecs.get(0));
                listener.onInviteAnswered(sessionId, userName, userName, callee, callee, codec, "",
                        !audioCodecs.isEmpty(), videoCall);
                listener.onInviteConnected(sessionId);
            }
        });
        return sessionId;
    }

    public int answerCall(final long sessionId, boolean videoCall) {
        if (!sessions.contains(sessionId)) {
            return -1;
        }
        postSession(sessionId, 0, new Runnable() {
            @Override
            public void run() {
                listener.onInviteConnected(sessionId);
            }
        });
        return 0;
    }

    public int rejectCall(long sessionId, int code) {
        return sessions.remove(sessionId) ? 0 : -1;
    }

    /** Ends the session here; the caller ends its own call, so no onInviteClosed follows. */
    public int hangUp(long sessionId) {
        return sessions.remove(sessionId) ? 0 : -1;
    }

    /** Releases every session and drops the events still waiting. */
    public void DeleteCallManager() {
        sessions.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.run();
                }
            }
        });
    }

    /** Posts an event of a session; it is dropped if the session has ended by then. */
    private void postSession(final long sessionId, long delayMs, final Runnable event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null && sessions.contains(sessionId)) {
                    event.run();
                }
            }
        }, delayMs);
    }
}
