/*
 * Signs a user in with a phone number and an SMS verification code, and skips straight to
 * HomeActivity when the app context already reports a login. Otherwise it fills the phone field,
 * registers an SMS content observer that is handed the code field, and attaches one text listener
 * that enables the login button only while both fields validate. Requesting a code calls the
 * sendcode endpoint and starts a 60-second countdown on the request label. Login sends phone, code
 * and JPush registration ID, and on success copies the user's details into the app context. It
 * also prefetches the first page of index products into a JSON cache, and onDestroy releases the
 * observer and the timer.
 */
package com.business.ui.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.bean.GoodBean;
import com.business.receiver.SmsContent;
import com.business.util.GsonRequest;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.PhoneStateUtil;
import com.business.util.PromptUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.util.ValidateUtil;
import com.business.view.DeleteableEdittext;
import com.business.vo.LoginResVO;
import com.business.vo.ResponseListVO;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;

import java.util.List;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "LoginActivity";
	
	private DeleteableEdittext mPhoneEt; //手机号码
	
	private DeleteableEdittext mCodeEt; //验证码
	
	private TextView mValidateCodeTv; //获取验证码
	
	private Button mLoginBtn; //登陆按钮
	
	private TextView mTitleTv; //标题
	
	private TextView mTopPromptTv; //顶部提示
	
	private TextView mPhoneAreaTv; //手机号码区域提示
	
	private TextView mBottomPrompt; //底部提示
	
	private TextView mBottomPrompts;
	
	/**
	 * Written only as a side effect of validatePhone, and read by onGetCode, onConfirm and the
	 * login success handler, so validatePhone has to run before those; it is "" when the field is
	 * empty.
	 */
	private String mPhoneStr; //手机号码字符串
	
	/**
	 * Written only as a side effect of validateCode and sent by onConfirm; "" when the field is
	 * empty.
	 */
	private String mCodeStr; //验证码字符串
	
	/**
	 * Stays null on the already-logged-in path, because the observer is only registered after the
	 * layout is built.
	 */
	private SmsContent mSmsContent; //短信观察者，页面销毁时注销
	
	/**
	 * Null until the first successful code request; each startTimer call replaces it.
	 */
	private CountDownTimer mTimer; //倒计时器，页面销毁时取消
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this branch the layout is not inflated and every view field stays null, so nothing
		// after finish() here may touch them.
		if(mAppContext.getLoginState()){
			IntentUtil.forwardIntent(this, HomeActivity.class);
			finish();
		}else{
			setContentView(R.layout.activity_login1);
			initView();
			mPhoneEt.setHint("请输入手机号码");
			mCodeEt.setHint("请输入验证码");
			mPhoneEt.setTextSize(17);
			mCodeEt.setTextSize(17);
			mValidateCodeTv.setOnClickListener(this);
			mLoginBtn.setOnClickListener(this);
			//获取本机号码
			mPhoneEt.getEditText().setText(PhoneStateUtil.getPhoneNumber(this));
			//创建一个短信的 内容观察者
			SmsContent  content = new SmsContent (new Handler(), this, mCodeEt.getEditText());
			//注册内容观察者，观察收件箱
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,content); 
			mSmsContent = content;
			//手机号码和验证码都合法时才能登录
			DeleteableEdittext.DTextChangeListener inputListener = new DeleteableEdittext.DTextChangeListener() {
				
				@Override
				public void onTextChanged(CharSequence s) {
					// && short-circuits: while the code field is empty, validatePhone is not
					// called, so mPhoneStr is not refreshed on that keystroke.
					if(validateCode() && validatePhone()){
						mLoginBtn.setBackgroundResource(R.drawable.button_selector);
						mLoginBtn.setClickable(true);
					}else{
						mLoginBtn.setBackgroundResource(R.drawable.login_btn_dis_shape);
						mLoginBtn.setClickable(false);
					}
				}
			};
			// One shared listener on both fields, so an edit to either re-checks both.
			mPhoneEt.setChangeListener(inputListener);
			mCodeEt.setChangeListener(inputListener);
			
			// The prefetch runs on every fresh login screen, whatever the user does next.
			getGoods();
		}
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		mValidateCodeTv = (TextView)findViewById(R.id.validateCode_tv);
		mPhoneEt = (DeleteableEdittext)findViewById(R.id.phone_edittext);
		mCodeEt = (DeleteableEdittext)findViewById(R.id.code_edittext);
		mTitleTv = (TextView)findViewById(R.id.login_title);
		mTopPromptTv = (TextView)findViewById(R.id.login_prompt);
		mPhoneAreaTv = (TextView)findViewById(R.id.login_phone_area);
		mBottomPrompt = (TextView)findViewById(R.id.login_bottom_prompt);
		mBottomPrompts = (TextView)findViewById(R.id.login_bottom_prompts);
		mValidateCodeTv.setTypeface(mTypeface);
		mPhoneEt.setTextStyle(mTypeface);
		mCodeEt.setTextStyle(mTypeface);
		mTitleTv.setTypeface(mTypeface);
		mTopPromptTv.setTypeface(mTypeface);
		mPhoneAreaTv.setTypeface(mTypeface);
		mBottomPrompt.setTypeface(mTypeface);
		mBottomPrompts.setTypeface(mTypeface);
		mLoginBtn = (Button)findViewById(R.id.login_btn);
		// The button starts disabled and the text listener is the only thing that enables it.
		mLoginBtn.setClickable(false);
		mLoginBtn.setBackgroundResource(R.drawable.login_btn_dis_shape);	
		// Stores a default address name when the app context holds none.
		if(StringUtil.isEmpty(mAppContext.getAddresName())){
			mAppContext.setAddressName("无锡市");
		}
	}
	/**
	 * 判断手机号码是不是合法
	 */
	public boolean validatePhone(){
		boolean flag = false;
		// Example: empty input gives mPhoneStr "" and false; non-empty input that ValidateUtil
		// rejects still sets mPhoneStr to that text but returns false.
		Editable text = mPhoneEt.getPhoneInput();
		if(text.length() > 0){
			mPhoneStr = text.toString();
			if(ValidateUtil.validatePhone(mPhoneStr)){
				flag = true;
			}
		}else{
			mPhoneStr = "";
		}
		return flag;
	}
	/**
	 * 验证码是否合法
	 */
	public boolean validateCode(){
		// Any non-empty text passes; no length or digit check is made on the code.
		Editable text = mCodeEt.getEditText().getEditableText();
		boolean flag = false;
		if(text.length() > 0){
			mCodeStr = text.toString();
			flag = true;
		}else{
			mCodeStr = "";
		}
		return flag;
	}
	
	/**
	 * 获取验证码
	 */
	private void onGetCode(){
		// The progress dialog is closed in both the success and the error listener.
		PromptUtils.showCenterProgressDialog(this);
		GsonRequest<ResponseVO> gsonRequest = new GsonRequest<ResponseVO>("https://api.shop.example/app.aspx?oper=sendcode&mt=" + mPhoneStr,
				ResponseVO.class, new Response.Listener<ResponseVO>() {

					@Override
					public void onResponse(ResponseVO resposeVo) {
						Log.i("TAG", resposeVo.getMsg());
						PromptUtils.closeCustomDialog();
						// On success the code field gets focus and the countdown starts; on
						// failure the server message is shown and the request label stays
						// clickable.
						if (resposeVo.getOk()) {
							Toast.makeText(LoginActivity.this, "验证码获取成功，请稍等",
									Toast.LENGTH_SHORT).show();
							mCodeEt.requestFocus();
							startTimer();
						} else {
							Toast.makeText(LoginActivity.this, resposeVo.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
						ToastUtil.showCenterToast(LoginActivity.this, "网络异常");

					}
				});
		// 10 s timeout, one retry, multiplier 1.0: Volley grows the timeout to 10 000 + 10 000 ×
		// 1.0 = 20 000 ms for the retry, so a request can take about 30 s before the error
		// listener runs.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 登陆
	 */
	public void onConfirm(){
		String registerId = JPushInterface.getRegistrationID(this);
		PromptUtils.showCenterProgressDialog(this);
		// The logged URL masks the code; the real request below carries it.
		Log.i("TAG", "https://api.shop.example/app.aspx?oper=login&mt=" + mPhoneStr +
				"&code=***" + "&jpush_id=" + registerId);
		GsonRequest<LoginResVO> gsonRequest = new GsonRequest<LoginResVO>("https://api.shop.example/app.aspx?oper=login&mt=" + mPhoneStr +
				"&code=" + mCodeStr + "&jpush_id=" + registerId,
				 LoginResVO.class, new Response.Listener<LoginResVO>() {

					@Override
					public void onResponse(LoginResVO resposeVo) {
						PromptUtils.closeCustomDialog();
						// The phone stored here is the one MessageActivity later uses to fetch
						// messages.
						if(resposeVo.isOk()){
							mAppContext.setLoginState(true);
							mAppContext.setUserGuid(resposeVo.getGuid_user());
							mAppContext.setUserName(resposeVo.getNickname());
							mAppContext.setPhone(mPhoneStr);
							mAppContext.setCartSize(resposeVo.getGouwuche());
							mAppContext.setCartPrice(resposeVo.getGouwuche_money());
							IntentUtil.forwardIntent(LoginActivity.this, HomeActivity.class);
							// finish() removes the login screen, so Back from HomeActivity does
							// not return to it.
							finish();
						}else{
							Toast.makeText(LoginActivity.this, resposeVo.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
						ToastUtil.showCenterToast(LoginActivity.this, "网络异常");
						
					}
				});
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(gsonRequest);
	}
	
	/**
	 * 倒计时器
	 */
	private void startTimer(){
		// 60 000 ms in total, one tick per 1 000 ms; integer division truncates, so 45 300 ms
		// remaining shows 45.
		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				mValidateCodeTv.setText(millisUntilFinished / 1000 + "后重新获取");
				mValidateCodeTv.setTextColor(Color.GRAY);
				// Unclickable on every tick, so another code request cannot start while the
				// countdown runs.
				mValidateCodeTv.setClickable(false);
			}
			
			@Override
			public void onFinish() {
				mValidateCodeTv.setText("获取验证码");
				mValidateCodeTv.setTextColor(getResources().getColor(R.color.orange));
				mValidateCodeTv.setClickable(true);
			}
		};
		
		timer.start();
		// Kept only so onDestroy can cancel it.
		mTimer = timer;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both checks are needed because the early-finish path leaves the observer and the timer
		// null.
		if(mSmsContent != null){
			getContentResolver().unregisterContentObserver(mSmsContent);
		}
		if(mTimer != null){
			mTimer.cancel();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.validateCode_tv:
			// Validation also refreshes mPhoneStr, which onGetCode puts into the URL.
			if(!validatePhone()){
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}else {
				//获取验证码
				onGetCode();
			} 
			break;
			
		case R.id.login_btn:
			// Validating again here refreshes both mPhoneStr and mCodeStr right before onConfirm
			// reads them.
			if(!validatePhone()){
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}else if(!validateCode()){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else {
				onConfirm();
			}
			break;

		default:
			break;
		}
	}
	
	private void getGoods(){
		// Asks for page 1 with longitude and latitude both 0.0, which concatenate into the URL as
		// "0.0".
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=GetIndexProduct&PageIndex=" + "1" +
				"&longitude="+ 0.0 + "&latitude=" + 0.0, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						ResponseListVO vo = JsonUtils.fromJson(response, ResponseListVO.class);
						// The list is cached only when msg equals "ok"; otherwise the response is
						// only logged.
						if(vo.getMsg().equals("ok")){
							List<GoodBean> list = vo.getIndex();
							for (GoodBean bean : list) {
								// Each image URL is built from the item's directory and file name
								// plus a fixed resize suffix.
								bean.setImageUrl("http://cdn.shop.example/" +
         								bean.getMulu() + "/" + bean.getFile_name() + "@300h_300w_1e_1c");
         							// Distance strings of 10 or more characters are replaced by an
         							// empty string.
         							if(bean.getJuli().length() >= 10){
         								bean.setJuli("");
         							}
							}
							// The whole adjusted list is stored as one JSON string in the app
							// context.
							mAppContext.setJosnCache(JsonUtils.toJson(list));
						}
						
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
}
