/*
 * Shows the first page of top news in a pull-to-refresh list and opens a tapped item's URL in
 * NewsInfoActivity. Both the first load and each refresh go through getDataFromServer, which
 * replaces the whole list with the server rows and caches that response. On failure, the first
 * failure that finds cached data shows the cached rows instead. Later failures only show an error
 * toast.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.NewsAdapter;
import com.valrevia.ec.citizencard.bean.NewsApiObj;
import com.valrevia.ec.citizencard.cache.TopNewsCache;
import com.valrevia.ec.citizencard.response.PageQueryNewsListResponse;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MoreNewsActivity extends BaseActivity {
    @BindView(R.id.lv_more_news)
    ListView mListView;
    private NewsAdapter mAdapter;
    private List<NewsApiObj> mNewsInfoBeanList;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Starts true and is cleared on the first failure, whether or not the cache held data. Success
     * never sets it back, so the cache fallback is tried at most once per activity instance.
     */
    private boolean isNeedGetCachData = true;//仅在第一次请求失败时读取本地缓存的数据

    @Override
    public int getContentViewId() {
        return R.layout.activity_more_news;
    }

    @Override
    protected void init() {
        mPtrFrame = findViewById(R.id.rotate_header_grid_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Keeps the refresh header up for about one second, closes it, then starts the
                // request. The list therefore updates asynchronously after the header has already
                // gone.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.refreshComplete();
                        getDataFromServer();
                    }
                }, 1000);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mNewsInfoBeanList = new ArrayList<>();
        mAdapter = new NewsAdapter(this, mNewsInfoBeanList, R.layout.news_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreNewsActivity.this, NewsInfoActivity.class);
                // position indexes the same list object the adapter was built with, so it matches
                // the row that was tapped.
                String url = mNewsInfoBeanList.get(position).getUrl();
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadDatas() {
        getDataFromServer();
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getDataFromServer() {
        // Every call asks for page 1 with 20 items, so a refresh replaces the list rather than
        // appending to it.
        int numPerPage = 20;
        int pageIdx = 1;
        HttpCenter.queryTopNews(numPerPage, pageIdx, new HttpCenter.ActionListener<PageQueryNewsListResponse>() {
            @Override
            public void onSuccess(PageQueryNewsListResponse response) {
                // A null or empty result leaves the current rows on screen and the cache
                // unchanged.
                if (response.getData() != null && response.getData().getRows() != null
                        && response.getData().getRows().size() > 0) {
                    List<NewsApiObj> data = response.getData().getRows();
                    // The list is refilled in place so the object held by the adapter and by
                    // onItemClick stays the same.
                    mNewsInfoBeanList.clear();
                    mNewsInfoBeanList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    // Saved with the same null argument that onFailed passes to getCache when
                    // reading it back.
                    new TopNewsCache().save(null, response);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (!isNeedGetCachData) {
                    ErrorToastUtil.toast(MoreNewsActivity.this, errorCode, "获取最新资讯列表失败");
                } else {
                    isNeedGetCachData = false;
                    PageQueryNewsListResponse response = new TopNewsCache().getCache(null);
                    // Unlike the success path, this check has no size test, so a cached empty row
                    // list clears the screen instead of toasting.
                    if (response != null && response.getData() != null && response.getData().getRows() != null) {
                        List<NewsApiObj> data = response.getData().getRows();
                        mNewsInfoBeanList.clear();
                        mNewsInfoBeanList.addAll(data);
                        mAdapter.notifyDataSetChanged();
                    } else
                        ErrorToastUtil.toast(MoreNewsActivity.this, errorCode, "获取最新资讯列表失败");
                }
            }
        });
    }
}
