/*
 * Opens a merchant's goods as a category fragment in a bare host activity and checks its title,
 * its first page and its load on the next scroll. The fragment reads the merchant, category, count
 * and title from its argument bundle.
 */
package com.business;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.business.ui.fragment.CategoryGoodsFragment;
import com.example.wholesalebusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryGoodsTest extends AppTestSupport {

    @Test
    public void oneMerchantsGoodsInOneCategoryLoadTwentyAPageAndAFailedPageOnTheNextScroll() throws Exception {
        // Signs in a buyer with a phone number and a chosen city before any screen opens.
        loggedIn("13800138000", "深圳市");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryGoodsFragment fragment = new CategoryGoodsFragment();
        Bundle args = new Bundle();
        args.putString("companyid", "m01");
        // An empty category id goes with the "全部商品" title; with these arguments the count of 21 is
        // expected in the header.
        args.putString("categoryId", "");
        args.putInt("num", 21);
        args.putString("title", "全部商品");
        fragment.setArguments(args);
        // android.R.id.content is the plain activity's root, so the fragment gets a container
        // without a layout of its own.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // A fragment transaction commit runs asynchronously, so the list view exists only after
        // the transaction has executed.
        waitFor(() -> host.findViewById(R.id.fragment_category_listView) != null);
        ListView list = (ListView) host.findViewById(R.id.fragment_category_listView);
        assertEquals("全部商品(21)", ((TextView) host.findViewById(R.id.fragment_category_tv)).getText().toString());
        // The first page holds 20 of the 21 goods.
        waitFor(() -> list.getAdapter().getCount() == 20);
        // pageFails is set up for row 19, the last row of the first page, before the scroll that
        // reaches it; the final wait still expects all 21 rows, one more than the first page.
        pageFails(list, 19);
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 21);
    }
}
