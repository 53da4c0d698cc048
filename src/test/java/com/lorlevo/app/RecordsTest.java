package com.lorlevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.activity.ChatListActivity;
import com.lorlevo.app.activity.ChooseRecordCatActivity;
import com.lorlevo.app.activity.ChooseRecordImgActivity;
import com.lorlevo.app.activity.FMMainActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyCollectionActivity;
import com.lorlevo.app.activity.MyRecordActivity;
import com.lorlevo.app.activity.MySoundBankActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.activity.RecordActivity;
import com.lorlevo.app.activity.RecordAudioDetailActivity;
import com.lorlevo.app.activity.RecordPublishActivity;
import com.lorlevo.app.activity.RecordVoiceActivity;
import com.lorlevo.app.activity.SearchVoiceActivity;
import com.lorlevo.app.activity.SelectMusicActivity;
import com.lorlevo.app.activity.SingleChooseActivity;
import com.lorlevo.app.adapter.ChatMessageAdapter;
import com.lorlevo.app.adapter.ChatVoiceAdapter;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.VoiceSendCaseInfo;
import com.lorlevo.app.fragment.ChannelPageFragment;
import com.lorlevo.app.fragment.FMListFragment;
import com.lorlevo.app.util.MusicService;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OtherRecordLayout;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.RecordRoutes;
import backend.Store;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private Store store;
    private Store.Member me, other;

    @Before
    public void setUp() {
        store = TestSupport.backend();
        other = TestSupport.member("singer@mail.example", "F", "chat_point", "0");
        me = TestSupport.signIn("rec@mail.example", "secret1", "M");
        PlayUtil.getInstence().release(); // the shared player starts anew: an earlier test's may still hold its clip
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the media player knows a file's or a served address's length from its MP3 frames
        ShadowMediaPlayer.setMediaInfoProvider(RecordsTest::mediaInfo);
        // each test has its own external storage, AppContext.path is the first test's: the crop file must be
        // under this one for the FileProvider
        AppContext.mCropFile = new File(android.os.Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME.jpg");
        // the microphone hears a tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (8000 * Math.sin(i * 0.05));
                    b[offset + i] = (byte) s;
                    b[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(source);
            byte[] bytes;
            if (s.startsWith("http")) {
                try (InputStream in = new URL(s).openStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                bytes = Files.readAllBytes(new File(s).toPath());
            }
            return new ShadowMediaPlayer.MediaInfo((int) RecordRoutes.mp3Millis(bytes), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void dialogRight() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    /**
     * Runs the main looper until the condition holds, its clock going on with real time (the players'
     * and services' delayed steps, the recorder's timer), for at most 15 s.
     */
    private static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets real time pass with the main looper running (the recorder writes in real time). */
    private static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    private static byte[] bytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    /** The length of the record file's MP3 audio (0 when there is none). */
    private static long length() {
        return RecordRoutes.mp3Millis(bytes(AppConfig.TEMP_RECORD_FILE));
    }

    /**
     * A take: records until the file holds that much more audio (the level line showing), stops, and
     * returns the file's length once the recorder has closed it (the line hidden again).
     */
    private static long take(Activity a, int button, long millis) {
        long before = length();
        a.findViewById(button).performClick();
        await(() -> length() >= before + millis);
        assertEquals(View.VISIBLE, a.findViewById(R.id.voicLine).getVisibility());
        a.findViewById(button).performClick();
        await(() -> a.findViewById(R.id.voicLine).getVisibility() == View.GONE);
        return length();
    }

    /** Until the recorder's player has loaded the file as it is now. */
    private static void loaded() {
        long millis = length();
        await(() -> Math.abs(RecorderAndPlayUtil.getInstence().getDuration() - millis) < 30);
    }

    /** Drags a thumb of the slider from one value to another. */
    private static void slide(MaterialRangeSlider s, int from, int to) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        float r = 9 * s.getResources().getDisplayMetrics().density, left = s.getPaddingLeft() + r;
        float width = s.getWidth() - s.getPaddingRight() - r - left;
        assertTrue("slider laid out", width > 0);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = left + width * (i == 0 ? from : to) / s.getMax();
            s.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, s.getHeight() / 2f, 0));
        }
    }

    /** A record of member m in category cat, its audio that many seconds long. */
    private RecordRoutes.Records.Record record(Store.Member m, String title, String cat, int seconds) {
        return store.records.add(m.mid, title, cat, RecordRoutes.silence(seconds), new byte[]{1}, "N");
    }

    private static ListView rows(View root, int count) {
        ListView list = root.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list;
    }

    /** The view of the activity's fragment (or a fragment's child) of that class, once it has one. */
    private static View fragmentView(FragmentActivity a, Class<? extends Fragment> cls) {
        View[] view = new View[1];
        await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f)) view[0] = f.getView();
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) view[0] = c.getView();
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** The screen's MediaRecorder (it holds the microphone beside the MP3 recorder). */
    private static ShadowMediaRecorder microphone(Activity a) throws Exception {
        Field f = a.getClass().getDeclaredField("mMediaRecorder");
        f.setAccessible(true);
        return shadowOf((MediaRecorder) f.get(a));
    }

    private static RecordAudioInfo bean(RecordRoutes.Records.Record rec) {
        RecordAudioInfo info = new RecordAudioInfo();
        info.setRid(rec.id);
        info.setTitle(rec.title);
        return info;
    }

    /** An effect sound of the stand-in by its id: 1 lasts 4 s, 2 lasts 6 s, 3 lasts 3 s. */
    private static final String EFFECT = "http://app.recorder-service.example/files/record?f=effect&id=";

    /** Counts the progress ticks the player gives its listener. */
    private static int[] ticks(PlayUtil player) {
        int[] ticks = {0};
        player.setonPlayerListener(new PlayUtil.onPlayerListener() {
            public void onBufferingUpdate(int percent, int duration) {
            }

            public void onPlayerCompletion() {
            }

            public void onPlayerPlaying(int progress, int duration) {
                ticks[0]++;
            }

            public void onPlayerPrepared(int duration) {
            }
        });
        return ticks;
    }

    /** The media player made for that address since the list was given to ShadowMediaPlayer's create listener. */
    private static MediaPlayer player(List<MediaPlayer> players, String source) {
        return players.stream().filter(p -> DataSource.toDataSource(source).equals(shadowOf(p).getDataSource())).findFirst().get();
    }

    /** The pager on that record, its page's length shown; the media players made go to players. */
    private static ActivityController<RadioListPagerActivity> recordPage(RecordRoutes.Records.Record rec, List<MediaPlayer> players) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioListPagerActivity.class)
                .putExtra("index", 0).putExtra("RecordAudioList", new ArrayList<>(List.of(bean(rec))));
        ActivityController<RadioListPagerActivity> c = Robolectric.buildActivity(RadioListPagerActivity.class, intent).setup();
        await(() -> !"00:00".equals(text(page(c), R.id.tv_timeRight)));
        return c;
    }

    private static View page(ActivityController<RadioListPagerActivity> c) {
        return c.get().getSupportFragmentManager().getFragments().get(0).getView();
    }

    // MainActivity's centre button on the records page opens RecordActivity; takes append to the
    // file, the edit pane cuts a range out of the MP3 (whole frames), and submit hands on the length.
    @Test
    public void recordCutAndSubmit() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_main_radio).performClick();
        main.findViewById(R.id.btn_main_record).performClick();
        RecordActivity a = start(RecordActivity.class, next(main, RecordActivity.class));
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());

        long first = take(a, R.id.btn_record, 3000);
        loaded();
        long whole = take(a, R.id.btn_record, 2500); // a second take goes on after the first
        assertTrue(whole > first + 2400);
        loaded();
        assertEquals(String.format("%02d:%02d", whole / 60000, whole / 1000 % 60), text(a, R.id.tv_timeRight));

        a.findViewById(R.id.btn_radio_edit).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit).getVisibility());
        MaterialRangeSlider slider = a.findViewById(R.id.seekbar);
        int startValue = (int) Math.ceil(100000.0 / whole), endValue = (int) Math.ceil(300000.0 / whole); // 1 s and 3 s
        slide(slider, 100, endValue);
        slide(slider, 0, startValue);
        a.findViewById(R.id.btn_radio_cut).performClick();
        dialogRight();
        await(() -> string(R.string.text_recordactivity_tailor_success).equals(ShadowToast.getTextOfLatestToast()));
        long cut = length();
        assertEquals(whole - 2000, cut, 60);
        loaded();

        a.findViewById(R.id.btn_complete).performClick();
        dialogRight();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_record).getVisibility());
        a.findViewById(R.id.btn_submit).performClick();
        Intent publish = next(a, RecordPublishActivity.class);
        assertEquals(cut, publish.getIntExtra("duration", 0), 30);
    }

    // Re-record: the selected range is replaced by a new take, the head and tail kept around it.
    @Test
    public void reRecordReplacesTheSelectedRange() throws Exception {
        RecordActivity a = start(RecordActivity.class, null);
        long whole = take(a, R.id.btn_record, 4200);
        loaded();
        byte[] original = bytes(AppConfig.TEMP_RECORD_FILE);
        a.findViewById(R.id.btn_radio_edit).performClick();
        a.findViewById(R.id.btn_play_2).performClick(); // the start moved behind the playing point: playback goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        slide(a.findViewById(R.id.seekbar), 0, (int) Math.ceil(100000.0 / whole)); // from 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:04", text(a, R.id.tv_timeLeft)); // at 3 s
        a.findViewById(R.id.btn_play_2).performClick();
        slide(a.findViewById(R.id.seekbar), 100, (int) Math.ceil(300000.0 / whole)); // to 3 s
        a.findViewById(R.id.btn_replace).performClick();
        dialogRight();
        // the head (1 s) is kept and the new take goes on after it
        await(() -> a.findViewById(R.id.voicLine).getVisibility() == View.VISIBLE);
        byte[] head = bytes(AppConfig.TEMP_TAILOR_FILE_1), tail = bytes(AppConfig.TEMP_TAILOR_FILE_2);
        assertEquals(1000, RecordRoutes.mp3Millis(head), 30);
        assertEquals(whole - 3000, RecordRoutes.mp3Millis(tail), 30);
        await(() -> length() >= 2500);
        a.findViewById(R.id.btn_replace).performClick();
        // then the tail is put back after the new take
        await(() -> !new File(AppConfig.TEMP_TAILOR_FILE_2).exists() && !ShadowDialog.getLatestDialog().isShowing());
        byte[] now = bytes(AppConfig.TEMP_RECORD_FILE);
        assertTrue(RecordRoutes.mp3Millis(now) >= whole - 2000 + 1400);
        assertTrue(java.util.Arrays.equals(head, java.util.Arrays.copyOf(now, head.length)));
        assertTrue(java.util.Arrays.equals(tail, java.util.Arrays.copyOfRange(now, now.length - tail.length, now.length)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit).getVisibility());
        assertFalse(java.util.Arrays.equals(original, now));
    }

    // A take's end stops the screen's MediaRecorder too and makes it ready for the next take.
    @Test
    public void aTakeEndsTheMicrophoneRecording() throws Exception {
        RecordActivity a = start(RecordActivity.class, null);
        take(a, R.id.btn_record, 1000);
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, microphone(a).getState());
    }

    // Title, category (getRecordCats through ChooseRecordCatActivity), a preset cover
    // (getRecorderPics through ChooseRecordImgActivity), paid (5 minutes or more), uploadRec.
    @Test
    public void publishWithCategoryCoverAndPaid() throws Exception {
        Files.write(new File(AppConfig.TEMP_RECORD_FILE).toPath(), RecordRoutes.silence(305));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordPublishActivity.class).putExtra("duration", 305000);
        RecordPublishActivity a = start(RecordPublishActivity.class, intent);
        ((EditText) a.findViewById(R.id.et_title)).setText("Night talk");

        Intent[] cats = new Intent[1];
        await(() -> { // until a tap hands on the categories getRecordCats answered
            a.findViewById(R.id.tv_type).performClick();
            return (cats[0] = next(a, ChooseRecordCatActivity.class)).getStringExtra("jsonDate") != null;
        });
        ChooseRecordCatActivity chooser = start(ChooseRecordCatActivity.class, cats[0]);
        ListView list = chooser.findViewById(R.id.listView);
        assertEquals(5, list.getCount());
        shadowOf(list).performItemClick(1);
        assertTrue(chooser.isFinishing());
        shadowOf(a).receiveResult(cats[0], Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Songs", text(a, R.id.tv_type));

        a.findViewById(R.id.img_cover).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        Intent pics = next(a, ChooseRecordImgActivity.class);
        ChooseRecordImgActivity covers = start(ChooseRecordImgActivity.class, pics);
        android.widget.GridView grid = covers.findViewById(R.id.gridView);
        await(() -> grid.getCount() == 4);
        shadowOf(grid).performItemClick(2);
        await(covers::isFinishing);
        assertTrue(AppContext.mCropFile.length() > 0);
        shadowOf(a).receiveResult(pics, Activity.RESULT_OK, null);

        ((CheckBox) a.findViewById(R.id.ck_isCharge)).setChecked(true);
        assertEquals(string(R.string.text_charge_record), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
        a.findViewById(R.id.btn_submit).performClick();
        await(a::isFinishing);
        assertEquals(string(R.string.text_recordactivity_success), ShadowToast.getTextOfLatestToast());
        RecordRoutes.Records.Record rec = store.records.list.get(0);
        assertEquals("Night talk", rec.title);
        assertEquals("002", rec.cat);
        assertEquals(305, rec.duration); // from the MP3's frames: the app sends no length
        assertEquals("Y", rec.is_charge);
        assertEquals(me.mid, rec.mid);
    }

    // Below five minutes the paid box will not stay checked; without a cover nothing is sent.
    @Test
    public void publishRulesBeforeUpload() throws Exception {
        Files.write(new File(AppConfig.TEMP_RECORD_FILE).toPath(), RecordRoutes.silence(10));
        RecordPublishActivity a = start(RecordPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordPublishActivity.class).putExtra("duration", 10000));
        CheckBox paid = a.findViewById(R.id.ck_isCharge);
        paid.setChecked(true);
        assertFalse(paid.isChecked());
        assertEquals(string(R.string.text_recordactivity_time5_prompt), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(string(R.string.text_recordactivity_pic_prompt), ShadowToast.getTextOfLatestToast());
        pass(300);
        assertTrue(store.records.list.isEmpty());
    }

    // MainActivity's records page lists the selected category; the sort buttons reload the list
    // (hot: most heard first; favourites: mine only) and a row opens the pager.
    @Test
    public void browseRecordsBySort() {
        RecordRoutes.Records.Record loved = record(other, "Loved song", "001", 5), quiet = record(other, "Quiet song", "001", 5);
        record(other, "A story", "003", 5);
        loved.listens.put("9999", 3);
        quiet.favorites.put(me.mid, "2026-01-01 10:00:00");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_main_radio).performClick();
        View page = fragmentView(main, FMListFragment.class);
        ListView list = rows(page, 2);
        assertEquals("Love talk：Quiet song", text(list.getChildAt(1), R.id.tv_title)); // newest first

        fragmentView(main, com.lorlevo.app.fragment.RecordsSortFragment.class).findViewById(R.id.btn_all).performClick();
        rows(page, 3);
        fragmentView(main, com.lorlevo.app.fragment.RecordsSortFragment.class).findViewById(R.id.btn_hot).performClick();
        await(() -> list.getCount() == 4 && text(list.getChildAt(1), R.id.tv_title).endsWith("Loved song"));
        View sorts = fragmentView(main, com.lorlevo.app.fragment.RecordsSortFragment.class);
        sorts.findViewById(R.id.btn_smart).performClick();
        sorts.findViewById(R.id.btn_my_collection).performClick();
        rows(page, 1);
        assertEquals("Love talk：Quiet song", text(list.getChildAt(1), R.id.tv_title));

        shadowOf(list).performItemClick(1);
        Intent pager = next(main, RadioListPagerActivity.class);
        assertEquals(0, pager.getIntExtra("index", -1));
        assertEquals(quiet.id, ((List<RecordAudioInfo>) pager.getSerializableExtra("RecordAudioList")).get(0).getRid());
    }

    // A long list loads its next page (start, numbers) at its end; the sorts by what members did list theirs:
    // heard before, by members I follow, by members who heard me, by members who follow me.
    @Test
    public void browseRecordsPagedAndByWhatMembersDid() {
        Store.Member followed = TestSupport.member("followed@mail.example", "F"), listener = TestSupport.member("listener@mail.example", "F"),
                fan = TestSupport.member("fan@mail.example", "F");
        for (int i = 0; i < 46; i++) record(other, "Filler " + i, "001", 1);
        record(other, "Heard", "001", 1).listens.put(me.mid, 3);
        record(followed, "Followed", "001", 1);
        store.chat.set("favorite", me.mid, followed.mid, true);
        record(listener, "Heard me", "001", 1);
        record(me, "Mine", "001", 1).listens.put(listener.mid, 2);
        record(fan, "Fan", "001", 1);
        store.chat.set("favorite", fan.mid, me.mid, true);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_main_radio).performClick();
        ListView list = rows(fragmentView(main, FMListFragment.class), 50);
        ((com.lorlevo.app.widget.RefreshListView) list).onLoadMore(); // its end reached
        await(() -> list.getCount() == 53);
        assertEquals("Filler 0", ((RecordAudioInfo) list.getItemAtPosition(51)).getTitle());

        View sorts = fragmentView(main, com.lorlevo.app.fragment.RecordsSortFragment.class);
        int[] buttons = {R.id.btn_smart, R.id.btn_my_attention, R.id.btn_heard_me, R.id.btn_attention_me}; // smart starts at 4
        String[] titles = {"Heard", "Followed", "Heard me", "Fan"};
        for (int i = 0; i < buttons.length; i++) {
            sorts.findViewById(buttons[i]).performClick();
            String title = "Love talk：" + titles[i];
            await(() -> list.getCount() == 3 && title.equals(text(list.getChildAt(1), R.id.tv_title)));
        }
    }

    // The channel page (FMMainActivity) has its own tabs; choosing one reloads the list.
    @Test
    public void channelPageTabReloadsList() {
        record(other, "Quiet song", "001", 5);
        record(other, "A story", "003", 5);
        FMMainActivity a = start(FMMainActivity.class, null);
        View page = fragmentView(a, FMListFragment.class);
        ListView list = rows(page, 1);
        assertEquals("Love talk：Quiet song", text(list.getChildAt(1), R.id.tv_title));
        android.widget.GridView tabs = a.findViewById(R.id.gridView_tab);
        shadowOf(tabs).performItemClick(3); // 031, 001, 002, 003
        await(() -> list.getCount() == 3 && text(list.getChildAt(1), R.id.tv_title).endsWith("A story"));
    }

    // A channel page whose first load failed loads its tabs on a tap at the error layout.
    @Test
    public void channelPageRetriesItsTabsOnATap() {
        Backend.stop();
        FMMainActivity a;
        try {
            a = start(FMMainActivity.class, null);
            await(() -> ((LoadingStateLayout) a.findViewById(R.id.loadingStateLayout_main)).getErrorState() == LoadingStateLayout.NETWORK_ERROR);
        } finally {
            Backend.start();
        }
        a.findViewById(R.id.loadingStateLayout_main).performClick();
        android.widget.GridView tabs = a.findViewById(R.id.gridView_tab);
        await(() -> tabs.getAdapter().getCount() == 6); // 031 and the stand-in's five
    }

    // A closed channel page no longer hears the search's tab broadcast.
    @Test
    public void closedChannelPageHearsNoMoreTabBroadcasts() {
        Robolectric.buildActivity(FMMainActivity.class).setup().pause().stop().destroy();
        FMMainActivity a = start(FMMainActivity.class, null);
        a.findViewById(R.id.btn_main_search).performClick();
        await(() -> ChannelPageFragment.selectNum == 0);
    }

    // The pager pages RadioDetailFragment: getRecordByID, play, like, favourite, comment; leaving
    // reports the listening time.
    @Test
    public void listenLikeFavouriteComment() {
        RecordRoutes.Records.Record first = record(other, "First", "001", 20), second = record(other, "Second", "002", 20);
        ArrayList<RecordAudioInfo> list = new ArrayList<>(List.of(bean(second), bean(first)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioListPagerActivity.class)
                .putExtra("index", 1).putExtra("RecordAudioList", list);
        org.robolectric.android.controller.ActivityController<RadioListPagerActivity> c = Robolectric.buildActivity(RadioListPagerActivity.class, intent).setup();
        RadioListPagerActivity a = c.get();
        assertEquals("First", text(a, R.id.tv_activityTitle));
        View page = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("position") == 1).findFirst().get().getView();
        await(() -> "First".equals(text(page, R.id.tv_title)) && "0".equals(text(page, R.id.tv_enjoy_good)));

        await(() -> !"00:00".equals(text(page, R.id.tv_timeRight)));
        page.findViewById(R.id.btn_play).performClick();
        assertEquals("Stop", text(page, R.id.tv_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", text(page, R.id.tv_timeLeft));

        page.findViewById(R.id.btn_enjoy_good).performClick();
        await(() -> "1".equals(text(page, R.id.tv_enjoy_good)));
        page.findViewById(R.id.btn_enjoy_collect).performClick();
        await(() -> first.favorites.containsKey(me.mid));
        ((EditText) page.findViewById(R.id.et_message)).setText("Lovely voice");
        page.findViewById(R.id.btn_sendMessage).performClick();
        await(() -> "1".equals(text(page, R.id.tv_enjoy_message)));
        assertEquals("Lovely voice", first.comments.get(0).get("comment"));
        ListView comments = page.findViewById(R.id.listView);
        await(() -> comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 1);
        assertTrue(first.likes.contains(me.mid));
        page.findViewById(R.id.btn_enjoy_report).performClick();
        ((android.widget.RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_reason)).getChildAt(1).performClick();
        dialogRight();
        await(() -> store.memberData.reports.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(first.id, store.memberData.reports.get(0).get("record_id"));

        c.pause().stop().destroy();
        await(() -> first.listens.getOrDefault(me.mid, 0) >= 3);
    }

    // A paid record: confirm first; below 170 chat points it will not play; listening charges.
    @Test
    public void paidRecordNeedsChatPoints() {
        RecordRoutes.Records.Record paid = record(other, "Paid", "001", 20);
        paid.is_charge = "Y";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioListPagerActivity.class)
                .putExtra("index", 0).putExtra("RecordAudioList", new ArrayList<>(List.of(bean(paid))));
        org.robolectric.android.controller.ActivityController<RadioListPagerActivity> c = Robolectric.buildActivity(RadioListPagerActivity.class, intent).setup();
        View page = c.get().getSupportFragmentManager().getFragments().get(0).getView();
        // and onResume's balance answered: a late one would bring back the old balance
        await(() -> !"00:00".equals(text(page, R.id.tv_timeRight)) && !TestSupport.requestRunning());
        page.findViewById(R.id.btn_play).performClick();
        assertEquals(string(R.string.dialog_charge_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
        dialogRight();
        assertEquals("Play", text(page, R.id.tv_play)); // 0 chat points

        AppContext.getUserInfo().setChat_point(200);
        me.chat_point = 200;
        page.findViewById(R.id.btn_play).performClick();
        assertEquals("Stop", text(page, R.id.tv_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        c.pause().stop().destroy();
        await(() -> me.chat_point == 30);
        await(() -> AppContext.getUserInfo().getChat_point() == 30);
    }

    // My records (getMainPageRecordsStatusByMyself) → RecordAudioDetailActivity: play, the
    // five-minute rule of the paid switch, delete (the broadcast drops the row).
    @Test
    public void myRecordsDetailPaidSwitchAndDelete() {
        RecordRoutes.Records.Record shortOne = record(me, "Short", "001", 6), longOne = record(me, "Long", "002", 301);
        record(other, "Not mine", "001", 5);
        MyRecordActivity list = start(MyRecordActivity.class, null);
        ListView rows = rows(list.getWindow().getDecorView(), 2);
        assertEquals("Songs：Long", text(rows.getChildAt(1), R.id.tv_title));
        assertEquals(string(R.string.text_pictureState2), text(rows.getChildAt(1), R.id.tv_status));

        shadowOf(rows).performItemClick(2);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordAudioDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        RecordAudioDetailActivity detail = start(RecordAudioDetailActivity.class, detailIntent);
        await(() -> "00:06".equals(text(detail, R.id.tv_timeRight)));
        CheckBox paid = detail.findViewById(R.id.ck_isCharge);
        paid.setChecked(true);
        assertFalse(paid.isChecked());
        assertEquals(string(R.string.text_recordactivity_time5_prompt), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_play).performClick();
        assertEquals("Stop", text(detail, R.id.tv_play));

        detail.findViewById(R.id.btn_delete).performClick();
        dialogRight();
        await(detail::isFinishing);
        assertEquals(null, store.records.byId(shortOne.id));
        await(() -> rows.getCount() == 3);
        assertEquals("Songs：Long", text(rows.getChildAt(1), R.id.tv_title));

        Intent longIntent = new Intent(RuntimeEnvironment.getApplication(), RecordAudioDetailActivity.class);
        longIntent.putExtra("RecordAudioInfo", bean(longOne));
        RecordAudioDetailActivity longDetail = start(RecordAudioDetailActivity.class, longIntent);
        await(() -> "05:01".equals(text(longDetail, R.id.tv_timeRight)));
        ((CheckBox) longDetail.findViewById(R.id.ck_isCharge)).setChecked(true);
        await(() -> "Y".equals(longOne.is_charge));
    }

    // A paid record's detail shows it paid, and loading the page changes nothing on the server.
    @Test
    public void paidRecordDetailKeepsItPaid() {
        RecordRoutes.Records.Record paid = store.records.add(me.mid, "Paid", "001", RecordRoutes.silence(6), new byte[]{1}, "Y");
        RecordAudioDetailActivity detail = start(RecordAudioDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordAudioDetailActivity.class).putExtra("RecordAudioInfo", bean(paid)));
        await(() -> "00:06".equals(text(detail, R.id.tv_timeRight)) && !TestSupport.requestRunning());
        assertTrue(((CheckBox) detail.findViewById(R.id.ck_isCharge)).isChecked());
        assertEquals("Y", paid.is_charge);
    }

    // The detail's comments come a page at a time (start, numbers), the list's end adding the next page.
    @Test
    public void recordCommentsPaged() {
        RecordRoutes.Records.Record rec = record(me, "Talked about", "001", 5);
        for (int i = 0; i < 51; i++) rec.comments.add(Map.of("member_id", other.mid, "nickname", "singer", "comment", "c" + i));
        RecordAudioDetailActivity detail = start(RecordAudioDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordAudioDetailActivity.class).putExtra("RecordAudioInfo", bean(rec)));
        ListView list = rows(detail.getWindow().getDecorView(), 50);
        ((com.lorlevo.app.widget.RefreshListView) list).onLoadMore(); // its end reached
        rows(detail.getWindow().getDecorView(), 51);
        assertEquals("c50", ((CommentInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 50)).getComment());
    }

    // My favourite records; the swipe menu removes one (deleteRecordFavorite).
    @Test
    public void favouritesSwipeRemove() {
        RecordRoutes.Records.Record a = record(other, "Fav one", "001", 5), b = record(other, "Fav two", "002", 5);
        a.favorites.put(me.mid, "2026-01-01 10:00:00");
        b.favorites.put(me.mid, "2026-01-02 10:00:00");
        MyCollectionActivity activity = start(MyCollectionActivity.class, null);
        ListView list = activity.findViewById(R.id.listView);
        await(() -> list.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("Songs：Fav two", text(list.getChildAt(0), R.id.tv_title));
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        menu.getChildAt(0).performClick();
        await(() -> list.getCount() == 1 && !b.favorites.containsKey(me.mid));
        assertTrue(a.favorites.containsKey(me.mid));
        shadowOf(list).performItemClick(0);
        Intent pager = next(activity, RadioListPagerActivity.class);
        assertEquals(a.id, ((List<RecordAudioInfo>) pager.getSerializableExtra("RecordAudioList")).get(0).getRid());
    }

    // The voice bank shows the four slots' state; a slot opens RecordVoiceActivity, whose clip
    // goes up with uploadVoice; back on the bank the slot is under review and a new tap asks to cover it.
    @Test
    public void voiceBankRecordAndUpload() {
        store.records.voices.computeIfAbsent(me.mid, k -> new java.util.HashMap<>()).put("2", new String[]{"2", "2026-01-01"});
        MySoundBankActivity bank = start(MySoundBankActivity.class, null);
        await(() -> string(R.string.text_pictureState2).equals(text(bank, R.id.tv_state2)));
        assertEquals(View.INVISIBLE, bank.findViewById(R.id.tv_state1).getVisibility());

        bank.findViewById(R.id.img_record1).performClick();
        Intent intent = next(bank, RecordVoiceActivity.class);
        assertEquals(1, intent.getIntExtra("recordIndex", 0));
        RecordVoiceActivity voice = start(RecordVoiceActivity.class, intent);
        assertEquals(string(R.string.text_recordVoice), text(voice, R.id.tv_activityTitle));
        take(voice, R.id.btn_record, 3500);
        loaded();
        voice.findViewById(R.id.btn_complete).performClick();
        await(voice::isFinishing);
        assertEquals("1", store.records.voices.get(me.mid).get("1")[0]);
        assertTrue(me.voice.contains("f=voice"));
        shadowOf(bank).receiveResult(intent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        assertEquals(string(R.string.text_pictureState1), text(bank, R.id.tv_state1));

        bank.findViewById(R.id.img_record1).performClick();
        AlertDialog cover = (AlertDialog) ShadowDialog.getLatestDialog();
        cover.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, next(bank, RecordVoiceActivity.class).getIntExtra("recordIndex", 0));
    }

    // A member's page asks a viewer without a voice for one: RecordVoiceActivity (its slider seeks the take) sends
    // it and hands its result back to the page, whose buttons go on working.
    @Test
    public void memberPageGetsTheRecordedVoice() {
        other.voice = "http://app.recorder-service.example/files/record?f=effect&id=1";
        OtherCentreActivity page = start(OtherCentreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherCentreActivity.class).putExtra("userId", other.mid));
        await(() -> text(page, R.id.tv_name).contains("singer"));
        page.findViewById(R.id.btn_listenMe).performClick();
        dialogRight();
        Intent intent = next(page, RecordVoiceActivity.class);
        RecordVoiceActivity voice = start(RecordVoiceActivity.class, intent);
        long clip = take(voice, R.id.btn_record, 3500);
        loaded();
        slide(voice.findViewById(R.id.seekbar), 0, 60);
        assertEquals(String.format("00:%02d", clip * 60 / 100000), text(voice, R.id.tv_timeLeft));
        voice.findViewById(R.id.btn_complete).performClick();
        await(voice::isFinishing);
        shadowOf(page).receiveResult(intent, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        page.findViewById(R.id.btn_attention).performClick();
        await(() -> !store.chat.time("favorite", me.mid, other.mid).isEmpty());
    }

    // A clip under three seconds is not sent.
    @Test
    public void voiceClipTooShort() {
        RecordVoiceActivity voice = start(RecordVoiceActivity.class, null);
        take(voice, R.id.btn_record, 1500);
        loaded();
        voice.findViewById(R.id.btn_complete).performClick();
        assertEquals(string(R.string.text_recordactivity_time3_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isFinishing());
    }

    // A take's end stops the screen's MediaRecorder and readies it for the next; its file is the app's own,
    // gone with the screen.
    @Test
    public void voiceTakeEndsTheMicrophoneRecording() throws Exception {
        org.robolectric.android.controller.ActivityController<RecordVoiceActivity> c = Robolectric.buildActivity(RecordVoiceActivity.class).setup();
        take(c.get(), R.id.btn_record, 1000);
        ShadowMediaRecorder microphone = microphone(c.get());
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, microphone.getState());
        File file = new File(microphone.getOutputPath());
        assertEquals(c.get().getCacheDir(), file.getParentFile());
        c.pause().stop().destroy();
        assertFalse(file.exists());
    }

    // Search by voice: the case list (getVoiceSendCaseID) through SingleChooseActivity, a clip,
    // then the chat list; without a case it asks for one.
    @Test
    public void searchByVoice() {
        SearchVoiceActivity a = start(SearchVoiceActivity.class, null);
        a.findViewById(R.id.btn_complete).performClick();
        assertEquals(string(R.string.text_choose_object), ShadowToast.getTextOfLatestToast());
        await(() -> { // a tap opens the list once the cases are in
            a.findViewById(R.id.tv_object).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent choose = next(a, SingleChooseActivity.class);
        assertEquals(8, choose.getIntExtra("type", 0));
        List<VoiceSendCaseInfo> cases = (List<VoiceSendCaseInfo>) choose.getSerializableExtra("data");
        assertEquals(3, cases.size());
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("data", cases.get(1)));
        assertEquals("Members online now", text(a, R.id.tv_object));

        long clip = take(a, R.id.btn_record, 2000);
        await(() -> a.findViewById(R.id.btn_play).isEnabled() && String.format("00:%02d", clip / 1000).equals(text(a, R.id.tv_timeRight)));
        a.findViewById(R.id.btn_complete).performClick();
        next(a, ChatListActivity.class);
    }

    // Background music / effects: getEffects (XML) listed, a row's button previews it, a row chosen.
    @Test
    public void selectEffect() {
        SelectMusicActivity a = start(SelectMusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class).putExtra("DianTaiMusic", true));
        ListView list = a.findViewById(R.id.listView);
        await(() -> list.getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("Piano", text(list.getChildAt(1), R.id.tv_name));
        list.getChildAt(1).findViewById(R.id.btn_play).performClick();
        await(() -> PlayUtil.getInstence().isPlaying());
        assertTrue(((EffectInfo) list.getAdapter().getItem(1)).isPlaying());
        shadowOf(list).performItemClick(2);
        EffectInfo chosen = (EffectInfo) shadowOf(a).getResultIntent().getSerializableExtra("EffectInfo");
        assertEquals("Applause", chosen.getFileName());
        assertTrue(chosen.getFileUrl().contains("f=effect&id=3"));
    }

    // The recording's local music: with no media store answer the list is empty, and a tap on it looks again.
    @Test
    public void localMusicWithoutMediaStore() {
        SelectMusicActivity a = start(SelectMusicActivity.class, null);
        a.findViewById(R.id.loadingStateLayout).performClick();
        assertEquals(string(R.string.error_view_no_data), text(a, R.id.tv_error));
        assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getCount());
    }

    // A record's effect track starts beside it at the server's start time.
    @Test
    public void effectTrackStartsAtItsTime() {
        RecordRoutes.Records.Record rec = record(other, "With rain", "001", 10);
        rec.effect_file_1 = "http://app.recorder-service.example/files/record?f=effect&id=1";
        rec.effect_file_1_start_timing = "0:02";
        rec.volume = 50;
        List<android.media.MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioListPagerActivity.class)
                .putExtra("index", 0).putExtra("RecordAudioList", new ArrayList<>(List.of(bean(rec))));
        View page = Robolectric.buildActivity(RadioListPagerActivity.class, intent).setup().get()
                .getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> !"00:00".equals(text(page, R.id.tv_timeRight)));
        android.media.MediaPlayer effect = players.stream()
                .filter(p -> shadowOf(p).getDataSource() != null && shadowOf(p).getDataSource().equals(DataSource.toDataSource(rec.effect_file_1)))
                .findFirst().get();
        page.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(effect.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(effect.isPlaying());
        assertEquals(0.5f, shadowOf(effect).getLeftVolume(), 0.01);
    }

    // The audition list plays a clip (its row turns "playing"); a voice bubble in a chat plays its file.
    @Test
    public void chatVoiceClipsPlay() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(a);
        a.setContentView(list);
        list.setAdapter(new ChatVoiceAdapter(a, List.of("http://app.recorder-service.example/files/record?f=effect&id=1",
                "http://app.recorder-service.example/files/record?f=effect&id=2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.getChildAt(1).findViewById(R.id.btn_audition).performClick();
        await(() -> PlayUtil.getInstence().isPlaying());
        assertEquals(string(R.string.text_playing), text(list.getChildAt(1), R.id.btn_audition));
        assertEquals(string(R.string.text_chat_voice) + "二", text(list.getChildAt(1), R.id.tv_name));

        File clip = new File(AppConfig.TEMP_RECORD_FILE);
        Files.write(clip.toPath(), RecordRoutes.silence(4));
        Message message = new Message(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, other.mid, 1,
                Message.MessageDirection.RECEIVE, other.mid, System.currentTimeMillis(), VoiceMessage.obtain(Uri.fromFile(clip), 4));
        ListView chat = new ListView(a);
        a.setContentView(chat);
        chat.setAdapter(new ChatMessageAdapter(a, new ArrayList<>(List.of(message)), new RadioAnnouncerInfo()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ImageView bubble = chat.getChildAt(0).findViewById(R.id.img_content);
        PlayUtil.getInstence().pause();
        bubble.performClick();
        await(() -> PlayUtil.getInstence().isPlaying());
        assertEquals(R.drawable.chat_voice2, shadowOf(bubble.getDrawable()).getCreatedFromResId());
    }

    // Played to its end and played again, a record's effect waits for its start time again.
    @Test
    public void recordPlayedAgainStartsItsEffectAtItsTime() {
        RecordRoutes.Records.Record rec = record(other, "Short", "001", 3);
        rec.effect_file_1 = EFFECT + 3;
        rec.effect_file_1_start_timing = "0:01";
        List<MediaPlayer> players = new ArrayList<>();
        View page = page(recordPage(rec, players));
        page.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("Play", text(page, R.id.tv_play));
        page.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player(players, rec.effect_file_1).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player(players, rec.effect_file_1).isPlaying());
    }

    // The record view given another record frees the first one's effect player and reports the new record
    // seen as well; leaving the page frees its players.
    @Test
    public void recordViewGivenAnotherRecord() {
        RecordRoutes.Records.Record first = record(other, "With piano", "001", 10), second = record(other, "Plain", "002", 10);
        first.effect_file_1 = EFFECT + 2;
        first.effect_file_1_start_timing = "0:01";
        List<MediaPlayer> players = new ArrayList<>();
        ActivityController<RadioListPagerActivity> c = recordPage(first, players);
        page(c).findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500)); // the first record seen, its effect on
        MediaPlayer effect = player(players, first.effect_file_1);
        assertTrue(effect.isPlaying());
        RecordAudioInfo next = bean(second);
        next.setAudio("http://app.recorder-service.example/files/record?f=audio&id=" + second.id);
        ((OtherRecordLayout) page(c).findViewById(R.id.layout_record)).setRecodeAudioToPlay(next);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertEquals("abc", next.getSeen_time());
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(players, next.getAudio())).getState());
    }

    // My record played to its end and played again starts its effect at its time; leaving frees the effect.
    @Test
    public void myRecordPlayedAgainThenLeft() {
        RecordRoutes.Records.Record mine = record(me, "Mine", "001", 3);
        mine.effect_file_1 = EFFECT + 3;
        mine.effect_file_1_start_timing = "0:01";
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<RecordAudioDetailActivity> c = Robolectric.buildActivity(RecordAudioDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordAudioDetailActivity.class).putExtra("RecordAudioInfo", bean(mine))).setup();
        await(() -> "00:03".equals(text(c.get(), R.id.tv_timeRight)));
        c.get().findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("Play", text(c.get(), R.id.tv_play));
        c.get().findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MediaPlayer effect = player(players, mine.effect_file_1);
        assertFalse(effect.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(effect.isPlaying());
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
    }

    // A second tap while the effect still loads takes its start back; after a chat voice, its tap plays it again.
    @Test
    public void effectPreviewTappedWhileLoadingAndAfterAVoice() {
        PlayUtil player = PlayUtil.getInstence();
        SelectMusicActivity a = start(SelectMusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class).putExtra("DianTaiMusic", true));
        ListView list = a.findViewById(R.id.listView);
        await(() -> list.getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View play = list.getChildAt(2).findViewById(R.id.btn_play);
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isPlaying());
        play.performClick();
        await(player::isPlaying);
        player.startPlayVoice(EFFECT + 1, (ImageView) null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        assertTrue(((EffectInfo) list.getAdapter().getItem(2)).isPlaying());
    }

    // One announcer's clip, then another's, keeps one progress tick a second.
    @Test
    public void anotherAnnouncersClipKeepsOneProgressTick() {
        PlayUtil player = PlayUtil.getInstence();
        int[] ticks = ticks(player);
        player.start(EFFECT + 2, new RadioAnnouncerInfo(), (BaseAdapter) null);
        await(player::isPlaying);
        player.start(EFFECT + 1, new RadioAnnouncerInfo(), (BaseAdapter) null);
        await(player::isPlaying);
        ticks[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, ticks[0]);
    }

    // A chat voice played after an announcer's clip does not report her as seen.
    @Test
    public void chatVoiceAfterAnAnnouncersClip() throws Exception {
        PlayUtil player = PlayUtil.getInstence();
        RadioAnnouncerInfo her = new RadioAnnouncerInfo();
        her.setUserid(other.mid);
        player.start(EFFECT + 1, her, (BaseAdapter) null);
        await(player::isPlaying);
        File clip = new File(AppConfig.TEMP_RECORD_FILE);
        Files.write(clip.toPath(), RecordRoutes.silence(7));
        player.startPlayVoice(clip.getPath(), (ImageView) null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(player.isPlaying());
        assertEquals(null, her.getSeen_time());
    }

    // The shared player released while it ticks: the ticks end, and the next getInstence() gives a new player.
    @Test
    public void releasedPlayerStopsTickingAndIsReplaced() {
        PlayUtil player = PlayUtil.getInstence();
        int[] ticks = ticks(player);
        player.startPlayVoice(EFFECT + 2, (ImageView) null);
        await(player::isPlaying);
        player.release();
        ticks[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ticks[0]);
        assertNotSame(player, PlayUtil.getInstence());
    }

    // The search-by-voice player: once another clip is loading, it gives no length (nor plays) until that clip is ready.
    @Test
    public void musicServiceWaitsForTheNextClip() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EFFECT + 3), new ShadowMediaPlayer.MediaInfo(3000, 1000));
        MusicService player = new MusicService();
        player.setFilePath(EFFECT + 1);
        await(() -> player.getDuration() > 0);
        player.setFilePath(EFFECT + 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // still preparing
        assertEquals(0, player.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3000, player.getDuration());
    }

    // Leaving the search-by-voice screen while its clip plays ends the player's progress ticks.
    @Test
    public void searchByVoiceLeftWhilePlaying() {
        ActivityController<SearchVoiceActivity> c = Robolectric.buildActivity(SearchVoiceActivity.class).setup();
        long clip = take(c.get(), R.id.btn_record, 2000);
        await(() -> String.format("00:%02d", clip / 1000).equals(text(c.get(), R.id.tv_timeRight)));
        c.get().findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // The search-by-voice player run as a bound service: destroying it ends its progress ticks to the bound screen.
    @Test
    public void musicServiceDestroyedWhilePlaying() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ServiceController<MusicService> c = Robolectric.buildService(MusicService.class).create();
        c.get().setonPlayerListener(start(SearchVoiceActivity.class, null)); // as MusicServiceConnection does once bound
        c.get().setFilePath(EFFECT + 2);
        await(() -> c.get().getDuration() > 0);
        c.get().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        c.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
