// Backend stand-in (test code, not the app's): the server's in-memory data. Tests may read and set it
// directly; Store.reset() starts from empty.
package backend;

import com.portsip.PortSipSdk;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static final String SIP_HOST = "sip.example";
    public static final String SIP_PORT = "5060";

    /** A member account; the field names are the keys the app reads. */
    public static class Member {
        public String mid, email, password, userpass, gender, imei;
        public String nickname = "", birth_year = "", birth_month = "", birth_day = "";
        public String spk_lang = "", country = "", country_id = "", city = "", location = "";
        public String slogan = "", height = "", weight = "", occupation = "", voice = "", file = "";
        public String status = "1", property = "", seq = "", is_fine = "N", notification_voiceMe = "Y";
        public String msg_charge = "N", talk_charge = "N", identity_name = "";
        public List<String> tags = new ArrayList<>();
        public String talk_charge_rate = "60", msg_charge_rate = "12", allow_talk_period = "00:00-23:59", notification_listenToMe = "Y", notification_noAnswerCall = "Y", notification_recordComment = "Y", notification_favoriteMe = "Y", notification_yourRecord = "Y"; public int allow_talk = 1;
        public String sip_account, sip_pass, updatetime;
        public int identity = 1, chat_point, talk_second, unread;
        public long last_online_time;

        /** The imtoken: the RongCloud stand-in takes the user id as the token. */
        public String imtoken() {
            return mid;
        }
    }

    private static Store current = new Store();

    public static synchronized Store get() {
        return current;
    }

    public static synchronized void reset() {
        current = new Store();
    }

    private final List<Member> members = new ArrayList<>();
    private final Set<String> sipAlive = new HashSet<>();
    private int nextId = 1001;
    public final MoneyRoutes.Ledger money = new MoneyRoutes.Ledger();
    public final FmRoutes.Data fm = new FmRoutes.Data();
    public final ChatRoutes.Relations chat = new ChatRoutes.Relations();
    public final SettingRoutes.Data settings = new SettingRoutes.Data();
    public final CallRoutes.Calls calls = new CallRoutes.Calls();
    public final AccountRoutes.Accounts accounts = new AccountRoutes.Accounts();
    public final MemberRoutes.Data memberData = new MemberRoutes.Data();
    public final RecordRoutes.Records records = new RecordRoutes.Records();
    public final OldRoutes.Data old = new OldRoutes.Data();

    /** checkVersionUpdate: the newest version and whether the update is forced (bug "Y"). */
    public volatile String latestVersion = "1.0";
    public volatile boolean forcedUpdate;

    public synchronized Member addMember(String email, String password, String gender) {
        Member m = new Member();
        m.mid = String.valueOf(nextId++);
        m.email = email;
        m.password = password;
        m.userpass = md5(password);
        m.gender = gender;
        m.sip_account = "8" + m.mid;
        m.sip_pass = UUID.randomUUID().toString().substring(0, 8);
        m.updatetime = now();
        members.add(m);
        return m;
    }

    public synchronized void removeMember(Member m) { members.remove(m); }

    public synchronized List<Member> members() { return new ArrayList<>(members); }

    public synchronized Member byMid(String mid) { for (Member m : members) if (m.mid.equals(mid)) return m; return null; }

    public synchronized Member bySip(String sip) { for (Member m : members) if (m.sip_account.equals(sip)) return m; return null; }

    public synchronized Member byEmail(String email) {
        for (Member m : members) if (m.email.equalsIgnoreCase(email)) return m;
        return null;
    }

    /** The member whose email (m) and password (p) match, or null: the AUTH check of most routes. */
    public synchronized Member auth(Request r) {
        Member m = byEmail(r.param("m"));
        return m != null && m.password.equals(r.param("p")) ? m : null;
    }

    public synchronized boolean imeiUsed(String imei) {
        for (Member m : members) if (imei.equals(m.imei)) return true;
        return false;
    }

    /** Sets a member online elsewhere, as the SIP server would see a phone of theirs that is not in this process. */
    public synchronized void setSipAlive(String account, boolean alive) {
        if (alive) sipAlive.add(account); else sipAlive.remove(account);
    }

    /** Whether the SIP server sees the account registered (api_get_sipalive.php): set online, or registered here. */
    public synchronized boolean isSipAlive(String account) {
        return sipAlive.contains(account) || PortSipSdk.isRegistered(account);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
