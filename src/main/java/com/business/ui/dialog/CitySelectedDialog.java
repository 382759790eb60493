/*
 * Three linked single-choice lists pick a province, a city and a district from a nested map loaded
 * from the regions.json asset. Choosing a province rebuilds the city list, and the district list
 * follows. Choosing a city rebuilds only the district list. When an AddressBean is given, the
 * lists start on its saved values; otherwise on the first entry of each list. The confirm button
 * passes the three checked names to the listener set through setOnResultListener.
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.business.bean.AddressBean;
import com.business.util.JsonUtils;
import com.example.wholesalebusiness.R;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择对话框，地区数据来自assets/regions.json
 */
public class CitySelectedDialog extends Dialog {
    private ListView provinceLv;
    private ListView cityLv;
    private ListView districtLv;
    /**
     * Province → city → district names. The LinkedHashMap types used when parsing keep the file's
     * order, so list positions follow the JSON.
     */
    private Map<String, Map<String, List<String>>> regions;
    /**
     * These three lists back the adapters, and checked() reads the current choice from them by
     * position.
     */
    private List<String> provinces = new ArrayList<String>();
    private List<String> citys = new ArrayList<String>();
    private List<String> districts = new ArrayList<String>();
    /**
     * Optional saved address whose province, city and district are pre-selected; null starts every
     * list at its first entry.
     */
    private AddressBean addressBean;
    private OnResultListener mListener;

    public CitySelectedDialog(Context context, int theme, AddressBean addressBean) {
        super(context, theme);
        this.addressBean = addressBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_city_pop);
        provinceLv = (ListView) findViewById(R.id.id_province);
        cityLv = (ListView) findViewById(R.id.id_city);
        districtLv = (ListView) findViewById(R.id.id_district);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        regions = loadRegions();
        // The province list is filled once and bound before showCitys, which reads the checked
        // province.
        provinces.addAll(regions.keySet());
        bind(provinceLv, provinces, addressBean == null ? null : addressBean.getShengfen());
        showCitys(addressBean == null ? null : addressBean.getChengshi(),
                addressBean == null ? null : addressBean.getQuyu());

        provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a province rebuilds the city and district lists starting at their first
                // entries.
                showCitys(null, null);
            }
        });
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDistricts(null);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The dialog is not dismissed here; closing it is left to the listener or the
                    // user.
                    mListener.onResult(checked(provinceLv, provinces), checked(cityLv, citys),
                            checked(districtLv, districts));
                }
            }
        });
    }

    /**
     * Reads the whole asset as UTF-8 in 1024-character chunks and parses it as nested maps. Any
     * exception yields an empty map instead of propagating.
     */
    private Map<String, Map<String, List<String>>> loadRegions() {
        try {
            InputStreamReader reader = new InputStreamReader(getContext().getAssets().open("regions.json"), "UTF-8");
            StringBuilder json = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                json.append(buffer, 0, len);
            }
            reader.close();
            return JsonUtils.fromJson(json.toString(),
                    new TypeToken<LinkedHashMap<String, LinkedHashMap<String, List<String>>>>() {
                    }.getType());
        } catch (Exception e) {
            return new LinkedHashMap<String, Map<String, List<String>>>();
        }
    }

    private void showCitys(String city, String district) {
        citys.clear();
        // Cities come from the currently checked province, so the province list must be bound
        // first.
        citys.addAll(regions.get(checked(provinceLv, provinces)).keySet());
        bind(cityLv, citys, city);
        showDistricts(district);
    }

    private void showDistricts(String district) {
        districts.clear();
        // Districts depend on the currently checked province and city.
        districts.addAll(regions.get(checked(provinceLv, provinces)).get(checked(cityLv, citys)));
        bind(districtLv, districts, district);
    }

    /** 显示列表并选中给定的项，没有时选中第一项 */
    private void bind(ListView listView, List<String> items, String selected) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        // A selection that is missing or null gives indexOf -1, which becomes position 0. For
        // example, a saved city absent from the new province's list selects the first city.
        int position = Math.max(items.indexOf(selected), 0);
        listView.setItemChecked(position, true);
        listView.setSelection(position);
    }

    private String checked(ListView listView, List<String> items) {
        // A position of -1 (nothing checked) is treated as the first item.
        return items.get(Math.max(listView.getCheckedItemPosition(), 0));
    }

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    public interface OnResultListener {
        void onResult(String province, String city, String district);
    }
}
