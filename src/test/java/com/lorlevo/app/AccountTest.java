/*
 * Robolectric tests that drive the account screens against the Store from TestSupport.backend():
 * the launcher's guide pages, login and auto-login, sign-up with its phone-state permission and
 * SMS phone binding, profile completion, password recovery and reset, the main drawer and logout,
 * plus one XML parsing case. Before each test, setUp takes the store and a preferences helper;
 * tests seed members into the store and check what the app wrote back to both. Helpers type into
 * fields, click and run the main looper, and build the activity that a started intent names.
 * Results that depend on the backend are awaited with waitFor rather than asserted straight after
 * the click.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlevo.app.activity.DealTextActivity;
import com.lorlevo.app.activity.ForgetPasswordActivity;
import com.lorlevo.app.activity.InputPhoneCodeActivity;
import com.lorlevo.app.activity.InputPhoneNumberActivity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.LuncherActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.PerfectInformationActivity;
import com.lorlevo.app.activity.ResetPasswordActivity;
import com.lorlevo.app.activity.SettingActivity;
import com.lorlevo.app.activity.SingleChooseActivity;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.XmlUtils;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.SettingRoutes;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Tests seed members into this store and read saved profiles, SMS codes, bound phones and
     * mailed passwords from it.
     */
    private Store store;
    private SharedPreferencesUtil prefs;

    @Before
    public void setUp() {
        store = TestSupport.backend();
        prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the next intent the application was asked to start, or null if there is none, so
     * asserting null shows that no screen was opened.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // The looper is run right after the click, so toasts and dialogs posted straight away can
        // be asserted next; answers from the backend still need waitFor.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Builds the activity the intent names, as the system would start it. */
    private static <T extends Activity> T start(Intent intent, Class<T> expected) {
        // Fails if the intent names another activity; setup then runs the activity through create,
        // start and resume.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The message of the dialog the screen shows last (Button1Dialog / Button2Dialog; null while the loading one shows). */
    private static String dialogMessage() {
        // A latest dialog without that message view gives null, so waitFor keeps polling until the
        // expected dialog is the latest one.
        TextView msg = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg);
        return msg == null ? null : msg.getText().toString();
    }

    /** Taps the field once its list has loaded, picks the index-th entry in SingleChooseActivity and hands the result back. */
    private static String pick(Activity a, int field, int index) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) ; // screens started before
        // Clicks again until a start is queued, because the field opens the chooser only once its
        // list has loaded.
        waitFor(() -> {
            a.findViewById(field).performClick();
            return shadowOf(a).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        SingleChooseActivity choose = start(started.intent, SingleChooseActivity.class);
        ListView list = choose.findViewById(R.id.listView);
        // The label is read from the chooser's adapter before the click, so the caller can compare
        // it with what the form saved.
        String label = list.getAdapter().getItem(index).toString();
        list.performItemClick(list, index, index);
        // Hands the chooser's result code and intent to the form by hand, as the system would
        // after the chooser finishes.
        shadowOf(a).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        return label;
    }

    private static void phone(String imei) {
        grantPhoneState();
        // Unlike the sign-up form test, the permission is granted before the device id is set, so
        // the app finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    @Test
    public void launcherLeadsFromItsLastGuidePageToLogin() {
        // the manifest's application started: AppContext made its files and holds the app's context
        assertTrue(AppContext.context() == RuntimeEnvironment.getApplication() && AppContext.mCropFile.exists());
        LuncherActivity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().get();
        ViewPager pager = launcher.findViewById(R.id.pager);
        // Three guide pages, and only reaching the last one leads on.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Five seconds on the middle page start nothing; the move to login only comes within three
        // seconds of reaching the last page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, nextStarted());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loginFormLogsInAndOpensMain() {
        store.addMember("ann@mail.example", "pw1234", "F");
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(login, R.id.et_email, "ann@mail.example");
        type(login, R.id.et_password, "wrong");
        // A wrong password must give the toast and leave no user info behind.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, AppContext.getUserInfo());

        type(login, R.id.et_password, "pw1234");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AppContext.getUserInfo() != null);
        assertEquals("F", AppContext.getUserInfo().getGender());
        // A successful login saves the password and turns auto-login on before it opens
        // MainActivity.
        assertEquals("pw1234", prefs.getString("password"));
        assertTrue(prefs.getBoolean("autoLogin"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedAccountLogsInByItself() {
        // TestSupport.signIn returns the member, and the assertions show that it leaves the app's
        // user info and the saved user id matching that member.
        Store.Member m = TestSupport.signIn("bob@mail.example", "pw", "M");
        assertEquals(m.mid, AppContext.getUserInfo().getMid());
        assertEquals(m.sip_account, AppContext.getUserInfo().getSip_account());
        assertEquals(m.mid, prefs.getString("userid"));
        // With auto-login off and the user info cleared, a new login screen must stay where it is:
        // after a second nothing has started and no user is set.
        prefs.setBoolean("autoLogin", false);
        AppContext.saveUserInfo(null);
        Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, nextStarted());
        assertFalse(AppContext.getUserInfo() != null);
    }

    private static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void signUpChecksTheFormAndTheTakenEmail() {
        // The device id is set but the permission is not granted, so the sign-up has to ask for
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        store.addMember("taken@mail.example", "pw", "M");
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        click(a, R.id.btn_tabRegister);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_register).getVisibility());
        click(a, R.id.tv_deal);
        assertEquals(DealTextActivity.class.getName(), nextStarted().getComponent().getClassName());
        type(a, R.id.et_emailRegister, "taken@mail.example");
        // The checks come in order: first the repeated password must match, then a gender must be
        // picked, and only then is the permission asked.
        type(a, R.id.et_passwordRegister, "abc");
        type(a, R.id.et_password2, "abd");
        click(a, R.id.btn_nextStep);
        assertEquals(a.getString(R.string.toast_password_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password2, "abc");
        click(a, R.id.btn_nextStep);
        assertEquals(a.getString(R.string.text_prompt_gender), ShadowToast.getTextOfLatestToast());
        click(a, R.id.rb_man);
        click(a, R.id.btn_nextStep);
        // asked for the phone state (the IMEI), the sign-up goes on once it is granted
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        grantPhoneState();
        // The grant is delivered through onRequestPermissionsResult by hand, as the system would
        // deliver it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));

        // a second account from a phone that already had the sign-up gift goes straight to the main screen
        store.addMember("first@mail.example", "pw", "M").imei = "356938035643809";
        // Only the email changes; the password, its repeat and the gender stay as entered above.
        type(a, R.id.et_emailRegister, "second@mail.example");
        click(a, R.id.btn_nextStep);
        waitFor(() -> a.isFinishing());
        assertEquals("second@mail.example", AppContext.getUserInfo().getEmail());
        // The finished sign-up hands on to MainActivity, and its drawer layout must be on screen.
        MainActivity main = start(nextStarted(), MainActivity.class);
        assertTrue(main.findViewById(R.id.drawer_layout).isShown());
    }

    @Test
    public void signUpWithTheGiftBindsThePhoneBySms() {
        phone("490154203237518");
        // This device id belongs to no seeded member, and this sign-up then goes on to
        // InputPhoneNumberActivity instead of the main screen.
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        click(a, R.id.btn_tabRegister);
        type(a, R.id.et_emailRegister, "eve@mail.example");
        type(a, R.id.et_passwordRegister, "secret");
        type(a, R.id.et_password2, "secret");
        click(a, R.id.rb_woman);
        click(a, R.id.btn_nextStep);
        waitFor(() -> a.isFinishing());
        Store.Member eve = store.byEmail("eve@mail.example");
        assertEquals("F", eve.gender);
        assertEquals(eve.mid, AppContext.getUserInfo().getMid());
        assertTrue(prefs.getBoolean("autoLogin"));

        InputPhoneNumberActivity number = start(nextStarted(), InputPhoneNumberActivity.class);
        Spinner codes = number.findViewById(R.id.sp_phoneCode);
        // Waits until the five country codes have loaded; the intent below shows that index 2
        // gives code 81.
        waitFor(() -> codes.getAdapter().getCount() == 5);
        codes.setSelection(2);
        click(number, R.id.btn_nextStep);
        // With no number typed, the toast asks for one and no screen is started.
        assertEquals(number.getString(R.string.text_input_phone), ShadowToast.getTextOfLatestToast());
        type(number, R.id.et_phoneNumber, "9012345678");
        click(number, R.id.btn_nextStep);
        Intent next = nextStarted();
        assertEquals("81", next.getStringExtra("phone_code"));
        assertEquals("9012345678", next.getStringExtra("phone_number"));

        InputPhoneCodeActivity code = start(next, InputPhoneCodeActivity.class);
        click(code, R.id.btn_getCode);
        waitFor(() -> store.accounts.sms.containsKey(eve.mid));
        // Types whichever of the two six-digit strings differs from the code the store recorded,
        // so this first try is sure to be wrong; element 2 of the recorded entry is the code typed
        // next.
        type(code, R.id.tv_phoneCode, "000000".equals(store.accounts.sms.get(eve.mid)[2]) ? "111111" : "000000");
        click(code, R.id.btn_complete);
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        type(code, R.id.tv_phoneCode, store.accounts.sms.get(eve.mid)[2]);
        click(code, R.id.btn_complete);
        waitFor(() -> code.isFinishing());
        // The bound phone is stored as "+code number", and both phone screens finish before
        // MainActivity opens.
        assertEquals("+81 9012345678", store.accounts.phones.get(eve.mid));
        assertTrue(number.isFinishing());
        MainActivity main = start(nextStarted(), MainActivity.class);
        assertTrue(main.findViewById(R.id.drawer_layout).isShown());
    }

    @Test
    public void perfectInformationCompletesTheProfile() {
        phone("356938035643809");
        // The extra arguments name member fields and their values, here leaving the nickname and
        // each part of the birth date empty.
        Store.Member m = TestSupport.signIn("kim@mail.example", "pw", "M", "nickname", "", "birth_year", "", "birth_month", "", "birth_day", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_kefu); // the drawer's customer service asks for the profile first
        // The right button of the dialog that follows opens the profile screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        PerfectInformationActivity a = start(nextStarted(), PerfectInformationActivity.class);
        // An empty nickname is rejected before any other field is checked.
        click(a, R.id.btn_complete);
        assertEquals(a.getString(R.string.text_prompt_nick), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_nick, "Kim");
        click(a, R.id.tv_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May, shown as 1995/05/20.
        date.updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995/05/20", text(a.getWindow().getDecorView(), R.id.tv_birthday));
        assertEquals("Cantonese", pick(a, R.id.tv_language, 2));
        assertEquals("Japan", pick(a, R.id.tv_country, 1)); // Hong Kong is left out of the countries
        assertEquals("Osaka", pick(a, R.id.tv_city, 1));
        click(a, R.id.btn_complete);
        waitFor(() -> a.getString(R.string.dialog_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kim", m.nickname);
        assertEquals("1995/05/20", m.birth_year + "/" + m.birth_month + "/" + m.birth_day);
        // The country's id is saved next to its name, and the app's user info takes the new city
        // as well.
        assertEquals("Cantonese Japan 3 Osaka", m.spk_lang + " " + m.country + " " + m.country_id + " " + m.city);
        assertEquals("Osaka", AppContext.getUserInfo().getCity());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // The saved language, country and city stand when not picked again; a refused phone permission is not asked again.
    @Test
    public void perfectInformationKeepsTheSavedLanguageCountryAndCity() {
        // The member already has a language, country and city, and the form is opened directly.
        Store.Member m = TestSupport.signIn("kim@mail.example", "pw", "M", "nickname", "", "spk_lang", "Cantonese", "country", "Japan", "country_id", "3", "city", "Osaka");
        PerfectInformationActivity a = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get();
        // The choosers are started but their results are never delivered, so the saved values must
        // survive unchanged.
        for (int field : new int[] {R.id.tv_language, R.id.tv_city}) { // their lists are in
            waitFor(() -> {
                click(a, field);
                return shadowOf(a).getNextStartedActivityForResult() != null;
            });
        }
        type(a, R.id.et_nick, "Kim");
        click(a, R.id.btn_complete);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Refusing the permission makes no new request: the last request is still the same object.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        phone("356938035643809");
        // Once the permission is granted, a second click on complete uploads the profile.
        click(a, R.id.btn_complete);
        waitFor(() -> a.getString(R.string.dialog_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kim Cantonese Japan Osaka", m.nickname + " " + m.spk_lang + " " + m.country + " " + m.city);
    }

    @Test
    public void forgotPasswordMailsItOnlyForAnAccount() {
        store.addMember("joe@mail.example", "pw9", "M");
        // Auto-login is on at the start, to show that only a successful send turns it off.
        prefs.setBoolean("autoLogin", true);
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        click(login, R.id.tv_forget);
        ForgetPasswordActivity a = start(nextStarted(), ForgetPasswordActivity.class);
        type(a, R.id.et_email, "nobody@mail.example");
        click(a, R.id.btn_send);
        // An unknown email gives the failure dialog and leaves auto-login on.
        waitFor(() -> a.getString(R.string.dialog_login_fail).equals(dialogMessage()));
        assertTrue(prefs.getBoolean("autoLogin"));
        type(a, R.id.et_email, "joe@mail.example");
        click(a, R.id.btn_send);
        waitFor(() -> a.getString(R.string.dialog_send_email).equals(dialogMessage()));
        // The store records the password mailed to the address, and the successful send turns
        // auto-login off.
        assertEquals("pw9", store.accounts.mails.get("joe@mail.example"));
        assertFalse(prefs.getBoolean("autoLogin"));
    }

    @Test
    public void resetPasswordChecksTheOldOneAndTheRepeat() {
        Store.Member m = TestSupport.signIn("liz@mail.example", "old1", "F");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btn_resetPassword);
        ResetPasswordActivity a = start(nextStarted(), ResetPasswordActivity.class);
        type(a, R.id.et_password1, "old2");
        type(a, R.id.et_password2, "new1");
        type(a, R.id.et_password3, "new1");
        click(a, R.id.btn_complete);
        // A wrong old password is reported even though both new entries match; with the old one
        // right, a mismatched repeat gets its own toast.
        assertEquals(a.getString(R.string.toast_reset_password_5), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password1, "old1");
        type(a, R.id.et_password3, "new2");
        click(a, R.id.btn_complete);
        assertEquals(a.getString(R.string.toast_reset_password_4), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password3, "new1");
        click(a, R.id.btn_complete);
        // The success toast is two strings joined; both the backend and the saved preferences then
        // hold the new password.
        waitFor(() -> (a.getString(R.string.text_setting_13) + a.getString(R.string.text_success)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new1", m.password);
        assertEquals("new1", prefs.getString("password"));
    }

    @Test
    public void mainShowsTheDrawerAndLogsOutToLogin() {
        Store.Member m = TestSupport.signIn("max@mail.example", "pw", "M");
        // Forty chat points and one notice are seeded, so the drawer's counters have values to
        // show.
        m.chat_point = 40;
        SettingRoutes.addNotice(store, m, null, "Welcome", "Hello");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.all_user), text(root, R.id.tv_title));
        // Tapping the head image loads the drawer's figures, which arrive from the backend and are
        // awaited below.
        main.findViewById(R.id.img_head).performClick();
        waitFor(() -> text(root, R.id.tv_earnings_total).length() > 0);
        assertEquals("0.00" + main.getString(R.string.text_coin), text(root, R.id.tv_earnings_total));
        assertEquals("max", text(root, R.id.tv_name));
        assertEquals("1", text(root, R.id.tv_sysMsgCount));
        waitFor(() -> text(root, R.id.tv_chat_point).endsWith(":40"));
        waitFor(() -> "1".equals(text(root, R.id.tv_msgCount)));

        click(main, R.id.btn_logout);
        // Confirming logout turns auto-login off, finishes main and opens login with the email
        // filled in; after a second that screen has started nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(prefs.getBoolean("autoLogin"));
        assertTrue(main.isFinishing());
        LoginRegisterActivity login = start(nextStarted(), LoginRegisterActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("max@mail.example", text(login.getWindow().getDecorView(), R.id.et_email));
        assertEquals(null, nextStarted());
    }

    // An XML answer cut off in a text gives the pairs read before the cut: the parse ends.
    @Test
    @SuppressWarnings("deprecation")
    public void cutOffXmlAnswerGivesThePairsBeforeTheCut() throws Exception {
        List<Map<String, String>> answer = new ArrayList<>();
        // The parse runs on its own thread so that the test can give up on it instead of hanging.
        Thread parse = new Thread(() -> answer.add(XmlUtils.parse("<xml><code>1</code><msg>Welco")));
        parse.start();
        // Waits at most ten seconds for the parse.
        parse.join(10000);
        if (parse.isAlive()) {
            parse.stop(); // it would go on for ever
        }
        // Expects the pair closed before the cut; if the thread had to be stopped the list is
        // empty, null is compared and the test fails.
        assertEquals("1", answer.isEmpty() ? null : answer.get(0).get("code"));
    }
}
