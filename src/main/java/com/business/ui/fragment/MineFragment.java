/*
 * Builds the personal center page: product, bill and favorite counts fetched for the current
 * user's guid, entry rows that open other activities, and a logout button. onCreateView wires the
 * views and then fetches the counts; pull-to-refresh and the public refesh method repeat that
 * fetch. Row clicks are routed by view id in onClick. Logout goes through a confirmation dialog
 * whose confirm callback sends a logout request keyed by the stored phone number. On success it
 * clears the login state, opens LoginActivity and finishes the host activity. Each request shows a
 * central progress dialog, which both its response and error callbacks close.
 */
package com.business.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.application.AppContext;
import com.business.ui.activity.AboutusActivity;
import com.business.ui.activity.AddressActivity;
import com.business.ui.activity.CollectionActivity;
import com.business.ui.activity.FeedbackActivity;
import com.business.ui.activity.LoginActivity;
import com.business.ui.activity.OrderRecordActivity;
import com.business.ui.activity.PurchaseActivity;
import com.business.ui.activity.UserInfoActivity;
import com.business.ui.dialog.ConfirmDialog;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseNumberVO;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 个人信息页面
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared Volley queue and application context, both taken from the Application in onCreateView
     * before any request is sent.
     */
    private RequestQueue mQueue;
    private AppContext mAppContext;

    /* 购物 */
    private TextView buyTv;
    /* 订单 */
    private TextView orderTv;
    /* 购物的数量 */
    private TextView buyCount;
    /* 订单的数量 */
    private TextView orderCount;
    /* 收藏 */
    private TextView collection;

    /**
     * These labels only receive the shared typeface; their text comes from the layout.
     */
    private TextView buyTip;
    private TextView orderTip;
    private TextView info;
    private TextView address;
    private TextView feedback;
    private TextView aboutUs;

    /**
     * Clickable rows dispatched through onClick; their ids must match the cases there.
     */
    private LinearLayout buyLayout;
    private LinearLayout orderLayout;
    private FrameLayout infoLayout;
    private FrameLayout addressLayout;
    private FrameLayout feedbackLayout;
    private FrameLayout aboutusLayout;

    /* 下拉刷新 */
    private PullToRefreshScrollView mRefreshScrollView;
    /**
     * Top bar, used only for its title, hidden left text and typeface.
     */
    private TopBarLayout mTopBarLayout;

    private Typeface mTypeface;

    /**
     * Has its own listener, so its clicks never reach the id switch in onClick.
     */
    private Button mLoginOutBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mineLayout = inflater.inflate(R.layout.fragment_mine, container, false);
        mAppContext = (AppContext) getActivity().getApplication();
        mQueue = mAppContext.getRequestQueue();
        mTypeface = mAppContext.getTypeface();
        initView(mineLayout);
        // Runs after initView because the callbacks write into buyCount, orderCount, collection
        // and mRefreshScrollView.
        OnGetNumbers();
        return mineLayout;
    }


    private void initView(View v) {

        mRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.mine_pulltorefesh_scrollview);

        buyTv = (TextView) v.findViewById(R.id.mine_buy_tv);
        orderTv = (TextView) v.findViewById(R.id.mine_order_tv);
        buyCount = (TextView) v.findViewById(R.id.mine_buy_counttv);
        orderCount = (TextView) v.findViewById(R.id.mine_order_counttv);
        collection = (TextView) v.findViewById(R.id.mine_collection);

        buyTip = (TextView) v.findViewById(R.id.mine_buy_tip);
        orderTip = (TextView) v.findViewById(R.id.mine_order_tip);
        info = (TextView) v.findViewById(R.id.mine_info);
        address = (TextView) v.findViewById(R.id.mine_address);
        feedback = (TextView) v.findViewById(R.id.mine_feedback);
        aboutUs = (TextView) v.findViewById(R.id.mine_aboutus);

        buyLayout = (LinearLayout) v.findViewById(R.id.mine_buy_layout);
        orderLayout = (LinearLayout) v.findViewById(R.id.mine_order_layout);

        infoLayout = (FrameLayout) v.findViewById(R.id.mine_info_layout);
        addressLayout = (FrameLayout) v.findViewById(R.id.mine_address_layout);
        feedbackLayout = (FrameLayout) v.findViewById(R.id.mine_feedback_layout);
        aboutusLayout = (FrameLayout) v.findViewById(R.id.mine_aboutus_layout);

        buyTv.setTypeface(mTypeface);
        orderTv.setTypeface(mTypeface);
        buyCount.setTypeface(mTypeface);
        orderCount.setTypeface(mTypeface);
        collection.setTypeface(mTypeface);

        buyTip.setTypeface(mTypeface);
        orderTip.setTypeface(mTypeface);
        info.setTypeface(mTypeface);
        address.setTypeface(mTypeface);
        feedback.setTypeface(mTypeface);
        aboutUs.setTypeface(mTypeface);

        // Six rows plus the collection text all route to this fragment's onClick.
        buyLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutusLayout.setOnClickListener(this);
        collection.setOnClickListener(this);
        
        mLoginOutBtn = (Button) v.findViewById(R.id.loginOutBtn);
        mLoginOutBtn.setTypeface(mTypeface);

        mTopBarLayout = (TopBarLayout) v.findViewById(R.id.mine_toplayout);
        mLoginOutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                
                showDialogWindow();
                

            }
        });

        mTopBarLayout.setTopbarTitle("我的");
        // The page has no back action, so the left text is hidden.
        mTopBarLayout.setLefTvInVisible();
        mTopBarLayout.setTextViewStyle(mTypeface);

        mRefreshScrollView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                OnGetNumbers();

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Any id not listed falls to default and does nothing.
        switch (v.getId()) {
            case R.id.mine_buy_layout:
                IntentUtil.forwardIntent(getActivity(), PurchaseActivity.class);
                break;

            case R.id.mine_order_layout:
                IntentUtil.forwardIntent(getActivity(), OrderRecordActivity.class);
                break;

            case R.id.mine_collection:
                IntentUtil.forwardIntent(getActivity(), CollectionActivity.class);
                break;

            case R.id.mine_info_layout:
                IntentUtil.forwardIntent(getActivity(), UserInfoActivity.class);
                break;

            case R.id.mine_address_layout:
                IntentUtil.forwardIntent(getActivity(), AddressActivity.class);
                break;

            case R.id.mine_feedback_layout:
                IntentUtil.forwardIntent(getActivity(), FeedbackActivity.class);
                break;

            case R.id.mine_aboutus_layout:
                IntentUtil.forwardIntent(getActivity(), AboutusActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * 退出确认对话框
     */
    @SuppressWarnings("deprecation")
    public void showDialogWindow() {

        // The dialog is styled with BaseDialog and can be dismissed by touching outside it.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.BaseDialog);

        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();

        // This layout applies before show; the width is replaced after show by the screen-based
        // value below.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.CENTER);

        // Confirming only triggers logout; cancelling leaves the session untouched.
        dialog.setListener(new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                logout();

            }
        });
        dialog.show();
        // 为获取屏幕宽、高
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 设置宽度
        lp.width = display.getWidth() - 140; // 设置宽度
        dialog.getWindow().setAttributes(lp);
        // The title is set after show, on the already visible dialog.
        dialog.setTitleText("确定退出吗？");
    }

    /**
     * 个人中心获取信息
     */
    public void OnGetNumbers() {
        // A progress dialog is opened on each call, including pull-to-refresh and refesh, and both
        // callbacks close it.
        PromptUtils.showCenterProgressDialog(getActivity());
        // Logs the exact URL requested below.
        Log.i("TAG", "http://api.example/app.aspx?oper=get_user_buy_number"
                + "&guid_user=" + mAppContext.getUserGuid());

        StringRequest request = new StringRequest("http://api.example/app.aspx?oper=get_user_buy_number"
                + "&guid_user="
                + mAppContext.getUserGuid(), new Response.Listener<String>() {

            @Override
            public void onResponse(String respose) {
                Log.i("TAG", respose);
                PromptUtils.closeCustomDialog();
                mRefreshScrollView.onRefreshComplete();
                ResponseNumberVO vo = JsonUtils.fromJson(respose, ResponseNumberVO.class);

                if ("ok".equals(vo.getMsg())) {

                    // The changed flag is cleared only when the load succeeds, so a failed load
                    // leaves it set.
                    mAppContext.setMineChanged(false);

                    buyCount.setText(String.valueOf(vo.getProduct_count()));
                    orderCount.setText(String.valueOf(vo.getBills_count()));

                    // For example, a favorite_count of 3 shows "查看已经收藏的商品(3)".
                    collection.setText("查看已经收藏的商品(" + vo.getFavorite_count() + ")");

                } else {
                    // Otherwise the server's message is toasted and the counts keep their previous
                    // values.
                    ToastUtil.showCenterToast(getActivity(), vo.getMsg());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                PromptUtils.closeCustomDialog();
                mRefreshScrollView.onRefreshComplete();
            }
        });
        // Same policy as the other requests: 10 s timeout, one retry at 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(request);
    }

    // 外部引用刷新
    public void refesh() {
        // Public entry point that lets the host re-fetch the counts without a pull gesture.
        OnGetNumbers();
    }
    
    /**
     * 登出
     */
    private void logout() {
        
        PromptUtils.showCenterProgressDialog(getActivity());
        // The session to end is identified by the phone number stored in AppContext, not by the
        // user guid used for the counts.
        StringRequest request = new StringRequest("http://api.example/app.aspx?oper=logout" + "&mt=" + mAppContext.getPhone(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                
                Log.i("TAG", response);
                PromptUtils.closeCustomDialog();
                ResponseVO vo = JsonUtils.fromJson(response, ResponseVO.class);

                // Success here is the boolean ok field, whereas the count fetch compares msg with
                // "ok".
                if (vo.getOk()) {

                    // The login state is cleared before navigating. Finishing the host activity
                    // means back from LoginActivity cannot return to this page.
                    mAppContext.setLoginState(false);
                    IntentUtil.forwardIntent(getActivity(), LoginActivity.class);
                    getActivity().finish();


                } else {

                    ToastUtil.showCenterToast(getActivity(), vo.getMsg());

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("TAG", error.getMessage(), error);
                // On a network error only the dialog closes; the login state stays true and the
                // user remains on the page.
                PromptUtils.closeCustomDialog();

            }
        });
        
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        mQueue.add(request);
        

    }

}
