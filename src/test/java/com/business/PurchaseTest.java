/*
 * Covers the screens that list goods already bought or marked as favourite, PurchaseActivity and
 * CollectionActivity, plus GoodDetailActivity. Both lists are PullToRefreshListViews whose first
 * page holds 14 rows; the helpers list and rows unwrap the inner ListView and count rows without
 * its header and footer bars. Goods go into the cart through the same CartDialog flow in intoCart,
 * and deletions go through a confirm dialog; every change is checked on screen and then through
 * get calls on the server.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.business.bean.SearchBean;
import com.business.ui.activity.CollectionActivity;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.activity.PurchaseActivity;
import com.business.util.JsonUtils;
import com.business.vo.ResponseCollectionVO;
import com.business.vo.ResponsePurchaseVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestSupport {

    /**
     * The refreshable ListView inside the PullToRefreshListView with that id.
     */
    private static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /**
     * Data rows only: the adapter count less header and footer bars, e.g. a count of 16 with one
     * header and one footer gives 14.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Puts the good of that row in the cart through CartDialog, its box and one of it. */
    private static void intoCart(ListView list, int row, int cartButton) {
        // Row is counted from the first data row, so the header count is added to reach the
        // adapter position.
        child(list, list.getHeaderViewsCount() + row).findViewById(cartButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        // Waits until the dialog closes, which happens once the cart change has been sent.
        waitFor(() -> !dialog.isShowing());
    }

    /** The goods p001 to p016: more than a page. */
    private static String[] sixteenGoods() {
        String[] goods = new String[16];
        for (int i = 0; i < goods.length; i++) {
            // Zero-pads to three digits, so i from 0 to 15 gives p001 to p016.
            goods[i] = String.format("p%03d", i + 1);
        }
        return goods;
    }

    @Test
    public void purchasedGoodsPageGoIntoTheCartAndAreDeleted() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        ordered(user, sixteenGoods());
        PurchaseActivity screen = launch(PurchaseActivity.class);
        ListView list = list(screen, R.id.purchase_refresh_list);
        // At least 14 rows means the first page has arrived.
        waitFor(() -> rows(list) >= 14);
        SearchBean first = (SearchBean) list.getAdapter().getItem(list.getHeaderViewsCount());
        View row = child(list, list.getHeaderViewsCount());
        assertEquals(first.getCompany(), ((TextView) row.findViewById(R.id.purchase_item_company)).getText().toString());
        assertFalse(first.getCompany().isEmpty());
        // Sales are shown with the suffix 人 and comments framed as 评论 n 条, both taken from the
        // row's SearchBean.
        assertEquals(first.getXiaoliang() + "人", ((TextView) row.findViewById(R.id.purchase_item_sale)).getText().toString());
        assertEquals("评论" + first.getPinglun() + "条", ((TextView) row.findViewById(R.id.purchase_item_comment)).getText().toString());
        // Reaching row 13, the last of the first page, loads the second page, giving all 16 goods.
        child(list, list.getHeaderViewsCount() + 13);
        waitFor(() -> rows(list) == 16);

        intoCart(list, 0, R.id.purchase_item_cart);
        waitForText(screen, "1");
        // The application's cart count follows the screen's badge.
        assertEquals("1", app.getCartSize());

        child(list, list.getHeaderViewsCount()).findViewById(R.id.purchase_item_deleteimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> rows(list) == 15);
        // After one deletion the server's second page holds only one good, so 14 plus it makes 15.
        assertEquals(15, JsonUtils.fromJson(get("oper=get_buy_product&guid_user=" + user + "&PageIndex=2"),
                ResponsePurchaseVO.class).getSearch().size() + 14);
        // The trailing quote matches the id only where the JSON string ends, so p001 cannot match
        // inside a longer id such as p0010.
        assertFalse(get("oper=get_buy_product&guid_user=" + user + "&PageIndex=1").contains(first.getGuid_product() + "\""));
    }

    @Test
    public void favouritesGoIntoTheCartAndAreRemoved() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        get("oper=do_favorite&guid_user=" + user + "&guid_product=p002");
        get("oper=do_favorite&guid_user=" + user + "&guid_product=p014");
        CollectionActivity screen = launch(CollectionActivity.class);
        ListView list = list(screen, R.id.collection_refresh_list);
        waitFor(() -> rows(list) == 2);
        // The server reports the favourites request as secure.
        assertTrue(server.secure("get_favorite_product"));
        // Row 1 is put in the cart, so the cart count reaches 1 while both favourites stay listed.
        intoCart(list, 1, R.id.purchase_item_cart);
        waitFor(() -> "1".equals(app.getCartSize()));

        child(list, list.getHeaderViewsCount()).findViewById(R.id.purchase_item_deleteimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals(1, JsonUtils.fromJson(get("oper=get_favorite_product&guid_user=" + user + "&PageIndex=1"),
                ResponseCollectionVO.class).getSearch().size());
        // No log line may contain both the favourites request and the user's id.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg != null && log.msg.contains("get_favorite_product") && log.msg.contains(user)));
    }

    @Test
    public void aFailedPageOrPullOfPurchasesAndFavouritesIsLoadedAgain() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        String[] goods = sixteenGoods();
        for (String good : goods) {
            get("oper=do_favorite&guid_user=" + user + "&guid_product=" + good);
        }
        // Every good is both favourite and bought, so each screen has 16 rows over two pages.
        ordered(user, goods);
        for (Class<? extends Activity> type : List.of(PurchaseActivity.class, CollectionActivity.class)) {
            Activity screen = launch(type);
            PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(
                    type == PurchaseActivity.class ? R.id.purchase_refresh_list : R.id.collection_refresh_list);
            ListView list = pull.getRefreshableView();
            waitFor(() -> rows(list) == 14);
            // The first request for the second page is made to fail, and reaching the last row
            // again must load it.
            pageFails(list, list.getHeaderViewsCount() + 13);
            child(list, list.getHeaderViewsCount() + 13);
            waitFor(() -> rows(list) == 16);
            // Drawing the top row puts the list back at its start before a failed pull to refresh
            // is tried.
            child(list, list.getHeaderViewsCount());
            refreshFails(pull);
        }
    }

    @Test
    public void goodDetailShowsTheGoodTogglesTheFavouriteAndPutsItInTheCart() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        // The product to show is set on the application before launch.
        app.setProductId("p002");
        GoodDetailActivity detail = launch(GoodDetailActivity.class);
        waitForText(detail, "夹心饼干");
        waitForText(detail, "深圳华南食品批发行");
        waitForText(detail, "福田区华强北路100号");
        // The unit text is found somewhere in the window's view tree, not in a fixed view.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("箱(24包)"));

        detail.findViewById(R.id.gooddetail_collection_img).performClick();
        waitForToast("收藏成功");
        // The favourite icon's selected state follows each toggle, and the server's favourites
        // change with it.
        assertTrue(detail.findViewById(R.id.gooddetail_collection_img).isSelected());
        assertTrue(get("oper=get_favorite_product&guid_user=" + user + "&PageIndex=1").contains("夹心饼干"));
        detail.findViewById(R.id.gooddetail_collection_img).performClick();
        waitForToast("已取消收藏");
        assertFalse(detail.findViewById(R.id.gooddetail_collection_img).isSelected());

        detail.findViewById(R.id.gooddetail_phone_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_phone_dail).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // Dialling from the phone dialog starts an activity whose data is the merchant's tel: URI.
        assertEquals("tel:0755-83000001", call.getDataString());

        detail.findViewById(R.id.ll_gooddetail_car).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        // The cart count and the server's cart both show the good only after the dialog has
        // closed.
        waitFor(() -> "1".equals(app.getCartSize()));
        assertTrue(get("oper=get_gouwuche&guid_user=" + user).contains("夹心饼干"));
    }
}
