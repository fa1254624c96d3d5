package zendavan.valrevia.ec.tabnav.pager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import zendavan.valrevia.ec.tabnav.config.PagerConfig;
import zendavan.valrevia.ec.tabnav.global.TpgConst;

import static zendavan.valrevia.ec.tabnav.global.TpgConst.LoadingStatus.STATE_DEFAULT;
import static zendavan.valrevia.ec.tabnav.global.TpgConst.LoadingStatus.STATE_EMPTY;
import static zendavan.valrevia.ec.tabnav.global.TpgConst.LoadingStatus.STATE_ERROR;
import static zendavan.valrevia.ec.tabnav.global.TpgConst.LoadingStatus.STATE_LOADING;
import static zendavan.valrevia.ec.tabnav.global.TpgConst.LoadingStatus.STATE_SUCCESS;

/**
 * One page of the tab pager. It shows one of four views: loading, error, empty (the config's
 * layout when it names one) and the subclass's success view; mRltHandler switches between them.
 * Data loads once, when the page is first shown (its tab is selected), or at once if
 * shouldLoadDataAtFirst says so; the retry view of the error or empty page loads it again.
 * The views are built once and kept while the pager is detached.
 */
public abstract class TpgFragment extends Fragment {

    protected final ResultHandler mRltHandler = new ResultHandler();

    private PagerConfig mConfig = new PagerConfig();
    private FrameLayout mRootView;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private View mSuccessView;
    private boolean isLoaded = false;

    public void setPagerConfig(PagerConfig config) {
        mConfig = config;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = new FrameLayout(getContext());
            mSuccessView = getSuccessView(inflater, mRootView, savedInstanceState);
            mLoadingView = createLoadingView();
            mErrorView = createMessageView("加载失败，点击重试");
            mErrorView.setOnClickListener(mRetryListener);
            mEmptyView = createEmptyView(inflater);
            mRootView.addView(mSuccessView);
            mRootView.addView(mLoadingView);
            mRootView.addView(mErrorView);
            mRootView.addView(mEmptyView);
            showState(STATE_DEFAULT);
            loadIfShown();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadIfShown();
        }
    }

    private void loadIfShown() {
        if (!isLoaded && mRootView != null && (getUserVisibleHint() || shouldLoadDataAtFirst())) {
            load();
        }
    }

    private void load() {
        isLoaded = true;
        showState(STATE_LOADING);
        initData();
    }

    private final View.OnClickListener mRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            load();
        }
    };

    private View createLoadingView() {
        FrameLayout layout = new FrameLayout(getContext());
        layout.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    private View createMessageView(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private View createEmptyView(LayoutInflater inflater) {
        if (mConfig.getEmptyViewLayoutId() == TpgConst.PagerResIdDef.PAGER_NO_RES_ID) {
            View view = createMessageView("暂无数据，点击重试");
            view.setOnClickListener(mRetryListener);
            return view;
        }
        View view = inflater.inflate(mConfig.getEmptyViewLayoutId(), mRootView, false);
        View retry = view.findViewById(mConfig.getEmptyViewRetryId());
        (retry != null ? retry : view).setOnClickListener(mRetryListener);
        return view;
    }

    private void showState(int state) {
        mLoadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        mSuccessView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether this page loads its data as soon as its view exists, before its tab is selected.
     */
    public boolean shouldLoadDataAtFirst() {
        return false;
    }

    /**
     * A reload asked for from outside the pager, with arguments.
     */
    public void reloadDate(Bundle args) {
    }

    protected abstract View getSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Starts loading the page's data; the result is shown through mRltHandler.
     */
    protected abstract void initData();

    /**
     * Shows the page for a load result, from any thread.
     */
    public class ResultHandler extends Handler {

        ResultHandler() {
            super(Looper.getMainLooper());
        }

        public void sendSuccessHandler() {
            sendEmptyMessage(STATE_SUCCESS);
        }

        public void sendEmptyHandler() {
            sendEmptyMessage(STATE_EMPTY);
        }

        public void sendErrorHandler() {
            sendEmptyMessage(STATE_ERROR);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRootView != null) {
                showState(msg.what);
            }
        }
    }
}
