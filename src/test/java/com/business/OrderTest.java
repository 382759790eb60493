/*
 * Covers checkout and order history under Robolectric: submitting the cart from
 * OrderSubmitActivity, choosing or adding its address, and reading orders back in
 * OrderRecordActivity, OrderDetailActivity and LogisticsActivity. Carts are filled through a
 * CartTest instance that shares this test's server and application, or straight through get calls.
 * Addresses are stored with the address helper before the submit screen opens, so the screen loads
 * that address as its default. Each result is then checked on screen and again through get calls
 * for bills, tracks and the cart.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.business.bean.AddressBean;
import com.business.bean.CarListBean;
import com.business.ui.activity.AddressActivity;
import com.business.ui.activity.AddressEditActivity;
import com.business.ui.activity.CartActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.LogisticsActivity;
import com.business.ui.activity.OrderDetailActivity;
import com.business.ui.activity.OrderRecordActivity;
import com.business.ui.activity.OrderSubmitActivity;
import com.business.ui.activity.SubmitSuccessActivity;
import com.business.util.JsonUtils;
import com.business.vo.ResponseAddressVO;
import com.business.vo.ResponseLogisticsVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestSupport {

    /**
     * The CartTest is built here rather than run by the runner, so tests that use it first point
     * its server and app at this test's own; fillCart and cart(user) then act on the same server
     * and application.
     */
    private final CartTest cart = new CartTest();

    /**
     * Stores an address in 广东省深圳市福田区 with Insert_Address, URL-encoding each Chinese field as UTF-8
     * so it survives the query string, and returns the reply's msg field.
     */
    private String address(String user, String name, String detail) throws Exception {
        return JsonUtils.fromJson(get("oper=Insert_Address&guid_user=" + user + "&username=" + URLEncoder.encode(name, "UTF-8")
                + "&tel=13800138000&shengfen=" + URLEncoder.encode("广东省", "UTF-8") + "&chengshi=" + URLEncoder.encode("深圳市", "UTF-8")
                + "&quyu=" + URLEncoder.encode("福田区", "UTF-8") + "&useraddress=" + URLEncoder.encode(detail, "UTF-8")),
                com.business.vo.ResponseVO.class).getMsg();
    }

    /**
     * Opens the cart, waits for its lines to load, taps calculate and returns the submit screen it
     * starts.
     */
    private OrderSubmitActivity submitScreen() {
        CartActivity screen = launch(CartActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> loaded(list));
        screen.findViewById(R.id.cart_calculate).performClick();
        return next(screen, OrderSubmitActivity.class);
    }

    /** The order screen for the whole cart, showing the default address 张三 at 华强北路1号. */
    private OrderSubmitActivity submitScreenTo(String user) throws Exception {
        // The address must exist before the submit screen opens, so the screen picks it up on its
        // first load.
        address(user, "张三", "华强北路1号");
        OrderSubmitActivity submit = submitScreen();
        waitForText(submit, "收货人 : 张三");
        return submit;
    }

    @Test
    public void submittingSendsOneBillPerMerchantToTheDefaultAddressAndOpensSuccess() throws Exception {
        cart.server = server;
        cart.app = app;
        String user = cart.fillCart();
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p041&number=1&zheheshuliang=1&danweimingcheng=a");
        OrderSubmitActivity submit = submitScreenTo(user);
        ListView companies = (ListView) submit.findViewById(R.id.order_listview);
        ((EditText) child(companies, 0).findViewById(R.id.ordersb_item_edittext)).setText("下午送货");
        // The second radio on merchant row 0 switches that merchant's bill type.
        child(companies, 0).findViewById(R.id.ordersb_item_radiotwo).performClick();
        submit.findViewById(R.id.order_submit_btn).performClick();
        waitFor(submit::isFinishing);
        SubmitSuccessActivity success = next(submit, SubmitSuccessActivity.class);
        // The choice of the second radio is recorded for merchant m01 as order type 2.
        assertEquals(2, app.getOrderType("m01"));
        // Submitting empties the cart both in the application's count and on the server.
        assertEquals("0", app.getCartSize());
        assertTrue(cart.cart(user).isEmpty());

        // A TreeMap keyed by merchant; Map equality ignores the implementation, so it can be
        // compared with Map.of below.
        java.util.Map<String, String> types = new java.util.TreeMap<>();
        for (com.business.bean.OrderBean bill : JsonUtils.fromJson(get("oper=get_bills&guid_user=" + user + "&PageIndex=1"),
                com.business.vo.ResponseOrderVO.class).getDt()) {
            // Each bill's track reply carries its bill type and delivery address.
            ResponseLogisticsVO track = JsonUtils.fromJson(get("oper=get_bills_track&guid_bills=" + bill.getGuid_bills()), ResponseLogisticsVO.class);
            types.put(bill.getGuid_company(), track.getBills_type());
            assertEquals("华强北路1号", track.getAddress());
        }
        // Only m01, whose type was switched, becomes 送货单; the other merchants keep 门店单.
        assertEquals(java.util.Map.of("m01", "送货单", "m02", "门店单", "m06", "门店单"), types);

        success.findViewById(R.id.order_success_checkorder_img).performClick();
        assertEquals(OrderRecordActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        success.findViewById(R.id.order_success_backhome_img).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Going back home passes the "home" flag to HomeActivity.
        assertEquals("home", home.getStringExtra("flag"));
    }

    @Test
    public void anotherAddressIsChosenInTheAddressBookOrANewOneAdded() throws Exception {
        cart.server = server;
        cart.app = app;
        String user = cart.fillCart();
        OrderSubmitActivity submit = submitScreen();
        // The cart's user has no address yet, so the submit screen asks for one.
        waitForText(submit, "请添加收货地址");
        submit.findViewById(R.id.order_address).performClick();
        // With no address, tapping the address row starts the edit screen to add one.
        Intent add = shadowOf(submit).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), add.getComponent().getClassName());
        address(user, "李四", "南山大道2号");
        // The result is delivered by hand with code 200 after the address was stored, which makes
        // the submit screen load it again.
        shadowOf(submit).receiveResult(add, 200, null);
        waitForText(submit, "收货人 : 李四");

        address(user, "王五", "宝安大道3号");
        // With an address stored, the same tap now starts a chooser, run here as AddressActivity
        // with the intent received.
        submit.findViewById(R.id.order_address).performClick();
        Intent choose = shadowOf(submit).getNextStartedActivity();
        AddressActivity book = launch(AddressActivity.class, choose);
        ListView list = (ListView) book.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Tapping row 1 picks 王五, sets the result and finishes the book.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(book.isFinishing());
        // The book's result code and intent are handed back to the submit screen as its activity
        // result.
        shadowOf(submit).receiveResult(choose, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        waitForText(submit, "收货人 : 王五");
        // The chosen address travels back as a Serializable AddressBean under "address".
        AddressBean chosen = (AddressBean) shadowOf(book).getResultIntent().getSerializableExtra("address");
        assertEquals("宝安大道3号", chosen.getUseraddress());
    }

    @Test
    public void eachMerchantsRowKeepsItsOwnRemarkTypeAndGoodsWhenRedrawn() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p014&number=1&zheheshuliang=1&danweimingcheng=a");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p021&number=1&zheheshuliang=1&danweimingcheng=a");
        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p001&number=2&zheheshuliang=1&danweimingcheng=a");
        OrderSubmitActivity submit = submitScreenTo(user);
        ListView companies = (ListView) submit.findViewById(R.id.order_listview);
        ((EditText) child(companies, 0).findViewById(R.id.ordersb_item_edittext)).setText("下午送货");
        // The remark is typed on row 0 while the type radio is changed on row 1, so each row's
        // state must not leak into the other.
        child(companies, 1).findViewById(R.id.ordersb_item_radiotwo).performClick();
        // Forcing a layout redraws the rows, which rebinds each row's views to its item.
        companies.requestLayout();
        waitFor(() -> !companies.isLayoutRequested());
        CarListBean drinks = (CarListBean) companies.getAdapter().getItem(0);
        CarListBean biscuits = (CarListBean) companies.getAdapter().getItem(1);
        assertEquals("下午送货", drinks.getRemark());
        // After the redraw, item 1 has no remark and item 0 keeps its own, so the remark stayed
        // with the merchant it was typed for.
        assertTrue(biscuits.getRemark() == null || biscuits.getRemark().isEmpty());
        // The radio clicked on row 1 is stored in item 1's bill type.
        assertEquals("送货单", biscuits.getBillType());
    }

    @Test
    public void anOrderWithoutGoodsAndOneOfThreeUnpicturedBagsShowTheirTotals() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        // An order with no goods, then one of three p007.
        ordered(user);
        ordered(user, 3, "p007");
        OrderRecordActivity orders = launch(OrderRecordActivity.class);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_record_refresh_list)).getRefreshableView();
        // Two orders plus the list's header and footer bars make up the adapter count.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        // The first data row, just after the headers, is the three-bag order.
        View bags = child(list, list.getHeaderViewsCount());
        assertEquals("3.00", ((TextView) bags.findViewById(R.id.order_item_price1)).getText().toString());
        assertEquals("3.00", ((TextView) bags.findViewById(R.id.order_item_price)).getText().toString());
        View none = child(list, list.getHeaderViewsCount() + 1);
        // An order without goods still shows a total, "0.00".
        assertEquals("0.00", ((TextView) none.findViewById(R.id.order_item_price)).getText().toString());
    }

    @Test
    public void aFailedPageOfOrdersIsLoadedOnTheNextScroll() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        // Fifteen orders are more than the first page of 14 rows, so a second page is needed.
        for (int i = 0; i < 15; i++) {
            ordered(user, "p001");
        }
        OrderRecordActivity orders = launch(OrderRecordActivity.class);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_record_refresh_list)).getRefreshableView();
        int bars = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor(() -> list.getAdapter().getCount() == bars + 14);
        // pageFails is set on the last first-page row, so reaching that row the first time fails
        // to load the next page.
        pageFails(list, list.getHeaderViewsCount() + 13);
        // Reaching the last row again must fetch the page that failed, bringing the fifteenth
        // order.
        child(list, list.getHeaderViewsCount() + 13);
        waitFor(() -> list.getAdapter().getCount() == bars + 15);
    }

    @Test
    public void ordersOpenTheirGoodsToBuyAgainAndTheirLogistics() throws Exception {
        cart.server = server;
        cart.app = app;
        String user = cart.fillCart();
        OrderSubmitActivity submit = submitScreenTo(user);
        submit.findViewById(R.id.order_submit_btn).performClick();
        waitFor(submit::isFinishing);

        OrderRecordActivity orders = launch(OrderRecordActivity.class);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_record_refresh_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        // The second order row is used for both the goods and the logistics checks.
        int row = list.getHeaderViewsCount() + 1;
        child(list, row).findViewById(R.id.order_item_content_layout).performClick();
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        ListView goods = (ListView) detail.findViewById(R.id.order_detail_listview);
        // The opened order lists two goods, one of them 苏打饼干.
        waitFor(() -> goods.getAdapter().getCount() == 2);
        waitForText(detail, "苏打饼干");

        child(goods, 0).findViewById(R.id.orderdetail_item_cartimg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog starts at one box, so one tap on add makes two and the total must equal twice
        // the box price, within half a cent for rounding.
        dialog.findViewById(R.id.dialog_numedit_add).performClick();
        double boxPrice = Double.parseDouble(((TextView) dialog.findViewById(R.id.dialog_car_price)).getText().toString());
        assertEquals(boxPrice * 2, Double.parseDouble(((TextView) dialog.findViewById(R.id.dialog_car_totalprice)).getText().toString()), 0.005);
        // The flow layout of unit choices fills in asynchronously, so its three children are
        // waited for.
        waitFor(() -> ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_car_flowlayout)).getChildCount() == 3);
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        // Confirming puts the good in the cart, and the detail screen then shows a cart count of
        // 1.
        waitForText(detail, "1");
        assertEquals(1, cart.cart(user).size());

        child(list, row).findViewById(R.id.order_item_logistics_layout).performClick();
        LogisticsActivity logistics = next(orders, LogisticsActivity.class);
        waitForText(logistics, "订单已提交，等待商家确认");
        // The logistics address is province, city, district and street joined with no separator.
        assertEquals("广东省深圳市福田区华强北路1号", ((TextView) logistics.findViewById(R.id.logistics_address)).getText().toString());
        // No bill type was switched for this order, so it stays 门店单.
        assertEquals("门店单", ((TextView) logistics.findViewById(R.id.logistics_type)).getText().toString());
    }
}
