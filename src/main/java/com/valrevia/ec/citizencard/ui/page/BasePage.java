/*
 * News list page for one catalog inside the tab pager. getSuccessView builds a pull-to-refresh
 * list whose adapter shows mNewsInfoObjList directly, and initData and reloadDate both run
 * refreshNews. A refresh asks for up to 50 items newer than the top item, or newer than a fixed
 * early time when the list is empty, and puts them in front. Load-more asks for 10 items older
 * than the last item and appends them. The cold load's response is cached and read back when a
 * later cold load fails.
 */
package com.valrevia.ec.citizencard.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.NewsAdapter;
import com.valrevia.ec.citizencard.bean.NewsApiObj;
import com.valrevia.ec.citizencard.cache.PageQueryNewsListRequestCache;
import com.valrevia.ec.citizencard.request.PageQueryReq;
import com.valrevia.ec.citizencard.response.PageQueryNewsListResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.NewsInfoActivity;
import com.valrevia.ec.citizencard.util.ArrayListUtil;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendavan.valrevia.ec.tabnav.pager.TpgFragment;

public abstract class BasePage extends TpgFragment {
    private Handler handler = new Handler();
    private NewsAdapter mAdapter;
    private List<NewsApiObj> mNewsInfoObjList;
    private ListView mListView;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Set only by a cold refresh (empty list); tells onFailed to try the cache once, and any
     * success clears it.
     */
    private boolean isNeedGetCacheData = false;
    /**
     * Set only by a cold refresh; the first non-empty result after it is saved to the cache, then
     * it is cleared.
     */
    private boolean isNeedCache = false;
    /**
     * Lower time bound for a cold load, so the publish_time_gt filter is always present.
     */
    private String originalTime = "1993-10-07 23:14:52";
    /**
     * Page size of a refresh and the cap on the number of items kept in the list.
     */
    private int mostNews = 50;

    @Override
    protected View getSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View successView = inflater.inflate(R.layout.news_listview, container, false);
        mPtrFrame = successView.findViewById(R.id.rotate_header_grid_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {

                // An empty list has no last item to page back from, so pull-up performs a refresh
                // instead.
                if (mNewsInfoObjList.size() > 0) {
                    upaddNews();
                } else {
                    refreshNews();
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshNews();
            }
        });

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mListView = successView.findViewById(R.id.news_list);
        mNewsInfoObjList = new ArrayList<>();
        mAdapter = new NewsAdapter(getContext(), mNewsInfoObjList, R.layout.news_item);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), NewsInfoActivity.class);
                // The click position is used directly as an index into the shown list; the item's
                // url goes to the detail page as the "url" extra.
                String url = mNewsInfoObjList.get(position).getUrl();
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        return successView;
    }

    @Override
    protected void initData() {
        getDataFromServer();

    }


    protected abstract int getCurrentPage();

    /**
     * Starts activities through the hosting activity.
     */
    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    @Override
    public void reloadDate(Bundle args) {
        getDataFromServer();
    }

    private void refreshNews() {

        Map<String, Object> filterMap = new HashMap<>();
        if (mNewsInfoObjList != null && mNewsInfoObjList.size() > 0) {

            // Item 0 is the top of the list; only items published after its time are asked for.
            String nearlyTime = mNewsInfoObjList.get(0).getPublish_time();
            filterMap.put("publish_time_gt", nearlyTime);
        } else {
            isNeedGetCacheData = true;
            isNeedCache = true;
            filterMap.put("publish_time_gt", originalTime);
        }
        // Every cold request of a catalog carries the same filter and page size, which lets a
        // cached cold response be looked up by a later cold request.
        filterMap.put("catalog_id_eq", getCurrentPage());
        final PageQueryReq request = new PageQueryReq();
        request.setPage_size(mostNews);
        request.setFilter_map(filterMap);
        HttpCenter.queryNewsList(request, new HttpCenter.ActionListener<PageQueryNewsListResponse>() {
            @Override
            public void onSuccess(PageQueryNewsListResponse response) {
                isNeedGetCacheData = false;
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                if (response.getData() != null && response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                    List<NewsApiObj> list = response.getData().getRows();
                    // The newer items go in front of those shown (all of them on a cold load), and
                    // the list is then capped at 50 items from the end.
                    mNewsInfoObjList.addAll(0, list);
                    ArrayListUtil.limitListCountsFromEnd(mNewsInfoObjList, mostNews);
                    mAdapter.notifyDataSetChanged();
                    mRltHandler.sendSuccessHandler();
                    if (isNeedCache) {
                        isNeedCache = false;
                        PageQueryNewsListRequestCache cache = new PageQueryNewsListRequestCache();
                        cache.save(request, response);
                    }
                } else if (mNewsInfoObjList.size() == 0) {
                    mRltHandler.sendEmptyHandler();
                } else {
                    ((BaseActivity) getActivity()).toast("暂无更多数据");
                }

            }


            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                ErrorToastUtil.toast(getActivity(), errorCode, "刷新失败");
                // Only a cold load falls back to the cache. onSuccess then runs with the cached
                // response, and because isNeedCache is still set, it saves that response again.
                if (isNeedGetCacheData) {
                    isNeedGetCacheData = false;
                    PageQueryNewsListRequestCache cache = new PageQueryNewsListRequestCache();
                    PageQueryNewsListResponse response = cache.getCache(request);
                    if (response != null) {
                        onSuccess(response);
                        return;
                    }
                }
                // A failed refresh over an existing list keeps the list and shows no error page.
                if (mNewsInfoObjList.size() == 0) {
                    mRltHandler.sendErrorHandler();
                }

            }
        });

    }

    private void upaddNews() {
        PageQueryReq request = new PageQueryReq();
        // Ten items per load-more, against 50 per refresh.
        request.setPage_size(10);
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("catalog_id_eq", getCurrentPage());
        // The last item is the bottom of the list; only items published before its time are asked
        // for.
        filterMap.put("publish_time_lt", mNewsInfoObjList.get(mNewsInfoObjList.size() - 1).getPublish_time());

        request.setFilter_map(filterMap);


        HttpCenter.queryNewsList(request, new HttpCenter.ActionListener<PageQueryNewsListResponse>() {
            @Override
            public void onSuccess(PageQueryNewsListResponse response) {
                isNeedGetCacheData = false;
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                if (response.getData() != null && response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                    mNewsInfoObjList.addAll(response.getData().getRows());
                    // Capped from the start, the mirror of the refresh cap: 45 shown plus 10
                    // loaded gives 55, trimmed back to 50.
                    ArrayListUtil.limitListCountsFromStart(mNewsInfoObjList, mostNews);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ((BaseActivity) getActivity()).toast("无更多数据加载");
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                ErrorToastUtil.toast(getActivity(), errorCode, "加载资讯失败");
            }
        });
    }

    /**
     * Runs a cold load whenever the list is still empty.
     */
    private void getDataFromServer() {
        refreshNews();


    }
}
