/*
 * Runs the search page. onCreate wires the search box, the history list and three horizontal
 * rankings, and each ranking sends its own request. search saves the text to the history, then
 * asks the category from the extra "search_type" for programs by title. onSuccess puts the hits at
 * the front of mSearchData, followed by whatever rankings have loaded so far. mResultCount marks
 * where the hits end, so the grid can give them full rows. Taps on results, rankings and history
 * entries lead either back into search or into enterPlayActivity, which opens the player.
 */
package com.fenrelia.koocan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.SearchKeyLinkAdapter;
import com.fenrelia.koocan.adapter.SearchRankAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.fragment.BaseTypeFragment;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.RequestCache;
import com.fenrelia.koocan.utils.SaveSearchHistoryUtil;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Search page. Before a search it shows the search history and the TV, movie and variety rankings
 * (the categories the home page saved under "tv", "movie" and "variety"). A search asks the
 * category named by the extra "search_type" for programs whose title holds the text; the results
 * come first as full rows, the ranked programs follow as small rows.
 */
@NBSInstrumented
public class SearchActivity extends BaseActivity implements Callback<ProgramObjectBean>,
        SearchKeyLinkAdapter.OnItemClickListener, SearchRankAdapter.OnRecyclerViewItemClickListener {

    /**
     * Category code read once from the extra "search_type"; every search queries this one
     * category.
     */
    private String mSearchType;
    private EditText mEtSearch;
    private View mHomeView;
    private View mHistoryTitle;
    private LinearLayout mHistoryList;
    private View mResultView;
    private View mEmptyView;

    private ArrayList<ProgramBean> mRankTv = new ArrayList<>();
    private ArrayList<ProgramBean> mRankMovie = new ArrayList<>();
    private ArrayList<ProgramBean> mRankVariety = new ArrayList<>();
    /**
     * Backs the result grid: the search hits first, then the TV, movie and variety rankings as
     * they stood when the last search answered.
     */
    private ArrayList<ProgramBean> mSearchData = new ArrayList<>();
    private SearchKeyLinkAdapter mSearchAdapter;
    /**
     * Number of leading entries in mSearchData that are search hits. The span lookup and the
     * adapter's break flag both read it, so it is set before notifyDataSetChanged.
     */
    private int mResultCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchType = getIntent().getStringExtra("search_type");

        mEtSearch = (EditText) findViewById(R.id.et_search);
        mHomeView = findViewById(R.id.sv_search_home);
        mHistoryTitle = findViewById(R.id.rl_history);
        mHistoryList = (LinearLayout) findViewById(R.id.ll_history);
        mResultView = findViewById(R.id.ll_search_result);
        mEmptyView = findViewById(R.id.tv_search_empty);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_history_clear).setOnClickListener(this);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key starts a search; returning false leaves every
                // other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Emptying the box goes back to the history and the rankings.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mResultView.setVisibility(View.GONE);
                    mHomeView.setVisibility(View.VISIBLE);
                }
            }
        });

        mSearchAdapter = new SearchKeyLinkAdapter(mSearchData, this);
        mSearchAdapter.setOnItemClickListener(this);
        // Three spans per row: a hit takes all three and a ranked program takes one. With 2 hits
        // and 10 programs in each ranking, positions 0 and 1 each fill a row, and positions 2 to
        // 31 run three to a row.
        GridLayoutManager grid = new GridLayoutManager(this, 3);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < mResultCount ? 3 : 1;
            }
        });
        RecyclerView resultView = (RecyclerView) findViewById(R.id.rv_search_result);
        resultView.setLayoutManager(grid);
        resultView.setAdapter(mSearchAdapter);

        // The three ranking requests run independently and can finish in any order. A search that
        // answers before one of them finishes appends that ranking while it is still empty.
        showHistory();
        loadRank(R.id.rv_rank_tv, "tv", "teleplay", mRankTv);
        loadRank(R.id.rv_rank_movie, "movie", "movie", mRankMovie);
        loadRank(R.id.rv_rank_variety, "variety", "variety", mRankVariety);
    }

    private void showHistory() {
        ArrayList<String> history = SaveSearchHistoryUtil.getData(this);
        // The title is hidden when there is no history. The list is rebuilt from scratch on every
        // call, so inserts and clears show at once.
        mHistoryTitle.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        mHistoryList.removeAllViews();
        for (String text : history) {
            TextView item = new TextView(this);
            item.setText(text);
            // The tag carries the text, so onClick's default branch can read it back and search it
            // again.
            item.setTag(text);
            item.setTextSize(14);
            item.setTextColor(getResources().getColor(R.color.color_969696));
            item.setPadding(0, 16, 0, 16);
            item.setOnClickListener(this);
            mHistoryList.addView(item);
        }
    }

    /**
     * Fills one ranking from the category code the home page saved under prefKey; nothing is asked
     * while the home page has not saved it.
     */
    private void loadRank(int viewId, String prefKey, String type, final ArrayList<ProgramBean> list) {
        // The adapter is given the same ArrayList field that onSuccess and onItemClick read later.
        // That is why the response refills list in place instead of assigning a new list.
        final SearchRankAdapter adapter = new SearchRankAdapter(this, list, type);
        adapter.setOnItemClickListener(this, type);
        RecyclerView rankView = (RecyclerView) findViewById(viewId);
        rankView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rankView.setAdapter(adapter);
        // The default "" makes a key the home page never wrote read as empty, so no request is
        // sent and the ranking stays empty.
        String code = (String) SharedPreferencesUtil.get(this, prefKey, "");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        RequestCache.request(getProgramRequestUrl(code), ProgramObjectBean.class, new Callback<ProgramObjectBean>() {
            @Override
            public void onSuccess(ProgramObjectBean data) {
                // On failure the ranking keeps what it had, which on first load is nothing.
                list.clear();
                list.addAll(data.getObjects());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(VolleyError volleyError) {
            }
        });
    }

    /**
     * An empty text searches nothing. Any other text goes to the front of the history first.
     */
    private void search(String text) {
        // Trimming makes a box holding only spaces count as empty, and the trimmed text is what
        // gets stored and sent.
        String key = text.trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SaveSearchHistoryUtil.insertData(this, key);
        // The history is redrawn now, so it is current when the box is emptied and the home view
        // comes back.
        showHistory();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        try {
            // The key is URL-encoded as UTF-8, so spaces and non-ASCII titles survive in the query
            // string; "searchRequest" is passed as the request tag.
            RequestCache.request(getProgramRequestUrl(mSearchType) + "?title=" + URLEncoder.encode(key, "UTF-8"),
                    ProgramObjectBean.class, this, "searchRequest");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception cannot occur in
            // practice and is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSuccess(ProgramObjectBean data) {
        mSearchData.clear();
        mSearchData.addAll(data.getObjects());
        // Counted before the rankings are appended, so it holds hits only: 4 hits give 4, whatever
        // the rankings hold.
        mResultCount = mSearchData.size();
        mSearchData.addAll(mRankTv);
        mSearchData.addAll(mRankMovie);
        mSearchData.addAll(mRankVariety);
        mSearchAdapter.setBreakFlag(mResultCount);
        mSearchAdapter.notifyDataSetChanged();
        // With no hits the empty notice shows above the ranked programs, which are still listed.
        mEmptyView.setVisibility(mResultCount == 0 ? View.VISIBLE : View.GONE);
        mHomeView.setVisibility(View.GONE);
        mResultView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed(VolleyError volleyError) {
        // A failed search leaves the current view and any earlier results untouched; only the
        // toast reports it.
        Toast.makeText(this, R.string.net_remind_net_break, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.tv_search:
                search(mEtSearch.getText().toString());
                break;
            case R.id.tv_history_clear:
                SaveSearchHistoryUtil.clear(this);
                showHistory();
                break;
            default:
                // A history entry: search its text again.
                String text = (String) v.getTag();
                // Fills the box with the entry and puts the cursor at its end before searching it
                // again.
                mEtSearch.setText(text);
                mEtSearch.setSelection(text.length());
                search(text);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSearchLinkItemClick(View view, int position) {
        // position indexes mSearchData, so it reaches both the hits and the ranked programs
        // appended after them.
        enterPlayActivity(mSearchData.get(position));
    }

    @Override
    public void onItemClick(View view, int position, String type) {
        // type is the value loadRank registered with each rank adapter. "teleplay" and "movie"
        // pick their own lists, and any other value falls to the variety list.
        if ("teleplay".equals(type)) {
            enterPlayActivity(mRankTv.get(position));
        } else if ("movie".equals(type)) {
            enterPlayActivity(mRankMovie.get(position));
        } else {
            enterPlayActivity(mRankVariety.get(position));
        }
    }

    /**
     * The home tabs keep the code of each type's first category; the player shows its programs as
     * similar ones.
     */
    private void enterPlayActivity(ProgramBean bean) {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("info", bean);
        intent.putExtra("type", bean.getProgram_type());
        // Null when the program type is none of the five getSimilarCode knows.
        intent.putExtra("similarCode", getSimilarCode(bean.getProgram_type()));
        intent.putExtra("enterType", 0);
        startActivity(intent);
    }

    /**
     * Maps the five program types to static codes held by BaseTypeFragment. equals is called on
     * the constant, so a null type returns null instead of throwing.
     */
    private String getSimilarCode(String type) {
        if ("movie".equals(type)) {
            return BaseTypeFragment.similarCode_Movie;
        } else if ("teleplay".equals(type)) {
            return BaseTypeFragment.similarCode_Tv;
        } else if ("variety".equals(type)) {
            return BaseTypeFragment.similarCode_Variety;
        } else if ("cartoon".equals(type)) {
            return BaseTypeFragment.similarCode_Child;
        } else if ("documentary".equals(type)) {
            return BaseTypeFragment.similarCode_Document;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fixInputMethodManagerLeak(this);
    }
}
