/*
 * Robolectric tests of the cart on the home screen's cart tab and on CartActivity, run against the
 * test server. fillCart logs in, writes three lines for two merchants straight to the server's
 * cart through chg_gouwuche, and sets the app's cart size to match. cart reads the server's cart
 * back, so screen totals can be compared with it. The tests cover sums under selection, measuring
 * on a redraw, a failed pull, quantity edits and deletions.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.business.bean.CarListBean;
import com.business.ui.activity.CartActivity;
import com.business.ui.activity.HomeActivity;
import com.business.util.JsonUtils;
import com.business.vo.ResponseCarVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTestSupport {

    /** 苏打饼干 by the box, 五香牛肉干 by the bag, 矿泉水 by the bottle. */
    String fillCart() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p001&number=2&zheheshuliang=24&danweimingcheng=%E7%AE%B1");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p007&number=1&zheheshuliang=1&danweimingcheng=%E8%A2%8B");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p014&number=5&zheheshuliang=1&danweimingcheng=%E7%93%B6");
        // The lines were added outside the app, so its cart count is set by hand.
        app.setCartSize("3");
        return user;
    }

    List<CarListBean> cart(String user) throws Exception {
        return JsonUtils.fromJson(get("oper=get_gouwuche&guid_user=" + user), ResponseCarVO.class).getDt();
    }

    static double total(View screen) {
        // Parses the shown total, which must be a plain number.
        return Double.parseDouble(((TextView) screen.findViewById(R.id.cart_totalprice)).getText().toString());
    }

    static double lineTotal(CarListBean company, int line) {
        // A line's total is its price times its quantity as the server reports them, for example
        // 48 × 2 = 96.
        return Double.parseDouble(company.getMx().get(line).getPrice()) * Double.parseDouble(company.getMx().get(line).getNumber());
    }

    /** The row of the merchant at that place in the cart, scrolled to. */
    static View row(ListView cart, int company) {
        // Merchant rows come after the list's headers, so the merchant index is shifted by the
        // header count.
        return child(cart, cart.getHeaderViewsCount() + company);
    }

    /** The goods list of the merchant at that place in the cart. */
    static ListView goodsOf(ListView cart, int company) {
        // Each merchant row holds a nested ListView of its goods.
        return (ListView) row(cart, company).findViewById(R.id.car_goodlist_lv);
    }

    @Test
    public void cartTabShowsTheCartByMerchantAndSelectionChangesTheSum() throws Exception {
        String user = fillCart();
        List<CarListBean> expected = cart(user);
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.cart_layout).performClick();
        // The cart list exists only after the tab switch, so the test waits for it.
        waitFor(() -> home.findViewById(R.id.pull_refresh_list) != null);
        View root = home.getWindow().getDecorView();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> loaded(list));
        // Every line starts selected, so the first total is the sum of all three lines.
        double all = lineTotal(expected.get(0), 0) + lineTotal(expected.get(0), 1) + lineTotal(expected.get(1), 0);
        assertEquals(all, total(root), 0.01);

        // Unselecting the first merchant's second line takes that line's total away.
        goodsOf(list, 0).getChildAt(1).findViewById(R.id.car_good_radiolayout).performClick();
        waitFor(() -> Math.abs(total(root) - (all - lineTotal(expected.get(0), 1))) < 0.01);
        // Unselecting the second merchant then removes its only line, which leaves just the first
        // merchant's first line.
        row(list, 1).findViewById(R.id.cart_company_radiolayout).performClick();
        waitFor(() -> Math.abs(total(root) - lineTotal(expected.get(0), 0)) < 0.01);
        // The select-all control first clears everything, so the total is exactly 0, and a second
        // click selects everything again.
        home.findViewById(R.id.car_radioimg_layout).performClick();
        waitFor(() -> total(root) == 0);
        home.findViewById(R.id.car_radioimg_layout).performClick();
        waitFor(() -> Math.abs(total(root) - all) < 0.01);

        CartActivity cartScreen = launch(CartActivity.class);
        // CartActivity's summary counts merchants and kinds of goods.
        waitForText(cartScreen, "计2个商家3种商品");
    }

    @Test
    public void aRedrawnCartMeasuresEachGoodOnceAndNotEveryFrame() throws Exception {
        fillCart();
        CartActivity screen = launch(CartActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> loaded(list));
        // Each toggle is followed by waitFor(() -> true), which runs the main looper once so the
        // redraw work for that click happens.
        for (int i = 0; i < 4; i++) {
            goodsOf(list, 0).getChildAt(1).findViewById(R.id.car_good_radiolayout).performClick();
            waitFor(() -> true);
        }
        // The log is cleared so that only what one pre-draw pass writes gets counted.
        ShadowLog.clear();
        screen.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        // Measuring writes a dashed line to the log; one pass over three goods may write at most
        // three.
        assertTrue(ShadowLog.getLogs().stream().filter(log -> log.msg.contains("---------------")).count() <= 3);
    }

    @Test
    public void aFailedPullOfTheCartEndsAndSaysSo() throws Exception {
        fillCart();
        CartActivity screen = launch(CartActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        waitFor(() -> loaded(pull.getRefreshableView()));
        // refreshFails takes the server down for the pull and waits until the refresh ends.
        refreshFails(pull);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quantityChangesByPlusMinusAndTypedNumberReachTheServer() throws Exception {
        String user = fillCart();
        CartActivity screen = launch(CartActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> loaded(list));
        View line = goodsOf(list, 0).getChildAt(0);
        // The plus button raises the first line from 2 to 3, and the server's new value is checked
        // after the success toast.
        line.findViewById(R.id.numedit_add).performClick();
        waitForToast("修改成功");
        assertEquals("3", cart(user).get(0).getMx().get(0).getNumber());

        // The row is looked up again because the list may have rebuilt its rows after the update.
        line = goodsOf(list, 0).getChildAt(0);
        line.findViewById(R.id.numedit_et).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_update_edit).findViewById(R.id.numedit_et)).setText("007");
        dialog.findViewById(R.id.dialog_update_confirm).performClick();
        // A BooleanSupplier cannot throw checked exceptions, so cart's exception is wrapped.
        waitFor(() -> {
            try {
                return "7".equals(cart(user).get(0).getMx().get(0).getNumber());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<CarListBean> after = cart(user);
        // The expected total is rebuilt from the server's state after the edit.
        double all = lineTotal(after.get(0), 0) + lineTotal(after.get(0), 1) + lineTotal(after.get(1), 0);
        waitFor(() -> Math.abs(total(screen.getWindow().getDecorView()) - all) < 0.01);
    }

    @Test
    public void deletingALineTakesItOutAndItsMerchantWithTheLastOne() throws Exception {
        String user = fillCart();
        CartActivity screen = launch(CartActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> loaded(list));
        // The second merchant has one line, so deleting it removes the whole merchant row and
        // lowers the cart size from 3 to 2.
        goodsOf(list, 1).getChildAt(0).findViewById(R.id.car_gooddelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
        assertEquals(1, cart(user).size());
        assertEquals("2", app.getCartSize());

        goodsOf(list, 0).getChildAt(0).findViewById(R.id.car_gooddelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // The test waits until the server holds a single line for the first merchant, so the next
        // delete targets the line that remains.
        waitFor(() -> cartSize(user) == 1);
        goodsOf(list, 0).getChildAt(0).findViewById(R.id.car_gooddelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Deleting the last line shows the empty-cart message, and the server cart is then empty.
        waitForText(screen, "购物车没有商品，请添加商品");
        assertTrue(cart(user).isEmpty());
    }

    /**
     * Counts the first merchant's lines on the server and wraps exceptions so waitFor can call it.
     */
    private int cartSize(String user) {
        try {
            return cart(user).get(0).getMx().size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
