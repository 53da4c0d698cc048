/*
 * Robolectric tests that start each older activity with an explicit intent, run it against the
 * in-memory backend Store from TestSupport, and check what it shows and what it writes back. setUp
 * gives every test a fresh Store and a signed-in member, me, whose talk time starts at 600
 * seconds. Each test seeds the Store directly with operators, favourites, notices or articles,
 * then starts a screen. It then either idles the main looper for a set time or polls with
 * TestSupport.waitFor until the expected state appears. The private helpers read views, lay out
 * list rows, wait for dialogs and drain started-activity intents. The call tests read PortSipSdk's
 * call records or register a second PortSipSdk as the operator's phone.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.activity.About;
import com.lorlevo.app.activity.AlterPassword;
import com.lorlevo.app.activity.CallActivity;
import com.lorlevo.app.activity.ExitActivity;
import com.lorlevo.app.activity.ForgetPassword;
import com.lorlevo.app.activity.HomeActivity;
import com.lorlevo.app.activity.LoginActivity;
import com.lorlevo.app.activity.Notice;
import com.lorlevo.app.activity.OnlineOPInfo;
import com.lorlevo.app.activity.PersonalCenter;
import com.lorlevo.app.activity.PostDetail;
import com.lorlevo.app.activity.PostListActivity1;
import com.lorlevo.app.activity.ShowBigImage;
import com.lorlevo.app.activity.TopicActivity;
import com.lorlevo.app.activity.VoiceCallActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.AudioPlayer;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.RefreshListView;
import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.MemberRoutes;
import backend.RecordRoutes;
import backend.SettingRoutes;
import backend.Store;

/** The older version's screens, each started by an explicit intent as nothing current starts them. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Backend built anew before each test; tests seed it directly and assert on what the screens
     * wrote into it.
     */
    private Store store;
    /**
     * The signed-in member; tests check its talk_second, password and unread fields after a screen
     * acts.
     */
    private Store.Member me;

    @Before
    public void setUp() {
        // Runs before every test, so no test sees another test's operators, favourites or calls.
        store = TestSupport.backend();
        // The "600" is the talk time the call tests bill from: 600 seconds shows as 10 minutes,
        // and a billed call takes it to 570.
        me = TestSupport.signIn("me@mail.example", "secret1", "M", "talk_second", "600");
    }

    /**
     * Advances the main looper's clock by d and runs whatever posted work falls due; Duration.ZERO
     * runs only what is already due.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent becomes a plain explicit intent for cls; setup() drives the activity
        // through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
    }

    /** The next activity of that class the app starts (others started on the way are passed over). */
    private static Intent nextStarted(Class<?> cls) {
        // One-element array, because the lambda cannot assign a local variable.
        Intent[] found = {null};
        waitFor(() -> {
            // Each poll drains every started intent. A matching one overwrites found[0], so the
            // latest match in a drain wins. Intents of other classes are consumed here and are
            // gone for later calls.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            // waitFor repeats the drain until some intent for cls has turned up.
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's rows (its header and footer left out), laid out. */
    private static View row(ListView list, int position) {
        // A fixed 480 by 2000 exact size gives the list real bounds before rows are built.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The header count is added so position 0 is the first data row. A null convertView makes
        // a fresh view on every call, which is why tests fetch a row again to see a later state.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static Dialog dialog() {
        // ProgressDialogs are skipped because a loading spinner may be the latest dialog before
        // the one under test appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private Store.Member operator(String name, boolean online) {
        // An "F" member is what the operator lists show, unlike the "M" member that stays out of
        // the home list.
        Store.Member m = TestSupport.member(name + "@mail.example", "F");
        // The SIP-alive flag decides whether the operator counts as online, which sets the list
        // order and the row's call and notify buttons.
        store.setSipAlive(m.sip_account, online);
        return m;
    }

    /** A recorded voice (its clip 1, as an upload keeps it) and two photos for the operator. */
    private void voiceAndPhotos(Store.Member op) throws Exception {
        // The clip map is private, so reflection puts the clip where the audio route reads it.
        Field clips = RecordRoutes.Records.class.getDeclaredField("voiceAudio");
        clips.setAccessible(true);
        ((Map<String, byte[]>) clips.get(store.records)).put(op.mid + "_1", RecordRoutes.silence(4));
        op.voice = "1";
        // Sequences 2 and 3 give two photos, the count the full-size viewer is expected to
        // receive.
        for (int seq = 2; seq <= 3; seq++) {
            MemberRoutes.Photo p = new MemberRoutes.Photo();
            // The id is the member id with the sequence appended as text, so mid "7" and seq 2
            // give "72".
            p.id = op.mid + seq;
            p.seq = seq;
            // A TreeMap keyed by seq keeps the photos in sequence order.
            store.memberData.photos.computeIfAbsent(op.mid, k -> new java.util.TreeMap<>()).put(seq, p);
        }
        // the player learns an address's length from the MP3 it serves
        Field url = DataSource.class.getDeclaredField("dataSource");
        // DataSource keeps its address in a private field, read here to fetch the clip the player
        // was given.
        url.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (java.io.InputStream in = new java.net.URL((String) url.get(source)).openStream()) {
                // The duration is the MP3's length in milliseconds from RecordRoutes.mp3Millis;
                // the second MediaInfo argument is 0.
                return new ShadowMediaPlayer.MediaInfo((int) RecordRoutes.mp3Millis(in.readAllBytes()), 0);
            } catch (Exception e) {
                // Any failure to open or read the address yields null instead of a MediaInfo.
                return null;
            }
        });
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The zero idle runs work the click posted to the main looper before the caller asserts.
        idle(Duration.ZERO);
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static int rows(ListView list) {
        // Header and footer views are not data, so an adapter count of 52 with one header and one
        // footer gives 50 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The OP list of the old home, once its first page has come. */
    private static ListView opList(HomeActivity home, int count) {
        ListView list = home.findViewById(R.id.lv_list);
        // Blocks until the first page has arrived with exactly count rows; a different count keeps
        // waitFor polling.
        waitFor(() -> rows(list) == count);
        return list;
    }

    // HomeActivity hosts OPListFragment (get_op_status.php: the girls, online first); its buttons; back → exit.
    @Test
    public void homeListsOperatorsAndExits() {
        // ann is offline and bea online; the "M" member carl is not listed, so the list has 2 rows
        // with bea first.
        operator("ann", false);
        operator("bea", true);
        TestSupport.member("carl@mail.example", "M");
        HomeActivity home = start(HomeActivity.class, null);
        ListView list = opList(home, 2);
        assertEquals("bea", text(row(list, 0), R.id.tv_op_name));
        assertEquals("ann", text(row(list, 1), R.id.tv_op_name));
        click(home, R.id.btn_like);
        // The favourites button opens OnlineOPInfo with isMyFavorite set.
        assertTrue(nextStarted(OnlineOPInfo.class).getBooleanExtra("isMyFavorite", false));
        click(home, R.id.btn_top);
        nextStarted(TopicActivity.class);
        click(home, R.id.btn_add);
        // The right button of the add dialog leads on to the voucher screen.
        dialog().findViewById(R.id.btn_right).performClick();
        nextStarted(VoucherCenterActivity.class);
        click(home, R.id.iv_me);
        nextStarted(PersonalCenter.class);

        // Back shows a confirm dialog; its right button starts ExitActivity, which finishes when
        // started, and the home finishes too.
        home.onBackPressed();
        dialog().findViewById(R.id.btn_right).performClick();
        assertTrue(start(ExitActivity.class, nextStarted(ExitActivity.class)).isFinishing());
        assertTrue(home.isFinishing());
    }

    // The next page of operators when the list reaches its end.
    @Test
    public void homeLoadsTheNextPage() {
        // 52 operators give a first page of 50; loading more adds the other 2.
        for (int i = 0; i < 52; i++) operator("op" + i, false);
        HomeActivity home = start(HomeActivity.class, null);
        RefreshListView list = (RefreshListView) opList(home, 50);
        list.onLoadMore();
        waitFor(() -> rows(list) == 52);
    }

    // The operator list's view made again (detached, attached) hears the like broadcast once.
    @Test
    public void homeListMadeAgainHasOneLikeReceiver() {
        HomeActivity home = start(HomeActivity.class, null);
        // Detaching and attaching the fragment destroys and rebuilds its view. A receiver
        // registered again on each rebuild without being removed would make the count 2.
        android.support.v4.app.Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.fl_op_list);
        home.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof com.lorlevo.app.fragment.LikeOpReceiver).count());
    }

    // A free call: CallActivity with no operator picks one online and free (get_op_status.php) and dials.
    @Test
    public void freeCallPicksAFreeOperator() {
        Store.Member ann = operator("ann", true);
        operator("bea", false);
        // Marking the member as having rated the app skips the rating question before a call.
        store.calls.rated.add(me.mid);
        HomeActivity home = start(HomeActivity.class, null);
        opList(home, 2);
        click(home, R.id.btn_with_free);
        Intent intent = nextStarted(CallActivity.class);
        // With no oPInfo extra, CallActivity has to choose the operator itself.
        assertFalse(intent.hasExtra("oPInfo"));
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        waitFor(() -> "ann".equals(text(call, R.id.tv_op_name))); // after a random wait of up to 7 s
        // ann is the only online operator, so the last dialed callee is the fixed prefix followed
        // by her mid.
        assertEquals("88601613" + ann.mid, PortSipSdk.callRecords().get(PortSipSdk.callRecords().size() - 1).callee);
    }

    // OnlineOPInfo's favourites (get_favorite.php), a row's states, notify-me on/off, delete one, call one.
    @Test
    public void favouriteOperatorRows() throws Exception {
        Store.Member ann = operator("ann", true), bea = operator("bea", false);
        store.chat.set("favorite", me.mid, ann.mid, true);
        store.chat.set("favorite", me.mid, bea.mid, true);
        voiceAndPhotos(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineOPInfo.class).putExtra("isMyFavorite", true);
        OnlineOPInfo screen = start(OnlineOPInfo.class, intent);
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        // The offline bea is row 0 and the online ann row 1 in this list.
        View offline = row(list, 0), waiting = row(list, 1);
        assertEquals("bea", text(offline, R.id.tv_op_name));
        assertEquals("离线", text(offline, R.id.tv_online_status));
        assertFalse(offline.findViewById(R.id.calling).isEnabled());
        assertEquals("等待中", text(waiting, R.id.tv_online_status));
        assertTrue(waiting.findViewById(R.id.calling).isEnabled());
        // Notify-me is disabled for an operator who is already online.
        assertFalse(waiting.findViewById(R.id.notifBtn).isEnabled());
        // her voice (get_op_audio.php) plays, the button back once it is ready
        waiting.findViewById(R.id.audio_play).performClick();
        // The progress indicator shows at once, before the clip is ready to play.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.play_progress).getVisibility());
        waitFor(() -> AudioPlayer.getInstence().isPlaying());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.audio_play).getVisibility());
        // her second photo opens the photos full size there
        ((ViewGroup) waiting.findViewById(R.id.op_pic_list)).getChildAt(1).performClick();
        Intent photos = nextStarted(ShowBigImage.class);
        assertEquals(2, ((List<?>) photos.getSerializableExtra("NEWS_LIST")).size());
        ViewGroup big = start(ShowBigImage.class, photos).findViewById(android.R.id.content);
        assertEquals(1, ((ViewPager) big.getChildAt(0)).getCurrentItem());

        offline.findViewById(R.id.notifBtn).performClick();
        waitFor(() -> "You will be told when this operator is online".equals(ShadowToast.getTextOfLatestToast()));
        // Notify-me on the offline row adds one watch; the same button on a freshly built row
        // removes it again.
        assertEquals(1, store.old.watching.get(me.mid).size());
        row(list, 0).findViewById(R.id.notifBtn).performClick();
        waitFor(() -> store.old.watching.get(me.mid).isEmpty());

        // Item id 100 with menu info at position 1 deletes bea, the first row under the list's
        // header.
        screen.onContextItemSelected(new RoboMenuItem(100) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 1, 0);
            }
        });
        waitFor(() -> rows(list) == 1);
        // An empty favourite time means bea is no longer a favourite.
        assertEquals("", store.chat.time("favorite", me.mid, bea.mid));

        row(list, 0).findViewById(R.id.calling).performClick();
        // This member has not rated the app, so a question dialog comes first and its right button
        // goes on to the call.
        dialog().findViewById(R.id.btn_right).performClick(); // not rated yet: "rate us" or go on to the call
        OPInfo op = (OPInfo) nextStarted(CallActivity.class).getSerializableExtra("oPInfo");
        assertEquals("ann", op.getOp_name());
    }

    // OnlineOPInfo without "isMyFavorite" (a notice's noti_oplist): the operators online (get_op_status.php);
    // refresh reloads them, the list's end adds the next page.
    @Test
    public void onlineOperatorsScreen() {
        operator("ann", true);
        OnlineOPInfo screen = start(OnlineOPInfo.class, null);
        // Without isMyFavorite the screen shows the online operators under this title.
        assertEquals("Online operators", text(screen, R.id.title));
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        operator("bea", true);
        // Refresh reloads page one, now holding both online operators.
        screen.onRefresh();
        waitFor(() -> rows(list) == 2);
        // With 52 online, the next page holds the 2 beyond the first 50, so the list reaches 52.
        for (int i = 0; i < 50; i++) operator("op" + i, true);
        ((RefreshListView) list).onLoadMore();
        waitFor(() -> rows(list) == 52);
    }

    /** The call screen the old home starts for the first operator (the app rated already, so no question). */
    private ActivityController<CallActivity> callFromHome() {
        // Rated already, so the call starts with no question dialog.
        store.calls.rated.add(me.mid);
        HomeActivity home = start(HomeActivity.class, null);
        // The only operator is row 0; her call button starts CallActivity with her OPInfo.
        row(opList(home, 1), 0).findViewById(R.id.calling).performClick();
        Intent call = nextStarted(CallActivity.class);
        return Robolectric.buildActivity(CallActivity.class, call).setup();
    }

    // CallActivity dials the OP on AppContext.mSipSdk, counts the card down, hangs up, bills, offers favourite.
    @Test
    public void callAnOperator() throws Exception {
        Store.Member ann = operator("ann", true);
        CallActivity call = callFromHome().get();
        // Four seconds cover the wait before the call is dialed.
        idle(Duration.ofSeconds(4)); // then callUp; the stand-in answers after 1.5 s
        assertEquals("88601613" + ann.mid, PortSipSdk.callRecords().get(PortSipSdk.callRecords().size() - 1).callee);
        idle(Duration.ofMillis(2600));
        // After the answer the countdown shows the 600-second card as 10:00, and the backend logs
        // one call.
        assertEquals("10:00", text(call, R.id.tv_count_down_time));
        waitFor(() -> store.old.calls.size() == 1);

        Field start = CallActivity.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Backdating startTime by 50 s makes a 50 s call; 50 - 20 free = 30 s billed, so 600 - 30
        // = 570 on the server and in the preferences.
        start.setLong(call, System.currentTimeMillis() / 1000 - 50); // a 50 s call: the first 20 s are free
        click(call, R.id.iv_hang_up);
        waitFor(() -> me.talk_second == 570);
        waitFor(() -> new SharedPreferencesUtil(call).getInt("usablesecond") == 570);
        Dialog favourite = dialog();
        // The favourite offer's right button saves ann as a favourite, then the screen finishes.
        favourite.findViewById(R.id.btn_right).performClick();
        waitFor(call::isFinishing);
        assertFalse(store.chat.time("favorite", me.mid, ann.mid).isEmpty());
    }

    // The OP's side ends the invite before it is answered: the call screen closes and no talk time is billed.
    @Test
    public void operatorEndsTheInviteBeforeAnswering() {
        Store.Member ann = operator("ann", true);
        // Holds the session id of the invite the operator's phone receives; 0 until it arrives.
        long[] incoming = {0};
        PortSipSdk opPhone = new PortSipSdk();
        // A proxy implements every OnPortSIPEvent callback; only onInviteIncoming is recorded and
        // every other event returns null.
        opPhone.setOnPortSIPEvent((OnPortSIPEvent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OnPortSIPEvent.class},
                (p, method, args) -> {
                    if (method.getName().equals("onInviteIncoming")) incoming[0] = (Long) args[0];
                    return null;
                }));
        // The second SDK registers under ann's number so the app's invite reaches it.
        opPhone.registerServer("88601613" + ann.mid, "", "", 5060);
        CallActivity call = callFromHome().get();
        idle(Duration.ofSeconds(4)); // then callUp
        waitFor(() -> incoming[0] != 0);
        // Hanging up before answering must close the call screen with no call logged and no time
        // billed.
        opPhone.hangUp(incoming[0]);
        waitFor(call::isFinishing);
        // Unregistering stops this phone from taking invites meant for later tests.
        opPhone.unRegisterServer();
        assertTrue(store.old.calls.isEmpty());
        assertEquals(600, me.talk_second);
    }

    // The in-call panel dialog: the OP's cover (api_get_op_cover.php), mute, hang up through its listener.
    @Test
    public void inCallPanel() {
        operator("ann", true);
        CallActivity call = callFromHome().get();
        OPInfo op = (OPInfo) call.getIntent().getSerializableExtra("oPInfo");
        boolean[] hungUp = {false};
        // The panel is built directly from the call screen and the call's OPInfo; only onClick is
        // expected from its hang-up button.
        VoiceCallActivity panel = new VoiceCallActivity(call, op);
        panel.setOnDialogClickListener(new OnDialogClickListener() {
            public void onClick(Dialog dialog) { hungUp[0] = true; }
            public void onLeftClick(Dialog dialog) { }
            public void onRightClick(Dialog dialog) { }
        });
        panel.show();
        assertEquals("ann", ((TextView) panel.findViewById(R.id.tv_caller_name)).getText().toString());
        panel.findViewById(R.id.concert_mute).performClick();
        // Mute is checked on the system AudioManager's microphone state.
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
        panel.findViewById(R.id.concert_cancel_callout).performClick();
        assertTrue(hungUp[0]);
        assertFalse(panel.isShowing());
    }

    // A card of less than 20 s: the call screen refuses.
    @Test
    public void callRefusedWithoutCallTime() {
        operator("ann", true);
        // Ten seconds is below the 20 s minimum, set both on the server and in the preferences the
        // call screen reads.
        me.talk_second = 10;
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setInt("usablesecond", 10);
        assertTrue(callFromHome().get().isFinishing());
        assertEquals("您的聊天卡余额不足", ShadowToast.getTextOfLatestToast());
    }

    // PersonalCenter: e-mail, time left, rate the app (api_ever_comment.php read → dialog → write), log out.
    @Test
    public void personalCentre() {
        PersonalCenter centre = start(PersonalCenter.class, null);
        assertEquals("me@mail.example", text(centre, R.id.emailbox));
        // 600 seconds show as 10 minutes.
        assertEquals("10分钟", text(centre, R.id.usable_time));
        click(centre, R.id.score);
        dialog().findViewById(R.id.btn_left).performClick();
        // The rating link is an implicit VIEW intent with no component, so it is read straight
        // from the queue; nextStarted would never match it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Answering the rating dialog also records the member as having rated.
        waitFor(() -> store.calls.rated.contains(me.mid));
        click(centre, R.id.logout);
        nextStarted(LoginActivity.class);
        // Logging out clears auto-login, so the login screen will wait for input.
        assertFalse(new SharedPreferencesUtil(centre).getBoolean("autoLogin"));
    }

    // The drawer of the old home shows the time left again when a call changed it (time_changed).
    @Test
    public void drawerFollowsTheTimeLeft() {
        HomeActivity home = start(HomeActivity.class, null);
        assertEquals("10分钟", text(home, R.id.tv_remindtime));
        // 45 seconds is less than a minute, so after the broadcast the drawer shows it in seconds.
        new SharedPreferencesUtil(home).setInt("usablesecond", 45);
        home.sendBroadcast(new Intent("com.lorlevo.app.time_changed"));
        idle(Duration.ZERO);
        assertEquals("45秒", text(home, R.id.tv_remindtime));
        click(home, R.id.rl_notice);
        nextStarted(Notice.class);
        click(home, R.id.rl_about);
        // About gets its title through the TITLE extra.
        assertEquals(home.getString(R.string.old_about), nextStarted(About.class).getStringExtra("TITLE"));
    }

    // The old LoginActivity logs in (sv_login.php) and opens the old home; sign-up (sv_reg.php) logs in too.
    @Test
    public void oldLogIn() {
        // Turning auto-login off keeps the login screen open for typing instead of logging in by
        // itself.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setBoolean("autoLogin", false);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_account_mobile, "me@mail.example");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login_button);
        // A wrong password gives a toast and leaves the screen open.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login_button);
        waitFor(login::isFinishing);
        nextStarted(HomeActivity.class);
        // A successful login saves the member id under "userid", which lets the next login screen
        // log in unaided.
        assertEquals(me.mid, new SharedPreferencesUtil(login).getString("userid"));
        LoginActivity again = start(LoginActivity.class, null); // the saved account logs in by itself
        waitFor(again::isFinishing);
        nextStarted(HomeActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new SharedPreferencesUtil(login).setBoolean("autoLogin", false);
        LoginActivity signUp = start(LoginActivity.class, null);
        type(signUp, R.id.et_account_mobile, "new@mail.example");
        type(signUp, R.id.et_password, "pw");
        click(signUp, R.id.btn_sign_up_button);
        waitFor(signUp::isFinishing);
        assertEquals(store.byEmail("new@mail.example").mid, new SharedPreferencesUtil(signUp).getString("userid"));
    }

    // ForgetPassword (sv_sendpw.php) and AlterPassword (old password checked, sv_modifypw.php, → LoginActivity).
    @Test
    public void oldPasswords() {
        ForgetPassword forget = start(ForgetPassword.class, null);
        type(forget, R.id.et_account_mobile, "me@mail.example");
        // On this screen the header's back-icon button sends the password mail.
        click(forget, R.id.iv_header_back);
        dialog().findViewById(R.id.btn_ok).performClick(); // "sent to your e-mail"
        assertTrue(store.accounts.mails.containsKey("me@mail.example"));

        AlterPassword alter = start(AlterPassword.class, null);
        type(alter, R.id.input_old_password, "nope");
        type(alter, R.id.input_new_password, "secret2");
        type(alter, R.id.input_confirm_password, "secret2");
        // The old password is checked first, so a wrong one fails even with matching new
        // passwords.
        click(alter, R.id.done_button);
        assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
        type(alter, R.id.input_old_password, "secret1");
        // Only the confirmation changes, so the mismatch check is what fails.
        type(alter, R.id.input_confirm_password, "secret3");
        click(alter, R.id.done_button);
        assertEquals("两次新密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(alter, R.id.input_confirm_password, "secret2");
        click(alter, R.id.done_button);
        // Success updates the store's password, then the dialog's OK opens login with the new
        // password saved.
        waitFor(() -> "secret2".equals(me.password));
        dialog().findViewById(R.id.btn_ok).performClick();
        nextStarted(LoginActivity.class);
        assertEquals("secret2", new SharedPreferencesUtil(alter).getString("password"));
    }

    // Notice (get_notice.php): expand one (read_notice.php, the dot goes), its action opens the article.
    @Test
    public void oldNotices() {
        SettingRoutes.addNotice(store, me, null, "Welcome", "Nice to have you");
        SettingRoutes.addNotice(store, me, null, "New topic", "Read it");
        // The member's first stored notice is the one the screen lists first, "New topic", and
        // gets an action uri.
        store.settings.notices.get(me.mid).get(0).nptype = "lorlevo://noti_postdetail?id=101";
        Notice notice = start(Notice.class, null);
        ListView list = notice.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        View first = row(list, 0);
        assertEquals("New topic", text(first, R.id.tv_header_title));
        // The dot marks the notice as unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.round_icon).getVisibility());
        first.findViewById(R.id.header_layout).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.body_layout).getVisibility());
        // Expanding marks it read, leaving one of the two unread.
        waitFor(() -> me.unread == 1);
        // The dot hides after a short delay, so the clock advances before a fresh row is read.
        idle(Duration.ofMillis(400));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.round_icon).getVisibility());
        first.findViewById(R.id.action_layout).performClick();
        assertEquals("lorlevo://noti_postdetail?id=101", nextStarted(PostDetail.class).getStringExtra("uri"));
    }

    // About (get_about.php), from the personal centre.
    @Test
    public void oldAbout() {
        PersonalCenter centre = start(PersonalCenter.class, null);
        click(centre, R.id.about);
        About about = start(About.class, nextStarted(About.class));
        assertEquals(about.getString(R.string.old_about), text(about, R.id.title_text));
        waitFor(() -> text(about, R.id.content_text).startsWith("A voice community"));
    }

    // PostDetail by uri (sv_getarticle.php), favourite it (add_collect.php), back gives the article.
    @Test
    public void oldPostDetail() {
        // The % and # check that the HTML reaches the WebView exactly as written.
        String content = "<p>100% of them answer. #1</p>";
        store.fm.articles.get(0).put("product_content", content);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetail.class).putExtra("uri", "lorlevo://noti_postdetail?id=101");
        PostDetail detail = start(PostDetail.class, intent);
        waitFor(() -> text(detail, R.id.article_title).equals("Five ways to start a conversation"));
        assertEquals(content, shadowOf((android.webkit.WebView) detail.findViewById(R.id.post_content)).getLastLoadDataWithBaseURL().data);
        click(detail, R.id.favorite);
        View favourite = detail.findViewById(R.id.favorite);
        // The favourite state shows as the button's background drawable.
        waitFor(() -> shadowOf(favourite.getBackground()).getCreatedFromResId() == R.drawable.favorite_on);
        assertTrue(store.fm.favourites.get(me.mid).contains("101"));
        detail.onBackPressed();
        // Back returns result code 2000 with the article, favourited, under POSTINFO.
        assertEquals(2000, shadowOf(detail).getResultCode());
        PostInfo post = (PostInfo) shadowOf(detail).getResultIntent().getSerializableExtra("POSTINFO");
        assertTrue(post.is是否收藏());

        // with POST the article shows at once; its favourite is cancelled (cancel_collect.php)
        PostDetail again = start(PostDetail.class, new Intent(RuntimeEnvironment.getApplication(), PostDetail.class).putExtra("POST", post));
        assertEquals("Five ways to start a conversation", text(again, R.id.article_title));
        click(again, R.id.favorite);
        View off = again.findViewById(R.id.favorite);
        waitFor(() -> shadowOf(off.getBackground()).getCreatedFromResId() == R.drawable.favorite_off);
        assertFalse(store.fm.favourites.get(me.mid).contains("101"));
    }

    // An article that failed to load offers reload, which loads it.
    @Test
    public void oldPostDetailReloads() {
        // Removing the first article makes the load fail; it goes back at index 0 before reload is
        // pressed.
        java.util.Map<String, String> first = store.fm.articles.remove(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetail.class).putExtra("uri", "lorlevo://noti_postdetail?id=101");
        PostDetail detail = start(PostDetail.class, intent);
        View reload = detail.findViewById(R.id.reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        store.fm.articles.add(0, first);
        click(detail, R.id.reload);
        waitFor(() -> text(detail, R.id.article_title).equals("Five ways to start a conversation"));
        assertEquals(View.GONE, reload.getVisibility());
    }

    // PostListActivity1 with TAG: its title and tabs from nav_array; "mine" shows the second page.
    @Test
    public void oldPostList() {
        // TAG 1 picks the second nav_array entry for the title and the tab's article list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListActivity1.class).putExtra("TAG", 1);
        PostListActivity1 posts = start(PostListActivity1.class, intent);
        String tab = posts.getResources().getStringArray(R.array.nav_array)[1];
        assertEquals(tab, text(posts, R.id.tv_header_title));
        android.widget.ListView all = posts.findViewById(R.id.listView_all);
        waitFor(() -> all.getAdapter() != null && rows(all) == 1); // the tab's article (category 2, "Music")
        assertEquals("Songs to sing on a call", text(row(all, 0), R.id.tv_title));
        click(posts, R.id.btn_mine);
        // The "mine" button turns the pager to page 1.
        assertEquals(1, ((ViewPager) posts.findViewById(R.id.post_viewpager)).getCurrentItem());
    }
}
