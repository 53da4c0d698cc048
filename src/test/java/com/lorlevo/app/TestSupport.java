package com.lorlevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

/** Shared test helpers: the backend stand-in and waiting for the app's background HTTP. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in with an empty store. */
    public static Store backend() {
        Backend.start();
        // the app's HTTP answers to an earlier test's screens would land on this test's main looper (and its
        // requests in this test's store): let the last of them come, then drop them
        long end = System.currentTimeMillis() + 15000;
        while (requestRunning() && System.currentTimeMillis() < end) {
            sleep();
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        Store.reset();
        AppContext.saveUserInfo(null); // the app's session, cached in a static, is from an earlier test
        // AppContext.path (and the FileProvider's root) were read by the run's first test: keep every test's
        // external storage there
        ShadowEnvironment.setExternalStorageDirectory(
                Paths.get(AppContext.path.substring(0, AppContext.path.indexOf("/Android/data/"))));
        return Store.get();
    }

    /**
     * Another member in the stand-in (password "secret"), with a nickname (the e-mail's name) and a birthday, then
     * the given Store.Member fields as name, value pairs (e.g. "identity", "3", "birth_day", "").
     */
    public static Store.Member member(String email, String gender, String... fields) {
        return make(email, "secret", gender, fields);
    }

    /**
     * Makes a member as member() does, with this password, and logs in as it the way the app does on start:
     * e-mail and password saved, LoginRegisterActivity logs in by itself. Leaves AppContext.getUserInfo() set,
     * the prefs email/password/autoLogin saved, and no started activity pending.
     */
    public static Store.Member signIn(String email, String password, String gender, String... fields) {
        Store.Member m = make(email, password, gender, fields);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        prefs.setString("email", email);
        prefs.setString("password", password);
        prefs.setBoolean("autoLogin", true);
        ActivityController<LoginRegisterActivity> login = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        waitFor(() -> AppContext.getUserInfo() != null && email.equals(AppContext.getUserInfo().getEmail()));
        login.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return m;
    }

    private static Store.Member make(String email, String password, String gender, String... fields) {
        Store.Member m = Store.get().addMember(email, password, gender);
        m.nickname = email.substring(0, email.indexOf('@'));
        m.birth_year = "1990";
        m.birth_month = "01";
        m.birth_day = "01";
        try {
            for (int i = 0; i < fields.length; i += 2) {
                Field f = Store.Member.class.getField(fields[i]);
                f.set(m, f.getType() == int.class ? Integer.valueOf(fields[i + 1])
                        : f.getType() == long.class ? (Object) Long.valueOf(fields[i + 1]) : fields[i + 1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return m;
    }

    /** Whether a thread is in an HTTP request of the app (xUtils' HttpHandler, the older screens' AsyncHttpClient). */
    public static boolean requestRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.lidroid.xutils.http.HttpHandler")
                        || frame.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
