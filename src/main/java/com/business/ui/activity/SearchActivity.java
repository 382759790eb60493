/*
 * Search entry screen that shows server-supplied hot keywords as tappable chips in a FlowLayout,
 * plus recent search words stored as JSON through the app context. The search button and keyboard
 * action search only after validateKeyWord accepts the input; history rows and hot-word chips
 * search directly. Each path passes the word to SearchDetailActivity in the "keyword" extra and
 * records it with saveHistoryWord, which keeps at most ten unique words, newest first. onResume
 * reloads history from storage on every return to the screen.
 */
package com.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.HistoryWordAdapter;
import com.business.bean.HotWordBean;
import com.business.util.DisplayUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.FlowLayout;
import com.business.vo.ResponseHotWordVO;
import com.example.wholesalebusiness.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {

	private ImageView mBackIv;

	private EditText mSearchEt;

	private TextView mSearchBtn;

	private ListView mListView;

	private Button mClearBtn;

	/**
	 * Recent words, newest first, shared with HistoryWordAdapter and capped at ten by
	 * saveHistoryWord.
	 */
	private List<String> mHistoryKeyWords;

	private HistoryWordAdapter mAdapter;

	private List<HotWordBean> mKeyWords;

	/**
	 * Keyword strings taken from the hot-word response; each becomes one chip.
	 */
	private List<String> mNames;

	private FlowLayout mFlowLayout;

	private LinearLayout mHistoryLayout;

	/**
	 * Text captured by the latest validateKeyWord call; this is what the search button and
	 * keyboard action save to history.
	 */
	private String mKeyWord;

	private ProgressBar mProgressBar;

	private TextView mHotTv;

	private TextView mHistoryTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Both lists must exist before initView, because the history adapter is built over
		// mHistoryKeyWords there.
		mNames = new ArrayList<>();
		mHistoryKeyWords = new ArrayList<>();
		initView();
		getHotWords();
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.search_back_iv);
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mListView = (ListView) findViewById(R.id.search_listview);
		mClearBtn = (Button) findViewById(R.id.search_clear_btn);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
		mHistoryLayout = (LinearLayout) findViewById(R.id.search_history_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.search_progressbar);
		mAdapter = new HistoryWordAdapter(this, mHistoryKeyWords, mTypeface);
		mHotTv = (TextView) findViewById(R.id.search_hot_tv);
		mHistoryTv = (TextView) findViewById(R.id.search_history_tv);
		
		mSearchEt.setTypeface(mTypeface);
		mSearchBtn.setTypeface(mTypeface);
		mClearBtn.setTypeface(mTypeface);
		mHotTv.setTypeface(mTypeface);
		mHistoryTv.setTypeface(mTypeface);
		
		mBackIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}
		});

		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only non-empty input searches; validation also stores the text in mKeyWord.
				if (validateKeyWord()) {
					saveHistoryWord(mKeyWord);
					forwardActivity(mSearchEt.getText().toString());
				}
			}

		});
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHistoryKeyWords.clear();
				mAdapter.notifyDataSetChanged();
				mHistoryLayout.setVisibility(View.GONE);
				// The stored copy is reset too, not just the on-screen list.
				mAppContext.setHistoryWord(null);
			}
		});

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes mHistoryKeyWords directly because the adapter wraps
				// that list; saving first moves the word to the front.
				String word = mHistoryKeyWords.get(arg2);
				saveHistoryWord(word);
				forwardActivity(word);
			}
		});

		mSearchEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (validateKeyWord()) {
							forwardActivity(mSearchEt.getText().toString());
							saveHistoryWord(mKeyWord);
						}
						// Returning false reports the action as not consumed, so the editor's
						// default handling still runs.
						return false;
					}
				});
	}

	/**
	 * Builds one TextView chip per entry in mNames with 5 dp side margins and 2 dp vertical
	 * margins; tapping a chip saves and searches its word.
	 */
	private void initChileViews() {
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DisplayUtil.dip2px(this, 5);
		lp.rightMargin = DisplayUtil.dip2px(this, 5);
		lp.bottomMargin = DisplayUtil.dip2px(this, 2);
		lp.topMargin = DisplayUtil.dip2px(this, 2);
		mFlowLayout.setMarginHeight(10);
		for (int i = 0; i < mNames.size(); i++) {
			final TextView view = new TextView(this);
			view.setText(mNames.get(i));
			view.setTextColor(getResources().getColor(R.color.detail_unit_color));
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.flowlayout_textview_shape));
			view.setTypeface(mTypeface);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The word is read back from the tapped chip itself.
					String word = view.getText().toString();
					saveHistoryWord(word);
					forwardActivity(word);
				}
			});
			mFlowLayout.addView(view, lp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String data = mAppContext.getHistoryWord();
		if (!StringUtil.isEmpty(data)) {
			mHistoryLayout.setVisibility(View.VISIBLE);
			// History is stored as a JSON array of strings, and the TypeToken gives Gson the
			// generic List<String> type to parse it into.
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> list = JsonUtils.fromJson(data, type);
			// Clearing and refilling keeps the same list instance that the adapter holds.
			mHistoryKeyWords.clear();
			mHistoryKeyWords.addAll(list);
			mAdapter.notifyDataSetChanged();
			TextView view = (TextView) mAdapter.getView(0, null, null);
			view.setTypeface(mTypeface);
		} else {
			mHistoryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the input into mKeyWord; empty input shows a toast and returns false.
	 */
	private boolean validateKeyWord() {
		boolean flag = true;
		mKeyWord = mSearchEt.getText().toString();
		if (StringUtil.isEmpty(mKeyWord)) {
			ToastUtil.showCenterToast(this, "请输入关键词");
			flag = false;
		}
		return flag;
	}

	private void forwardActivity(String keyword) {
		Intent intent = new Intent(this, SearchDetailActivity.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}

	/**
	 * Shows the spinner and requests the hot-word list. On "ok" each keyword is appended to mNames
	 * and the chips are built; any other message becomes a toast, and a network error only hides
	 * the spinner.
	 */
	private void getHotWords() {
		mProgressBar.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=GetKeyword",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						mProgressBar.setVisibility(View.GONE);
						ResponseHotWordVO vo = JsonUtils.fromJson(response,ResponseHotWordVO.class);
						if ("ok".equals(vo.getMsg())) {
							mKeyWords = vo.getDt();
							for (int i = 0; i < mKeyWords.size(); i++) {
								mNames.add(mKeyWords.get(i).getKeyword());
							}
							initChileViews();
						} else {
							ToastUtil.showCenterToast(SearchActivity.this, vo.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mProgressBar.setVisibility(View.GONE);
					}
				});
		// Ten-second timeout, the default retry count, and no growth in timeout between retries.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * An existing word moves to the front: saving "b" in [a, b, c] gives [b, a, c]. A new word
	 * goes to the front, and when ten are already stored the last one is dropped first. The whole
	 * list is persisted after every save.
	 */
	private void saveHistoryWord(String keyword) {
		int index = -1;
		for (int i = 0; i < mHistoryKeyWords.size(); i++) {
			if (keyword.equals(mHistoryKeyWords.get(i))) {
				index = i;
			}
		}
		if (index != -1) {
			mHistoryKeyWords.remove(index);
			mHistoryKeyWords.add(0, keyword);
		} else {
			if (mHistoryKeyWords.size() >= 10) {
				mHistoryKeyWords.remove(mHistoryKeyWords.size() - 1);
			}
			mHistoryKeyWords.add(0, keyword);
		}
		mAppContext.setHistoryWord(mHistoryKeyWords);
	}
}
