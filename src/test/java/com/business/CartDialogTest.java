/*
 * Robolectric tests of the add-to-cart dialog opened from a good in a merchant's goods list, run
 * against the test server that AppTestSupport starts. shop opens the merchant screen and waits for
 * its goods. openCartDialog scrolls to a good, clicks its cart button and returns the dialog that
 * appears. One test checks the unit choices, the total price, the badge and the server's cart; the
 * other checks that an out-of-stock good is refused.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.business.bean.CarListBean;
import com.business.ui.activity.MerchantGoodActivity;
import com.business.util.JsonUtils;
import com.business.view.BadgeView;
import com.business.view.FlowLayout;
import com.business.vo.ResponseCarVO;
import com.example.wholesalebusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartDialogTest extends AppTestSupport {

    /**
     * Reads the unit labels in child order, assuming every child of the flow layout is a TextView.
     */
    private static List<String> units(Dialog dialog) {
        FlowLayout flow = (FlowLayout) dialog.findViewById(R.id.dialog_car_flowlayout);
        List<String> units = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            units.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return units;
    }

    private MerchantGoodActivity shop() {
        Intent intent = new Intent(app, MerchantGoodActivity.class)
                .putExtra("bean", MerchantTest.merchant("m01", "深圳华南食品批发行"));
        MerchantGoodActivity shop = launch(MerchantGoodActivity.class, intent);
        ListView list = MerchantTest.goodsList(shop);
        // Goods are looked up by name later, so the test waits until at least 14 are listed.
        waitFor(() -> MerchantTest.goods(list).size() >= 14);
        return shop;
    }

    private Dialog openCartDialog(MerchantGoodActivity shop, String good) {
        ListView list = MerchantTest.goodsList(shop);
        // goods() gives positions without headers, so the header count is added to get the adapter
        // position.
        int position = MerchantTest.goods(list).indexOf(good) + list.getHeaderViewsCount();
        list.setSelection(position);
        // The row exists only after layout has brought it on screen, so the test waits before
        // clicking it.
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.categood_item_cart).performClick();
        // The dialog shown by the click is the latest one Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cartDialogOffersTheUnitsAndPutsTheChosenQuantityInTheCart() throws Exception {
        String user = loggedIn("13800138000", "深圳市");
        MerchantGoodActivity shop = shop();
        Dialog dialog = openCartDialog(shop, "苏打饼干");
        // The units fill in after the dialog opens, so the test waits until all three are there.
        waitFor(() -> units(dialog).size() == 3);
        assertEquals(List.of("包", "条(6包)", "箱(24包)"), units(dialog));
        // The checks below treat the price shown first as the price of the 24-bag unit.
        String boxPrice = ((TextView) dialog.findViewById(R.id.dialog_car_price)).getText().toString();

        FlowLayout flow = (FlowLayout) dialog.findViewById(R.id.dialog_car_flowlayout);
        // The second unit is the 6-bag one.
        flow.getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_numedit_add).performClick();
        // Starting from a quantity of one, two clicks make three, hence the factor 3 below.
        dialog.findViewById(R.id.dialog_numedit_add).performClick();
        // If the first price shown is 48.00, one 6-bag unit costs 48 / 24 × 6 = 12.00 and the
        // total should read 36.00; the 0.05 tolerance allows for rounding.
        double linePrice = Double.parseDouble(boxPrice) / 24 * 6;
        assertEquals(linePrice * 3, Double.parseDouble(((TextView) dialog.findViewById(R.id.dialog_car_totalprice)).getText().toString()), 0.05);

        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        // BadgeView puts itself second in the frame it wraps around its target, so the badge is
        // child 1 of the cart icon's parent.
        BadgeView badge = (BadgeView) ((android.view.ViewGroup) shop.findViewById(R.id.categood_cart_img).getParent()).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The cart size counts lines, not quantity: one line of three units gives "1".
        assertEquals("1", app.getCartSize());

        // The server must hold the line with quantity 3 in the chosen unit, and the app keeps the
        // price to two decimals.
        ResponseCarVO cart = JsonUtils.fromJson(get("oper=get_gouwuche&guid_user=" + user), ResponseCarVO.class);
        CarListBean company = cart.getDt().get(0);
        assertEquals("3", company.getMx().get(0).getNumber());
        assertEquals("条", company.getMx().get(0).getDanweimingcheng());
        assertEquals(String.format("%.2f", linePrice * 3), app.getCartPrice());
    }

    @Test
    public void outOfStockGoodIsRefusedWithTheServersMessage() throws Exception {
        loggedIn("13800138000", "深圳市");
        MerchantGoodActivity shop = shop();
        // The filter dialog opens from the search view; after its toggle is turned off and
        // confirmed, the test waits until the list holds just the one good it then tries to buy.
        shop.findViewById(R.id.category_search_tv).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((ToggleButton) filter.findViewById(R.id.dialog_inflater_toggle)).setChecked(false);
        filter.findViewById(R.id.dialog_inflater_confirm).performClick();
        waitFor(() -> MerchantTest.goods(MerchantTest.goodsList(shop)).equals(List.of("鸭脖")));

        Dialog dialog = openCartDialog(shop, "鸭脖");
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        // The refusal comes back as a toast carrying the server's message, and the cart size stays
        // "0".
        waitForToast("该商品缺货，暂不能购买");
        assertEquals("0", app.getCartSize());
        // The cart price label is checked not to start with "1".
        assertFalse(((TextView) shop.findViewById(R.id.categood_price)).getText().toString().startsWith("1"));
    }
}
