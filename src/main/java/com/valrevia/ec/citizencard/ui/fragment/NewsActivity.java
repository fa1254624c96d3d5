/*
 * Shows news catalogs as scrollable tabs, with one news list page per catalog. loadDatas first
 * builds the empty-page config and then requests the catalog list. On success it builds the tab
 * adapter from the returned catalogs, selects the tab named by the "name" intent extra and saves
 * the response to the catalog cache. On failure it falls back to the cached response, or shows an
 * error toast when there is none. The inner adapter reads mData for titles, pages and count, so
 * mData is always assigned before an adapter is attached.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.NewsCatalogObj;
import com.valrevia.ec.citizencard.cache.NewsCatalogCache;
import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.response.QueryNewsCatalogResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.page.PagerFactory;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.List;

import zendavan.valrevia.ec.tabnav.adapter.TpgAdapter;
import zendavan.valrevia.ec.tabnav.config.PagerConfig;
import zendavan.valrevia.ec.tabnav.listener.OnPageChangedListener;
import zendavan.valrevia.ec.tabnav.pager.TpgFragment;
import zendavan.valrevia.ec.tabnav.widget.TpgView;

public class NewsActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TpgView tvContent;

    private List<NewsCatalogObj> mData;
    /**
     * Empty-page config shared by every PagersAdapter built here; setTpgEmptyPage fills it.
     */
    private PagerConfig mConfig;
    private PagersAdapter mAdapter;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void loadDatas() {
        // Must run before the request, because both callbacks pass mConfig into the new adapter.
        setTpgEmptyPage();
        HttpCenter.queryNewsCatalog(new EmptyRequest(), new HttpCenter.ActionListener<QueryNewsCatalogResponse>() {
            @Override
            public void onSuccess(QueryNewsCatalogResponse response) {
                mData = response.getData();
                mAdapter = new PagersAdapter(getSupportFragmentManager(), mConfig);
                tvContent.setAdapter(mAdapter);
                // Selects the tab whose catalog name equals the "name" extra. With no extra, an
                // empty one, or one that names no catalog, tab 0 is selected.
                int postion = 0;
                // A break leaves postion at the matching index; if nothing matches, the loop runs
                // out with postion equal to mData.size().
                for (NewsCatalogObj obj : mData) {
                    if(TextUtils.isEmpty( getIntent().getStringExtra("name"))){
                        break;
                    }
                    if(getIntent().getStringExtra("name").equals(obj.getName())){
                        break;
                    }
                    postion++;
                }
                // With three catalogs and a name matching none of them, postion ends at 3, which
                // is out of range, so tab 0 is used; an empty catalog list also gives 0.
                tvContent.setCurrentPager(postion < mData.size() ? postion : 0);

                NewsCatalogCache cache = new NewsCatalogCache();
                // Saved under an EmptyRequest, the same key that onFailed reads back.
                cache.save(new EmptyRequest(), response);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                NewsCatalogCache cache = new NewsCatalogCache();
                QueryNewsCatalogResponse response = cache.getCache(new EmptyRequest());
                // The cached catalogs are shown, but no tab is picked from the "name" extra on
                // this path.
                if (response != null) {
                    mData = response.getData();
                    mAdapter = new PagersAdapter(getSupportFragmentManager(), mConfig);
                    tvContent.setAdapter(mAdapter);
                } else {
                    ErrorToastUtil.toast(NewsActivity.this, errorCode, "获取资讯失败");
                }
            }
        });
        // Registered right after the request is sent, before either callback runs; all three
        // listener methods are empty.
        initListener();

    }

    @Override
    protected void init() {
        tvContent.setTabHeight(40);
        tvContent.setTabMode(TabLayout.MODE_SCROLLABLE);
        tvContent.setTabIndicatorColorResId(R.color.appColor);
        tvContent.setTabTextColorResId(R.color.normal, R.color.appColor);
    }



    private void initListener() {
        tvContent.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Every method reads the outer mData by index, so tab order is the order of the catalogs in
     * the response.
     */
    private class PagersAdapter extends TpgAdapter {
        public PagersAdapter(FragmentManager fm,
                             PagerConfig config) {
            super(fm, config);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return mData.get(i).getName();

        }

        @Override
        public TpgFragment getPager(int i) {
            // Passes both the tab index and the catalog id; APager uses the index to decide
            // whether to load at first.
            return PagerFactory.create(i, mData.get(i).getCatalog_id());

        }

        @Override
        public int getCount() {
            return mData.size();
        }


    }

    /**
     * The back image closes the activity.
     */
    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;

        }
    }


    /**
     * 配置空页面
     */
    private void setTpgEmptyPage() {
        mConfig = new PagerConfig();
        mConfig.setEmptyViewLayoutId(R.layout.layout_view_empty, R.id.tv_retry);
    }


}
