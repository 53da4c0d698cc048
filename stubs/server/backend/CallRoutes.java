// Backend stand-in (test code, not the app's): calls. Talk charges, the "rate us" check, the caller by SIP
// number, and the SIP host's call records (api_get_talkinfo.php, getMyCDR), read from the PortSIP
// stand-in, which is this machine's SIP server.
package backend;

import com.portsip.PortSipSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallRoutes {

    /** Who has rated the app (api_ever_comment md=write), the calls already charged, and where this server's call records start. */
    public static class Calls {
        public final Set<String> rated = new HashSet<>();
        final Set<PortSipSdk.Call> charged = new HashSet<>();
        final int first = PortSipSdk.callRecords().size();
    }

    /** The SIP server's records of calls made since this store started. */
    static List<PortSipSdk.Call> records() {
        List<PortSipSdk.Call> all = PortSipSdk.callRecords();
        return all.subList(Math.min(Store.get().calls.first, all.size()), all.size());
    }

    public static void register(Map<String, Route> routes) {
        routes.put("/index.php/api_member/getTalkChargeById", CallRoutes::talkCharge);
        routes.put("/index.php/api_main/api_ever_comment", CallRoutes::everComment);
        routes.put("/index.php/api_main/getMemberAllInfoBySipID", CallRoutes::memberBySip);
        routes.put("/api/api_get_talkinfo.php", CallRoutes::talkInfo);
        routes.put("/index.php/api_talk/decreseTalkSeconds", CallRoutes::decreseTalkSeconds);
        routes.put("/index.php/api_me/getMyCDR", CallRoutes::myCdr);
    }

    /** data: [{talk_charge, talk_charge_rate}] of member id. */
    static Reply talkCharge(Request r) {
        Store.Member m = Store.get().byMid(r.param("id"));
        if (m == null) return Reply.fail("This member does not exist");
        return Reply.ok(List.of(Map.of("talk_charge", m.talk_charge, "talk_charge_rate", m.talk_charge_rate)));
    }

    /** md=read: code "101" once the member has rated the app, else "102" with the url of the store page; md=write: rated. */
    static Reply everComment(Request r) {
        Calls calls = Store.get().calls;
        Map<String, Object> x = new LinkedHashMap<>();
        synchronized (calls) {
            if ("write".equals(r.param("md"))) calls.rated.add(r.param("mid"));
            boolean rated = calls.rated.contains(r.param("mid"));
            x.put("code", rated ? "101" : "102");
            if (!rated) x.put("url", "market://details?id=com.thevoicelover.app");
        }
        return Reply.json(x);
    }

    static Reply memberBySip(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r), m = store.bySip(r.param("sipid"));
        if (me == null) return Reply.fail("Please log in again");
        return m == null ? Reply.fail("This member does not exist") : Reply.ok(ChatRoutes.memberInfo(store, me, m));
    }

    /** SIP host: top-level {calldate, billsec} of the last ended call from sipid1 (whose password is pass) to sipid2. */
    static Reply talkInfo(Request r) {
        Store.Member m = Store.get().bySip(r.param("sipid1"));
        if (m == null || !m.password.equals(r.param("pass"))) return Reply.json(Map.of("error", "Wrong account"));
        PortSipSdk.Call call = lastCall(r.param("sipid1"), r.param("sipid2"));
        if (call == null) return Reply.json(Map.of("error", "No such call"));
        return Reply.json(Map.of("calldate", calldate(call), "billsec", String.valueOf(billsec(call))));
    }

    /** The caller pays billsec * the callee's rate per minute (charged calls, male callers), once a call. */
    static Reply decreseTalkSeconds(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r), to = store.bySip(r.param("sipid2"));
        if (me == null) return Reply.fail("Please log in again");
        PortSipSdk.Call call = lastCall(me.sip_account, r.param("sipid2"));
        if (to == null || call == null || !calldate(call).equals(r.param("calldate"))) return Reply.fail("No such call");
        synchronized (store) {
            if (!store.calls.charged.add(call)) return Reply.fail("This call is already charged");
            if (!"F".equals(me.gender) && "Y".equals(to.talk_charge)) {
                int cost = Math.min(me.chat_point, billsec(call) * Integer.parseInt(to.talk_charge_rate) / 60);
                me.chat_point -= cost;
                store.money.earn(to.mid, "talk", cost);
            }
        }
        return Reply.ok(null);
    }

    /** data: my ended calls, newest first: the other member {userid, nickname, file, file2}, calldate, billsec, type out|in. */
    static Reply myCdr(Request r) {
        Store store = Store.get();
        Store.Member me = store.auth(r);
        if (me == null) return Reply.fail("Please log in again");
        List<Map<String, String>> data = new ArrayList<>();
        for (PortSipSdk.Call call : records()) {
            boolean out = me.sip_account.equals(call.caller);
            Store.Member other = store.bySip(out ? call.callee : call.caller);
            if (call.ended == 0 || other == null || !out && !me.sip_account.equals(call.callee)) continue;
            Map<String, String> x = new LinkedHashMap<>();
            x.put("userid", other.mid);
            x.put("nickname", other.nickname);
            x.put("file", other.file);
            x.put("file2", "");
            x.put("calldate", calldate(call));
            x.put("billsec", String.valueOf(billsec(call)));
            x.put("type", out ? "out" : "in");
            data.add(0, x);
        }
        return Reply.ok(data);
    }

    static PortSipSdk.Call lastCall(String caller, String callee) {
        PortSipSdk.Call last = null;
        for (PortSipSdk.Call call : records()) {
            if (call.ended > 0 && caller.equals(call.caller) && callee.equals(call.callee)) last = call;
        }
        return last;
    }

    static int billsec(PortSipSdk.Call call) {
        return call.connected == 0 ? 0 : (int) ((call.ended - call.connected) / 1000);
    }

    /** When the call was connected (or placed, if it never was). */
    static String calldate(PortSipSdk.Call call) {
        long at = call.startedAt + (call.connected == 0 ? 0 : call.connected - call.started);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at));
    }
}
