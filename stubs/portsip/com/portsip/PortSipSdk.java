// Stand-in for the PortSIP SDK (com.portsip), written for this project: there is no SIP server or
// audio device here, so registering succeeds on this machine and a call is answered and connected
// without audio. Events reach the OnPortSIPEvent listener asynchronously on the main looper.
// As the SIP server, it routes a call to an account registered by another PortSipSdk of this process
// (incoming invite, answer, reject, hang-up reach both sides) and keeps the call records (callRecords()).
package com.portsip;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PortSipSdk {

    private static final long RINGING_DELAY_MS = 500;
    private static final long ANSWER_DELAY_MS = 1500;

    /**
     * A call record of the SIP server: who called whom, the wall-clock time it started, and when it was
     * connected and ended (SystemClock.elapsedRealtime ms, 0 = not yet).
     */
    public static class Call {
        public final String caller, callee;
        public final long startedAt = System.currentTimeMillis(), started = SystemClock.elapsedRealtime();
        public volatile long connected, ended;
        final PortSipSdk from;
        final long fromSession;
        PortSipSdk to;
        long toSession;

        Call(String caller, String callee, PortSipSdk from, long fromSession) {
            this.caller = caller;
            this.callee = callee;
            this.from = from;
            this.fromSession = fromSession;
        }
    }

    private static final Map<String, PortSipSdk> ACCOUNTS = new HashMap<String, PortSipSdk>();
    private static final List<Call> CALLS = new ArrayList<Call>();

    /** The SIP server's call records, oldest first. */
    public static List<Call> callRecords() {
        synchronized (CALLS) {
            return new ArrayList<Call>(CALLS);
        }
    }

    /** Whether a PortSipSdk of this process has the account registered. */
    public static boolean isRegistered(String account) {
        synchronized (ACCOUNTS) {
            return ACCOUNTS.containsKey(account);
        }
    }

    /** Whether the account is in a connected call that has not ended, its caller still registered here. */
    public static boolean inCall(String account) {
        for (Call c : callRecords()) {
            if ((account.equals(c.caller) || account.equals(c.callee)) && c.connected != 0 && c.ended == 0) {
                synchronized (ACCOUNTS) {
                    if (ACCOUNTS.get(c.caller) == c.from) return true;
                }
            }
        }
        return false;
    }

    private final Map<Long, Call> calls = new HashMap<Long, Call>();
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
        synchronized (ACCOUNTS) {
            ACCOUNTS.put(userName, this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRegisterSuccess("OK", 200);
            }
        });
        return 0;
    }

    public int unRegisterServer() {
        synchronized (ACCOUNTS) {
            if (ACCOUNTS.get(userName) == this) ACCOUNTS.remove(userName);
        }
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
        final Call record = new Call(userName, callee, this, sessionId);
        calls.put(sessionId, record);
        synchronized (CALLS) {
            CALLS.add(record);
        }
        final PortSipSdk peer;
        synchronized (ACCOUNTS) {
            peer = ACCOUNTS.get(callee);
        }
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
        if (peer != null && peer != this) {
            // the callee is registered here: it gets the invite and answers or rejects it itself
            final long in = ++peer.lastSessionId;
            peer.sessions.add(in);
            peer.calls.put(in, record);
            record.to = peer;
            record.toSession = in;
            peer.postSession(in, 0, new Runnable() {
                @Override
                public void run() {
                    peer.listener.onInviteIncoming(in, userName, userName, callee, callee, "0", "", true, videoCall);
                }
            });
            return sessionId;
        }
        postSession(sessionId, ANSWER_DELAY_MS, new Runnable() {
            @Override
            public void run() {
                record.connected = SystemClock.elapsedRealtime();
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
        final Call record = calls.get(sessionId);
        if (record != null && record.to == this) {
            record.connected = SystemClock.elapsedRealtime();
            record.from.postSession(record.fromSession, 0, new Runnable() {
                @Override
                public void run() {
                    record.from.listener.onInviteAnswered(record.fromSession, record.caller, record.caller,
                            record.callee, record.callee, "0", "", true, false);
                    record.from.listener.onInviteConnected(record.fromSession);
                }
            });
        }
        postSession(sessionId, 0, new Runnable() {
            @Override
            public void run() {
                listener.onInviteConnected(sessionId);
            }
        });
        return 0;
    }

    /** Rejects an incoming call; the caller's side gets onInviteFailure with the code. */
    public int rejectCall(long sessionId, final int code) {
        final Call record = calls.remove(sessionId);
        if (record != null && record.to == this) {
            record.ended = SystemClock.elapsedRealtime();
            record.from.endSession(record.fromSession, new Runnable() {
                @Override
                public void run() {
                    record.from.listener.onInviteFailure(record.fromSession, "Rejected", code);
                }
            });
        }
        return sessions.remove(sessionId) ? 0 : -1;
    }

    /** Ends the session here; the side that hangs up ends its own call, so only the other side gets onInviteClosed. */
    public int hangUp(long sessionId) {
        final Call record = calls.remove(sessionId);
        if (record != null) {
            if (record.ended == 0) record.ended = SystemClock.elapsedRealtime();
            final PortSipSdk other = record.from == this ? record.to : record.from;
            final long otherSession = record.from == this ? record.toSession : record.fromSession;
            if (other != null) {
                other.endSession(otherSession, new Runnable() {
                    @Override
                    public void run() {
                        other.listener.onInviteClosed(otherSession);
                    }
                });
            }
        }
        return sessions.remove(sessionId) ? 0 : -1;
    }

    /** Posts the last event of a session, which ends with it. */
    private void endSession(final long sessionId, final Runnable event) {
        calls.remove(sessionId);
        postSession(sessionId, 0, new Runnable() {
            @Override
            public void run() {
                sessions.remove(sessionId);
                event.run();
            }
        });
    }

    /** Releases every session and drops the events still waiting. */
    public void DeleteCallManager() {
        sessions.clear();
        calls.clear();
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
