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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestSupport {

    /** One bill of sixteen goods of the first merchant, as the order screen submits it. */
    private void bought(String user) throws Exception {
        String address = JsonUtils.fromJson(get("oper=Insert_Address&guid_user=" + user + "&username=a&tel=1&shengfen=b"
                + "&chengshi=c&quyu=d&useraddress=e"), com.business.vo.ResponseVO.class).getMsg();
        String addressId = JsonUtils.fromJson(get("oper=Get_Address&guid_user=" + user),
                com.business.vo.ResponseAddressVO.class).getDt().get(0).getGuid_address();
        StringBuilder products = new StringBuilder();
        for (int i = 1; i <= 16; i++) {
            products.append(i > 1 ? "," : "").append(String.format(
                    "{\"guid_product\":\"p%03d\",\"number\":\"1\",\"danwei\":\"包\",\"danwei_number\":\"1\",\"price\":\"1\"}", i));
        }
        String body = "{\"guid_user\":\"" + user + "\",\"guid_address\":\"" + addressId
                + "\",\"company\":[{\"guid_company\":\"m01\",\"bills_type\":\"门店单\",\"product\":[" + products + "]}]}";
        HttpURLConnection post = (HttpURLConnection) new URL("http://api.shop.example/app.aspx?oper=submit_bills").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ok\":true"));
    }

    private static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Puts the good of that row in the cart through CartDialog, its box and one of it. */
    private static void intoCart(ListView list, int row, int cartButton) {
        child(list, list.getHeaderViewsCount() + row).findViewById(cartButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void purchasedGoodsPageGoIntoTheCartAndAreDeleted() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        bought(user);
        PurchaseActivity screen = launch(PurchaseActivity.class);
        ListView list = list(screen, R.id.purchase_refresh_list);
        waitFor(() -> rows(list) >= 14);
        SearchBean first = (SearchBean) list.getAdapter().getItem(list.getHeaderViewsCount());
        View row = child(list, list.getHeaderViewsCount());
        assertEquals(first.getCompany(), ((TextView) row.findViewById(R.id.purchase_item_company)).getText().toString());
        assertFalse(first.getCompany().isEmpty());
        assertEquals(first.getXiaoliang() + "人", ((TextView) row.findViewById(R.id.purchase_item_sale)).getText().toString());
        assertEquals("评论" + first.getPinglun() + "条", ((TextView) row.findViewById(R.id.purchase_item_comment)).getText().toString());
        child(list, list.getHeaderViewsCount() + 13);
        waitFor(() -> rows(list) == 16);

        intoCart(list, 0, R.id.purchase_item_cart);
        waitForText(screen, "1");
        assertEquals("1", app.getCartSize());

        child(list, list.getHeaderViewsCount()).findViewById(R.id.purchase_item_deleteimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> rows(list) == 15);
        assertEquals(15, JsonUtils.fromJson(get("oper=get_buy_product&guid_user=" + user + "&PageIndex=2"),
                ResponsePurchaseVO.class).getSearch().size() + 14);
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
        intoCart(list, 1, R.id.purchase_item_cart);
        waitFor(() -> "1".equals(app.getCartSize()));

        child(list, list.getHeaderViewsCount()).findViewById(R.id.purchase_item_deleteimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals(1, JsonUtils.fromJson(get("oper=get_favorite_product&guid_user=" + user + "&PageIndex=1"),
                ResponseCollectionVO.class).getSearch().size());
    }

    @Test
    public void goodDetailShowsTheGoodTogglesTheFavouriteAndPutsItInTheCart() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        app.setProductId("p002");
        GoodDetailActivity detail = launch(GoodDetailActivity.class);
        waitForText(detail, "夹心饼干");
        waitForText(detail, "深圳华南食品批发行");
        waitForText(detail, "福田区华强北路100号");
        assertTrue(texts(detail.getWindow().getDecorView()).contains("箱(24包)"));

        detail.findViewById(R.id.gooddetail_collection_img).performClick();
        waitForToast("收藏成功");
        assertTrue(detail.findViewById(R.id.gooddetail_collection_img).isSelected());
        assertTrue(get("oper=get_favorite_product&guid_user=" + user + "&PageIndex=1").contains("夹心饼干"));
        detail.findViewById(R.id.gooddetail_collection_img).performClick();
        waitForToast("已取消收藏");
        assertFalse(detail.findViewById(R.id.gooddetail_collection_img).isSelected());

        detail.findViewById(R.id.gooddetail_phone_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_phone_dail).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals("tel:0755-83000001", call.getDataString());

        detail.findViewById(R.id.ll_gooddetail_car).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> "1".equals(app.getCartSize()));
        assertTrue(get("oper=get_gouwuche&guid_user=" + user).contains("夹心饼干"));
    }
}
