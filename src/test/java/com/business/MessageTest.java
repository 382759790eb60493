package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.business.bean.MessageInfoBean;
import com.business.db.MessageInfoDao;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.MessageActivity;
import com.business.ui.activity.WebViewActivity;
import com.business.view.HomeTopbarLayout;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test here starts already logged in as the same phone and city, so the message list is
 * loaded for that user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTestSupport {

    /**
     * Gathers the unread markers of the home, category and merchant top bars, so a check covers
     * all three at once.
     */
    private static List<View> dots(HomeActivity home) {
        List<View> dots = new ArrayList<>();
        for (int id : new int[] {R.id.home_topbar, R.id.category_topbar, R.id.merchant_topbar}) {
            dots.add(((HomeTopbarLayout) home.findViewById(id)).getInfoTip());
        }
        return dots;
    }

    @Test
    public void aFailedPullEndsTheRefresh() throws Exception {
        loggedIn("13800138000", "深圳市");
        MessageActivity messages = launch(MessageActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.message_refresh_list);
        // Lets the first load finish, so the refresh that is made to fail is a separate request.
        waitFor(() -> loaded(pull.getRefreshableView()));
        refreshFails(pull);
    }

    @Test
    public void messagesAreKeptNewestFirstAndATapOpensTheOneTappedAndClearsTheDots() throws Exception {
        loggedIn("13800138000", "深圳市");
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.category_layout).performClick();
        home.findViewById(R.id.find_layout).performClick();
        home.findViewById(R.id.home_layout).performClick();
        waitFor(() -> true);

        home.findViewById(R.id.message_img).performClick();
        MessageActivity messages = next(home, MessageActivity.class);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.message_refresh_list)).getRefreshableView();
        // Waits until exactly two message rows sit between the header and footer views.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        // The stored copy is read from the local table rather than the screen, so the newest-first
        // rule is checked where it is kept.
        List<MessageInfoBean> kept = new MessageInfoDao(app).queryMessages();
        assertEquals("新商家入驻", kept.get(0).getTitle());
        assertEquals("平台公告", kept.get(1).getTitle());

        // Delivers an OK result to home as if the message screen had just closed. With a message
        // still unread, every dot stays visible.
        shadowOf(home).receiveResult(new Intent(home, MessageActivity.class), Activity.RESULT_OK, null);
        for (View dot : dots(home)) {
            assertEquals(View.VISIBLE, dot.getVisibility());
        }

        // Adapter positions count header views, so this is the second message row. The URL and
        // read flag checked below belong to g001.
        int position = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(position), position, position);
        Intent web = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://shop.example/notice/1.html", web.getStringExtra("url"));
        assertTrue(new MessageInfoDao(app).getMessage("g001").isRead());

        // A second launch reloads the same two messages and must not store them twice.
        messages = launch(MessageActivity.class);
        waitFor(() -> true);
        assertEquals(2, new MessageInfoDao(app).queryMessages().size());
        // Once every message is read, the same OK result must hide all three dots.
        shadowOf(home).receiveResult(new Intent(home, MessageActivity.class), Activity.RESULT_OK, null);
        for (View dot : dots(home)) {
            assertFalse(dot.isShown());
        }
    }
}
