package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.activity.CallRecords;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.activity.ScreenAndLockService;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;
import com.thevoicelover.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private Store store;
    private Store.Member me;
    /** Another member's SIP phone in this process, and the SIP events it got. */
    private PortSipSdk phone;
    private final List<String> phoneEvents = new ArrayList<>();

    @Before
    public void setUp() {
        store = TestSupport.backend();
    }

    @After
    public void tearDown() {
        if (phone != null) phone.unRegisterServer();
    }

    private void signIn(String gender, int chatPoint) {
        me = TestSupport.signIn("me@mail.example", "secret1", gender, "chat_point", String.valueOf(chatPoint));
    }

    /** Registers the signed-in member's SIP account as BaseActivity.registerSip does. */
    private void registerSip() {
        UserInfo u = AppContext.getUserInfo();
        PortSipSdkHelper.registerToServer(RuntimeEnvironment.getApplication(), u.getSip_host(), u.getSip_port(), u.getSip_account(), u.getSip_pass());
        waitFor(PortSipSdkHelper::isRegisterSuccess);
    }

    /** A female member who takes calls, online, charging rate chat points a minute ("N": free). */
    private Store.Member callee(String nickname, String rate) {
        Store.Member m = TestSupport.member(nickname + "@mail.example", "F", "identity", "3",
                "talk_charge", rate.equals("N") ? "N" : "Y", "talk_charge_rate", rate.equals("N") ? "60" : rate);
        store.setSipAlive(m.sip_account, true);
        return m;
    }

    /** The member's phone registered in this process. */
    private void phoneOf(Store.Member m) {
        phone = new PortSipSdk();
        phone.setOnPortSIPEvent((OnPortSIPEvent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OnPortSIPEvent.class},
                (p, method, args) -> {
                    phoneEvents.add(method.getName() + (method.getName().equals("onInviteFailure") ? args[2] : ""));
                    return null;
                }));
        phone.registerServer(m.sip_account, m.sip_pass, Store.SIP_HOST, 5060);
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private static Dialog waitForDialog(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity of that class the app started (others it started on the way are passed over). */
    private static Intent nextStarted(Class<?> cls) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The member's profile, whose call button is CallPhoneButtonClickUtil; taps it once the profile is in. */
    private OtherCentreActivity tapCall(Store.Member callee) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", callee.mid);
        OtherCentreActivity profile = Robolectric.buildActivity(OtherCentreActivity.class, intent).setup().get();
        View call = profile.findViewById(R.id.btn_menucall);
        waitFor(() -> call.isEnabled() && call.hasOnClickListeners()); // enabled, yet without a listener, until the profile is in
        call.performClick();
        return profile;
    }

    /** PhoningActivity started by the app, until the call is connected. */
    private PhoningActivity connected(Intent started) {
        PhoningActivity a = Robolectric.buildActivity(PhoningActivity.class, started).setup().get();
        waitFor(() -> !TestSupport.requestRunning()); // onResume's balance answered: a late one would bring back the old balance
        idle(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_talkTime).getVisibility());
        return a;
    }

    /** Slides btn_start (answer) or btn_end (decline) across the hang-up button, as the finger does. */
    private static void slide(PhoningActivity a, int buttonId) {
        View layout = a.findViewById(R.id.layout), button = a.findViewById(buttonId), hangUp = a.findViewById(R.id.btn_hangUp);
        float x = (button.getLeft() + button.getRight()) / 2f, y = (button.getTop() + button.getBottom()) / 2f;
        float to = x + hangUp.getLeft() - button.getLeft();
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
        idle(Duration.ZERO);
    }

    // MainActivity's login() → api_get_sipalive.php → registerSip → PortSipSdkHelper.registerToServer; the
    // sip_register_success broadcast turns on the call button of a profile already open.
    @Test
    public void loginRegistersForCalls() {
        signIn("M", 0);
        Store.Member anna = callee("anna", "N");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid);
        OtherCentreActivity profile = Robolectric.buildActivity(OtherCentreActivity.class, intent).setup().get();
        waitFor(() -> text(profile, R.id.tv_name).contains("anna"));
        assertFalse(profile.findViewById(R.id.btn_menucall).isEnabled());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> profile.findViewById(R.id.btn_menucall).isEnabled());
        assertTrue(PortSipSdkHelper.isRegisterSuccess());
    }

    // The profile's call button → talk-charge confirm → "rate us" (call now) → the call, billed after it.
    @Test
    public void callAMemberAndPayForTheTalk() {
        signIn("M", 600);
        registerSip();
        Store.Member anna = callee("anna", "120");
        tapCall(anna);
        Dialog charge = waitForDialog(null);
        assertTrue(((TextView) charge.findViewById(R.id.tv_dialogMsg)).getText().toString().contains("120"));
        click(charge, R.id.btn_right);
        Dialog rate = waitForDialog(charge);
        click(rate, R.id.btn_right);
        PhoningActivity a = connected(nextStarted(PhoningActivity.class));
        assertEquals("anna", text(a, R.id.tv_name));
        idle(Duration.ofMillis(10500));
        assertEquals("00:10", text(a, R.id.tv_talkTime));
        a.findViewById(R.id.btn_trumpet).performClick();
        assertTrue(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        a.findViewById(R.id.btn_gift).performClick();                  // a 180-point gift during the call
        click(waitForDialog(rate), R.id.button);
        waitFor(() -> me.chat_point == 420);
        a.findViewById(R.id.btn_hangUp).performClick();
        assertTrue(a.isFinishing());
        waitFor(() -> me.chat_point == 400);                           // 10 s at 120 a minute, on the server
        waitFor(() -> AppContext.getUserInfo().getChat_point() == 400); // and on the phone
    }

    // The "rate us" check: the left button opens the store page and records the rating, so the next call goes straight on.
    @Test
    public void rateUsIsAskedUntilRated() {
        signIn("F", 0);
        registerSip();
        Store.Member anna = callee("anna", "N");
        OtherCentreActivity profile = tapCall(anna);
        click(waitForDialog(null), R.id.btn_left);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        waitFor(() -> store.calls.rated.contains(me.mid));
        profile.findViewById(R.id.btn_menucall).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextStarted(PhoningActivity.class);
    }

    // A call's gates: not enough chat points for the rate; outside the member's talk hours.
    @Test
    public void callGates() {
        signIn("M", 100);
        registerSip();
        Store.Member anna = callee("anna", "120");
        tapCall(anna);
        Dialog noPoints = waitForDialog(null);
        assertEquals(noPoints.getContext().getString(R.string.dialog_no_talk_second_msg),
                ((TextView) noPoints.findViewById(R.id.tv_dialogMsg)).getText().toString());

        Store.Member bea = callee("bea", "N");
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        bea.allow_talk_period = String.format("%02d:00-%02d:30", (hour + 2) % 24, (hour + 2) % 24); // not now: two hours on
        tapCall(bea);
        Dialog rate = waitForDialog(noPoints);
        click(rate, R.id.btn_right); // "rate us": call now
        Dialog hours = waitForDialog(rate);
        assertTrue(((TextView) hours.findViewById(R.id.tv_dialogMsg)).getText().toString().contains(bea.allow_talk_period));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // Talk hours may run over midnight.
    @Test
    public void talkHoursOverMidnight() {
        signIn("F", 0);
        registerSip();
        Store.Member anna = callee("anna", "N");
        anna.allow_talk_period = "12:00-11:59"; // from noon over midnight to the next noon: any time
        tapCall(anna);
        click(waitForDialog(null), R.id.btn_right); // "rate us": call now
        nextStarted(PhoningActivity.class);
    }

    // A member whose gender is not set calls as a woman does, with no charge asked.
    @Test
    public void callWithoutGenderSet() {
        signIn("M", 0);
        AppContext.getUserInfo().setGender(null);
        registerSip();
        tapCall(callee("anna", "120"));
        click(waitForDialog(null), R.id.btn_right); // "rate us": call now
        nextStarted(PhoningActivity.class);
    }

    // The call hangs up by itself when the talk has used up the chat points (90 a minute: 1.5 a second).
    @Test
    public void callEndsWhenPointsRunOut() {
        signIn("M", 90);
        registerSip();
        Store.Member anna = callee("anna", "90");
        tapCall(anna);
        Dialog charge = waitForDialog(null);
        click(charge, R.id.btn_right);
        click(waitForDialog(charge), R.id.btn_right);
        PhoningActivity a = connected(nextStarted(PhoningActivity.class));
        idle(Duration.ofSeconds(58));
        assertFalse(a.isFinishing());
        idle(Duration.ofSeconds(3)); // 60 s cost the 90 points
        assertTrue(a.isFinishing());
        waitFor(() -> me.chat_point == 0);
    }

    // The home page's centre button → random call among the members who take calls (a man below 20 points: free ones only).
    @Test
    public void randomCall() {
        signIn("M", 10);
        callee("anna", "120");
        callee("bea", "N");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> PortSipSdkHelper.isRegisterSuccess() && shows(main.getWindow().getDecorView(), "bea"));
        main.findViewById(R.id.btn_main_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        Intent started = nextStarted(PhoningActivity.class);
        List<RadioAnnouncerInfo> offered = (List<RadioAnnouncerInfo>) started.getSerializableExtra("RadioAnnouncerList");
        assertEquals(1, offered.size());
        assertEquals("bea", offered.get(0).getNickname());
        PhoningActivity a = Robolectric.buildActivity(PhoningActivity.class, started).setup().get();
        waitFor(() -> { // the names shuffle (about 8 s), then the pick is called after 4 s
            idle(Duration.ofMillis(500));
            return a.findViewById(R.id.tv_talkTime).getVisibility() == View.VISIBLE;
        });
        assertEquals("bea", text(a, R.id.tv_name));
    }

    // Before the SIP account is registered: the call screen says so and closes, dialling nobody.
    @Test
    public void randomCallBeforeSipRegistration() throws InterruptedException {
        me = TestSupport.signIn("me@mail.example", "secret1", "M", "chat_point", "100", "sip_account", "");
        callee("bea", "N");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shows(main.getWindow().getDecorView(), "bea"));
        main.findViewById(R.id.btn_main_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        ActivityController<PhoningActivity> c = Robolectric.buildActivity(PhoningActivity.class, nextStarted(PhoningActivity.class)).setup();
        assertEquals(main.getString(R.string.text_wait_portsip_register), ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        Thread.sleep(500); // the names would be shuffling by now
        idle(Duration.ofSeconds(1));
        assertEquals("", text(c.get(), R.id.tv_name));
        c.destroy();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    // Another member calls; PortSipSdkHelper opens PhoningActivity with the number; slide to answer; the caller hangs up.
    @Test
    public void incomingCallAnswered() {
        signIn("F", 0);
        registerSip();
        Store.Member bob = TestSupport.member("bob@mail.example", "M");
        phoneOf(bob);
        long session = phone.call(AppContext.getUserInfo().getSip_account(), true, false);
        idle(Duration.ZERO);
        Intent started = nextStarted(PhoningActivity.class);
        assertEquals(bob.sip_account, started.getStringExtra("number"));
        PhoningActivity a = Robolectric.buildActivity(PhoningActivity.class, started).setup().get();
        assertEquals(ScreenAndLockService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        waitFor(() -> text(a, R.id.tv_name).equals("bob"));
        slide(a, R.id.btn_start);
        assertTrue(phoneEvents.contains("onInviteConnected"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_talkTime).getVisibility());
        idle(Duration.ofSeconds(3));
        phone.hangUp(session);
        idle(Duration.ZERO);
        assertTrue(a.isFinishing());
    }

    // Slide to decline; the caller hears "busy".
    @Test
    public void incomingCallDeclined() {
        signIn("F", 0);
        registerSip();
        Store.Member bob = TestSupport.member("bob@mail.example", "M");
        phoneOf(bob);
        phone.call(AppContext.getUserInfo().getSip_account(), true, false);
        idle(Duration.ZERO);
        PhoningActivity a = Robolectric.buildActivity(PhoningActivity.class, nextStarted(PhoningActivity.class)).setup().get();
        slide(a, R.id.btn_end);
        assertTrue(a.isFinishing());
        assertTrue(phoneEvents.contains("onInviteFailure486"));
    }

    // The drawer's call records list the member's calls from getMyCDR.
    @Test
    public void callRecordsListTheCalls() {
        signIn("F", 0);
        registerSip();
        Store.Member bob = TestSupport.member("bob@mail.example", "M");
        phoneOf(bob);
        long session = phone.call(AppContext.getUserInfo().getSip_account(), true, false);
        idle(Duration.ofSeconds(5));
        phone.hangUp(session);
        idle(Duration.ZERO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_callRecords).performClick();
        CallRecords records = Robolectric.buildActivity(CallRecords.class, nextStarted(CallRecords.class)).setup().get();
        ListView list = records.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(records.getString(R.string.text_call_in, "bob"), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("00:00", ((TextView) row.findViewById(R.id.tv_talkTime)).getText().toString());
    }
}
