package com.business;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.stub.StubServer;
import com.business.util.JsonUtils;
import com.business.bean.AddressBean;
import com.business.vo.LoginResVO;
import com.business.vo.ResponseAddressVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app's screens against the backend's stand-in. */
public abstract class AppTestSupport {

    protected StubServer server;
    protected AppContext app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Resetting after start makes each test begin from the server's initial data, whatever
        // earlier tests changed.
        server.reset();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock moving on, until the condition holds, for a few seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 600 rounds, each of 25 ms looper time plus a 25 ms real sleep: 15 s of looper
        // clock and at least 15 s of wall time. The condition is checked only after an idle, never
        // before the first one.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real time passing lets work on other threads, such as network replies, finish
                // before the next check.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets the screen's own follow-up requests (the next page on reaching the end) answer. */
    protected static void settle() {
        // A wall-clock deadline keeps the condition false for about a second, so the looper keeps
        // running while follow-up requests answer.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Whether the list shows at least one row of its own, beside its headers and footers. */
    protected static boolean loaded(ListView list) {
        // Adapter counts include headers and footers, so a count above their sum means at least
        // one data row.
        return list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    /** The view of that adapter position, the list scrolled to show it. */
    protected static View child(ListView list, int position) {
        list.setSelection(position);
        // setSelection only takes effect at the next layout, which the looper run brings about.
        // getChildAt takes an index relative to the first visible position.
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Pulls the list down to refresh, as a finger would, while the network is down: the pull ends all the same. */
    protected void refreshFails(PullToRefreshBase<?> view) {
        server.setDown(true);
        long now = SystemClock.uptimeMillis();
        // The columns are action and y. The small moves let the view start its drag before the
        // long pull carries it far past the refresh threshold. All events share one time.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] move : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 10, move[1], 0));
        }
        // The refresh must already have started; otherwise the wait would pass without any pull.
        assertTrue(view.isRefreshing());
        waitFor(() -> !view.isRefreshing());
        server.setDown(false);
    }

    /** Scrolls to that row while the network is down, so that the next page fails, then back to the top. */
    protected void pageFails(ListView list, int row) {
        server.setDown(true);
        // settle gives the next-page request time to fail while the server is down. The list then
        // returns to the first row after the headers.
        child(list, row);
        settle();
        server.setDown(false);
        child(list, list.getHeaderViewsCount());
    }

    protected static void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the visible views, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static <A extends Activity> A launch(Class<A> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return launch(type, intent);
    }

    protected String get(String query) throws Exception {
        try (InputStream in = new URL("http://api.shop.example/app.aspx?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** One bill of one of each of these goods, to a new address, as the order screen submits it. */
    protected void ordered(String user, String... products) throws Exception {
        ordered(user, 1, products);
    }

    /** One bill of so many of each of these goods, at 1 a unit. */
    protected void ordered(String user, int number, String... products) throws Exception {
        get("oper=Insert_Address&guid_user=" + user + "&username=a&tel=1&shengfen=b&chengshi=c&quyu=d&useraddress=e");
        // The last address in the list is taken as the one just added.
        List<AddressBean> addresses = JsonUtils.fromJson(get("oper=Get_Address&guid_user=" + user), ResponseAddressVO.class).getDt();
        StringBuilder lines = new StringBuilder();
        for (String product : products) {
            // The JSON is built by hand and product ids go in unescaped, so they must not contain
            // quotes or backslashes.
            lines.append(lines.length() > 0 ? "," : "").append("{\"guid_product\":\"").append(product)
                    .append("\",\"number\":\"").append(number).append("\",\"danwei\":\"包\",\"danwei_number\":\"1\",\"price\":\"1\"}");
        }
        String body = "{\"guid_user\":\"" + user + "\",\"guid_address\":\"" + addresses.get(addresses.size() - 1).getGuid_address()
                + "\",\"company\":[{\"guid_company\":\"m01\",\"bills_type\":\"门店单\",\"product\":[" + lines + "]}]}";
        HttpURLConnection post = (HttpURLConnection) new URL("http://api.shop.example/app.aspx?oper=submit_bills").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The server must answer ok, or the test fails here in setup.
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ok\":true"));
    }

    /** A buyer logged in as LoginActivity keeps it, with a chosen city. */
    protected String loggedIn(String phone, String city) throws Exception {
        get("oper=sendcode&mt=" + phone);
        // The sendcode call just above makes the server hold a code for this number; codeFor reads
        // it back.
        LoginResVO vo = JsonUtils.fromJson(get("oper=login&mt=" + phone + "&code=" + server.codeFor(phone)), LoginResVO.class);
        // The app state is set as a finished login would leave it, without going through the
        // screen.
        app.setLoginState(true);
        app.setUserGuid(vo.getGuid_user());
        app.setUserName(vo.getNickname());
        app.setPhone(phone);
        app.setAddressName(city);
        return vo.getGuid_user();
    }
}
