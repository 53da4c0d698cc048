/*
 * Robolectric tests drive the member screens against an in-process Store backend: the member list
 * and grid, random talk, search, a member's page, favourites, the card stack, one's own profile
 * and one's own photos. Each test seeds members through TestSupport and the Store, signs in,
 * starts an activity, clicks views, and then checks the next started Intent, the latest dialog or
 * toast, or what the Store recorded (favorite, block, seen, reports, photos). Loading happens off
 * the test thread, so results are awaited with waitFor, and intents are peeked inside waitFor and
 * only consumed afterwards with next. Helpers read adapters (rows), answer the
 * SingleChooseActivity picker (choose), find hosted fragments (fragment) and add photos (photo).
 * The store and me fields are per test, and me is set only by signIn.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlevo.app.activity.CardActivity;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.activity.ChatListActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyAttentionActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.PersonalInformationActivity;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.activity.RadioListActivity;
import com.lorlevo.app.activity.SearchFMResultActivity;
import com.lorlevo.app.activity.SearchPeopleActivity;
import com.lorlevo.app.activity.SearchPeopleResultActivity;
import com.lorlevo.app.activity.ShowBigImage;
import com.lorlevo.app.activity.SingleChooseActivity;
import com.lorlevo.app.activity.UploadPictureActivity;
import com.lorlevo.app.adapter.OtherCentreImagePageAdapter;
import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.fragment.MainFragment;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.fragment.OtherCentreImageFragment;
import com.lorlevo.app.fragment.SlidingMenuFragment;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.ChatRoutes;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import backend.MemberRoutes;
import backend.RecordRoutes;
import backend.Reply;
import backend.Store;

/**
 * The runner puts the Android classes on the JVM, so loopers, dialogs, toasts and started
 * activities are read through shadowOf, ShadowDialog and ShadowToast instead of a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * The backend state for the current test. Tests seed it directly (photos, records, chat flags,
     * setSipAlive) and read it after UI actions to see what the screens sent.
     */
    private Store store;
    /**
     * The signed-in member, set only by signIn. JUnit makes a new instance for each test, so this
     * stays null in a test that never signs in, such as searchFormWithoutAProfile, and helpers
     * like bean that read it need signIn first.
     */
    private Store.Member me;

    @Before
    public void setUp() {
        // Runs before each test, so every test seeds the Store that TestSupport.backend() returns
        // before it starts any screen.
        store = TestSupport.backend();
    }

    /**
     * Extra profile fields are passed on as key/value pairs, e.g. signIn("M", "slogan", "Hello",
     * "city", "", "country", ""). The member is both returned and kept in me for later asserts.
     */
    private Store.Member signIn(String gender, String... fields) {
        me = TestSupport.signIn("me@mail.example", "secret1", gender, fields);
        return me;
    }

    /** A member others can call: identity 3, calls allowed all day, SIP registered (online). */
    private Store.Member lover(String email, String gender) {
        // Fields follow the same key/value form as signIn, so "identity" is set to "3" with the
        // display name "Voice partner" and a talk window covering the whole day.
        Store.Member m = TestSupport.member(email, gender, "identity", "3", "identity_name", "Voice partner", "allow_talk_period", "00:00-23:59");
        // Done after the member exists, because the alive flag is keyed by the sip_account that
        // member creation gave her.
        store.setSipAlive(m.sip_account, true);
        return m;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns. A null intent becomes a plain explicit intent for cls, which lets tests that need
     * no extras pass null.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
    }

    /**
     * Consumes the intent: a second call yields the activity started after it, or null. Tests that
     * only wait for a start use peekNextStartedActivity inside waitFor so the intent is still
     * there for this call.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The view must exist and be a TextView; otherwise this throws and the test fails at that
     * point.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Formats through the app's resources, so asserts compare with the text in its current locale
     * rather than hard-coded words.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The rows a list or grid shows, as the adapter makes them. */
    private static List<View> rows(AbsListView list, int count) {
        // Waits for the exact count, not just a non-empty adapter, so a list still filling in is
        // not read halfway.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<View> rows = new ArrayList<>();
        // A null convertView makes the adapter inflate and bind a fresh row for each position. The
        // rows reflect the adapter's data as it stands at this moment, but they are never attached
        // to the list.
        for (int i = 0; i < count; i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    /** Answers SingleChooseActivity (started by a click) with the item at position, as its list does. */
    private static void choose(Activity a, int position) {
        // Consumes the click's started intent and fails unless it is the chooser, so a click that
        // started anything else is caught here.
        Intent chooser = next(a);
        assertEquals(SingleChooseActivity.class.getName(), chooser.getComponent().getClassName());
        // The options are the List passed under "data". Sending the chosen one back under "data"
        // together with its "position" as RESULT_OK is the reply the calling screen handles; for
        // example, choose(s, 2) answers with the third option.
        Serializable item = (Serializable) ((List<?>) chooser.getSerializableExtra("data")).get(position);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", item).putExtra("position", position));
    }

    private RadioAnnouncerInfo bean(Store.Member m) {
        // Takes the Store's view of m as seen by me, writes it to JSON with the backend's
        // Reply.GSON and reads it back with a plain Gson. The bean therefore holds only what
        // survives that JSON round trip, and me must be signed in first.
        return new Gson().fromJson(Reply.GSON.toJson(ChatRoutes.memberInfo(store, me, m)), RadioAnnouncerInfo.class);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Only fragments added to the activity's own support manager are searched, not child
        // fragments. The first instance of cls wins, and an AssertionError naming the class is
        // thrown when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getName());
    }

    private void photo(Store.Member m, int seq) throws java.io.IOException {
        MemberRoutes.Photo p = new MemberRoutes.Photo();
        // mid is concatenated with seq as text: a mid of "42" and seq 3 give the id "423". This is
        // the id that the full-size image check expects after "showPic?id=".
        p.id = m.mid + seq;
        p.mid = m.mid;
        p.seq = seq;
        // Slots 1 and 2 are public and higher slots are private, which is why tests use slot 1 for
        // a public photo and slot 3 for a private one.
        p.property = seq > 2 ? "private" : "public";
        p.contentType = "image/png";
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 8×6 PNG, so the image decodes in the app. Its width of 8 is what the full-size
        // check later compares against.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        p.bytes = png.toByteArray();
        // Photos are keyed by member, then by seq in a TreeMap, so they stay in slot order, and a
        // repeated seq replaces the earlier photo.
        store.memberData.photos.computeIfAbsent(m.mid, k -> new java.util.TreeMap<>()).put(seq, p);
    }

    // MainActivity page 0 lists the other members; a row's chat button opens the chat; the "more" popup switches to
    // the grid; a cell opens the member's page; the centre button on page 1 is "forthcoming".
    @Test
    public void memberListAsListOrGridOpensMemberPage() {
        // anna is callable and online; bob is a plain member, so the list shows two people of
        // different kinds.
        Store.Member anna = lover("anna@mail.example", "F");
        TestSupport.member("bob@mail.example", "M");
        signIn("M");
        MainActivity main = start(MainActivity.class, null);
        MemberFragment page = fragment(main, MemberFragment.class);
        // Two rows: the signed-in member is not counted among the other members, and anna's row
        // comes before bob's.
        List<View> rows = rows(page.getView().findViewById(R.id.listView), 2);
        assertEquals("anna", text(rows.get(0), R.id.tn_nick));
        assertEquals("bob", text(rows.get(1), R.id.tn_nick));
        // btn_tradio is the row's chat button. The chat opens asynchronously, so the test peeks
        // for the start before consuming it.
        rows.get(0).findViewById(R.id.btn_tradio).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), next(main).getComponent().getClassName());
        waitFor(com.lorlevo.app.util.PortSipSdkHelper::isRegisterSuccess); // the login's SIP registration: calls are on
        // The rows are fetched again after registration because the call button's enabled state is
        // bound when getView runs, and the first rows were bound before registration finished.
        View call = rows(page.getView().findViewById(R.id.listView), 2).get(0).findViewById(R.id.btn_sbtCall);
        assertTrue(call.isEnabled());
        call.performClick(); // a man: her rate, then "rate us" (call now)
        // Earlier dialogs may show first, so the test waits until the latest one is the custom
        // dialog that has a tv_dialogMsg view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg) != null);
        assertEquals(string(R.string.dialog_comment_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
        // btn_right confirms. The PhoningActivity intent carries the callee as a Serializable
        // RadioAnnouncerInfo whose user id is anna's.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent phoning = next(main);
        assertEquals(PhoningActivity.class.getName(), phoning.getComponent().getClassName());
        assertEquals(anna.mid, ((RadioAnnouncerInfo) phoning.getSerializableExtra("RadioAnnouncerInfo")).getUserid());

        main.findViewById(R.id.btn_mainMore).performClick();
        // btn_more4 in the "more" popup switches page 0 to the grid. The choice is kept under
        // "isGrid" in shared preferences, as asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more4).performClick();
        // The switch is awaited rather than assumed: the grid container must become visible while
        // the list container turns GONE.
        waitFor(() -> page.getView().findViewById(R.id.refresh_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.refresh_view2).getVisibility());
        assertTrue(new com.lorlevo.app.util.SharedPreferencesUtil(main).getBoolean("isGrid"));
        View cell = rows(page.getView().findViewById(R.id.gridView), 2).get(0);
        assertEquals("anna", text(cell, R.id.tn_nick));
        // In the grid, a cell's layout view opens OtherCentreActivity with the member's id under
        // "userId", the same extra the member-page tests pass.
        cell.findViewById(R.id.layout).performClick();
        Intent open = next(main);
        assertEquals(OtherCentreActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(anna.mid, open.getStringExtra("userId"));

        // blindchat moves to page 1, where btn_main_record only shows the text_forthcoming toast.
        // On page 0 the same button starts random talk, as the next test shows.
        main.findViewById(R.id.btn_main_blindchat).performClick();
        main.findViewById(R.id.btn_main_record).performClick();
        assertEquals(string(R.string.text_forthcoming), ShadowToast.getTextOfLatestToast());
    }

    // Page 0's centre button: random talk calls only members free to talk (a man short of points: free ones only);
    // with none, it says so.
    @Test
    public void randomTalkPicksOnlyMembersFreeToTalk() {
        Store.Member paid = lover("paid@mail.example", "F");
        // With talk_charge "Y" she charges for talks. The listener has neither identity 3 nor a
        // talk window, so under the heading's rule nobody is left for this man.
        paid.talk_charge = "Y";
        TestSupport.member("listener@mail.example", "F");
        signIn("M");
        MainActivity main = start(MainActivity.class, null);
        MemberFragment page = fragment(main, MemberFragment.class);
        // Both rows must be loaded before random talk runs, so the pick sees the whole member
        // list.
        rows(page.getView().findViewById(R.id.listView), 2);
        main.findViewById(R.id.btn_main_record).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // No call was started; the dialog_nobody_talk_msg dialog is shown instead.
        assertNull(next(main));
        assertEquals(string(R.string.dialog_nobody_talk_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
    }

    // RadioListActivity shows the same list with its drawer and "more" popup.
    @Test
    public void radioListScreenListsMembersAndOpensSearch() {
        lover("anna@mail.example", "F");
        signIn("M");
        RadioListActivity a = start(RadioListActivity.class, null);
        // The same adapter rows as MainActivity's list, here holding anna alone.
        assertEquals("anna", text(rows(a.findViewById(R.id.listView), 1).get(0), R.id.tn_nick));
        assertEquals(string(R.string.text_main_radio), text(a.getWindow().getDecorView(), R.id.tv_activityTitle));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof SlidingMenuFragment);
        a.findViewById(R.id.btn_mainMore).performClick();
        // btn_more1 in this screen's popup opens the search form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more1).performClick();
        assertEquals(SearchPeopleActivity.class.getName(), next(a).getComponent().getClassName());
    }

    // The search form's criteria reach SearchPeopleResultActivity, which lists only the members matching them.
    @Test
    public void searchListsMatchingMembers() {
        Store.Member anna = lover("anna@mail.example", "F");
        TestSupport.member("annie@mail.example", "F");
        // carol has identity 3 but her nickname lacks "ann", and annie matches "ann" but is not
        // identity 3. Only anna meets both criteria, so exactly one result row is expected.
        TestSupport.member("carol@mail.example", "F", "identity", "3");
        signIn("M");
        SearchPeopleActivity s = start(SearchPeopleActivity.class, null);
        ((TextView) s.findViewById(R.id.et_nick)).setText("ann");
        // The click is retried until the chooser starts, so the test does not depend on when the
        // form becomes ready to open it.
        waitFor(() -> {
            s.findViewById(R.id.tv_identity).performClick();
            return shadowOf(s).peekNextStartedActivity() != null;
        });
        // Option 2 is identity "3", shown as "Voice partner" and sent under "Identity".
        choose(s, 2);
        assertEquals("Voice partner", text(s.getWindow().getDecorView(), R.id.tv_identity));
        s.findViewById(R.id.btn_complete).performClick();
        Intent search = next(s);
        assertEquals(SearchPeopleResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("3", search.getStringExtra("Identity"));
        // "fromage" is "18" although the test never set an age, so the form sends a lower age
        // bound by default.
        assertEquals("18", search.getStringExtra("fromage"));
        assertNull(search.getStringExtra("spk_lang")); // criteria left empty are not sent

        // The same intent the form built starts the result screen, so the criteria go through
        // exactly as they were sent.
        SearchPeopleResultActivity result = start(SearchPeopleResultActivity.class, search);
        View row = rows(result.findViewById(R.id.listView), 1).get(0);
        assertEquals(anna.nickname, text(row, R.id.tn_nick));
    }

    // The search form's checks: no city without one's own country; no charge filter for women.
    @Test
    public void searchFormChecks() {
        signIn("F");
        SearchPeopleActivity s = start(SearchPeopleActivity.class, null);
        // For a signed-in woman the charge filter is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.tv_charge).getVisibility());
        // With no country in her profile, the city click shows a toast and starts no chooser.
        s.findViewById(R.id.tv_city).performClick();
        assertEquals(string(R.string.toast_update_country), ShadowToast.getTextOfLatestToast());
        assertNull(next(s));
    }

    // The search form opens before one's profile is in, with the charge filter.
    @Test
    public void searchFormWithoutAProfile() {
        // No signIn here, so the form has no profile and me stays null; the charge filter stays
        // visible.
        SearchPeopleActivity s = start(SearchPeopleActivity.class, null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_charge).getVisibility());
    }

    // A member's page: profile, photos, her recordings, follow and unfollow, block.
    @Test
    public void memberPageShowsProfileFollowsAndBlocks() throws Exception {
        Store.Member anna = lover("anna@mail.example", "F");
        anna.city = "Tokyo";
        photo(anna, 1);
        photo(anna, 3);
        // She has one recording, which is what the recordings button leads to.
        store.records.add(anna.mid, "Hello", "1", RecordRoutes.silence(1), null, "N");
        signIn("M");
        OtherCentreActivity a = start(OtherCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid));
        View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_name).contains("anna"));
        // The name line is the identity name, a full-width colon and the nickname.
        assertEquals("Voice partner：anna", text(root, R.id.tv_name));
        root.findViewById(R.id.btn_diantai).performClick(); // her recordings
        Intent radios = next(a);
        assertEquals(SearchFMResultActivity.class.getName(), radios.getComponent().getClassName());
        // Type 2 together with her userId asks SearchFMResultActivity for that member's
        // recordings.
        assertEquals(2, radios.getIntExtra("type", 0));
        assertEquals(anna.mid, radios.getStringExtra("userId"));
        assertEquals(string(R.string.text_city) + "：Tokyo", text(root, R.id.tv_city));
        // An empty country shows text_not_filled after the label rather than an empty value.
        assertEquals(string(R.string.text_country) + "：" + string(R.string.text_not_filled), text(root, R.id.tv_country));
        // Both the public slot 1 and the private slot 3 photos get a pager page, so the count is
        // 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager_img)).getAdapter().getCount());

        android.widget.ImageView follow = root.findViewById(R.id.btn_attention);
        follow.performClick();
        // The button's drawable shows the state: per_attention_d when followed and per_attention
        // when not. The test waits on it because the change follows the server reply.
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.per_attention_d);
        // Following records a "favorite" time for the pair; unfollowing clears it, leaving an
        // empty string.
        assertFalse(store.chat.time("favorite", me.mid, anna.mid).isEmpty());
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.per_attention);
        assertTrue(store.chat.time("favorite", me.mid, anna.mid).isEmpty());

        root.findViewById(R.id.btn_block).performClick();
        // Blocking changes the label to btn_blocked, records a "block" time and shows
        // toast_block_success.
        waitFor(() -> string(R.string.btn_blocked).equals(text(root, R.id.tv_block)));
        assertFalse(store.chat.time("block", me.mid, anna.mid).isEmpty());
        assertEquals(string(R.string.toast_block_success), ShadowToast.getTextOfLatestToast());
    }

    // A member's photo pages given other photos show those, not the pages made before.
    @Test
    public void memberPagePhotosReplaced() throws Exception {
        Store.Member anna = lover("anna@mail.example", "F");
        photo(anna, 1);
        signIn("M");
        OtherCentreActivity a = start(OtherCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid));
        ViewPager pager = a.findViewById(R.id.viewpager_img);
        // Waits until the pager has an adapter and the first image fragment has a view, so the
        // replacement below acts on pages that already exist.
        waitFor(() -> pager.getAdapter() != null && fragment(a, OtherCentreImageFragment.class).getView() != null);
        ((OtherCentreImagePageAdapter) pager.getAdapter()).setData(List.of(new ImageInfo("empty", false)));
        // Idling the main looper runs the pager's pending update, which rebuilds the pages for the
        // new data.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment now in place holds the new ImageInfo, with url "empty", so the adapter
        // replaced the old page instead of keeping it.
        assertEquals("empty", ((ImageInfo) fragment(a, OtherCentreImageFragment.class).getArguments().getSerializable("ImageInfo")).getUrl());
    }

    // A follow broadcast about another member leaves this page's follow state alone (the receiver reads the broadcast).
    @Test
    public void followBroadcastOnlyForThisMember() {
        Store.Member anna = lover("anna@mail.example", "F");
        Store.Member bob = TestSupport.member("bob@mail.example", "M");
        signIn("M");
        OtherCentreActivity a = start(OtherCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid));
        View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_name).contains("anna"));
        // A favourite broadcast naming bob, not the member this page shows.
        a.sendBroadcast(new Intent("com.lorlevo.app.favorite_user").putExtra("userId", bob.mid));
        waitFor(() -> true);
        root.findViewById(R.id.btn_attention).performClick(); // still unfollowed: this click follows
        // The click still followed anna, so the broadcast about bob did not change this page's
        // state.
        waitFor(() -> !store.chat.time("favorite", me.mid, anna.mid).isEmpty());
    }

    // A follow broadcast that comes before the page's member is in is passed over.
    @Test
    public void followBroadcastBeforeThePageLoaded() {
        Store.Member anna = lover("anna@mail.example", "F");
        signIn("M");
        OtherCentreActivity a;
        synchronized (store) { // the stand-in holds the page's member back
            // Holding the store's monitor keeps the page from getting its member while the
            // broadcast is sent and the looper is idled, so the broadcast arrives first.
            a = start(OtherCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid));
            a.sendBroadcast(new Intent("com.lorlevo.app.favorite_user").putExtra("userId", anna.mid));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, the page still loads and shows anna.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_name).contains("anna"));
    }

    // Report (ReportDialog → insertReport) and the gift's chat-point rule.
    @Test
    public void reportNeedsAReasonAndGiftNeedsPoints() {
        Store.Member anna = lover("anna@mail.example", "F");
        signIn("M");
        OtherCentreActivity a = start(OtherCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid));
        View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_name).contains("anna"));
        root.findViewById(R.id.btn_gift).performClick();
        // The gift button answers with this toast rather than sending a gift, following the
        // chat-point rule in the heading.
        assertEquals(string(R.string.text_gift_prompt2), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.btn_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Confirming with no reason checked only shows toast_report_reason and leaves the dialog
        // open for a second try.
        report.findViewById(R.id.btn_right).performClick();
        assertEquals(string(R.string.toast_report_reason), ShadowToast.getTextOfLatestToast());
        RadioGroup reasons = report.findViewById(R.id.rg_reason);
        // Child 2 of the reason group is the reason stored as "Harassment".
        reasons.getChildAt(2).performClick();
        report.findViewById(R.id.btn_right).performClick();
        waitFor(() -> store.memberData.reports.size() == 1);
        // The report names the reported member under "userid2", and the dialog closes once the
        // report is saved.
        assertEquals(anna.mid, store.memberData.reports.get(0).get("userid2"));
        assertEquals("Harassment", store.memberData.reports.get(0).get("reason"));
        waitFor(() -> !report.isShowing());
    }

    // Listening to the member's voice (over 5 s) reports "ever seen"; only then a private photo opens full size.
    @Test
    public void listeningMarksSeenAndOpensPrivatePhoto() throws Exception {
        Store.Member anna = lover("anna@mail.example", "F");
        anna.voice = "https://app.chatline.example/anna.mp3";
        photo(anna, 3);
        // Registers 20,000 ms of media for her voice URL so the player can prepare and play it.
        // Twenty seconds is well past the 5 s threshold.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(anna.voice), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The viewer is given a voice of his own as well.
        signIn("M", "voice", "https://app.chatline.example/me.mp3");
        OtherCentreActivity a = start(OtherCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", anna.mid));
        waitFor(() -> a.findViewById(R.id.img) != null);
        // Before listening, tapping the private photo starts nothing.
        a.findViewById(R.id.img).performClick();
        assertNull(next(a));

        a.findViewById(R.id.btn_listenMe).performClick();
        // Advances 7 s of main-looper time, past the 5 s of listening, so the "seen" report fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> !store.chat.time("seen", me.mid, anna.mid).isEmpty());
        // The photo's click listener is attached only once "seen" is in, so the test waits for the
        // listener before clicking.
        waitFor(() -> a.findViewById(R.id.img) != null && a.findViewById(R.id.img).hasOnClickListeners());
        a.findViewById(R.id.img).performClick();
        Intent big = next(a);
        assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
        // The full-size address ends with the photo id built by photo(): her mid followed by slot
        // 3.
        assertTrue(big.getStringExtra("IMAGE").endsWith("showPic?id=" + anna.mid + "3"));
        ShowBigImage show = start(ShowBigImage.class, big);
        // ShowBigImage's content is a ViewPager whose first child is the image view.
        ViewPager pager = (ViewPager) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ImageView photo = (android.widget.ImageView) pager.getChildAt(0);
        waitFor(() -> photo.getDrawable() != null);
        // An intrinsic width of 8 matches the 8×6 PNG, so the image is the full photo.
        assertEquals(8, photo.getDrawable().getIntrinsicWidth()); // the photo, full size
        // A tap is a DOWN followed by an UP 50 ms later at the same point. Idling 400 ms lets any
        // delayed tap handling run before the finish check.
        long t = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(show.isFinishing()); // a tap closes it
    }

    // MyAttentionActivity lists the members I follow; swiping a row unfollows; a row opens the member's page.
    @Test
    public void favouritesListUnfollowAndOpen() {
        Store.Member anna = lover("anna@mail.example", "F");
        Store.Member bob = TestSupport.member("bob@mail.example", "M", "city", "Osaka");
        signIn("F");
        // The follows are set straight in the store, so the list must load them from the backend.
        store.chat.set("favorite", me.mid, anna.mid, true);
        store.chat.set("favorite", me.mid, bob.mid, true);
        MyAttentionActivity a = start(MyAttentionActivity.class, null);
        AbsListView list = a.findViewById(R.id.listView);
        // Both the adapter count and the laid-out children are awaited, because the test clicks
        // real child views.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        // bob is the first row, and his city is shown from his profile.
        assertEquals("bob", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("Osaka", text(list.getChildAt(0), R.id.tv_city));
        // The row's second child is its swipe menu; the first button in that menu unfollows.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        menu.getChildAt(0).performClick();
        // Both the store and the list drop to one entry, so the list reloads after an unfollow.
        waitFor(() -> store.chat.targets("favorite", me.mid).size() == 1 && list.getAdapter().getCount() == 1);
        // The row left is anna's, and clicking it opens her page by "userId".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = next(a);
        assertEquals(OtherCentreActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(anna.mid, open.getStringExtra("userId"));
    }

    // MainFragment, hosted: a message from another member shows the unread red point; it loads the members and
    // opens the card stack of those free to talk; its tabs open favourites, the chat table and a random talk.
    @Test
    public void mainFragmentOpensCardStackAndFavourites() {
        Store.Member anna = lover("anna@mail.example", "F");
        TestSupport.member("bob@mail.example", "M");
        signIn("M");
        // A connect callback with no behaviour; the test checks only the screens' results.
        RongIMClient.ConnectCallback connected = new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        };
        RongIM.connect(anna.mid, connected); // anna sends me a message, then I am the one connected
        // The private text from anna to me.mid leaves an unread message for me.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, me.mid, TextMessage.obtain("Hi"), null, null,
                new RongIMClient.SendMessageCallback() {
                    public void onSuccess(Integer id) {
                    }

                    public void onError(Integer id, RongIMClient.ErrorCode e) {
                    }
                }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                    public void onSuccess(io.rong.imlib.model.Message m) {
                    }

                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        // Connecting again as me makes me the current user, so the fragment's unread check finds
        // anna's message.
        RongIM.connect(me.mid, connected);
        // A plain FragmentActivity hosts the fragment alone. commitNow adds it at once, so
        // main.getView() is ready on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainFragment main = new MainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        View redPoint = ((ViewGroup) main.getView()).getChildAt(3); // its own (the channel page inside has one too)
        assertEquals(R.id.img_main_redpoint, redPoint.getId());
        waitFor(() -> redPoint.getVisibility() == View.VISIBLE);
        // The fragment starts CardActivity by itself once the members load.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent cards = next(host);
        assertEquals(CardActivity.class.getName(), cards.getComponent().getClassName());
        List<?> list = (List<?>) cards.getSerializableExtra("RadioAnnouncerList");
        // The list holds anna alone: bob is not free to talk, so the card stack carries only
        // members who are.
        assertEquals(1, list.size());
        assertEquals(anna.mid, ((RadioAnnouncerInfo) list.get(0)).getUserid());
        main.getView().findViewById(R.id.btn_main_meattention).performClick();
        assertEquals(MyAttentionActivity.class.getName(), next(host).getComponent().getClassName());
        main.getView().findViewById(R.id.btn_main_chattable).performClick();
        assertEquals(ChatListActivity.class.getName(), next(host).getComponent().getClassName());
        main.getView().findViewById(R.id.btn_main_blindchat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(PhoningActivity.class.getName(), next(host).getComponent().getClassName());
    }

    // The card stack: the guide once, the cards, listening needs one's own voice, swiping the last card closes it.
    @Test
    public void cardStackShowsMembersAndClosesWhenSwipedThrough() {
        Store.Member anna = lover("anna@mail.example", "F");
        anna.voice = "https://app.chatline.example/voice.mp3";
        signIn("M");
        ArrayList<RadioAnnouncerInfo> list = new ArrayList<>();
        // The card gets the same bean fields the app reads from the backend.
        list.add(bean(anna));
        CardActivity a = start(CardActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("RadioAnnouncerList", list));
        // The guide covers the cards at first, and btn_closeGuide sets it to GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_guide).getVisibility());
        a.findViewById(R.id.btn_closeGuide).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layout_guide).getVisibility());
        android.support.v7.widget.RecyclerView cards = a.findViewById(R.id.recyclerView);
        waitFor(() -> cards.getChildCount() == 1);
        View card = cards.getChildAt(0);
        assertEquals("anna", text(card, R.id.tn_nick));
        // For a female card the prompt reads text_she_want.
        assertEquals(string(R.string.text_she_want), text(card, R.id.tv_want));
        // The viewer has no voice of his own, so listening is refused with dialog_listenme_msg.
        card.findViewById(R.id.btn_listenme).performClick();
        assertEquals(string(R.string.dialog_listenme_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
        ShadowDialog.getLatestDialog().dismiss();
        card.findViewById(R.id.btn_tradio).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), next(a).getComponent().getClassName());

        // DOWN on the card and on the RecyclerView, then ten MOVEs each one tenth of the width to
        // the right, then UP at x plus the full width: a swipe of one card width.
        long t = android.os.SystemClock.uptimeMillis();
        float y = card.getHeight() / 2f, x = card.getWidth() / 2f;
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x + i * cards.getWidth() / 10f, y, 0));
        }
        cards.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x + cards.getWidth(), y, 0));
        // Two seconds of looper time let the swipe-out finish; with the last card gone, the
        // activity finishes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitFor(a::isFinishing);
    }

    // The drawer's personal information: one's own profile is loaded, edited and saved, then read back.
    @Test
    public void ownProfileLoadedEditedAndSaved() {
        // An empty city and country start the form with those fields blank.
        signIn("M", "slogan", "Hello", "city", "", "country", "");
        PersonalInformationActivity a = start(PersonalInformationActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitFor(() -> "me".equals(text(root, R.id.et_nick)));
        assertEquals("Hello", text(root, R.id.et_mood));
        // The birthday is shown in year/month/day form.
        assertEquals("1990/01/01", text(root, R.id.tv_birthday));
        ((TextView) root.findViewById(R.id.et_nick)).setText("Max");
        waitFor(() -> {
            root.findViewById(R.id.tv_country).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        choose(a, 1); // Hong Kong, Taiwan and Macau are left out of the countries
        waitFor(() -> {
            root.findViewById(R.id.tv_work).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // Option 0 of the occupations is saved as "Engineer".
        choose(a, 0);
        View slider = root.findViewById(R.id.seekbar); // the height: the slider's right end is the last height
        waitFor(() -> ((com.lorlevo.app.widget.MaterialRangeSlider) slider).getMax() == 8); // the 9 heights are in (the max was 100)
        long t = android.os.SystemClock.uptimeMillis();
        // A press and release at the right end selects the last of the 9 heights, shown as "190
        // cm".
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f, 0));
        assertEquals("190 cm", text(root, R.id.tv_stature));
        root.findViewById(R.id.btn_complete).performClick();
        // Completing saves the profile and finishes. The Store's member then holds each edited
        // field.
        waitFor(a::isFinishing);
        assertEquals("Max", me.nickname);
        assertEquals("Japan", me.country);
        assertEquals("Engineer", me.occupation);
        assertEquals("190 cm", me.height);
        // The result intent returns the saved profile as a RadioAnnouncerInfo under
        // "radioAnnouncerInfo".
        RadioAnnouncerInfo result = (RadioAnnouncerInfo) shadowOf(a).getResultIntent().getSerializableExtra("radioAnnouncerInfo");
        assertEquals("Max", result.getNickname());

        // A second screen loads the saved values back, so the save reached the backend.
        PersonalInformationActivity b = start(PersonalInformationActivity.class, null);
        waitFor(() -> "Max".equals(text(b.getWindow().getDecorView(), R.id.et_nick)));
        assertEquals("Japan", text(b.getWindow().getDecorView(), R.id.tv_country));
    }

    // The form completed before one's saved profile has come in is saved.
    @Test
    public void ownProfileSavedBeforeItLoaded() {
        signIn("M");
        PersonalInformationActivity a;
        synchronized (store) { // the stand-in holds the saved profile back
            a = start(PersonalInformationActivity.class, null);
            ((TextView) a.findViewById(R.id.et_nick)).setText("Max");
            a.findViewById(R.id.tv_birthday).performClick();
            android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at 0, so this is 1 January 1990.
            date.updateDate(1990, 0, 1);
            date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> {
                a.findViewById(R.id.tv_country).performClick();
                return shadowOf(a).peekNextStartedActivity() != null;
            });
            choose(a, 1);
            // Completed while the store's monitor is held, so the form is sent before the saved
            // profile has come in.
            a.findViewById(R.id.btn_complete).performClick();
        }
        waitFor(a::isFinishing);
        // Nickname and country are checked together: both edits were saved.
        assertEquals("Max Japan", me.nickname + " " + me.country);
    }

    // Identity 3 (voice partner) is refused while mood, occupation and weight are empty.
    @Test
    public void voicePartnerNeedsMoodOccupationAndWeight() {
        signIn("F");
        PersonalInformationActivity a = start(PersonalInformationActivity.class, null);
        View root = a.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_identity).length() > 0); // the profile is in
        waitFor(() -> {
            root.findViewById(R.id.tv_identity).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // Option 2 is identity 3. A profile with no mood, occupation or weight is refused with
        // dialog_change_identity_msg2.
        choose(a, 2);
        assertEquals(string(R.string.dialog_change_identity_msg2), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
        // The identity field goes back to the first entry of array_identity.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_identity)[0], text(root, R.id.tv_identity));
    }

    // Own photos: pick from the gallery, crop, upload to slot 1; reopened it is approved; then deleted.
    @Test
    public void ownPhotoUploadedShownAndDeleted() throws Exception {
        signIn("F");
        // AppContext.path is read once per class loader; this test's storage root is another directory
        AppContext.path = android.os.Environment.getExternalStorageDirectory() + "/Android/data/com.thevoicelover.app/files/";
        // The gallery and crop files live under the path just set, so this test's writes and the
        // activity's reads use the same directory.
        AppContext.mGalleryFile = new java.io.File(AppContext.path, "IMAGE_GALLERY_NAME.jpg");
        AppContext.mCropFile = new java.io.File(AppContext.path, "PHOTO_FILE_NAME.jpg");
        // The camera permission is granted before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UploadPictureActivity a = start(UploadPictureActivity.class, null);
        a.findViewById(R.id.img_picture1).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choose.getListView().getAdapter().getCount()); // no "delete" for an empty slot
        // Item 0 is the gallery, which starts an ACTION_GET_CONTENT intent.
        shadowOf(choose).clickOnItem(0);
        Intent gallery = next(a);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The parent directory is made first, because FileOutputStream does not create missing
        // directories.
        AppContext.mGalleryFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppContext.mGalleryFile)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Returning the gallery file's URI makes the activity start the crop intent next.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(AppContext.mGalleryFile)));
        Intent crop = next(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        try (FileOutputStream out = new FileOutputStream(AppContext.mCropFile)) {
            out.write(new byte[] {4, 5, 6});
        }
        // The crop returns an empty intent; the upload takes the crop file, whose three bytes the
        // Store then holds in slot 1.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> store.memberData.photos.containsKey(me.mid) && store.memberData.photos.get(me.mid).containsKey(1));
        assertEquals(3, store.memberData.photos.get(me.mid).get(1).bytes.length);
        // The new photo shows text_pictureState1, and the member's status becomes "2".
        waitFor(() -> string(R.string.text_pictureState1).equals(text(a.getWindow().getDecorView(), R.id.tv_state1)));
        assertEquals("2", me.status);

        UploadPictureActivity b = start(UploadPictureActivity.class, null);
        View root = b.getWindow().getDecorView();
        // Reopened, slot 1 shows text_pictureState2, the approved state named in the heading.
        waitFor(() -> string(R.string.text_pictureState2).equals(text(root, R.id.tv_state1)));
        b.findViewById(R.id.img_picture1).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a photo in the slot the menu gains a third item, delete, at position 2.
        assertEquals(3, again.getListView().getAdapter().getCount());
        shadowOf(again).clickOnItem(2);
        // Deleting empties the member's photos and hides the state label, and the member's file
        // becomes an empty string.
        waitFor(() -> store.memberData.photos.get(me.mid).isEmpty() && root.findViewById(R.id.tv_state1).getVisibility() == View.INVISIBLE);
        assertEquals("", me.file);
        b.finish();
        // Closing after the delete returns no "file" extra, and the signed-in user info is still
        // kept in AppContext.
        assertNull(shadowOf(b).getResultIntent().getStringExtra("file"));
        assertFalse(store.memberData.photos.get(me.mid).containsKey(1));
        assertNotNull(AppContext.getUserInfo());
    }
}
