/*
 * Robolectric tests of product search. The first test covers the search page: its hot-word tags,
 * the three ways to start a search, and the history kept in the application as a JSON list of
 * words. The other three cover the results page: paging, sorting, the no-goods notice, adding a
 * result to the cart, and opening a good's detail or the cart. Each test calls loggedIn, launches
 * an activity, then polls with waitFor until the asynchronous loads show in the views.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.business.bean.SearchBean;
import com.business.ui.activity.CartActivity;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.activity.SearchActivity;
import com.business.ui.activity.SearchDetailActivity;
import com.business.util.JsonUtils;
import com.business.view.FlowLayout;
import com.example.wholesalebusiness.R;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /**
     * Decodes the stored history string as a JSON list of words. Once the history is cleared it is
     * "", so the test then reads getHistoryWord directly rather than decoding it.
     */
    private List<String> history() {
        return JsonUtils.fromJson(app.getHistoryWord(), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * getNextStartedActivity takes one intent off Robolectric's queue. Calling this after every
     * search therefore pairs each search with exactly its own launch of the results page.
     */
    private static String searched(SearchActivity search) {
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("keyword");
    }

    /**
     * Only SearchBean items count, so adapter items of any other type are left out of the sizes
     * that the tests wait for.
     */
    private static List<SearchBean> goods(ListView list) {
        List<SearchBean> goods = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SearchBean) {
                goods.add((SearchBean) list.getAdapter().getItem(i));
            }
        }
        return goods;
    }

    /**
     * Starts the results page the same way the search page does, with the word in the "keyword"
     * extra.
     */
    private SearchDetailActivity results(String keyword) {
        return launch(SearchDetailActivity.class, new Intent(app, SearchDetailActivity.class).putExtra("keyword", keyword));
    }

    @Test
    public void searchShowsHotWordsKeepsTenWordsOfHistoryAndSearchesByButtonKeyboardOrTag() throws Exception {
        loggedIn("13800138000", "深圳市");
        SearchActivity search = launch(SearchActivity.class);
        FlowLayout tags = (FlowLayout) search.findViewById(R.id.flowlayout);
        // The tags load asynchronously, so the test waits for all seven hot words; the first one
        // is 饼干.
        waitFor(() -> tags.getChildCount() == 7);
        assertEquals("饼干", ((TextView) tags.getChildAt(0)).getText().toString());

        EditText word = (EditText) search.findViewById(R.id.search_et);
        word.setText("牛肉干");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("牛肉干", searched(search));
        word.setText("矿泉水");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("矿泉水", searched(search));
        // Tag 1 searches with its own text, 牛肉干, just as typing it would.
        tags.getChildAt(1).performClick();
        assertEquals("牛肉干", searched(search));
        // The history lists the newest search first and holds no duplicates. Traced: 牛肉干 gives
        // [牛肉干]; 矿泉水 gives [矿泉水, 牛肉干]; the tag search of 牛肉干 moves it back to the front.
        assertEquals(List.of("牛肉干", "矿泉水"), history());

        // Ten new words on top of the two already stored make twelve. The list is capped at ten,
        // newest first, so 词9 leads and the two oldest words (矿泉水 among them) drop off.
        for (int i = 0; i < 10; i++) {
            word.setText("词" + i);
            search.findViewById(R.id.search_btn).performClick();
        }
        assertEquals(10, history().size());
        assertEquals("词9", history().get(0));
        assertFalse(history().contains("矿泉水"));

        // The page is relaunched so that its history layout is built from the saved history.
        // Clearing must both hide the layout and store "".
        search = launch(SearchActivity.class);
        assertTrue(search.findViewById(R.id.search_history_layout).isShown());
        search.findViewById(R.id.search_clear_btn).performClick();
        assertFalse(search.findViewById(R.id.search_history_layout).isShown());
        assertEquals("", app.getHistoryWord());
    }

    @Test
    public void resultsPageSortAndShowTheNoGoodsNotice() throws Exception {
        loggedIn("13800138000", "深圳市");
        SearchDetailActivity results = results("饼干");
        ListView list = (ListView) results.findViewById(R.id.searchDetail_listview);
        // A page holds 14 rows. Reaching row 13 loads page 2, and 15 goods at 14 a page gives 2
        // pages, hence "2 / 2".
        waitFor(() -> goods(list).size() >= 14);
        child(list, 13);
        waitFor(() -> goods(list).size() == 15);
        assertEquals("2 / 2", ((TextView) results.findViewById(R.id.searchDetail_float_tv)).getText().toString());
        // The search request must have gone over TLS.
        assertTrue(server.secure("SearchProduct"));
        settle();

        results.findViewById(R.id.order_sale_layout).performClick();
        waitFor(() -> goods(list).size() >= 14);
        List<SearchBean> bySales = goods(list);
        // Only the rows loaded so far are checked. xiaoliang arrives as a string, so it is parsed
        // before the values are compared as non-increasing.
        for (int i = 1; i < bySales.size(); i++) {
            assertTrue(Integer.parseInt(bySales.get(i - 1).getXiaoliang()) >= Integer.parseInt(bySales.get(i).getXiaoliang()));
        }

        results = results("不存在的商品");
        // results is reassigned above, so it is not effectively final; the lambda needs this copy
        // instead.
        SearchDetailActivity none = results;
        waitFor(() -> none.findViewById(R.id.searchDetail_nogood_layout).isShown());
        assertEquals("没有找到相关商品", ((TextView) none.findViewById(R.id.searchDetail_no_tip)).getText().toString());
    }

    @Test
    public void aSortWhileLoadingShowsOnlyTheLastOrderAndAFailedPageLoadsOnTheNextScroll() throws Exception {
        loggedIn("13800138000", "深圳市");
        SearchDetailActivity results = results("饼干");
        ListView list = (ListView) results.findViewById(R.id.searchDetail_listview);
        // Two sort clicks before any answer arrives. If the first order's rows were appended too,
        // the same product ids would show up twice, which the distinct count checks.
        results.findViewById(R.id.order_sale_layout).performClick();
        results.findViewById(R.id.order_time_layout).performClick();
        waitFor(() -> goods(list).size() >= 14);
        settle();
        assertEquals(goods(list).size(), goods(list).stream().map(SearchBean::getGuid_product).distinct().count());

        // After one page load fails at row 13, scrolling to row 13 again must still bring in the
        // 15th good.
        pageFails(list, 13);
        child(list, 13);
        waitFor(() -> goods(list).size() == 15);
    }

    @Test
    public void aResultGoesIntoTheCartOpensItsDetailAndTheCartBarOpensTheCart() throws Exception {
        loggedIn("13800138000", "深圳市");
        SearchDetailActivity results = results("苏打");
        ListView list = (ListView) results.findViewById(R.id.searchDetail_listview);
        // Only one good matches 苏打.
        waitFor(() -> goods(list).size() == 1);
        View row = child(list, 0);
        row.findViewById(R.id.search_item_cart).performClick();
        // The cart button opens a dialog, and confirming it sends the add-to-cart request. The
        // cart size is kept in the application as the string "1".
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_car_confirm).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> "1".equals(app.getCartSize()));

        // Opening a row starts the detail page and stores that row's product id in the application
        // for it.
        row.performClick();
        assertEquals(GoodDetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        assertEquals(goods(list).get(0).getGuid_product(), app.getProductId());
        results.findViewById(R.id.categood_calculate).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }
}
