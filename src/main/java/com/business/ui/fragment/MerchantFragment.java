/*
 * Shows the list of suppliers inside a pull-to-refresh scroll view, loaded by one web request
 * whose query carries the URL-encoded city name and the longitude and latitude stored in the
 * shared AppContext. initView wires the views and starts the first load. A pull gesture reloads,
 * and onResume reloads only when the application's switch flag is set. Each successful reply
 * replaces mMerchantBeans, gives every bean an image URL built from its mulu and file_name, builds
 * a new adapter over that same list and updates the count text. Item clicks hand the bean at the
 * tapped position to MerchantGoodActivity, so list positions and mMerchantBeans must stay aligned.
 */
package com.business.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.MerchantAdapter;
import com.business.application.AppContext;
import com.business.bean.MerchantBean;
import com.business.ui.activity.MerchantGoodActivity;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.view.HomeTopbarLayout;
import com.business.view.ScrollListView;
import com.business.vo.ResponseMerchantVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 供货商
 */
public class MerchantFragment extends Fragment {
    /* 数据接口请求队列 */
    private RequestQueue mQueue;
    /* 公共上下文 */
    private AppContext mAppContext;
    /* 供货商列表 */
    private List<MerchantBean> mMerchantBeans;
    /* 展示供货商列表 */
    private ScrollListView mListView;
    /* 下拉刷新 */
    private PullToRefreshScrollView mRefreshScrollView;
    /**
     * Top bar that supplies both the address text view and the info tip view toggled by
     * showInfoTip and hideInfoTip.
     */
    private HomeTopbarLayout mTopbarLayout;
    /**
     * Hidden as soon as a request answers or fails.
     */
    private ProgressBar mProgressBar;

    // 顶部栏的提示布局
    private View mInfoTip;

    /**
     * Both are re-read from AppContext on every resume rather than kept from the previous visit.
     */
    private String mAddressId;
    private String mAddressName;

    private TextView mTip;
    private TextView mNum;
    private Typeface mTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_merchant, container, false);
        mAppContext = (AppContext) getActivity().getApplication();
        mQueue = mAppContext.getRequestQueue();
        mTypeface = mAppContext.getTypeface();
        initView(layout);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is consumed here: reload, then clear it, so later resumes do not reload until
        // something sets it again.
        if (mAppContext.ismSwitchFlag()) {

            getMerchants();
            mAppContext.setmSwitchFlag(false);

        }

        // 标记首页处于活动状态
        mAppContext.setHomeActivityActive(true);

        mAddressId = mAppContext.getAddressId();

        mAddressName = mAppContext.getAddresName();
        
        // An empty stored name leaves whatever text the top bar already shows.
        if(!StringUtil.isEmpty(mAddressName)) {
            
            mTopbarLayout.getAddressTv().setText(mAddressName);
            
        }


    }

    /**
     * Must run after onCreateView has set mAppContext, mQueue and mTypeface, because it applies
     * the typeface and calls getMerchants, which reads the context and queue.
     */
    private void initView(View v) {
        mListView = (ScrollListView) v.findViewById(R.id.merchant_listview);
        mRefreshScrollView = (PullToRefreshScrollView) v
                .findViewById(R.id.merchant_pulltorefesh_scrollview);
        mTopbarLayout = (HomeTopbarLayout) v.findViewById(R.id.merchant_topbar);
        mProgressBar = (ProgressBar) v.findViewById(R.id.merchant_progressbar);
        mTip = (TextView) v.findViewById(R.id.merchants_tv);
        mNum = (TextView) v.findViewById(R.id.merchant_num);

        mInfoTip = mTopbarLayout.getInfoTip();
        mTip.setTypeface(mTypeface);
        mNum.setTypeface(mTypeface);
        mTopbarLayout.getAddressTv().setTypeface(mTypeface);

        // 获取数据
        getMerchants();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                Intent intent = new Intent(getActivity(), MerchantGoodActivity.class);
                // The position indexes mMerchantBeans directly, which works because the adapter
                // was built from this very list. The cast selects the Serializable overload of
                // putExtra.
                intent.putExtra("bean", (Serializable) mMerchantBeans.get(position));

                startActivity(intent);

            }
        });

        mRefreshScrollView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                getMerchants();

            }
        });

    }

    /**
     * 获取供货商列表
     */
    private void getMerchants() {
        // The city name is the same address name shown in the top bar. It is UTF-8 encoded so
        // spaces and non-ASCII characters survive in the query. If encoding fails, the raw name is
        // sent.
        String cityName = mAppContext.getAddresName();

        try {
            cityName = URLEncoder.encode(cityName, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        StringRequest request = new StringRequest("http://api.example/app.aspx?oper=get_company"
                + "&city_name=" + cityName
                + "&longitude=" + mAppContext.getLongitude() + "&latitude=" + mAppContext.getLatitude(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Both callbacks hide the progress bar and end the refresh so the pull
                        // indicator stops after any reply.
                        mProgressBar.setVisibility(View.GONE);

                        mRefreshScrollView.onRefreshComplete();

                        // An empty body keeps the previous list, adapter and count on screen.
                        if (StringUtil.isEmpty(response)) {
                            return;
                        }

                        ResponseMerchantVO vo = JsonUtils.fromJson(response, ResponseMerchantVO.class);
                        if ("ok".equals(vo.getMsg())) {
                            mMerchantBeans = vo.getDt();

                            for (int i = 0; mMerchantBeans != null && i < mMerchantBeans.size(); i++) {

                                for (MerchantBean bean : mMerchantBeans) {

                                    // Each image URL is the image host path, then mulu, then
                                    // file_name, then a fixed suffix; for example, mulu "a" and
                                    // file_name "b.jpg" give ".../a/b.jpg" plus the suffix.
                                    bean.setUrl("http://cdn.example/" + bean.getMulu() + "/"
                                            + bean.getFile_name() + "@100h_100w_1e_1c");

                                }
                            }
                            
                            Log.i("TAG", JsonUtils.toJson(mMerchantBeans));

                            // A missing dt keeps the old list view and count. Otherwise a fresh
                            // adapter replaces the old one on every load.
                            if (mMerchantBeans != null) {

                                mListView.setAdapter(new MerchantAdapter(getActivity(), mMerchantBeans));
                                
                                // For example, 12 suppliers show "全部12家".
                                mNum.setText("全部" + mMerchantBeans.size() + "家");

                            }

                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("TAG", error.getMessage(), error);

                        mProgressBar.setVisibility(View.GONE);

                        mRefreshScrollView.onRefreshComplete();

                    }
                });
        // Volley waits 10 s for the first attempt and makes one retry. The multiplier 1.0 doubles
        // the timeout to 20 s for that retry, so a failure can take about 30 s to reach the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(request);

    }

    /**
     * Called from outside. It needs onCreateView to have run first, since mInfoTip is assigned in
     * initView.
     */
    public void showInfoTip() {

        mInfoTip.setVisibility(View.VISIBLE);

    }

    public void hideInfoTip() {

        mInfoTip.setVisibility(View.GONE);

    }

}
