/*
 * Drives the home activity: its tab switching, cart badge and double back to exit, the paged and
 * sorted goods feed, the banner that turns on its own, failed pull-to-refresh on each tab, and the
 * shortcuts that open other screens. Expected goods are read from the server itself with the same
 * query the feed uses, so assertions follow whatever the server data holds. Goods in the grid sit
 * after the header cells, and the helpers hide that offset.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.business.bean.GoodBean;
import com.business.bean.MerchantBean;
import com.business.ui.activity.CollectionActivity;
import com.business.ui.activity.FeedbackActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.MerchantGoodActivity;
import com.business.ui.activity.OrderRecordActivity;
import com.business.ui.activity.PurchaseActivity;
import com.business.ui.pullrefresh.RefreshGirdView;
import com.business.util.JsonUtils;
import com.business.view.BadgeView;
import com.business.vo.ResponseListVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** The two header rows (banner and shortcuts, sort titles) fill two columns each. */
    private static final int HEADER_CELLS = 4;

    /**
     * The grid sits inside the pull-to-refresh wrapper; assertions need the inner GridView and its
     * adapter.
     */
    private GridView grid(HomeActivity home) {
        return ((RefreshGirdView) home.findViewById(R.id.home_gridview)).getRefreshableView();
    }

    /**
     * Skips the header cells: good(grid, 0) reads adapter item 4.
     */
    private GoodBean good(GridView grid, int index) {
        return (GoodBean) grid.getAdapter().getItem(HEADER_CELLS + index);
    }

    /**
     * Depth-first search of the view tree; returns the first BadgeView in child order, or null
     * when there is none.
     */
    private BadgeView badge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                BadgeView found = badge(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asks the server for page 1 of the home feed for a city and sort name, both URL-encoded as
     * UTF-8, and returns the first good's name; get(0) throws if the page is empty.
     */
    private String firstGood(String city, String sort) throws Exception {
        ResponseListVO vo = JsonUtils.fromJson(get("oper=GetIndexProduct&PageIndex=1&city_name="
                + URLEncoder.encode(city, "UTF-8") + "&sort_name=" + URLEncoder.encode(sort, "UTF-8")), ResponseListVO.class);
        return vo.getIndex().get(0).getName();
    }

    @Test
    public void mainScreenSwitchesTabsShowsTheCartBadgeAndLeavesOnSecondBack() throws Exception {
        loggedIn("13800138000", "深圳市");
        // Three cart items should show as "3" on the badge found anywhere in the window.
        app.setCartSize("3");
        HomeActivity home = launch(HomeActivity.class);
        BadgeView badge = badge(home.getWindow().getDecorView());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        int[] tabs = {R.id.category_layout, R.id.find_layout, R.id.cart_layout, R.id.mine_layout};
        int[] contents = {R.id.category_topbar, R.id.merchant_topbar, R.id.cart_title, R.id.mine_toplayout};
        // After each tab click exactly the matching content view is shown; the others are absent
        // or hidden, and the home grid is hidden on every tab.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            for (int j = 0; j < contents.length; j++) {
                View content = home.findViewById(contents[j]);
                assertEquals(j == i, content != null && content.isShown());
            }
            assertFalse(home.findViewById(R.id.home_gridview).isShown());
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast; the second, right after it, finishes the
        // activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeFeedPagesSortsAndStartsFromTheLoginCopy() throws Exception {
        loggedIn("13800138000", "深圳市");
        GoodBean kept = new GoodBean();
        kept.setName("登录时保存的商品");
        app.setJosnCache(JsonUtils.toJson(Collections.singletonList(kept)));
        // the copy shows as the home tab starts, before the first page answers
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start();
        // The activity has been created and started but not resumed, which is when the saved copy
        // must already be in the grid.
        HomeActivity home = controller.get();
        GridView grid = grid(home);
        assertEquals("登录时保存的商品", good(grid, 0).getName());
        controller.resume().visible();

        // The first page holds 14 goods, led by the server's first good under the 总销量 sort.
        waitFor(() -> grid.getAdapter().getCount() == HEADER_CELLS + 14);
        assertEquals(firstGood("深圳市", "总销量"), good(grid, 0).getName());
        // Selecting the last good, adapter item 17, loads the second page: 4 + 28 cells in all.
        grid.setSelection(HEADER_CELLS + 13);
        waitFor(() -> grid.getAdapter().getCount() == HEADER_CELLS + 28);
        TextView label = (TextView) home.findViewById(R.id.home_float_tv);
        // The floating page label ends with the total page count, 4.
        assertTrue(label.getText().toString().endsWith(" / 4"));

        // Scrolling back to item 2 brings the sort title row into view so its 新品 button can be
        // clicked.
        grid.setSelection(2);
        waitFor(() -> home.findViewById(R.id.hometitle_new) != null);
        home.findViewById(R.id.hometitle_new).performClick();
        String newest = firstGood("深圳市", "新品");
        waitFor(() -> good(grid, 0).getName().equals(newest));
        // The floating copy of the sort titles switches to 月销量 as well.
        home.findViewById(R.id.hometitle_float_monthhot).performClick();
        waitFor(() -> good(grid, 0).getName().equals(firstGoodQuietly("深圳市", "月销量")));
    }

    /**
     * Wraps the checked exception so firstGood can be called inside a waitFor lambda; the server
     * is queried again on every check.
     */
    private String firstGoodQuietly(String city, String sort) {
        try {
            return firstGood(city, sort);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theBannerStopsTurningWithItsScreen() throws Exception {
        loggedIn("13800138000", "深圳市");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager banner = (ViewPager) controller.get().findViewById(R.id.viewpager);
        // Once the activity is destroyed, five idle seconds on the main looper must leave the
        // banner on the same page.
        controller.pause().stop().destroy();
        int shown = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void aFailedPullEndsOnEachTabThatPulls() throws Exception {
        // A product is put in the cart through the server first so the cart tab has rows to
        // refresh.
        String user = loggedIn("13800138000", "深圳市");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p001&number=1&zheheshuliang=1&danweimingcheng=a");
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> grid(home).getAdapter().getCount() > HEADER_CELLS);
        // Each tab that pulls gets its refresh made to fail in turn; on the cart tab this ends in
        // the "网络异常" toast.
        refreshFails((PullToRefreshBase<?>) home.findViewById(R.id.home_gridview));
        home.findViewById(R.id.find_layout).performClick();
        waitForText(home, "全部3家");
        refreshFails((PullToRefreshBase<?>) home.findViewById(R.id.merchant_pulltorefesh_scrollview));
        home.findViewById(R.id.cart_layout).performClick();
        waitFor(() -> home.findViewById(R.id.car_goodlist_lv) != null);
        refreshFails((PullToRefreshBase<?>) home.findViewById(R.id.pull_refresh_list));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.mine_layout).performClick();
        // The mine tab shows its order count, here "0", before its pull is tried.
        waitFor(() -> "0".equals(((TextView) home.findViewById(R.id.mine_order_counttv)).getText().toString()));
        refreshFails((PullToRefreshBase<?>) home.findViewById(R.id.mine_pulltorefesh_scrollview));
    }

    @Test
    public void homeMerchantsAndShortcutsOpenTheirScreens() throws Exception {
        loggedIn("13800138000", "深圳市");
        HomeActivity home = launch(HomeActivity.class);
        waitForText(home, "全部3家");
        ListView merchants = (ListView) home.findViewById(R.id.home_merchant_listview);
        // Row 1 is 鹏城糖酒副食批发部; the click opens its shop with the merchant bean as an extra.
        merchants.performItemClick(merchants.getChildAt(1), 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MerchantGoodActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("鹏城糖酒副食批发部", ((MerchantBean) intent.getSerializableExtra("bean")).getCompany_name());

        ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
        int shown = banner.getCurrentItem();
        // Five idle seconds turn the banner one page; with three pages page 2 wraps to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals((shown + 1) % 3, banner.getCurrentItem());

        int[] icons = {R.id.home_purchase_img, R.id.home_order_img, R.id.home_collection_img, R.id.home_feedback_img};
        Class<?>[] screens = {PurchaseActivity.class, OrderRecordActivity.class, CollectionActivity.class, FeedbackActivity.class};
        // getNextStartedActivity removes the intent it returns, so each shortcut is checked
        // against its own start.
        for (int i = 0; i < icons.length; i++) {
            home.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
