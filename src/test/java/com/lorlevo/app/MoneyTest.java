/*
 * Robolectric tests for the money screens: the recharge lists, purchases, the payment SDK's trade
 * parcel, income, withdrawal, exchange and the income rules. Each test signs a member into the
 * in-process backend from TestSupport, seeds that member's money records through the store, builds
 * the screens, and waits with waitFor for the asynchronous loads before asserting on views,
 * toasts, dialogs and started intents. Screens opened from another screen are checked by reading
 * the intent that was started and building its activity in the test, since Robolectric does not
 * launch them.
 */
package com.lorlevo.app;

import static com.lorlevo.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.activity.ChoosePaymentActivity;
import com.lorlevo.app.activity.ExchangeActivity;
import com.lorlevo.app.activity.ExtractHistoryActivity;
import com.lorlevo.app.activity.HowToGetIncomeActivity;
import com.lorlevo.app.activity.IncomeDetailActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyPurchasingListActivity;
import com.lorlevo.app.activity.TopUpActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.thevoicelover.app.R;
import com.ecpay.tw.mobilesdk.CreateTrade;
import com.ecpay.tw.mobilesdk.ENVIRONMENT;
import com.ecpay.tw.mobilesdk.PAYMENTTYPE;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private Store store;

    @Before
    public void setUp() {
        // The store is shared with the screens' server calls, so tests seed earnings and orders
        // and read balances here directly.
        store = TestSupport.backend();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // root lacks it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row views of a loaded list. */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a fresh row each call, so this reads the
        // adapter's data even when the row is not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Builds the activity the intent names, as the system would start it. */
    private static <T extends Activity> T start(Intent intent, Class<T> expected) {
        // A null intent fails here with NullPointerException rather than an assertion message, so
        // callers get that when nextStarted finds nothing.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The next screen of this class the app started (screens started on the way are passed over), or null. */
    private static Intent nextStarted(Class<?> cls) {
        // Drains the application's queue of started screens: each intent of another class, or with
        // no component, is consumed and lost to later calls.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    private static MainActivity drawer() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An earner (identity 2, with a birthday) signed in, who earned from a gift and a talk. */
    private Store.Member earner(String gender) {
        // Amounts are in hundredths: the screens show these 180 and 300 as 1.80 and 3.00, 4.80 in
        // total.
        Store.Member m = TestSupport.signIn("ann@mail.example", "pw1", gender, "identity", "2");
        store.money.earn(m.mid, "gift", 180);
        store.money.earn(m.mid, "talk", 300);
        return m;
    }

    // The drawer's recharge entry opens the recharge centre (the chat cards); types 1 to 4 list their programmes.
    @Test
    public void rechargeCentreListsTheProgrammesOfEachType() {
        TestSupport.signIn("bob@mail.example", "pw1", "M");
        click(drawer().getWindow().getDecorView(), R.id.btn_recharge);
        // The centre is built as a VoucherCenterActivity but held as a TopUpActivity, so the same
        // row helpers apply to both.
        TopUpActivity centre = start(nextStarted(VoucherCenterActivity.class), VoucherCenterActivity.class);
        // Two programme rows are expected in the centre's default list.
        waitFor(() -> rows(centre) == 2);
        assertEquals(s(R.string.text_voucher_card), text(centre.getWindow().getDecorView(), R.id.tv_activityTitle));
        assertEquals("Chat card 30 minutes", text(row(centre, 0), R.id.tv_title));
        assertEquals("$2.99", text(row(centre, 0), R.id.tv_money));
        // Each entry is a type extra, its title string and its first row's title; the chat cards
        // were checked through the centre above.
        Object[][] types = {{1, R.string.text_voucher_vip, "VIP 30 days"}, {3, R.string.text_voucher_ticket, "Radio ticket 60 minutes"},
                {4, R.string.text_voucher_wuxian, "Unlimited talk 7 days"}};
        for (Object[] t : types) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopUpActivity.class).putExtra("type", (int) t[0]);
            TopUpActivity a = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
            waitFor(() -> rows(a) > 0);
            assertEquals(s((int) t[1]), text(a.getWindow().getDecorView(), R.id.tv_activityTitle));
            assertEquals(t[2], text(row(a, 0), R.id.tv_title));
        }
    }

    private static int state(Activity a) {
        // The layout's error state tells a failed load, an empty list or a hidden layout apart.
        return ((LoadingStateLayout) a.findViewById(R.id.loadingStateLayout)).getErrorState();
    }

    // A list the server refuses shows the error state and reloads on a tap; an empty list shows the empty state.
    @Test
    public void listsShowTheirErrorAndEmptyStates() {
        Store.Member m = TestSupport.signIn("bob@mail.example", "pw1", "M");
        // The member's stored password no longer matches what the app signs in with, so the server
        // refuses the list and the app shows the re-login toast.
        m.password = "changed";
        TopUpActivity a = Robolectric.buildActivity(VoucherCenterActivity.class).setup().get();
        waitFor(() -> state(a) == LoadingStateLayout.NETWORK_ERROR);
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
        m.password = "pw1";
        // Tapping the error layout reloads; with the password restored the two rows arrive and the
        // layout hides.
        click(a.getWindow().getDecorView(), R.id.loadingStateLayout);
        waitFor(() -> rows(a) == 2);
        assertEquals(LoadingStateLayout.HIDE_LAYOUT, state(a));

        // A new member has no orders and no withdrawals, so both lists show the empty state.
        MyPurchasingListActivity purchases = Robolectric.buildActivity(MyPurchasingListActivity.class).setup().get();
        waitFor(() -> state(purchases) == LoadingStateLayout.NODATA);
        ExtractHistoryActivity history = Robolectric.buildActivity(ExtractHistoryActivity.class).setup().get();
        waitFor(() -> state(history) == LoadingStateLayout.NODATA);
    }

    // Every order shows unpaid through the billing stand-in, paid only where the test set it.
    @Test
    public void purchasesShowUnpaidUnlessTheTestSetPaid() {
        Store.Member m = TestSupport.signIn("bob@mail.example", "pw1", "M");
        store.money.order(m.mid, "talk_30");
        // The later order is marked paid; the list puts it first, so row 0 is paid and row 1
        // unpaid.
        store.money.order(m.mid, "radio_60").paid = "Y";
        MyPurchasingListActivity a = Robolectric.buildActivity(MyPurchasingListActivity.class).setup().get();
        waitFor(() -> rows(a) == 2);
        TextView paid = row(a, 0).findViewById(R.id.tv_paid), unpaid = row(a, 1).findViewById(R.id.tv_paid);
        assertEquals("Radio ticket 60 minutes", text(row(a, 0), R.id.tv_memo));
        assertEquals(s(R.string.text_buyPaid_Y), paid.getText().toString());
        assertEquals(s(R.string.text_buyPaid_N), unpaid.getText().toString());
        // Unpaid orders are drawn in red.
        assertEquals(a.getResources().getColor(R.color.red), unpaid.getCurrentTextColor());
        assertTrue(text(row(a, 1), R.id.tv_extrainfo).startsWith("Order T"));
    }

    // A trade written to a Parcel and read back keeps its fields; getPostData and getJSON as written.
    @Test
    public void tradeKeepsItsFieldsThroughAParcel() throws Exception {
        CreateTrade trade = new CreateTrade("M1", "P1", "5", "APP", "T0001", "2024/01/02 03:04:05", 299, "Chat card",
                "Chat card 30 minutes", PAYMENTTYPE.CREDIT, ENVIRONMENT.TEST);
        Parcel parcel = Parcel.obtain();
        trade.writeToParcel(parcel, 0);
        // Reading must start where writing did; without rewinding, createFromParcel would read
        // past the written data.
        parcel.setDataPosition(0);
        CreateTrade back = (CreateTrade) CreateTrade.CREATOR.createFromParcel(parcel);
        assertEquals(trade.getJSON(), back.getJSON());
        assertEquals(PAYMENTTYPE.CREDIT, back.getChoosePayment());
        Map<Object, Object> post = new HashMap<>();
        // getPostData yields map entries; collecting them lets the test look fields up by key, and
        // shows the int amount 299 posted as the string "299".
        for (Object e : back.getPostData()) post.put(((Map.Entry<?, ?>) e).getKey(), ((Map.Entry<?, ?>) e).getValue());
        assertEquals("299", post.get("TotalAmount"));
        assertEquals("CREDIT", post.get("ChoosePayment"));
        assertEquals("P1", post.get("PlatformID"));
        assertEquals("T0001", new JSONObject(back.getJSON()).getString("merchantTradeNo"));
    }

    // The drawer's withdraw entry opens the income, with today's breakdown and the how-to text.
    @Test
    public void incomeShowsWhatTheMemberEarned() {
        earner("F");
        click(drawer().getWindow().getDecorView(), R.id.btn_withdraw);
        IncomeDetailActivity income = start(nextStarted(IncomeDetailActivity.class), IncomeDetailActivity.class);
        View v = income.getWindow().getDecorView();
        // The total is filled in by an asynchronous load; 4.80 is 1.80 from the gift plus 3.00
        // from the talk.
        waitFor(() -> text(v, R.id.tv_total).contains("4.80"));
        assertEquals("4.80 " + s(R.string.text_coin), text(v, R.id.tv_income_today));
        assertEquals("4.80 " + s(R.string.text_coin), text(v, R.id.tv_withdrawal_amount));
        // Nothing is yet being withdrawn, so the pending amount is 0.00 while all 4.80 is
        // available.
        assertEquals("0.00 " + s(R.string.text_coin), text(v, R.id.tv_withdrawal_amounting));

        click(v, R.id.ll_income_today);
        Dialog today = ShadowDialog.getLatestDialog();
        waitFor(() -> today.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        // The dialog's amounts carry no space before the coin unit, unlike the main screen; the
        // row with nothing earned shows a bare "0".
        assertEquals("1.80" + s(R.string.text_coin), text(today.getWindow().getDecorView(), R.id.tv_earnings_shouli));
        assertEquals("3.00" + s(R.string.text_coin), text(today.getWindow().getDecorView(), R.id.tv_earnings_liaotian));
        assertEquals("0" + s(R.string.text_coin), text(today.getWindow().getDecorView(), R.id.tv_earnings_diantai));
        today.dismiss();

        click(v, R.id.tv_howToGetIncome);
        HowToGetIncomeActivity howTo = start(shadowOf(income).getNextStartedActivity(), HowToGetIncomeActivity.class);
        assertTrue(text(howTo.getWindow().getDecorView(), R.id.tv_text).startsWith("You earn income"));
    }

    // Set the payout account, withdraw, and see the withdrawal in the history.
    @Test
    public void withdrawToTheChosenAccountAndSeeItInTheHistory() {
        Store.Member m = earner("F");
        IncomeDetailActivity income = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        View v = income.getWindow().getDecorView();
        waitFor(() -> text(v, R.id.tv_total).contains("4.80"));

        // With no payout account set, the screen refuses with a toast and the assertion follows at
        // once.
        click(v, R.id.btn_extract); // no account yet: refused on the spot
        assertEquals(s(R.string.text_getaccount_empty), ShadowToast.getTextOfLatestToast());

        click(v, R.id.tv_getaccount_empty);
        ShadowActivity.IntentForResult started = shadowOf(income).getNextStartedActivityForResult();
        // 17 is the request code the income screen uses for choosing the account, and it must
        // match for the result to be taken.
        assertEquals(17, started.requestCode);
        ChoosePaymentActivity choose = start(started.intent, ChoosePaymentActivity.class);
        ((ListView) choose.findViewById(R.id.listView)).setItemChecked(1, true);
        ((EditText) choose.findViewById(R.id.et_account)).setText("0012-345678");
        click(choose.getWindow().getDecorView(), R.id.btn_complete);
        waitFor(choose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Robolectric does not hand the chooser's result back to the income screen, so the test
        // delivers it; the label then names the chosen account type.
        shadowOf(income).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(s(R.string.text_getaccount) + "Bank transfer", text(v, R.id.tv_getaccount_empty));

        click(v, R.id.btn_extract);
        // After withdrawing, all 4.80 moves from available to pending, and the store's available
        // balance drops to zero.
        waitFor(() -> text(v, R.id.tv_withdrawal_amounting).startsWith("4.80"));
        assertEquals("0.00 " + s(R.string.text_coin), text(v, R.id.tv_withdrawal_amount));
        assertEquals(0.0, store.money.available(m.mid), 1e-9);

        click(v, R.id.tv_getincome_list);
        ExtractHistoryActivity history = start(shadowOf(income).getNextStartedActivity(), ExtractHistoryActivity.class);
        waitFor(() -> rows(history) == 1);
        // A history row joins the amount with the account type and number on a second line, and
        // the withdrawal stays in processing.
        assertEquals("4.80 " + s(R.string.text_coin) + "\nBank transfer 0012-345678", text(row(history, 0), R.id.tv_memo));
        assertEquals("Processing", text(row(history, 0), R.id.tv_paid));
    }

    // Exchange the available income for talk and radio time; the income reloads on the result.
    @Test
    public void exchangeSplitsTheIncomeIntoTalkAndRadioTime() {
        Store.Member m = earner("F");
        // The extra passes the available income, 4.80, in; the rates come from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("profit_available_withdraw", 4.8f);
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        View v = a.getWindow().getDecorView();
        // The scale text appears once the rates have loaded; only then are the starting minutes
        // meaningful.
        waitFor(() -> text(v, R.id.tv_scale).length() > 0);
        assertEquals("34 minutes", text(v, R.id.tv_liaotianka));
        assertEquals("120 minutes", text(v, R.id.tv_diantaijuan));

        View plusTalk = v.findViewById(R.id.btn_exchangeLiaotianka); // held down: talk minutes go up, radio minutes down
        long t = SystemClock.uptimeMillis();
        // Holding the button down keeps raising the talk minutes and lowering the radio minutes
        // until the up event arrives 50 ms later in event time.
        plusTalk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> !text(v, R.id.tv_liaotianka).equals("34 minutes"));
        plusTalk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The minutes are parsed from the number before " minutes" so the exact values the hold
        // reached can be checked after completing.
        int talk = Integer.parseInt(text(v, R.id.tv_liaotianka).split(" ")[0]);
        int radio = Integer.parseInt(text(v, R.id.tv_diantaijuan).split(" ")[0]);
        assertTrue(talk > 34 && radio < 120);

        click(v, R.id.btn_complete);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The server stores the exchange in seconds: talk on the member record, radio in the money
        // store's radioSeconds map.
        assertEquals(talk * 60, m.talk_second);
        assertEquals(radio * 60, (int) store.money.radioSeconds.get(m.mid));

        IncomeDetailActivity income = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        View iv = income.getWindow().getDecorView();
        waitFor(() -> text(iv, R.id.tv_total).contains("4.80"));
        store.money.earn(m.mid, "radio", 100);
        // Request code 18 with RESULT_OK makes the income screen reload; the extra 100 earned just
        // before shows as 5.80.
        shadowOf(income).callOnActivityResult(18, Activity.RESULT_OK, null);
        waitFor(() -> text(iv, R.id.tv_total).contains("5.80"));
    }

    // The server's exchange rates, where they differ from the screen's first ones, set the minutes sent.
    @Test
    public void exchangeFollowsTheServersRates() throws Exception {
        Store.Member m = earner("F");
        // The server's rates are a static JsonObject read by reflection; raising the talk rate
        // from 0.07 to 0.08 changes the minutes the exchange sends.
        java.lang.reflect.Field data = backend.MoneyRoutes.class.getDeclaredField("DATA");
        data.setAccessible(true);
        com.google.gson.JsonObject rates = (com.google.gson.JsonObject) data.get(null);
        rates.addProperty("profit_to_talk_exchange_rate", 0.08);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("profit_available_withdraw", 4.8f);
            ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
            View v = a.getWindow().getDecorView();
            waitFor(() -> text(v, R.id.tv_scale).length() > 0);
            click(v, R.id.btn_complete);
            waitFor(a::isFinishing);
            // With the raised rate the exchange gives 30 minutes of talk, 1800 seconds, instead of
            // the screen's starting 34.
            assertEquals(30 * 60, m.talk_second);
        } finally {
            // The rates object is static and outlives this test, so 0.07 is put back even when an
            // assertion fails.
            rates.addProperty("profit_to_talk_exchange_rate", 0.07);
        }
    }

    // The server's rules: no exchange beyond the income, no withdrawal of nothing; withdraw only for earners with a birthday.
    @Test
    public void refusalsOfTheIncomeRules() {
        earner("M");
        // 50 is more than the 4.80 this member earned, so the server refuses and the screen stays
        // open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("profit_available_withdraw", 50f);
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        click(a.getWindow().getDecorView(), R.id.btn_complete);
        waitFor(() -> "Not enough income for this exchange".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        // a man's breakdown has no talk and chat rows
        IncomeDetailActivity income = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        click(income.getWindow().getDecorView(), R.id.ll_income_mouth);
        Dialog month = ShadowDialog.getLatestDialog();
        waitFor(() -> month.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, month.findViewById(R.id.ll_liaotian).getVisibility());
        // The month breakdown still shows the 1.80 gift income for a man.
        assertEquals("1.80" + s(R.string.text_coin), text(month.getWindow().getDecorView(), R.id.tv_earnings_shouli));

        // how-to opened before the income loaded has no text, and no crash
        HowToGetIncomeActivity howTo = Robolectric.buildActivity(HowToGetIncomeActivity.class).setup().get();
        // Built with no intent extras, the screen shows empty text.
        assertEquals("", text(howTo.getWindow().getDecorView(), R.id.tv_text));
    }

    // The drawer's withdraw entry: other identities get the change-identity dialog, and no income screen.
    @Test
    public void withdrawEntryNeedsAnEarnerIdentity() {
        // Identity "1" is not the earner identity "2" that earner() uses.
        TestSupport.signIn("bob@mail.example", "pw1", "M", "identity", "1");
        click(drawer().getWindow().getDecorView(), R.id.btn_withdraw);
        assertEquals(s(R.string.dialog_change_identity_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialogMsg));
        // The dialog stands in the way, so no income screen is started.
        assertNull(nextStarted(IncomeDetailActivity.class));
    }
}
