/*
 * Robolectric tests that drive the settings, notice, authorisation/block, FAQ, account-deletion,
 * version-check and crash-handler screens against the in-process backend `Store`. Each test signs
 * in a member through `me()` and starts screens either from `MainActivity`'s drawer or directly.
 * It then clicks or touches views and uses `waitFor` to poll until the member record, the `Store`
 * collections, shared preferences or the views show the result. Member fields are written straight
 * on the `Store` objects before a screen opens, so the screen's own load is what picks them up.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlevo.app.activity.AuthorityBlockActivity;
import com.lorlevo.app.activity.FAQ_Activity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.SettingActivity;
import com.lorlevo.app.activity.SystemNoticeActivity;
import com.lorlevo.app.backups.UnCeHandler;
import com.lorlevo.app.util.DataManager;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import backend.SettingRoutes;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taken from `TestSupport.backend()` before each test; tests change member fields and the chat
     * and settings collections on it directly, and read them back to see what the app sent.
     */
    private Store store;
    private int members;

    @Before
    public void setUp() {
        // JUnit runs this before every test method, so each test holds the store
        // `TestSupport.backend()` returns at that point.
        store = TestSupport.backend();
    }

    /** A signed-in member of that gender and identity (identity 3 may take calls). */
    private Store.Member me(String gender, int identity) {
        return TestSupport.signIn("me" + ++members + "@mail.example", "secret1", gender, "identity", String.valueOf(identity));
    }

    /** Starts the screen as its starter does (the drawer, SettingActivity's buttons). */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // With a null intent an explicit intent to the class is built; `setup()` takes the
        // activity through create, start and resume, so views are laid out on return.
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent)
                .setup().get();
    }

    /** The main screen, whose drawer starts settings and notices. */
    private static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The screen a drawer entry starts. */
    private static <T extends Activity> T fromDrawer(MainActivity main, int entry, Class<T> cls) {
        main.findViewById(entry).performClick();
        // The click only records the started intent; the check on its target class catches a
        // drawer entry wired to the wrong screen, and reusing the intent keeps its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static ListView list(Activity a, int id, int rows) {
        ListView list = a.findViewById(id);
        // Both the adapter count and the laid-out child count must match, otherwise
        // `getChildAt(i)` in the callers could return null before the rows are drawn.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void settingsLoadSaveAndReadBack() {
        Store.Member m = me("F", 3);
        // Set before the screen opens, so the values shown below come from the screen's load, not
        // from clicks.
        m.talk_charge = "Y";
        m.talk_charge_rate = "120";
        m.notification_favoriteMe = "N";
        m.allow_talk_period = "08:30-20:00";
        SettingActivity a = fromDrawer(main().get(), R.id.btn_setting, SettingActivity.class);
        CheckBox talkCharge = a.findViewById(R.id.ck_yuyinshoufei);
        // The load is asynchronous, so the first checked box is awaited before the other views are
        // read.
        waitFor(talkCharge::isChecked);
        assertTrue(((RadioButton) a.findViewById(R.id.rb_voice_120)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_voice).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_msg).getVisibility());
        assertFalse(((CheckBox) a.findViewById(R.id.ck_jiaruguanzhu)).isChecked());
        // The stored period uses "-" between the times while the screen shows "~".
        assertEquals("08:30~20:00", text(a, R.id.tv_timeQuantum));

        ((ViewGroup) a.findViewById(R.id.expandableLayout_charge)).getChildAt(0).performClick(); // open the section
        assertTrue(a.findViewById(R.id.ck_liaotianshoufei).isShown());
        a.findViewById(R.id.ck_liaotianshoufei).performClick();
        // Each toggle is saved at once, so the member's field changes without leaving the screen.
        waitFor(() -> "Y".equals(m.msg_charge));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_msg).getVisibility());
        a.findViewById(R.id.rb_msg_36).performClick();
        a.findViewById(R.id.ck_jiaruguanzhu).performClick();
        a.findViewById(R.id.ck_yuyinliaotian).performClick();
        waitFor(() -> "36".equals(m.msg_charge_rate) && "Y".equals(m.notification_favoriteMe) && "N".equals(m.notification_voiceMe));
        // Only the message rate was chosen, so the call rate set earlier must be unchanged.
        assertEquals("120", m.talk_charge_rate);
        // The app's cached user info follows the saved toggle as well as the backend record.
        assertEquals("N", AppContext.getUserInfo().getNotification_voiceMe());

        // the call window: drag the right thumb to the left end, then leave the screen
        View slider = a.findViewById(R.id.seekbar);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // All three events share time t; pressing at x = width − 1 grabs the right thumb, and
        // moving it to x = 0 pushes it onto the left thumb.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        // The right end stops at the left end's value, so both show 08:30.
        assertEquals("08:30~08:30", text(a, R.id.tv_timeQuantum));
        // identity 3 opens the call section and may refuse calls
        CheckBox allow = a.findViewById(R.id.ck_yunxulaidian);
        assertTrue(allow.isChecked());
        a.findViewById(R.id.tv_callSet).performClick();
        assertTrue(allow.isShown());
        allow.performClick();
        // Unchecking saves allow_talk as 0 and disables the time slider.
        waitFor(() -> m.allow_talk == 0);
        assertFalse(slider.isEnabled());
        // The changed window is sent only when the screen finishes, in the stored "-" form.
        a.finish();
        waitFor(() -> "08:30-08:30".equals(m.allow_talk_period));

        // A second screen started with a null intent must read every saved choice back from the
        // store.
        SettingActivity b = start(SettingActivity.class, null);
        waitFor(() -> ((RadioButton) b.findViewById(R.id.rb_msg_36)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.ck_liaotianshoufei)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.ck_jiaruguanzhu)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.ck_yuyinliaotian)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.ck_yunxulaidian)).isChecked());
    }

    @Test
    public void chargesAndCallsHiddenFromMenAndOtherIdentities() {
        // A man with identity 1 gets no charge section, and the call section opens without the
        // allow-calls box.
        me("M", 1);
        SettingActivity a = start(SettingActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.expandableLayout_charge).getVisibility());
        a.findViewById(R.id.tv_callSet).performClick();
        assertFalse(a.findViewById(R.id.ck_yunxulaidian).isShown());
    }

    @Test
    public void authorisedAndBlockedMembersListedAndRemoved() {
        Store.Member m = me("F", 1);
        Store.Member friend = TestSupport.member("friend@mail.example", "M");
        Store.Member pest = TestSupport.member("pest@mail.example", "M");
        // The `"auth"` and `"block"` lists are filled on the store before the settings screen
        // starts.
        store.chat.set("auth", m.mid, friend.mid, true);
        store.chat.set("block", m.mid, pest.mid, true);
        SettingActivity s = start(SettingActivity.class, null);
        int[] buttons = {R.id.btn_authorityManagement, R.id.btn_blockManagement};
        // Parallel arrays by index i: the button, the kind of list, the expected name, and the
        // type extra i + 1 (1 for authorised, 2 for blocked).
        String[] kinds = {"auth", "block"}, names = {"friend", "pest"};
        for (int i = 0; i < 2; i++) {
            s.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(s).getNextStartedActivity();
            assertEquals(i + 1, intent.getIntExtra("type", 0));
            AuthorityBlockActivity a = start(AuthorityBlockActivity.class, intent);
            ListView list = list(a, R.id.listView, 1);
            View row = list.getChildAt(0);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            row.findViewById(R.id.btn_delete).performClick();
            String kind = kinds[i];
            // Deleting removes the target from the store's list for that kind and empties the
            // adapter, after which the layout shows its NODATA state.
            waitFor(() -> store.chat.targets(kind, m.mid).isEmpty() && list.getAdapter().getCount() == 0);
            assertEquals(LoadingStateLayout.NODATA, ((LoadingStateLayout) a.findViewById(R.id.loadingStateLayout)).getErrorState());
        }
    }

    @Test
    public void deletingTheAccountSignsOutAndLoginFails() {
        Store.Member m = me("M", 1);
        SettingActivity a = start(SettingActivity.class, null);
        // Deleting only after the load has filled the time text keeps the load from racing the
        // delete.
        waitFor(() -> text(a, R.id.tv_timeQuantum).length() > 0); // the settings are in
        a.findViewById(R.id.btn_deleteAccount).performClick();
        // The confirm dialog's right button carries out the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The account is gone from the store, and the saved email and auto-login flag are cleared.
        assertNull(store.byEmail(m.email));
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(a);
        assertEquals("", prefs.getString("email"));
        assertFalse(prefs.getBoolean("autoLogin"));
        assertEquals(string(R.string.text_setting_15) + string(R.string.text_success), ShadowToast.getTextOfLatestToast());

        LoginRegisterActivity login = start(LoginRegisterActivity.class, next);
        ((TextView) login.findViewById(R.id.et_email)).setText(m.email);
        ((TextView) login.findViewById(R.id.et_password)).setText(m.password);
        // Logging in again with the old credentials must fail as unregistered.
        login.findViewById(R.id.btn_login).performClick();
        // nothing was sent for the deleted account after it (the call window is not saved on leaving)
        waitFor(() -> "This email is not registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowToast.showedToast("Please log in again"));
    }

    @Test
    public void versionCheckAnswersUpToDateOfferedAndForced() throws Exception {
        me("M", 1);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // The flag is set true first, so seeing it cleared proves the check on opening ran and
        // answered up to date.
        prefs.setBoolean("update", true);
        // Later dialogs are recognised by differing from this one.
        Dialog before = ShadowDialog.getLatestDialog();
        SettingActivity a = start(SettingActivity.class, null);
        assertEquals(string(R.string.text_setting_version) + " V1.0", text(a, R.id.tv_version_name));
        waitFor(() -> !prefs.getBoolean("update")); // the check on opening answers "2": up to date
        assertEquals("", text(a, R.id.tv_version_status));
        assertSame(before, ShadowDialog.getLatestDialog());

        // A newer version on the store makes the manual check set the flag, show the new-version
        // status and offer an update dialog.
        store.latestVersion = "1.1";
        a.findViewById(R.id.btn_version_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog offered = ShadowDialog.getLatestDialog();
        assertTrue(prefs.getBoolean("update"));
        assertEquals(string(R.string.tv_version_new), text(a, R.id.tv_version_status));
        assertEquals(string(R.string.dialog_update), ((TextView) offered.findViewById(R.id.tv_dialogMsg)).getText().toString());
        offered.findViewById(R.id.btn_right).performClick();
        // the download runs with its progress, then the package fails the signature check: not installed
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // Both sides of the progress text are the formatted size of the whole package, so it was
        // read to the end.
        String size = DataManager.getFormatSize(SettingRoutes.updatePackage().length);
        assertEquals(string(R.string.text_downloading) + "(" + size + "/" + size + ")", ((TextView) shadowOf(progress).getView()).getText().toString());
        // The package fails the signature check, so a failure toast shows, no .apk is left at the
        // app path and no install screen is started.
        assertEquals(string(R.string.toast_network_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppContext.path + string(R.string.app_name) + ".apk").exists());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A forced update gives a dialog with a single OK button that cannot be cancelled.
        store.forcedUpdate = true;
        a.findViewById(R.id.btn_version_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(string(R.string.dialog_update_bug), ((TextView) forced.findViewById(R.id.tv_dialogMsg)).getText().toString());
    }

    @Test
    public void noticesReadOneReadAllDeleteOneDeleteAll() {
        Store.Member m = me("F", 1);
        // Three gift notices carry no setting key; the two Follow notices depend on
        // notification_favoriteMe, and the second is added after it is switched off, so the drawer
        // shows 4.
        for (int i = 1; i <= 3; i++) SettingRoutes.addNotice(store, m, null, "Gift " + i, "Member " + i + " sent you a gift");
        SettingRoutes.addNotice(store, m, "notification_favoriteMe", "Follow", "switched on: kept");
        m.notification_favoriteMe = "N";
        SettingRoutes.addNotice(store, m, "notification_favoriteMe", "Follow", "switched off: not kept");
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = main();
        waitFor(() -> "4".equals(text(main.get(), R.id.tv_sysMsgCount)));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_sysMsgCount).getVisibility());

        SystemNoticeActivity a = fromDrawer(main.get(), R.id.rl_sysMsgCount, SystemNoticeActivity.class);
        ListView list = list(a, R.id.listView, 4);
        View first = list.getChildAt(0);
        // The Follow notice, added after the gifts, heads the list collapsed.
        assertEquals("Follow", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_content).getVisibility());
        // Opening a notice shows its content, hides its unread dot and drops unread from 4 to 3 on
        // the member and in the "unread" preference.
        first.findViewById(R.id.header_layout).performClick();
        waitFor(() -> m.unread == 3 && prefs.getInt("unread") == 3);
        View opened = list.getChildAt(0);
        assertEquals(View.VISIBLE, opened.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.GONE, opened.findViewById(R.id.round_icon).getVisibility());

        // swipe menu "delete" on an unread row
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // Each row's second child is its swipe menu, whose first item is delete; deleting an
        // unread row lowers both the list and the unread count.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals(string(R.string.btn_delete), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3 && m.unread == 2);
        assertEquals(2, prefs.getInt("unread"));

        a.findViewById(R.id.btn_mainMore).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The second popup item marks everything read, taking unread to 0.
        popup.findViewById(R.id.btn_more2).performClick();
        waitFor(() -> m.unread == 0 && prefs.getInt("unread") == 0);
        // The drawer count is refreshed on resume, and at 0 it is hidden.
        main.pause().resume(); // back on the main screen the drawer's count follows
        assertEquals(View.GONE, main.get().findViewById(R.id.tv_sysMsgCount).getVisibility());
        a.findViewById(R.id.btn_mainMore).performClick();
        // The first popup item deletes all notices, emptying both the list and the store's notices
        // for the member.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(store.settings.notices.get(m.mid).isEmpty());
    }

    @Test
    public void faqListedAndRetriedAfterFailure() {
        me("M", 1);
        SettingActivity s = start(SettingActivity.class, null);
        s.findViewById(R.id.btn_FAQ).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        // The backend is stopped before the FAQ screen starts so its first load fails; the finally
        // block restarts it whether or not the wait throws.
        Backend.stop();
        FAQ_Activity failed;
        try {
            failed = start(FAQ_Activity.class, intent);
            waitFor(() -> string(R.string.toast_network_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Backend.start();
        }
        // Clicking the loading layout after the failure retries the load.
        failed.findViewById(R.id.loadingStateLayout).performClick();
        ListView list = list(failed, R.id.listview, 4);
        // `text()` finds the first tv_question in the activity, which is the first row's.
        assertEquals("How do I top up chat points?", text(failed, R.id.tv_question));
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_answer).getVisibility());
        row.findViewById(R.id.tv_question).performClick();
        // Answers stay hidden until their question is clicked.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_answer).getVisibility());
    }

    @Test
    public void crashIsReportedAndActivitiesClosed() {
        Store.Member m = me("M", 1);
        SettingActivity a = start(SettingActivity.class, null);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app installs `UnCeHandler` as the default handler; calling it directly stands in for
        // an uncaught exception.
        assertTrue(handler instanceof UnCeHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("settings crashed"));
        waitFor(() -> !store.settings.logs.isEmpty());
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The report sent to the store holds the member's email under "m", the app version and the
        // stack trace text.
        java.util.Map<String, String> log = store.settings.logs.get(0);
        assertEquals(m.email, log.get("m"));
        assertEquals("1.0", log.get("version"));
        assertTrue(log.get("log").contains("IllegalStateException: settings crashed"));
    }
}
