/*
 * Drives the app's chat screens under Robolectric: private messages, voice and pictures, message
 * charges, gifts, notifications, the chat list, blocking and conflicts. Every test first calls
 * signIn, which creates me and her in the backend store, then connects the IM client as me. Other
 * members' messages are sent by reconnecting as the sender and then as me again, so later reads
 * always see my side. Each test then checks three things: the screen rows, my chat_point on the
 * store's member, and the cached balance in AppContext's user info.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.activity.ChatConflictActivity;
import com.lorlevo.app.activity.ChatListActivity;
import com.lorlevo.app.activity.ConversationActivity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.LuncherActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyGiftsActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.fragment.ChatListFragment;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.NotificationUtil;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.widget.ReportDialog;
import com.lorlevo.app.widget.SendGiftDialog;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The backend store is replaced by each setUp; tests change its members' fields directly to
     * alter what the server answers next.
     */
    private Store store;
    /**
     * Both are set only by signIn, so any test that reads them must call it first.
     */
    private Store.Member me, her;
    private Application app;

    @Before
    public void setUp() {
        store = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the voice recorder and camera paths don't stop at a permission
        // request; the picture test denies CAMERA for a moment to reach that request on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** Me signed in with chat points, and her, who charges msgRate chat points a message ("N": free). */
    private void signIn(String gender, int points, String msgRate) {
        me = TestSupport.signIn("me@mail.example", "secret1", gender, "chat_point", "" + points,
                "nickname", "Max");
        // For a free partner msg_charge is "N" but the rate field still holds "12", so only
        // msg_charge marks her as free.
        her = TestSupport.member("her@mail.example", "F", "nickname", "Bea",
                "msg_charge", msgRate.equals("N") ? "N" : "Y", "msg_charge_rate", msgRate.equals("N") ? "12" : msgRate);
        // Connecting as me last means later sends and conversation reads run from my account.
        connect(me.mid);
    }

    private static void connect(String token) {
        // The callbacks ignore every result, so a failed connect does not stop the test here; the
        // checks that follow are what catch it.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        // Runs the main-looper work the connect posted, so the connection is in place before the
        // caller goes on.
        idle(Duration.ZERO);
    }

    /** Another member sends me a message: connect as them, send, connect as me again. */
    private void sendToMe(Store.Member from, MessageContent content) {
        // The sender's id and nickname travel with the message, which is how the receiving side
        // can store and show the partner; the portrait is an empty Uri.
        content.setUserInfo(new io.rong.imlib.model.UserInfo(from.mid, from.nickname, Uri.parse("")));
        sendAs(from.mid, content);
    }

    private void sendAs(String from, MessageContent content) {
        connect(from);
        // The target is always me.mid, so sendAs can only deliver to the signed-in member.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, me.mid, content, null, null,
                new RongIMClient.SendMessageCallback() {
                    public void onSuccess(Integer id) {
                    }

                    public void onError(Integer id, RongIMClient.ErrorCode e) {
                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    public void onSuccess(Message m) {
                    }

                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        // Lets the send's queued work run while the sender is still connected, before switching
        // back.
        idle(Duration.ofMillis(5));
        connect(me.mid);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Only id and nickname are filled; the charge fields are left unset unless openChat(Member)
     * copies them in.
     */
    private static RadioAnnouncerInfo info(Store.Member m) {
        RadioAnnouncerInfo info = new RadioAnnouncerInfo();
        info.setUserid(m.mid);
        info.setNickname(m.nickname);
        return info;
    }

    /** Opens the chat as ChatButtonClickUtil does, with her message charge. */

    private Intent nextStarted() {
        // Returns null once no started activity is left; tests drain the queue with a while loop
        // before an action whose own start they want to read.
        return shadowOf(app).getNextStartedActivity();
    }

    private ChatActivity openChat(Intent intent) {
        // setup() runs create, start and resume, so the activity's onResume requests are already
        // on their way when the wait below begins.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // onResume's balance requests answered first: a late answer would bring back the old balance
        waitFor(() -> list(chat).getAdapter() != null && !TestSupport.requestRunning());
        return chat;
    }

    private ChatActivity openChat(Store.Member m) {
        RadioAnnouncerInfo info = info(m);
        // The charge is copied at open time; the server's value may change afterwards, as
        // sendChecksThePointsAgainstTheServersRateAndCharge does on purpose.
        info.setMsg_charge(m.msg_charge);
        info.setMsg_charge_rate(m.msg_charge_rate);
        return openChat(new Intent(app, ChatActivity.class).putExtra("RadioAnnouncerInfo", info));
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    /** The text of the list row at position (its message or notice). */
    private static String row(Activity a, int position) {
        // Builds each row fresh from the adapter with no recycled view; a notice row shows
        // layout_notice, and any other row's text comes from tv_content.
        View v = list(a).getAdapter().getView(position, null, list(a));
        TextView notice = v.findViewById(R.id.tv_notice);
        return v.findViewById(R.id.layout_notice).getVisibility() == View.VISIBLE ? notice.getText().toString()
                : ((TextView) v.findViewById(R.id.tv_content)).getText().toString();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the latest dialog, or null. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The answer is null when no dialog exists yet or when the latest one has no tv_dialogMsg,
        // such as an AlertDialog; callers poll until it holds.
        TextView t = d == null ? null : d.findViewById(R.id.tv_dialogMsg);
        return t == null ? null : t.getText().toString();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private static void touch(View v, int action, float y) {
        // Every touch lands at x 10; a negative y lies above the view, which the voice test uses
        // for sliding up to cancel.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    private void type(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    @Test
    public void chatButtonChecksTheChargeAndOpensTheChatWithItsHistory() {
        signIn("M", 100, "12");
        sendToMe(her, TextMessage.obtain("hello"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatButtonClickUtil(host, info(her)).onClick(null);
        // The charge dialog names her rate of 12; its right button confirms and starts
        // ChatActivity.
        waitFor(() -> dialogText() != null && dialogText().contains("12"));
        click(ShadowDialog.getLatestDialog(), R.id.btn_right);
        Intent intent = nextStarted();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());

        ChatActivity chat = openChat(intent);
        waitFor(() -> list(chat).getCount() == 1);
        assertEquals("hello", row(chat, 0));
        assertEquals("Bea", ((TextView) chat.findViewById(R.id.tv_activityTitle)).getText().toString());
        // Opening the chat leaves her conversation with no unread messages.
        assertEquals(0, RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, her.mid).getUnreadMessageCount());
    }

    @Test
    public void sendsTextVoiceAndPictureAndPaysHerMessageCharge() throws Exception {
        // With 100 points and a rate of 12, each message sent costs 12: text 88, voice 76, gallery
        // picture 64, camera photo 52.
        signIn("M", 100, "12");
        ChatActivity chat = openChat(her);
        type(chat, "hi Bea");
        waitFor(() -> me.chat_point == 88 && list(chat).getCount() == 1);
        assertEquals("hi Bea", row(chat, 0));
        waitFor(() -> AppContext.getUserInfo().getChat_point() == 88);

        chat.findViewById(R.id.btn_mic).performClick();
        View record = chat.findViewById(R.id.btn_record);
        touch(record, MotionEvent.ACTION_DOWN, 5);
        // The button is held for 4 s of looper time; the sent row is expected to read "5''".
        idle(Duration.ofSeconds(4));
        touch(record, MotionEvent.ACTION_UP, 5);
        waitFor(() -> me.chat_point == 76 && list(chat).getCount() == 2);
        assertEquals("5''", row(chat, 1));

        // A 640×480 PNG in external storage is returned below as the gallery pick.
        File picture = new File(Environment.getExternalStorageDirectory(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // AppContext.path is read once per class loader, so it may name an earlier test's storage
        AppContext.mGalleryFile = new File(Environment.getExternalStorageDirectory(), "gallery.jpg");
        // With CAMERA denied, the camera button asks for it; the grant is then given and reported
        // with result 0 (PERMISSION_GRANTED), after which the picker's item 0 is the gallery.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.btn_chat_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery result carries the picture's file Uri as its data.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> me.chat_point == 64 && list(chat).getCount() == 3);
        View row = list(chat).getAdapter().getView(2, null, list(chat));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_content).getVisibility());
        // she has them all, and I am in her chat partners' store
        connect(her.mid);
        assertEquals(3, RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, me.mid).getUnreadMessageCount());
        connect(me.mid);
        // Sending also stored her in my local partner database.
        assertEquals("Bea", partners().get(0).getNickname());

        // the camera: its photo, written to AppContext.mCameraFile, is sent from the external storage
        AppContext.mCameraFile = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
        chat.findViewById(R.id.btn_chat_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // Item 1 of the picker starts the camera with request code 104.
        assertEquals(104, camera.requestCode);
        // The photo file is written only after the camera intent starts and before its result
        // arrives, and the result carries no data, so the photo is read from
        // AppContext.mCameraFile.
        try (FileOutputStream out = new FileOutputStream(AppContext.mCameraFile)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> me.chat_point == 52 && list(chat).getCount() == 4);
        // Tapping the sent photo starts a viewer whose NEWS_LIST extra holds the photo's file Uri
        // as its first entry.
        list(chat).getAdapter().getView(3, null, list(chat)).findViewById(R.id.img_content).performClick();
        assertEquals(Uri.fromFile(AppContext.mCameraFile).toString(),
                ((java.util.List<?>) nextStarted().getSerializableExtra("NEWS_LIST")).get(0));
    }

    @Test
    public void voiceUnderTwoSecondsOrSlidUpIsNotSent() {
        // A free partner and no points, so only the recording rules decide whether a voice message
        // is sent.
        signIn("F", 0, "N");
        ChatActivity chat = openChat(her);
        chat.findViewById(R.id.btn_mic).performClick();
        View record = chat.findViewById(R.id.btn_record);
        touch(record, MotionEvent.ACTION_DOWN, 5);
        // A 1 s hold is too short: the toast shows and nothing is sent.
        idle(Duration.ofSeconds(1));
        touch(record, MotionEvent.ACTION_UP, 5);
        assertEquals("时间太短，录音失败", ShadowToast.getTextOfLatestToast());
        touch(record, MotionEvent.ACTION_DOWN, 5);
        idle(Duration.ofSeconds(4));
        // Dragging to y −50, above the button, switches the hint to release_to_cancel; releasing
        // there drops the 4 s recording.
        touch(record, MotionEvent.ACTION_MOVE, -50);
        assertEquals(chat.getString(R.string.release_to_cancel), ((TextView) chat.findViewById(R.id.recording_hint)).getText().toString());
        touch(record, MotionEvent.ACTION_UP, -50);
        idle(Duration.ofSeconds(1));
        assertEquals(0, list(chat).getCount());
    }

    @Test
    public void sendChecksThePointsAgainstTheServersRateAndCharge() {
        // 11 points against a rate of 5 seen at open.
        signIn("M", 11, "5");
        ChatActivity chat = openChat(her);
        // Raising the server's rate to 12 makes 11 points too few. The dialog's right button leads
        // to VoucherCenterActivity.
        her.msg_charge_rate = "12"; // raised since the chat opened: the server's rate counts
        type(chat, "hi");
        waitFor(() -> chat.getString(R.string.dialog_no_talk_second_msg).equals(dialogText()));
        click(ShadowDialog.getLatestDialog(), R.id.btn_right);
        assertEquals(VoucherCenterActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once she is free on the server, the send stops at a charge-changed dialog: no message
        // goes out and the 11 points stay.
        her.msg_charge = "N";
        type(chat, "hi");
        waitFor(() -> chat.getString(R.string.dialog_charge_change_free_msg).equals(dialogText()));
        assertEquals(0, list(chat).getCount());
        assertEquals(11, me.chat_point);

        her.msg_charge = "Y";
        // 11 points against a rate of 11 are enough, and the send takes all of them: 11 − 11 = 0.
        her.msg_charge_rate = "11"; // points equal to the rate are enough
        type(chat, "hi");
        waitFor(() -> me.chat_point == 0 && list(chat).getCount() == 1);
    }

    @Test
    public void receivedMessageIsStoredNotifiedAndShownInTheOpenChat() throws Exception {
        signIn("M", 100, "N");
        // The main screen comes up first and gets a second of looper time before the message
        // arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        sendToMe(her, TextMessage.obtain("are you there?"));
        waitFor(() -> !partners().isEmpty());
        assertEquals("Bea", partners().get(0).getNickname());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_main_redpoint).getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is her mid parsed as an int, so this check needs a numeric mid.
        waitFor(() -> shadowOf(nm).getNotification(Integer.parseInt(her.mid)) != null);
        assertTrue(shadowOf(nm).getNotification(Integer.parseInt(her.mid)).tickerText.toString().contains("are you there?"));
        // in the foreground a banner shows on the main screen too; its tap opens the chat
        ViewGroup box = main.findViewById(12345);
        TextView banner = (TextView) box.getChildAt(box.getChildCount() - 1);
        assertEquals("Bea：are you there?", banner.getText().toString());
        while (nextStarted() != null) ;
        banner.performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the notification's tap opens the chat with her message
        shadowOf(nm).getNotification(Integer.parseInt(her.mid)).contentIntent.send();
        idle(Duration.ZERO);
        ChatActivity chat = openChat(nextStarted());
        waitFor(() -> list(chat).getCount() == 1);
        assertEquals("are you there?", row(chat, 0));
        // A message that arrives while the chat is open is appended as row 1.
        sendToMe(her, TextMessage.obtain("hello again"));
        waitFor(() -> list(chat).getCount() == 2);
        assertEquals("hello again", row(chat, 1));
    }

    // Two senders' chat notifications (as MainActivity posts them): each one's tap opens the chat with its sender.
    @Test
    public void eachSendersNotificationOpensTheirChat() throws Exception {
        signIn("M", 100, "N");
        Store.Member ann = TestSupport.member("ann@mail.example", "F", "nickname", "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posts one notification per sender through NotificationUtil, each with the sender's mid
        // as its id, to check that two notifications keep their own extras.
        for (Store.Member from : new Store.Member[] {her, ann}) {
            Message m = new Message(Conversation.ConversationType.PRIVATE, from.mid, 1, Message.MessageDirection.RECEIVE,
                    from.mid, System.currentTimeMillis(), TextMessage.obtain("hi"));
            NotificationUtil.showNotification(main, NotificationUtil.TYPE_CHAT, Integer.parseInt(from.mid), from.nickname, m, "en");
        }
        while (nextStarted() != null) ;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(Integer.parseInt(her.mid)).contentIntent.send();
        idle(Duration.ZERO);
        // Her notification's tap opens a chat with her, not with the sender posted last.
        assertEquals(her.mid, ((RadioAnnouncerInfo) nextStarted().getSerializableExtra("RadioAnnouncerInfo")).getUserid());
    }

    @Test
    public void noticeWithoutSenderIsNotifiedAndItsTapBringsTheAppBack() throws Exception {
        signIn("M", 0, "N");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ofSeconds(1));
        TextMessage notice = TextMessage.obtain("Weekly news");
        // The message carries no sender user info, only text and an extra; it is posted under
        // notification id 0, and its tap starts LuncherActivity.
        notice.setExtra("New members joined");
        sendAs("900", notice);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
        while (nextStarted() != null) ;
        shadowOf(nm).getNotification(0).contentIntent.send();
        idle(Duration.ZERO);
        assertEquals(LuncherActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stickerGiftSendsANoticeAndLowersThePoints() {
        signIn("M", 1000, "N");
        ChatActivity chat = openChat(her);
        chat.findViewById(R.id.btn_chat_gift).performClick();
        GridView grid = chat.findViewById(R.id.gridView);
        // The grid item at position 4 is priced at 300 in the prompt; sending it takes 1000 to 700
        // and adds a notice row naming Bea.
        grid.performItemClick(grid, 4, 4);
        assertEquals(String.format(chat.getString(R.string.text_imgPrompt), "300"),
                ((TextView) chat.findViewById(R.id.tv_imgPrompt)).getText().toString());
        chat.findViewById(R.id.img_big).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.button);
        waitFor(() -> me.chat_point == 700 && list(chat).getCount() == 1);
        assertEquals(chat.getString(R.string.chat_gift_sent, "Bea", "5"), row(chat, 0));
        waitFor(() -> AppContext.getUserInfo().getChat_point() == 700);
    }

    @Test
    public void stickerGiftWithTooFewPointsLeadsToTopUp() {
        signIn("M", 100, "N");
        ChatActivity chat = openChat(her);
        chat.findViewById(R.id.btn_chat_gift).performClick();
        GridView grid = chat.findViewById(R.id.gridView);
        // Item 0 with only 100 points shows the short-of-points prompt. Tapping the big image
        // opens a dialog whose button leads to top-up, and the points stay at 100.
        grid.performItemClick(grid, 0, 0);
        assertEquals(chat.getString(R.string.text_imgPrompt1), ((TextView) chat.findViewById(R.id.tv_imgPrompt)).getText().toString());
        chat.findViewById(R.id.img_big).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.text_imgPrompt5), ((TextView) dialog.findViewById(R.id.tv_dialogMsg)).getText().toString());
        click(dialog, R.id.button);
        assertEquals(VoucherCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(100, me.chat_point);
    }

    private View morePopup(ChatActivity chat, int button) {
        // Opens the more menu, finds the button in the latest popup window's content, clicks it
        // and returns it so the caller can read its label.
        chat.findViewById(R.id.btn_mainMore).performClick();
        View v = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button);
        v.performClick();
        return v;
    }

    @Test
    public void morePopupFollowsBlocksAuthorizesAndReports() {
        signIn("F", 0, "N");
        ChatActivity chat = openChat(her);
        // Following records a favorite time in the store, and the reopened popup's button reads as
        // followed; clicking it again unfollows and clears that time.
        morePopup(chat, R.id.btn_attention);
        waitForToast(chat.getString(R.string.btn_attention) + chat.getString(R.string.text_success));
        assertFalse(store.chat.time("favorite", me.mid, her.mid).isEmpty());
        assertEquals(chat.getString(R.string.btn_attentioned), ((TextView) morePopup(chat, R.id.btn_attention)).getText().toString());
        waitForToast(chat.getString(R.string.text_cancelAttention) + chat.getString(R.string.text_success));
        assertTrue(store.chat.time("favorite", me.mid, her.mid).isEmpty());

        // Block and unblock are the same toggle, checked by the store's block time.
        morePopup(chat, R.id.btn_block);
        waitForToast(chat.getString(R.string.toast_block_success));
        assertFalse(store.chat.time("block", me.mid, her.mid).isEmpty());
        morePopup(chat, R.id.btn_block);
        waitForToast(chat.getString(R.string.text_block_cancel) + chat.getString(R.string.text_success));
        assertTrue(store.chat.time("block", me.mid, her.mid).isEmpty());

        // Authorizing adds a notice row in the chat. A second click does not revoke it at once; it
        // asks with the cancel-authorization dialog.
        morePopup(chat, R.id.btn_authorization);
        waitFor(() -> !store.chat.time("auth", me.mid, her.mid).isEmpty() && list(chat).getCount() == 1);
        assertEquals(chat.getString(R.string.chat_auth_sent, "Bea"), row(chat, 0));
        morePopup(chat, R.id.btn_authorization);
        assertEquals(chat.getString(R.string.dialog_cancel_auth_msg), dialogText());
        morePopup(chat, R.id.btn_report);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog);
    }

    private java.util.List<UserInfo> partners() {
        try {
            // Partners live in a per-member database named "message_2" plus my mid. A null from
            // findAll counts as no partners, and any database error fails the test.
            java.util.List<UserInfo> l = DbUtils.create(app, "message_2" + me.mid + ".db").findAll(UserInfo.class);
            return l == null ? new java.util.ArrayList<>() : l;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void storePartner(Store.Member m) throws Exception {
        UserInfo u = new UserInfo();
        u.setMid(m.mid);
        u.setNickname(m.nickname);
        DbUtils db = DbUtils.create(app, "message_2" + me.mid + ".db");
        // The table is created first, since nothing may have written to this database yet.
        db.createTableIfNotExist(UserInfo.class);
        db.saveOrUpdate(u);
    }

    @Test
    public void chatListSortsPartnersFillsChargesUnblocksAndOpensAChat() throws Exception {
        signIn("M", 100, "12");
        Store.Member him = TestSupport.member("him@mail.example", "M", "nickname", "Hal");
        sendToMe(her, TextMessage.obtain("first"));
        Thread.sleep(20); // the stand-in stamps messages with the wall clock
        sendToMe(him, TextMessage.obtain("second"));
        storePartner(her);
        storePartner(him);
        store.chat.set("block", me.mid, him.mid, true);

        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        ListView list = list(chatList);
        // Partner rows start at position 1; row 1 is Hal because his message is the newer one.
        waitFor(() -> chatList.findViewById(R.id.loadingStateLayout).getVisibility() == View.GONE && list.getCount() == 4);
        View first = list.getAdapter().getView(1, null, list), second = list.getAdapter().getView(2, null, list);
        assertEquals("Hal", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("second", ((TextView) first.findViewById(R.id.tv_msg)).getText().toString());
        // The charge icon shows for her paid messages and not for Hal.
        assertEquals(View.VISIBLE, second.findViewById(R.id.img_charge).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.img_charge).getVisibility());

        list.performItemClick(first, 1, 1);
        click(ShadowDialog.getLatestDialog(), R.id.btn_right);
        waitFor(() -> store.chat.time("block", me.mid, him.mid).isEmpty());

        // Tapping a charging partner asks for confirmation first; its positive button starts
        // ChatActivity with her id.
        list.performItemClick(second, 2, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        Intent intent = nextStarted();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(her.mid, ((RadioAnnouncerInfo) intent.getSerializableExtra("RadioAnnouncerInfo")).getUserid());
    }

    @Test
    public void chatListSortsManyPartnersSomeWithoutAChat() throws Exception {
        signIn("M", 100, "N");
        DbUtils db = DbUtils.create(app, "message_2" + me.mid + ".db");
        db.createTableIfNotExist(UserInfo.class);
        // 33 partner rows, mids 1151 to 1183, with no nickname set.
        for (int mid = 1151; mid <= 1183; mid++) {
            UserInfo u = new UserInfo();
            u.setMid("" + mid);
            db.saveOrUpdate(u);
        }
        // 1151 sends last, so its message is newest and it heads the list even though only four of
        // the partners have chats.
        for (String from : new String[] {"1174", "1178", "1166", "1151"}) {
            Thread.sleep(5); // the stand-in stamps messages with the wall clock
            sendAs(from, TextMessage.obtain("from " + from));
        }
        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // Row 1 is read right after setup, with no wait.
        View first = list(chatList).getAdapter().getView(1, null, list(chatList));
        assertEquals("from 1151", ((TextView) first.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void chatListOpensForAMemberWithoutGender() {
        signIn("F", 0, "N");
        // A member with no gender still gets the chat list, with layout_state hidden.
        AppContext.getUserInfo().setGender(null);
        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        assertEquals(View.GONE, chatList.findViewById(R.id.layout_state).getVisibility());
    }

    @Test
    public void messageFromASenderWithoutPortraitIsStored() {
        signIn("M", 100, "N");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ofSeconds(1));
        TextMessage hi = TextMessage.obtain("hi");
        // A sender with a null portrait is stored with an empty file name, not with null.
        hi.setUserInfo(new io.rong.imlib.model.UserInfo(her.mid, "Bea", null));
        sendAs(her.mid, hi);
        waitFor(() -> !partners().isEmpty());
        assertEquals("", partners().get(0).getFile());
    }

    @Test
    public void mainChatPageRenamesPartnersAndOpensAChat() {
        signIn("M", 100, "N");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nickname sent is "user" plus her mid; opening the chat page replaces it with her
        // name from the server, both in the row and in the partner database.
        TextMessage hi = TextMessage.obtain("hi"); // sent while her name was still the default one
        hi.setUserInfo(new io.rong.imlib.model.UserInfo(her.mid, "user" + her.mid, Uri.parse("")));
        sendAs(her.mid, hi);
        main.findViewById(R.id.btn_main_chattable).performClick();
        ChatListFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) page = (ChatListFragment) f;
        ListView list = page.getView().findViewById(R.id.listView);
        // A count of 3 here means a single partner row, at position 1.
        waitFor(() -> list.getCount() == 3 && "Bea".equals(partners().get(0).getNickname()));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bea", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // She is free, so the tap starts ChatActivity with no confirm dialog.
        list.performItemClick(row, 1, 1);
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainChatPageShowsThePartnersCharge() {
        signIn("M", 100, "12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        sendToMe(her, TextMessage.obtain("hi"));
        main.findViewById(R.id.btn_main_chattable).performClick();
        ChatListFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) page = (ChatListFragment) f;
        ListView list = page.getView().findViewById(R.id.listView);
        // With her rate at 12, her row on the main chat page shows the charge icon.
        waitFor(() -> list.getCount() == 3 && list.getAdapter().getView(1, null, list).findViewById(R.id.img_charge).getVisibility() == View.VISIBLE);
    }

    @Test
    public void herChatPageReloadsNewestFirstWithoutMessagesLast() throws Exception {
        signIn("F", 0, "N");
        // quiet is stored with no messages; old has one earlier message.
        Store.Member quiet = TestSupport.member("quiet@mail.example", "M"), old = TestSupport.member("old@mail.example", "M");
        sendToMe(old, TextMessage.obtain("earlier"));
        storePartner(old);
        storePartner(quiet); // no messages
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_main_chattable).performClick();
        ListView list = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) list = f.getView().findViewById(R.id.listView);
        ListView rows = list;
        waitFor(() -> rows.getCount() == 4);
        Thread.sleep(20); // the stand-in stamps messages with the wall clock
        sendToMe(her, TextMessage.obtain("later"));
        storePartner(her);
        // Pausing and resuming the main activity makes the chat page reload; the new list has her
        // newest message first, then old, then quiet, whose lack of messages puts him last.
        main.pause().resume(); // back on the page, it reloads
        waitFor(() -> rows.getCount() == 5);
        for (int i = 0; i < 3; i++)
            assertEquals(new String[] {"Bea", "old", "quiet"}[i], ((TextView) rows.getAdapter().getView(i + 1, null, rows).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void chatButtonStopsAtBlocksAndUnblocks() {
        signIn("M", 100, "N");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // When she blocks me, the chat button stops at the blocked-by dialog.
        store.chat.set("block", her.mid, me.mid, true);
        new ChatButtonClickUtil(host, info(her)).onClick(null);
        waitFor(() -> host.getString(R.string.dialog_block_me_msg).equals(dialogText()));

        store.chat.set("block", her.mid, me.mid, false);
        store.chat.set("block", me.mid, her.mid, true);
        new ChatButtonClickUtil(host, info(her)).onClick(null);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_right) != null);
        click(ShadowDialog.getLatestDialog(), R.id.btn_right);
        waitForToast(host.getString(R.string.text_block_cancel) + host.getString(R.string.text_success));
        assertTrue(store.chat.time("block", me.mid, her.mid).isEmpty());
        assertNull(nextStarted());
    }

    // The chat button when the server cannot give the member's message charge: its answer shows, the wait ends.
    @Test
    public void chatButtonWhenTheChargeCannotBeRead() {
        signIn("M", 100, "N");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RadioAnnouncerInfo gone = info(her);
        // Id 99999 is not a member, so the server's own message shows as a toast, the wait dialog
        // closes and nothing starts.
        gone.setUserid("99999");
        new ChatButtonClickUtil(host, gone).onClick(null);
        waitForToast("This member does not exist");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void customerServiceEntryOpensTheConversation() {
        signIn("F", 0, "N");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The customer service button starts ConversationActivity, whose title comes from the
        // intent's "title" extra; a sent text becomes row 0.
        main.findViewById(R.id.btn_kefu).performClick();
        Intent intent = nextStarted();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("title"), ((TextView) conversation.findViewById(R.id.tv_activityTitle)).getText().toString());
        ((TextView) conversation.findViewById(R.id.et_content)).setText("help please");
        conversation.findViewById(R.id.btn_chat_send).performClick();
        waitFor(() -> list(conversation).getCount() == 1);
        assertEquals("help please", row(conversation, 0));
    }

    @Test
    public void loggedInElsewhereLeadsBackToLogin() {
        signIn("M", 0, "N");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ofSeconds(1));
        while (nextStarted() != null) ;
        // Reconnecting with a different token for me starts ChatConflictActivity. Its button
        // starts the login screen, turns off autoLogin and finishes the conflict screen.
        connect(me.mid + ":other-phone");
        Intent intent = nextStarted();
        assertEquals(ChatConflictActivity.class.getName(), intent.getComponent().getClassName());
        ChatConflictActivity conflict = Robolectric.buildActivity(ChatConflictActivity.class, intent).setup().get();
        conflict.findViewById(R.id.button).performClick();
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new SharedPreferencesUtil(app).getBoolean("autoLogin"));
        assertTrue(conflict.isFinishing());
    }

    @Test
    public void giftDialogPaysTheGift() {
        signIn("M", 500, "N");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The default gift costs 180: 500 − 180 = 320 on the server, then in the cached user info;
        // her available money is expected to be 1.80.
        new SendGiftDialog(host, her.mid).show();
        click(ShadowDialog.getLatestDialog(), R.id.button);
        waitForToast(host.getString(R.string.btn_send_gift_prompt));
        assertEquals(320, me.chat_point);
        assertEquals(1.80, store.money.available(her.mid), 1e-9); // her income from the gift
        waitFor(() -> AppContext.getUserInfo().getChat_point() == 320);
    }

    @Test
    public void myGiftsListsTheGiftsAndOpensTheSender() {
        signIn("F", 0, "N");
        Store.Member him = TestSupport.member("him@mail.example", "M", "nickname", "Hal");
        // One 180-point gift from Hal to me gives the list one gift row, at position 1, in a count
        // of 3.
        store.chat.gift(him.mid, me.mid, 180);
        MyGiftsActivity gifts = Robolectric.buildActivity(MyGiftsActivity.class).setup().get();
        ListView list = list(gifts);
        waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().contains("180"));
        assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().endsWith("Hal"));
        // The row's chat button starts ChatActivity only after a request, so the test waits for
        // the start.
        row.findViewById(R.id.btn_chat).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping the row itself opens the sender's profile, passing his mid as userId.
        list.performItemClick(row, 1, 1);
        Intent intent = nextStarted();
        assertEquals(OtherCentreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(him.mid, intent.getStringExtra("userId"));
    }
}
