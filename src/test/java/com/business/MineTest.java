/*
 * Drives the Mine tab of HomeActivity and the screens reached from it under Robolectric, checking
 * each result both on screen and against the `server` through the helpers inherited from
 * AppTestSupport. Each test logs in with loggedIn, seeds data with get calls built from oper=
 * query strings, launches a screen, clicks views and then waits with waitFor, waitForText or
 * waitForToast until the asynchronous reply has been applied. The private helpers addresses and
 * defaults read the stored address book back from the server, so a test checks what a click
 * actually saved and not only what the list draws.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.business.bean.AddressBean;
import com.business.ui.activity.AboutusActivity;
import com.business.ui.activity.AddressActivity;
import com.business.ui.activity.AddressEditActivity;
import com.business.ui.activity.CartActivity;
import com.business.ui.activity.CollectionActivity;
import com.business.ui.activity.FeedbackActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.LoginActivity;
import com.business.ui.activity.LogisticsActivity;
import com.business.ui.activity.OrderRecordActivity;
import com.business.ui.activity.OrderSubmitActivity;
import com.business.ui.activity.PurchaseActivity;
import com.business.ui.activity.SubmitSuccessActivity;
import com.business.ui.activity.UserInfoActivity;
import com.business.util.JsonUtils;
import com.business.vo.ResponseAddressVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestSupport {

    /**
     * Opens HomeActivity on the Mine tab; mine_buy_counttv is looked up until it exists, so
     * callers get a home whose Mine page views are in place.
     */
    private HomeActivity mineTab() {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.mine_layout).performClick();
        waitFor(() -> home.findViewById(R.id.mine_buy_counttv) != null);
        return home;
    }

    /**
     * Reads the text of a view that must be a TextView; any other view type fails here with a
     * ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabCountsAreRefreshedAfterAnOrderAndEachRowOpensItsScreen() throws Exception {
        // The favourite on p002 is stored before HomeActivity is built, so the first load of the
        // Mine tab already counts one favourite.
        String user = loggedIn("13800138000", "深圳市");
        get("oper=do_favorite&guid_user=" + user + "&guid_product=p002");
        // A controller is kept, unlike launch, so the same HomeActivity can be paused and resumed
        // later in the test.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.mine_layout).performClick();
        waitForText(home, "查看已经收藏的商品(1)");
        // No order has been placed yet, so the order count starts at "0".
        assertEquals("0", text(home, R.id.mine_order_counttv));

        get("oper=chg_gouwuche&guid_user=" + user + "&guid_product=p001&number=2&zheheshuliang=1&danweimingcheng=a");
        get("oper=Insert_Address&guid_user=" + user + "&username=a&tel=1&shengfen=b&chengshi=c&quyu=d&useraddress=e");
        // The cart now holds p001 and an address exists, so the calculate button reaches the
        // submit screen with a consignee.
        CartActivity cart = launch(CartActivity.class);
        ListView lines = ((PullToRefreshListView) cart.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> loaded(lines));
        cart.findViewById(R.id.cart_calculate).performClick();
        OrderSubmitActivity submit = next(cart, OrderSubmitActivity.class);
        // The submit button is only clicked once the default address "a" is on screen, so the
        // order goes to that address.
        waitForText(submit, "收货人 : a");
        submit.findViewById(R.id.order_submit_btn).performClick();
        waitFor(submit::isFinishing);
        next(submit, SubmitSuccessActivity.class);
        // Pausing and resuming HomeActivity is what makes the Mine tab load its counts again after
        // the order was placed elsewhere.
        controller.pause().resume();
        // Both the order count and the bought-goods count must reach "1" together, since one order
        // of one good was submitted.
        waitFor(() -> "1".equals(text(home, R.id.mine_order_counttv)) && "1".equals(text(home, R.id.mine_buy_counttv)));
        // After the refresh on resume, the application's changed flag is expected to be cleared.
        assertFalse(app.getMineChanged());

        // rows and screens are parallel arrays: the row at index i must start the activity at the
        // same index, so both must be kept in the same order and length.
        int[] rows = {R.id.mine_buy_layout, R.id.mine_order_layout, R.id.mine_collection, R.id.mine_info_layout,
                R.id.mine_address_layout, R.id.mine_feedback_layout, R.id.mine_aboutus_layout};
        Class<?>[] screens = {PurchaseActivity.class, OrderRecordActivity.class, CollectionActivity.class,
                UserInfoActivity.class, AddressActivity.class, FeedbackActivity.class, AboutusActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass
            // checks only the activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutAsksFirstAndBringsBackTheLoginScreen() throws Exception {
        loggedIn("13800138000", "深圳市");
        HomeActivity home = mineTab();
        // Logout does not act at once; it first shows a confirmation dialog.
        home.findViewById(R.id.loginOutBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗？", ((TextView) dialog.findViewById(R.id.dialog_confirm_titletv)).getText().toString());
        // Only the confirm button of that dialog logs out, finishing HomeActivity and clearing the
        // login state.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        waitFor(home::isFinishing);
        assertFalse(app.getLoginState());
        // The started activity after logout must be LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myDetailsShowWhatLoginKeptAndWhatWasSaved() throws Exception {
        loggedIn("13800138000", "深圳市");
        UserInfoActivity info = launch(UserInfoActivity.class);
        EditText nick = (EditText) info.findViewById(R.id.userinfo_nick_et);
        EditText shop = (EditText) info.findViewById(R.id.userinfo_name_et);
        // With no nickname saved, the field shows "用户" plus the last four digits of the login
        // phone: 13800138000 gives "用户8000".
        assertEquals("用户8000", nick.getText().toString());
        // Saving with an empty shop name is refused with a toast and the screen stays open.
        info.findViewById(R.id.userinfo_button).performClick();
        assertEquals("店名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        nick.setText("王老板");
        shop.setText("福田便利店");
        info.findViewById(R.id.userinfo_button).performClick();
        // With both fields filled, saving finishes the screen.
        assertTrue(info.isFinishing());
        // A fresh launch reloads the details, proving the new nickname and shop name were kept and
        // not only typed.
        info = launch(UserInfoActivity.class);
        assertEquals("王老板", ((EditText) info.findViewById(R.id.userinfo_nick_et)).getText().toString());
        assertEquals("福田便利店", ((EditText) info.findViewById(R.id.userinfo_name_et)).getText().toString());
    }

    /** The new-address screen, located in 广东省深圳市福田区, with this name and address typed in. */
    private AddressEditActivity newAddress(String name, String address) {
        // The location is set before launch, so the new screen's area field starts with these
        // three parts joined.
        app.setLoactionCity("深圳市");
        app.setLocationProvince("广东省");
        app.setLocationDistrict("福田区");
        AddressEditActivity add = launch(AddressEditActivity.class);
        ((EditText) add.findViewById(R.id.address_edit_name)).setText(name);
        ((EditText) add.findViewById(R.id.address_edit_address)).setText(address);
        return add;
    }

    @Test
    public void addressBookAddsEditsSetsTheDefaultAndDeletes() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        AddressEditActivity add = newAddress("张三", "华强北路1号");
        // The area shows province, city and district joined with no separator.
        assertEquals("广东省深圳市福田区", text(add, R.id.address_edit_area));
        add.findViewById(R.id.address_edit_save).performClick();
        waitFor(add::isFinishing);
        add = newAddress("李四", "南山大道2号");
        add.findViewById(R.id.address_edit_save).performClick();
        waitFor(add::isFinishing);

        // Both addresses were saved, so the book must list two rows.
        AddressActivity book = launch(AddressActivity.class);
        ListView list = (ListView) book.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The first address saved is shown as the default.
        assertEquals("默认地址", ((TextView) child(list, 0).findViewById(R.id.address_item_title)).getText().toString());
        child(list, 1).findViewById(R.id.address_item_radiolayout).performClick();
        // Choosing row 1 must leave exactly one default on the server, 李四, so the earlier default
        // was cleared.
        waitFor(() -> defaults(user).equals(List.of("李四")));

        child(list, 1).findViewById(R.id.address_item_edit).performClick();
        AddressEditActivity edit = next(book, AddressEditActivity.class);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.address_edit_name)).getText().toString());
        // Tapping the area field opens a picker dialog whose city list starts checked on the
        // address's current city.
        edit.findViewById(R.id.address_edit_area).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ListView cities = (ListView) area.findViewById(R.id.id_city);
        assertEquals("深圳市", cities.getAdapter().getItem(cities.getCheckedItemPosition()));
        ListView districts = (ListView) area.findViewById(R.id.id_district);
        // Scans the district list for 南山区 and keeps the last matching index; it stays -1 only if
        // that district is absent.
        int nanshan = -1;
        for (int i = 0; i < districts.getAdapter().getCount(); i++) {
            if ("南山区".equals(districts.getAdapter().getItem(i))) {
                nanshan = i;
            }
        }
        // Picking the district and confirming rewrites the area text with only the district
        // changed.
        districts.performItemClick(null, nanshan, nanshan);
        area.findViewById(R.id.btn_confirm).performClick();
        assertEquals("广东省深圳市南山区", text(edit, R.id.address_edit_area));
        edit.findViewById(R.id.address_edit_save).performClick();
        waitFor(edit::isFinishing);
        // The edited address is the second stored one, and its district on the server is now 南山区.
        assertEquals("南山区", addresses(user).get(1).getQuyu());

        // Deleting also asks first; only the dialog's confirm removes the row and the stored
        // address.
        child(list, 0).findViewById(R.id.address_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, addresses(user).size());
    }

    /**
     * Fails a save with the server down, then saves again with it up, once for a new address and
     * once for an edit of it.
     */
    @Test
    public void anAddressAddedOrEditedAgainAfterAFailureKeepsItsArea() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        AddressEditActivity add = newAddress("张三", "华强北路1号");
        // Pass 0 adds a new address; pass 1 edits the saved one, passed in through the "address"
        // extra.
        for (int edits = 0; edits < 2; edits++) {
            server.setDown(true);
            add.findViewById(R.id.address_edit_save).performClick();
            // settle lets the failed save finish before the server is brought back, so the retry
            // is a separate request.
            settle();
            server.setDown(false);
            add.findViewById(R.id.address_edit_save).performClick();
            waitFor(add::isFinishing);
            AddressBean saved = addresses(user).get(0);
            // The stored area must still be the three location parts after a failed attempt: 广东省 +
            // 深圳市 + 福田区.
            assertEquals("广东省深圳市福田区", saved.getShengfen() + saved.getChengshi() + saved.getQuyu());
            add = launch(AddressEditActivity.class, new Intent(app, AddressEditActivity.class).putExtra("address", saved));
        }
    }

    @Test
    public void theDefaultRowDrawnWhereAnotherAddressWasSetsNothing() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        // Three addresses named a, b and c are stored straight on the server, none chosen as
        // default by the screen.
        for (String name : new String[] {"a", "b", "c"}) {
            get("oper=Insert_Address&guid_user=" + user + "&username=" + name + "&tel=1&shengfen=b&chengshi=c&quyu=d&useraddress=e");
        }
        AddressActivity book = launch(AddressActivity.class);
        ListView list = (ListView) book.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Making c the default must leave c as the only default.
        child(list, 2).findViewById(R.id.address_item_radiolayout).performClick();
        waitFor(() -> defaults(user).equals(List.of("c")));
        // After deleting row 0 only two rows remain, so the rows now sit at different positions
        // than when the default was chosen.
        child(list, 0).findViewById(R.id.address_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicking the radio of row 1 in the redrawn list is expected to change nothing: the
        // defaults must still be exactly c.
        child(list, 1).findViewById(R.id.address_item_radiolayout).performClick();
        // settle waits out any request the click might send before the stored defaults are
        // checked.
        settle();
        assertEquals(List.of("c"), defaults(user));
    }

    /**
     * Asks the server for the user's addresses with Get_Address and parses the reply into
     * ResponseAddressVO, returning its dt list.
     */
    private List<AddressBean> addresses(String user) throws Exception {
        return JsonUtils.fromJson(get("oper=Get_Address&guid_user=" + user), ResponseAddressVO.class).getDt();
    }

    /**
     * Names of the stored addresses marked as default, in server order; a correct book yields a
     * list of one name.
     */
    private List<String> defaults(String user) {
        try {
            return addresses(user).stream().filter(AddressBean::isMoren).map(AddressBean::getUsername)
                    .collect(java.util.stream.Collectors.toList());
        } catch (Exception e) {
            // Any exception from addresses is rethrown unchecked, so callers need no throws
            // clause; it is used inside waitFor conditions.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        loggedIn("13800138000", "深圳市");
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        // Sending an empty feedback is refused with a toast before anything reaches the server.
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加 夜间 送货");
        feedback.findViewById(R.id.feedback_button).performClick();
        // The thanks toast only appears after the server accepted the feedback, which also
        // finishes the screen.
        waitForToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // The server holds exactly one feedback, with its inner spaces kept as typed.
        assertEquals(List.of("希望增加 夜间 送货"), server.feedbacks());
    }

    @Test
    public void aboutShowsTheVersionAndTheLoggedInPhone() throws Exception {
        loggedIn("13800138000", "深圳市");
        AboutusActivity about = launch(AboutusActivity.class);
        // The version text and the logged-in phone are shown with their fixed prefixes.
        assertEquals("Ver 1.0", text(about, R.id.aboutus_version));
        assertEquals("当前登录用户：13800138000", text(about, R.id.aboutus_phone));
    }

    @Test
    public void aPushedBillIsKeptAndItsDialogOpensTheLogistics() throws Exception {
        loggedIn("13800138000", "深圳市");
        // A JPush message-received broadcast whose extra JSON describes bill b9 for the logged-in
        // phone.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"guid_bills\":\"b9\",\"bills_title\":\"订单已发货\","
                + "\"bills_body\":\"您的订单已发货\",\"user_mt\":\"13800138000\"}");
        // The broadcast goes through the application, so the bill dialog is shown without any
        // activity being launched.
        app.sendBroadcast(push);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The pushed bill is also kept in the application's list of bills, newest at index 0.
        assertEquals("订单已发货", app.getJpushBills().get(0).getBills_title());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("立即查看", ((TextView) dialog.findViewById(R.id.dialog_phone_dail)).getText().toString());
        dialog.findViewById(R.id.dialog_phone_dail).performClick();
        // The logistics screen is started from the application context, so the intent is read from
        // the application's shadow.
        Intent logistics = shadowOf(app).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), logistics.getComponent().getClassName());
        // The bill's guid_bills value is passed on as the billId extra.
        assertEquals("b9", logistics.getStringExtra("billId"));
    }
}
