/*
 * Covers city choice: the city picker's hot cities, its letter-sorted list and its filter; the
 * home screen's reload for a chosen city, including the notice for a city without goods; and the
 * offer to switch when the located city differs from the chosen one. Location is simulated through
 * a shadowed Geocoder whose answer the test sets beforehand, and the chosen city is read back from
 * the application object.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.business.bean.CityBean;
import com.business.bean.GoodBean;
import com.business.ui.activity.CitySelectedActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.pullrefresh.RefreshGirdView;
import com.example.wholesalebusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CityTest extends AppTestSupport {

    /**
     * Collects the city names in adapter order; every item must be a CityBean or the cast throws.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CityBean) list.getAdapter().getItem(i)).getCityname());
        }
        return names;
    }

    @Test
    public void aFilterTypedBeforeTheCitiesArriveFindsNothing() throws Exception {
        loggedIn("13800138000", "深圳市");
        // With the server down the city list never arrives, so there is nothing to filter.
        server.setDown(true);
        CitySelectedActivity cities = launch(CitySelectedActivity.class);
        // Lets any work started at launch finish before the filter text is typed.
        settle();
        ((EditText) cities.findViewById(R.id.city_edittext)).setText("sh");
        // The result list may have no adapter at all or an empty one; both count as finding
        // nothing.
        ListView found = (ListView) cities.findViewById(R.id.city_search_listview);
        assertTrue(found.getAdapter() == null || found.getAdapter().isEmpty());
    }

    @Test
    public void citiesShowHotOnesAllUnderLettersAndFilterByNameInitialsOrPinyin() throws Exception {
        loggedIn("13800138000", "深圳市");
        CitySelectedActivity cities = launch(CitySelectedActivity.class);
        GridView hot = (GridView) cities.findViewById(R.id.city_gridview);
        waitFor(() -> hot.getAdapter() != null);
        // Six hot cities, led by 无锡市.
        assertEquals(6, hot.getAdapter().getCount());
        assertEquals("无锡市", ((CityBean) hot.getAdapter().getItem(0)).getCityname());
        ListView all = (ListView) cities.findViewById(R.id.city_listview);
        // The full list opens with 北京市 under the catalog letter "B", its pinyin initial.
        assertEquals("北京市", names(all).get(0));
        assertEquals("B", ((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.sortitem_catalog)).getText());

        EditText filter = (EditText) cities.findViewById(R.id.city_edittext);
        ListView found = (ListView) cities.findViewById(R.id.city_search_listview);
        // "sh" matches both 上海市 and 深圳市 by pinyin; "GZ" in capitals matches 广州市 by initials; "东莞"
        // matches by the Chinese name.
        filter.setText("sh");
        assertEquals(List.of("上海市", "深圳市"), names(found));
        filter.setText("GZ");
        assertEquals(List.of("广州市"), names(found));
        filter.setText("东莞");
        assertEquals(List.of("东莞市"), names(found));

        // Picking a result stores the city on the application, raises its switch flag and closes
        // the picker.
        found.performItemClick(null, 0, 0);
        assertEquals("东莞市", app.getAddresName());
        assertTrue(app.ismSwitchFlag());
        assertTrue(cities.isFinishing());
    }

    @Test
    public void chosenCityReloadsHomeAndACityWithoutGoodsLeadsToTheNotice() throws Exception {
        loggedIn("13800138000", "深圳市");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        GridView grid = ((RefreshGirdView) home.findViewById(R.id.home_gridview)).getRefreshableView();
        // More than the 4 header cells means the first goods page has arrived.
        waitFor(() -> grid.getAdapter().getCount() > 4);

        // Setting the city and the switch flag, then pausing and resuming, makes home reload for
        // that city.
        app.setAddressName("长沙市");
        app.setmSwitchFlag(true);
        controller.pause().resume();
        // For 长沙市, which has no goods, home starts the city picker carrying the notice text.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        CitySelectedActivity notice = next(home, CitySelectedActivity.class);
        waitForText(notice, "[长沙市] 还未开通订货服务，请选择其他城市!");

        // The merchant tab confirms 长沙市 has no merchants.
        home.findViewById(R.id.find_layout).performClick();
        waitForText(home, "全部0家");
        app.setAddressName("东莞市");
        app.setmSwitchFlag(true);
        controller.pause().resume();
        // 4 header cells plus 4 goods; the first good must come from the 东莞市 merchant, so the list
        // was replaced rather than appended.
        waitFor(() -> grid.getAdapter().getCount() == 4 + 4
                && "东莞虎门零食批发".equals(((GoodBean) grid.getAdapter().getItem(4)).getCompany()));
        waitForText(home, "全部1家");
        assertEquals("东莞市", ((TextView) home.findViewById(R.id.home_address_tv)).getText().toString());
    }

    /** The places that reverse geocoding finds, as a device's geocoder would. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so the test can set the answer before the simulated location arrives; the shadow
         * returns it whatever the coordinates and maxResults.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locatedCityDifferentFromTheChosenOneOffersTheSwitch() throws Exception {
        loggedIn("13800138000", "深圳市");
        HomeActivity home = launch(HomeActivity.class);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("广州市");
        address.setSubLocality("越秀区");
        address.setAddressLine(0, "广东省广州市越秀区一德路");
        // Must be set before simulateLocation, since the geocoder is asked when the location comes
        // in.
        PlaceGeocoder.addresses = List.of(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.12);
        location.setLongitude(113.27);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The chosen city 深圳市 and the located 广州市 differ, so the switch dialog names both.
        assertEquals("您当前选择的城市为深圳市,是否切换至广州市?",
                ((TextView) dialog.findViewById(R.id.dialog_cityswitch_title)).getText().toString());
        // The locality becomes the located city and the sub-locality the district.
        assertEquals("广州市", app.getLoactionCity());
        assertEquals("越秀区", app.getLocationDistrict());

        // Confirming makes the located city the chosen one, and the home grid reloads with a 广州市
        // merchant's good first.
        dialog.findViewById(R.id.dialog_cityswitch_confirm).performClick();
        assertEquals("广州市", app.getAddresName());
        GridView grid = ((RefreshGirdView) home.findViewById(R.id.home_gridview)).getRefreshableView();
        waitFor(() -> grid.getAdapter().getCount() > 4
                && "广州一德路干货批发".equals(((GoodBean) grid.getAdapter().getItem(4)).getCompany()));
    }
}
