/*
 * Exercises the category and merchant tabs of home and a merchant's shop screen: category tabs,
 * paging, sorting, search, the filter dialog and recovery after failed requests. The helpers read
 * the shop's category tabs and the product names out of its list, so assertions compare plain name
 * lists. The shop is always opened with an intent carrying a MerchantBean built from a guid and a
 * company name.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.business.bean.CateGoodBean;
import com.business.bean.MerchantBean;
import com.business.ui.activity.CitySelectedActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.MerchantGoodActivity;
import com.business.ui.activity.MessageActivity;
import com.business.ui.activity.SearchActivity;
import com.business.view.HomeTopbarLayout;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTestSupport {

    /**
     * Only the guid and the company name are set; these tests need nothing more from the bean.
     */
    static MerchantBean merchant(String guid, String name) {
        MerchantBean bean = new MerchantBean();
        bean.setGuid_company(guid);
        bean.setCompany_name(name);
        return bean;
    }

    /**
     * The goods list is wrapped in a pull-to-refresh view; the inner ListView holds the adapter.
     */
    static ListView goodsList(MerchantGoodActivity shop) {
        return ((PullToRefreshListView) shop.findViewById(R.id.categood_refesh_listView)).getRefreshableView();
    }

    static List<String> goods(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only CateGoodBean items are counted, so any other adapter rows don't change the
            // sizes compared.
            if (item instanceof CateGoodBean) {
                names.add(((CateGoodBean) item).getProduct_name());
            }
        }
        return names;
    }

    /**
     * Finds the tab by the text of its R.id.text child and fails the test with the name when no
     * tab matches.
     */
    static View tab(MerchantGoodActivity shop, String name) {
        LinearLayout tools = (LinearLayout) shop.findViewById(R.id.category_tool);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView text = (TextView) tools.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(name)) {
                return tools.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * Lists only visible tabs, so the "搜索" tab counts once it is shown after a search.
     */
    static List<String> tabs(MerchantGoodActivity shop) {
        List<String> names = new ArrayList<>();
        LinearLayout tools = (LinearLayout) shop.findViewById(R.id.category_tool);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView text = (TextView) tools.getChildAt(i).findViewById(R.id.text);
            if (text != null && tools.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void categoryTabShowsTwelveCategoriesAndItsTopBarOpensSearchCityAndMessages() throws Exception {
        loggedIn("13800138000", "深圳市");
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.category_layout).performClick();
        waitFor(() -> home.findViewById(R.id.category_gridview) != null);
        // Twelve categories in the grid, with the top bar showing the chosen city.
        assertEquals(12, ((GridView) home.findViewById(R.id.category_gridview)).getAdapter().getCount());
        HomeTopbarLayout bar = (HomeTopbarLayout) home.findViewById(R.id.category_topbar);
        assertEquals("深圳市", bar.getAddressTv().getText().toString());
        int[] icons = {R.id.search_img, R.id.home_address_layout, R.id.message_img};
        Class<?>[] screens = {SearchActivity.class, CitySelectedActivity.class, MessageActivity.class};
        // Search, the address area and messages each open their own screen.
        for (int i = 0; i < icons.length; i++) {
            bar.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void merchantTabListsTheCitysMerchantsAndDialsOne() throws Exception {
        loggedIn("13800138000", "深圳市");
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.find_layout).performClick();
        waitForText(home, "全部3家");
        ListView list = (ListView) home.findViewById(R.id.merchant_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1's phone area opens a dialog with its number; dialling starts an ACTION_CALL intent
        // with a tel: URI.
        list.getChildAt(1).findViewById(R.id.merchant_tel_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("0755-86000002", ((TextView) dialog.findViewById(R.id.dialog_phone_title)).getText().toString());
        dialog.findViewById(R.id.dialog_phone_dail).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-86000002", call.getDataString());
    }

    @Test
    public void shopShowsCategoriesWithGoodsPagesSortsSearchesAndFiltersStock() throws Exception {
        loggedIn("13800138000", "深圳市");
        Intent intent = new Intent(app, MerchantGoodActivity.class).putExtra("bean", merchant("m01", "深圳华南食品批发行"));
        MerchantGoodActivity shop = launch(MerchantGoodActivity.class, intent);
        // The shop's tabs are 全部商品 and its three categories.
        waitFor(() -> !tabs(shop).isEmpty());
        assertEquals(List.of("全部商品", "饼干糕点", "肉干肉脯", "坚果炒货"), tabs(shop));
        ListView list = goodsList(shop);
        // At least 14 goods arrive before scrolling; selecting the last row loads the rest, 20 in
        // all.
        waitFor(() -> goods(list).size() >= 14);
        assertTrue(goods(list).contains("苏打饼干"));
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> goods(list).size() == 20);
        settle();
        // The floating label then reads page 2 of 2 pages.
        assertEquals("2 / 2", ((TextView) shop.findViewById(R.id.categood_float_tv)).getText().toString());

        EditText search = (EditText) shop.findViewById(R.id.category_et);
        // The search field is given focus before the editor action, as a user's typing would.
        shadowOf(shop).setCurrentFocus(search);
        search.setText("饼干");
        // IME_NULL from the keyboard runs the search; it adds a visible 搜索 tab with 7 results.
        search.onEditorAction(EditorInfo.IME_NULL);
        waitFor(() -> tabs(shop).contains("搜索") && goods(list).size() == 7);
        settle();

        // The 肉干肉脯 tab shows its three goods in default order.
        tab(shop, "肉干肉脯").performClick();
        waitFor(() -> goods(list).equals(List.of("五香牛肉干", "猪肉脯", "鸡爪")));
        settle();
        // Sorting by sales keeps the same three goods but in another order.
        shop.findViewById(R.id.order_sale_layout).performClick();
        waitFor(() -> goods(list).size() == 3 && !goods(list).equals(List.of("五香牛肉干", "猪肉脯", "鸡爪")));
        settle();

        // Unchecking the dialog toggle and confirming narrows the list to one good.
        shop.findViewById(R.id.category_search_tv).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((ToggleButton) filter.findViewById(R.id.dialog_inflater_toggle)).setChecked(false);
        filter.findViewById(R.id.dialog_inflater_confirm).performClick();
        waitFor(() -> goods(list).equals(List.of("鸭脖")));
    }

    @Test
    public void shopCategoriesShowOnlyTheirOwnGoodsInTheChosenOrderAndRecoverFromFailures() throws Exception {
        loggedIn("13800138000", "深圳市");
        Intent intent = new Intent(app, MerchantGoodActivity.class).putExtra("bean", merchant("m01", "深圳华南食品批发行"));
        // The shop opened with the server down runs a search that fails; the test goes on to open
        // a fresh shop once the server is back.
        server.setDown(true);
        MerchantGoodActivity offline = launch(MerchantGoodActivity.class, intent);
        settle();
        ((EditText) offline.findViewById(R.id.category_et)).setText("饼干");
        ((EditText) offline.findViewById(R.id.category_et)).onEditorAction(EditorInfo.IME_NULL);
        server.setDown(false);

        MerchantGoodActivity shop = launch(MerchantGoodActivity.class, intent);
        waitFor(() -> !tabs(shop).isEmpty());
        ListView list = goodsList(shop);
        waitFor(() -> goods(list).size() >= 14);
        // The first 14 names in default order, kept to check later that a sort took hold.
        List<String> unsorted = goods(list).subList(0, 14);
        // pageFails is set up for the last row before the scroll that loads the next page; the
        // list must still end at 20 goods.
        pageFails(list, list.getAdapter().getCount() - 1);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> goods(list).size() == 20);
        settle();

        // Two quick tab switches: the list must end with only 肉干肉脯's goods, none from 饼干糕点.
        tab(shop, "饼干糕点").performClick();
        tab(shop, "肉干肉脯").performClick();
        waitFor(() -> goods(list).equals(List.of("五香牛肉干", "猪肉脯", "鸡爪")));
        settle();
        assertEquals(List.of("五香牛肉干", "猪肉脯", "鸡爪"), goods(list));

        // The sales order then carries over to 全部商品, whose first 14 differ from the default order.
        shop.findViewById(R.id.order_sale_layout).performClick();
        waitFor(() -> !goods(list).equals(List.of("五香牛肉干", "猪肉脯", "鸡爪")));
        tab(shop, "全部商品").performClick();
        waitFor(() -> goods(list).size() >= 14 && !goods(list).subList(0, 14).equals(unsorted));
        settle();

        // Leaving for another tab and coming back to 全部商品 must restore the same list with the
        // progress bar hidden.
        List<String> all = goods(list);
        tab(shop, "饼干糕点").performClick();
        tab(shop, "全部商品").performClick();
        settle();
        assertEquals(all, goods(list));
        assertEquals(View.GONE, shop.findViewById(R.id.categood_progressbar).getVisibility());
    }
}
