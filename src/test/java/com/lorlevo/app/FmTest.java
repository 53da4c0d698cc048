/*
 * Robolectric tests for the post and FM radio screens, run against an in-process backend `Store`.
 * `setUp` runs before each test and signs a member in; `favourites` is keyed by that member's
 * `mid`. Each test seeds or edits the store's data and starts activities through `start`. It then
 * polls with `waitFor` until asynchronous loads have filled the views. It clicks rows, buttons and
 * cells, and checks the next started activity's intent, its extras, or the store's state
 * afterwards. Helpers such as `page`, `post`, `posts` and `grid` find fragment views and wait
 * until a list or grid holds an expected number of rows.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlevo.app.activity.EditPersonalInformationActivity;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.FMFineListActivity;
import com.lorlevo.app.activity.FMMainActivity;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.activity.SearchFMResultActivity;
import com.lorlevo.app.activity.PostListActivity;
import com.lorlevo.app.activity.TopicActivity;
import com.lorlevo.app.activity.WebViewActivity;
import com.lorlevo.app.bean.MenuItem;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.fragment.AllPostFragment;
import com.lorlevo.app.fragment.ChannelPageFragment;
import com.lorlevo.app.fragment.MainFMFragment;
import com.lorlevo.app.fragment.MyPostFragment;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.thevoicelover.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.RecordRoutes;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FmTest {

    /**
     * Shared backend: tests put articles, favourites and records into it before starting screens,
     * and read it back to check what a click changed on the server side.
     */
    private Store store;
    /**
     * Member signed in for every test; its `mid` is the key the favourites assertions look up.
     */
    private Store.Member me;

    @Before
    public void setUp() {
        // The store is obtained first, then a member is signed in, so every screen a test starts
        // runs as this member.
        store = TestSupport.backend();
        me = TestSupport.signIn("fm@mail.example", "secret1", "M");
    }

    /**
     * With a null intent, builds an explicit one for `cls` on the application context; `setup()`
     * takes the activity through create, start, resume and visible, so its views exist once this
     * returns.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent)
                .setup().get();
    }

    /**
     * Casts the found view to `TextView`, so an id that names another kind of view fails with a
     * cast error rather than a wrong value.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the activity's fragment of that class. */
    private static View page(FragmentActivity a, Class<? extends Fragment> cls) {
        // Returns the view of the first attached fragment that is an instance of `cls`; throws
        // `AssertionError` carrying the class's simple name when no fragment matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName());
    }

    /** The page of the post with that id in a PostDetailPagerActivity. */
    private static View post(FragmentActivity pager, String id) {
        // Waits until the pager has attached at least one fragment, then matches pages by the
        // `product_id` of their `POST` argument; only pages already attached can be found.
        waitFor(() -> pager.getSupportFragmentManager().getFragments().size() > 0);
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (((PostInfo) f.getArguments().getSerializable("POST")).getProduct_id().equals(id)) return f.getView();
        throw new AssertionError(id);
    }

    /** The list of a post page once it shows that many posts (row 0 is the list's header). */
    private static ListView posts(FragmentActivity a, Class<? extends Fragment> cls, int rows) {
        ListView list = page(a, cls).findViewById(R.id.listView_all);
        // The adapter count is `rows` plus 2: one header row plus one more row. For 3 posts it
        // waits for a count of 5, and for more than 3 laid-out children, so `getChildAt(1)` to
        // `getChildAt(3)` are the post rows.
        waitFor(() -> list.getAdapter().getCount() == rows + 2 && list.getChildCount() > rows);
        return list;
    }

    private static Intent postList(String id, String name) {
        // Builds the bean by parsing JSON, so only `categories_id` and `categories_name` are set
        // and other fields keep Gson defaults; `id` and `name` are inserted into the JSON text as
        // given.
        MenuItem menu = new Gson().fromJson("{\"categories_id\":\"" + id + "\",\"categories_name\":\"" + name + "\"}", MenuItem.class);
        // The extra key `MenuItem` is the same one `TopicActivity` puts on the intent it starts,
        // as the first test checks.
        return new Intent(RuntimeEnvironment.getApplication(), PostListActivity.class).putExtra("MenuItem", menu);
    }

    @Test
    public void topicWallOpensACategoryAndTheLiveWall() {
        TopicActivity a = start(TopicActivity.class, null);
        FrameLayout frame = a.findViewById(R.id.layout_frame);
        // The frame's single child holds the left list at index 0 and the right list at index 2;
        // waiting for the right list to have children makes its `getChildAt(0)` below valid.
        waitFor(() -> frame.getChildCount() == 1 && ((ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(2)).getChildCount() > 0);
        ListView left = (ListView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        ListView right = (ListView) ((ViewGroup) frame.getChildAt(0)).getChildAt(2);
        assertEquals("Love talk", ((MenuItem) left.getItemAtPosition(0)).getCategories_name());
        assertEquals("Night stories", ((MenuItem) left.getItemAtPosition(1)).getCategories_name());
        assertEquals("Music", ((MenuItem) right.getItemAtPosition(0)).getCategories_name());

        View row = right.getChildAt(0);
        // Clicking the first row of the right list, "Music", must start the post list with
        // category id "2".
        right.performItemClick(row, right.getPositionForView(row), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ((MenuItem) next.getSerializableExtra("MenuItem")).getCategories_id());

        // The live button only queues an intent; the test then starts `WebViewActivity` with that
        // intent to check which URL its WebView loaded.
        a.findViewById(R.id.btn_live).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = start(WebViewActivity.class, next);
        assertEquals("http://tw.pikolive.com", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void postsOfACategoryOpenAfterThe18DialogAndFavouritesFollow() {
        PostListActivity a = start(PostListActivity.class, postList("1", "Love talk"));
        assertEquals("Love talk", text(a.getWindow().getDecorView(), R.id.tv_activityTitle));
        ListView all = posts(a, AllPostFragment.class, 3);
        assertEquals("Five ways to start a conversation", text(all.getChildAt(1), R.id.tv_title));
        // Row 2 is the second post, which carries the 18+ mark; row 1 is the first post because
        // row 0 is the header.
        assertEquals(View.VISIBLE, all.getChildAt(2).findViewById(R.id.img_18jin).getVisibility());
        LoadingStateLayout noFavourites = page(a, MyPostFragment.class).findViewById(R.id.loadingStateLayout_all);
        // With no favourites, the favourites tab's loading layout reports `NODATA` rather than an
        // empty list.
        waitFor(() -> noFavourites.getErrorState() == LoadingStateLayout.NODATA);

        // an 18+ post asks once
        all.performItemClick(all.getChildAt(2), 2, 0);
        // The right button of the 18+ confirmation dialog continues to the post, which is started
        // for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        // List position 2 minus the header row gives index 1 in the pager's post list.
        assertEquals(1, detail.getIntExtra("index", 0));
        PostDetailPagerActivity pager = start(PostDetailPagerActivity.class, detail);
        View post = post(pager, "102");
        waitFor(() -> text(post, R.id.tv_postTitle).equals("Late-night confessions"));
        assertEquals("41" + a.getString(R.string.text_manyPeople), text(post, R.id.tv_manyPeople));

        pager.findViewById(R.id.btn_collect).performClick();
        // `getOrDefault` with an empty set is needed because the member may have no entry in
        // `favourites` until the first favourite is saved.
        waitFor(() -> store.fm.favourites.getOrDefault(me.mid, java.util.Collections.emptySet()).contains("102"));
        // The favourites tab of the still-open list activity must show the one post, without that
        // activity being resumed.
        posts(a, MyPostFragment.class, 1);
        pager.findViewById(R.id.btn_collect).performClick();
        // A second click removes the favourite: the store's set becomes empty and the favourites
        // tab falls back to `NODATA`.
        waitFor(() -> store.fm.favourites.get(me.mid).isEmpty() && noFavourites.getErrorState() == LoadingStateLayout.NODATA);
        pager.finish();
        // The result is handed to the list activity by hand, because the pager was built
        // separately and Robolectric does not route its result back on its own.
        shadowOf(a).receiveResult(detail, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // After the result arrives, the row's tag ends with "/41" plus the people label, the count
        // the detail page showed.
        waitFor(() -> text(all.getChildAt(2), R.id.tv_tag).endsWith("/41" + a.getString(R.string.text_manyPeople)));

        all.performItemClick(all.getChildAt(2), 2, 0);
        // A second tap on the same 18+ post starts the detail screen directly with index 1; no
        // dialog is answered this time.
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("index", 0));
    }

    // a favourite's answer that comes after a swipe to the next post stays with the post it was asked for
    @Test
    public void aFavouriteStaysWithItsPostAfterASwipe() {
        PostListActivity a = start(PostListActivity.class, postList("1", "Love talk"));
        ListView all = posts(a, AllPostFragment.class, 3);
        all.performItemClick(all.getChildAt(1), 1, 0);
        PostDetailPagerActivity pager = start(PostDetailPagerActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        ImageButton collect = pager.findViewById(R.id.btn_collect);
        collect.performClick();
        ((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView mine = posts(a, MyPostFragment.class, 1);
        assertEquals("Five ways to start a conversation", text(mine.getChildAt(1), R.id.tv_title));
        // After the swipe the shared collect button shows the `enjoy_attention_d` drawable.
        assertEquals(R.drawable.enjoy_attention_d, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void earlierFavouritesShowOnTheFirstLoad() {
        // Favourites are seeded before the activity starts, in a mutable `LinkedHashSet`, so the
        // first load already finds post 101.
        store.fm.favourites.put(me.mid, new java.util.LinkedHashSet<>(java.util.Collections.singleton("101")));
        PostListActivity a = start(PostListActivity.class, postList("1", "Love talk"));
        ListView mine = posts(a, MyPostFragment.class, 1);
        assertEquals("Five ways to start a conversation", text(mine.getChildAt(1), R.id.tv_title));
        // Once the favourites tab has data, its loading layout is hidden entirely.
        assertEquals(View.GONE, page(a, MyPostFragment.class).findViewById(R.id.loadingStateLayout_all).getVisibility());
    }

    @Test
    public void aPostShowsItsContentAndOpensItsSource() {
        // The content holds `%` and `#`, which would change if it were URL-encoded; the assertion
        // below needs the exact string passed to `loadDataWithBaseURL`.
        String content = "<p>Ask about the last song they loved: 100% of them answer. #1</p>";
        // Article 0 is post 101, the first row of category 1.
        store.fm.articles.get(0).put("product_content", content);
        PostListActivity a = start(PostListActivity.class, postList("1", "Love talk"));
        ListView all = posts(a, AllPostFragment.class, 3);
        all.performItemClick(all.getChildAt(1), 1, 0);
        PostDetailPagerActivity pager = start(PostDetailPagerActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        View post = post(pager, "101");
        waitFor(() -> text(post, R.id.tv_postTitle).equals("Five ways to start a conversation"));
        // The tag reads as the `text_from` label, a full-width colon, then the source name "Voice
        // Weekly" and a slash.
        assertTrue(text(post, R.id.tv_tag).startsWith(a.getString(R.string.text_from) + "：Voice Weekly / "));
        assertEquals("13" + a.getString(R.string.text_manyPeople), text(post, R.id.tv_manyPeople));
        assertEquals(content, shadowOf((WebView) post.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data); // as HTML, not URL-encoded

        post.findViewById(R.id.btn_contentUrl).performClick();
        // The source button starts `WebViewActivity`, titled with the source name and loading that
        // post's source link.
        WebViewActivity web = start(WebViewActivity.class, shadowOf(pager).getNextStartedActivity());
        assertEquals("Voice Weekly", text(web.getWindow().getDecorView(), R.id.tv_activityTitle));
        assertEquals("https://app.sample.example/source/101", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPostThatFailsToLoadIsRetriedByATap() {
        PostListActivity a = start(PostListActivity.class, postList("1", "Love talk"));
        ListView all = posts(a, AllPostFragment.class, 3);
        // The article is removed after the list has shown it, so only the detail request for post
        // 101 fails.
        Map<String, String> first = store.fm.articles.remove(0);
        all.performItemClick(all.getChildAt(1), 1, 0);
        PostDetailPagerActivity pager = start(PostDetailPagerActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        View post = post(pager, "101");
        LoadingStateLayout state = post.findViewById(R.id.loadingStateLayout);
        // A failed load shows this toast and leaves the page's loading layout in `NETWORK_ERROR`.
        waitFor(() -> "This article no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoadingStateLayout.NETWORK_ERROR, state.getErrorState());

        // The article is put back at index 0; tapping the error layout retries, and a successful
        // load hides the layout.
        store.fm.articles.add(0, first);
        state.performClick();
        waitFor(() -> text(post, R.id.tv_postTitle).equals("Five ways to start a conversation"));
        assertEquals(View.GONE, state.getVisibility());
    }

    /** A fine anchor with a programme, and a plain member with one. */
    private Store.Member anchors() {
        // The fine member has `is_fine` "Y", a country, a slogan and the tags "Jazz" then "Night".
        // Each member gets one record; the remaining arguments are the same for both.
        Store.Member fine = TestSupport.member("anna@mail.example", "F", "is_fine", "Y", "country", "Taiwan", "slogan", "Hello night owls");
        fine.tags.add("Jazz");
        fine.tags.add("Night");
        Store.Member plain = TestSupport.member("bob@mail.example", "M");
        store.records.add(fine.mid, "Morning show", "001", RecordRoutes.silence(4), new byte[]{1}, "N");
        store.records.add(plain.mid, "Evening chat", "002", RecordRoutes.silence(4), new byte[]{1}, "N");
        return fine;
    }

    private static GridView grid(View root, int id, int cells) {
        GridView grid = root.findViewById(id);
        // Waits until an adapter is set, it holds `cells` items, and that many children are laid
        // out, so every cell can be fetched by index.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells && grid.getChildCount() == cells);
        return grid;
    }

    private static String started(Activity a) {
        // Each call takes the next queued started activity, so consecutive calls see consecutive
        // launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void anchorTabShowsLatestAndFineProgrammesAndLeadsOn() {
        anchors();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches `MainFMFragment` synchronously, so its view is under
        // `android.R.id.content` right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFMFragment()).commitNow();
        View tab = host.findViewById(android.R.id.content);
        // The latest grid shows both programmes and the fine grid shows only the fine member's.
        // "Evening chat", added second, appears at index 0.
        GridView latest = grid(tab, R.id.gridView, 2), fine = grid(tab, R.id.gridView_fine, 1);
        assertEquals("Evening chat", text(latest.getChildAt(0), R.id.tv_title));
        assertEquals("bob", text(latest.getChildAt(0), R.id.tv_name));
        assertEquals("Morning show", text(fine.getChildAt(0), R.id.tv_title));

        // A fine cell opens the fine list; a latest cell opens the channel screen instead.
        fine.performItemClick(fine.getChildAt(0), 0, 0);
        assertEquals(FMFineListActivity.class.getName(), started(host));
        latest.performItemClick(latest.getChildAt(1), 1, 0);
        assertEquals(FMMainActivity.class.getName(), started(host));
        // The "more" link queues `FMMainActivity`, which is then started with that intent to try
        // the search bar.
        tab.findViewById(R.id.tv_more_dynamics).performClick();
        FMMainActivity channels = start(FMMainActivity.class, shadowOf(host).getNextStartedActivity());
        channels.findViewById(R.id.btn_main_search).performClick();
        assertEquals(View.VISIBLE, channels.findViewById(R.id.layout_search).getVisibility());
        waitFor(() -> ChannelPageFragment.selectNum == 0); // the channel page switched to its search tabs
        ((TextView) channels.findViewById(R.id.et_keyword)).setText("morning");
        channels.findViewById(R.id.tv_search).performClick();
        // The search button starts the result screen with the typed keyword as its `title` extra.
        Intent search = shadowOf(channels).getNextStartedActivity();
        assertEquals("morning", search.getStringExtra("title"));
        SearchFMResultActivity result = start(SearchFMResultActivity.class, search);
        // A result cell's title joins the category name and the programme title with a full-width
        // colon.
        assertEquals("Love talk：Morning show", text(grid(result.getWindow().getDecorView(), R.id.gridView, 1).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void fineProgrammesLeadToTheAnchorsProfileAndProgrammes() {
        Store.Member anna = anchors();
        FMFineListActivity list = start(FMFineListActivity.class, null);
        GridView fine = grid(list.getWindow().getDecorView(), R.id.gridView, 1);
        fine.performItemClick(fine.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The fine list hands the detail screen a `UserFineInfo` carrying the fine member's `mid`.
        assertEquals(anna.mid, ((UserFineInfo) next.getSerializableExtra("UserFineInfo")).getUser_id());

        FMFineDetailActivity detail = start(FMFineDetailActivity.class, next);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_country).endsWith("Taiwan"));
        assertEquals("anna", text(root, R.id.tv_activityTitle));
        assertTrue(text(root, R.id.tv_mood).endsWith("Hello night owls"));
        // The city was never set, so its line ends with the `text_not_filled` label.
        assertTrue(text(root, R.id.tv_city).endsWith(detail.getString(R.string.text_not_filled)));
        // With two tags, the second, "Night", fills `tv_tag2` and `tv_tag3` is hidden; the edit
        // button stays hidden on someone else's page.
        assertEquals("Night", text(root, R.id.tv_tag2));
        assertEquals(View.GONE, root.findViewById(R.id.tv_tag3).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_edit).getVisibility());

        // Switching to the radio tab refills the same `gridView` id with the member's programmes.
        root.findViewById(R.id.tv_tab_radio).performClick();
        GridView radios = grid(root, R.id.gridView, 1);
        radios.performItemClick(radios.getChildAt(0), 0, 0);
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RadioListPagerActivity.class.getName(), next.getComponent().getClassName());
        // The cast from `Serializable` to `List<RecordAudioInfo>` is unchecked; the first item is
        // the programme that was clicked.
        assertEquals("Morning show", ((List<RecordAudioInfo>) next.getSerializableExtra("RecordAudioList")).get(0).getTitle());

        // the programme's page: the fine owner's avatar opens her page again
        RadioListPagerActivity programme = start(RadioListPagerActivity.class, next);
        // The avatar on the pager's first page leads back to the owner's detail page with her
        // `mid`.
        programme.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.img_head).performClick();
        next = shadowOf(programme).getNextStartedActivity();
        assertEquals(FMFineDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(anna.mid, ((UserFineInfo) next.getSerializableExtra("UserFineInfo")).getUser_id());
    }

    @Test
    public void aClosedAnchorPageHearsNoMoreRefreshes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMFineDetailActivity.class).putExtra("UserFineInfo", new UserFineInfo(anchors().mid));
        org.robolectric.android.controller.ActivityController<FMFineDetailActivity> first = Robolectric.buildActivity(FMFineDetailActivity.class, intent).setup();
        waitFor(() -> text(first.get().getWindow().getDecorView(), R.id.tv_country).endsWith("Taiwan"));
        // The first page is taken through pause, stop and destroy after it has loaded; a second
        // page for the same member must still load.
        first.pause().stop().destroy();
        View again = start(FMFineDetailActivity.class, intent).getWindow().getDecorView();
        waitFor(() -> text(again, R.id.tv_country).endsWith("Taiwan")); // its refresh broadcast reaches no destroyed page
    }

    @Test
    public void aFineMembersOwnPageOpensTheProfileEditor() {
        // Marking the signed-in member as fine and passing `isEdited` true turns this into the
        // member's own page, where the edit button works.
        me.is_fine = "Y";
        Bundle extras = new Bundle();
        extras.putSerializable("UserFineInfo", new UserFineInfo(me.mid));
        extras.putBoolean("isEdited", true);
        FMFineDetailActivity detail = start(FMFineDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), FMFineDetailActivity.class).putExtras(extras));
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_activityTitle).equals("fm"));
        root.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditPersonalInformationActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives a `RadioAnnouncerInfo` whose user id is the signed-in member's
        // `mid`.
        assertEquals(me.mid, ((RadioAnnouncerInfo) edit.getSerializableExtra("radioAnnouncerInfo")).getUserid());
    }

    @Test
    public void anAnchorsPageOpensAgainAfterAnEarlierOneClosed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMFineDetailActivity.class).putExtra("UserFineInfo", new UserFineInfo(anchors().mid));
        // Here the first page is destroyed straight after setup, without waiting for its load to
        // finish.
        Robolectric.buildActivity(FMFineDetailActivity.class, intent).setup().pause().stop().destroy();
        View root = start(FMFineDetailActivity.class, intent).getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_country).endsWith("Taiwan"));
    }

    @Test
    public void radioSearchByTitleAllTitlesOrAMembersRadios() {
        Store.Member anna = anchors();
        // An empty title lists every programme, 2 cells here; tapping cell 1 opens the pager at
        // index 1.
        SearchFMResultActivity all = start(SearchFMResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchFMResultActivity.class).putExtra("title", ""));
        GridView grid = grid(all.getWindow().getDecorView(), R.id.gridView, 2);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(RadioListPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", 0));

        Bundle mine = new Bundle();
        // `type` 2 with a `userId` lists only that member's programmes, under the
        // `text_personalRadio` title.
        mine.putInt("type", 2);
        mine.putString("userId", anna.mid);
        SearchFMResultActivity radios = start(SearchFMResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchFMResultActivity.class).putExtras(mine));
        assertEquals(radios.getString(R.string.text_personalRadio), text(radios.getWindow().getDecorView(), R.id.tv_activityTitle));
        View cell = grid(radios.getWindow().getDecorView(), R.id.gridView, 1).getChildAt(0);
        assertEquals("Love talk：Morning show", text(cell, R.id.tv_title));

        // "jazz" matches no programme title, only a tag, so the screen shows the empty-search
        // toast and finishes itself.
        SearchFMResultActivity none = start(SearchFMResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchFMResultActivity.class).putExtra("title", "jazz"));
        waitFor(none::isFinishing);
        assertEquals(none.getString(R.string.text_search_people_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postsLoadPageAfterPageAtTheEndOfTheList() {
        // Adds 117 copies of article 0 with ids "9" plus the counter, all distinct. Category 1
        // then holds 3 + 117 = 120 posts.
        for (int i = 0; i < 117; i++) {
            Map<String, String> a = new java.util.HashMap<>(store.fm.articles.get(0));
            a.put("product_id", "9" + i);
            store.fm.articles.add(a);
        }
        PostListActivity a = start(PostListActivity.class, postList("1", "Love talk"));
        ListView all = page(a, AllPostFragment.class).findViewById(R.id.listView_all);
        // The counts 50, 100 and 120 show pages of 50, with a last partial page of 20.
        for (int shown : new int[] {50, 100, 120}) {
            waitFor(() -> all.getAdapter().getCount() == shown + 2);
            // With the header at position 0, position `shown` is the last loaded post; selecting
            // it reaches the list's end and triggers the next page.
            all.setSelection(shown); // the last post
        }
    }
}
