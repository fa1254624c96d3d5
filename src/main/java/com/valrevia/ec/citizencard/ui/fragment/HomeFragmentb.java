/*
 * Builds the home screen: a user header with avatar, display name and real-name badge; a
 * four-column grid of app shortcuts; a scrolling announcement marquee; and an image carousel that
 * turns every four seconds. initView wires the grid and the marquee, and the marquee fetches
 * announcements once. onStart reloads the grid and repaints the header on each return to the
 * screen. loadDatas starts the carousel's timer thread and fetches the images. mViewPageImgsUrl is
 * shared by the carousel adapter, its page listener and the timer thread, and mDatas always ends
 * with an empty placeholder that the grid treats as the entry for more functions.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.GridAdapter;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.CarouselImgObj;
import com.valrevia.ec.citizencard.bean.HelpObj;
import com.valrevia.ec.citizencard.bean.MyAppObj;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.cache.MainCarouselImgCache;
import com.valrevia.ec.citizencard.cache.MyAppCache;
import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.request.GetHelpInfoRequest;
import com.valrevia.ec.citizencard.response.GetHelpInfoResponse;
import com.valrevia.ec.citizencard.response.QueryMainCarouselImgResponse;
import com.valrevia.ec.citizencard.response.QueryMyAppResponse;
import com.valrevia.ec.citizencard.ui.activity.IdentityAuthenticationActivity;
import com.valrevia.ec.citizencard.ui.activity.MessagesActivity;
import com.valrevia.ec.citizencard.ui.activity.MoreFunctionsActivity;
import com.valrevia.ec.citizencard.ui.activity.MyInfoActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.ui.view.CircleImageView;
import com.valrevia.ec.citizencard.ui.view.CircleView;
import com.valrevia.ec.citizencard.ui.view.ComplexViewMF;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.valrevia.marqueelibrary.MarqueeFactory;
import com.valrevia.marqueelibrary.MarqueeView;
import com.valrevia.marqueelibrary.util.OnItemClickListener;

import cordova.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页
 */
public class HomeFragmentb extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.img_head)
    CircleImageView mImgHead;
    @BindView(R.id.img_flag_verify)
    ImageView mImgAuthFlag;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.iv_more)
    ImageView mIvMore;
    @BindView(R.id.iv_rq_code)
    ImageView mIvRqCode;
    @BindView(R.id.iv_scan_code)
    ImageView mIvScanCode;
    @BindView(R.id.grid_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_message_home)
    ImageView mIvMessageHome;
    /**
     * Grid contents, sorted server entries followed by one empty MyAppObj; each loader re-appends
     * that last entry because the click handler opens the more-functions screen for the final
     * position.
     */
    List<MyAppObj> mDatas;
    private GridAdapter mAdapter;

    //ViewPage
    @BindView(R.id.vp)
    ViewPager mViewPager;
    /**
     * Dot indicator under the carousel; VpAdapter.getCount sets its count, or hides it when there
     * is a single image.
     */
    @BindView(R.id.circleview)
    CircleView mCircleView;

    private VpAdapter mVpAdapter;
    /**
     * Carousel entries; the adapter and the page listener read this list, so the adapter is
     * attached only after it holds at least one element.
     */
    private ArrayList<CarouselImgObj> mViewPageImgsUrl;
    //viewpagere缓存池
    private ArrayList<ImageView> mViewsCache;
    //自动轮播计时
    private int seconds = 4 * 1000;
    /**
     * Timer thread that advances the carousel; it ends when the views are unbound or when exactly
     * one image is loaded.
     */
    private Thread vthread;
    private String headurl;
    /**
     * Written by the avatar worker thread and read in the runnable it posts to mHandler, which is
     * the only place views are touched.
     */
    private Bitmap myBitmap;
    private Handler mHandler = new Handler();
    @BindView(R.id.marqueeView)
    MarqueeView<RelativeLayout, HelpObj> marqueeView;
    private MarqueeFactory<RelativeLayout, HelpObj> marqueeFactory;
    @BindView(R.id.main_vp)
    RelativeLayout mMainVp;
    /**
     * Announcement items for the marquee; loadMarqueeViewData replaces null or empty with a single
     * placeholder item before handing it to the factory.
     */
    private ArrayList<HelpObj> mHelpInfos;

    @Override
    protected int getContentView() {
        return R.layout.fragment_homeb;
    }

    @Override
    protected void initView(View view) {
        // Both setups need the bound views, so they run here rather than in the field
        // initializers.
        initGridView();
        initMarqueeView();
    }

    /**
     * 初始化grid广场
     */
    private void initGridView() {
        // Four columns, vertical, not reversed; with 9 server entries plus the placeholder that
        // gives three rows of 4, 4 and 2 cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mDatas = new ArrayList<>();
        // Seeds the trailing placeholder so the more-functions cell is visible before the first
        // network reply.
        mDatas.add(new MyAppObj());
        mAdapter = new GridAdapter(getContext(), mDatas, R.layout.item_function);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GridAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last cell is the placeholder, so it opens the full function list rather than
                // a link.
                if (position == mDatas.size() - 1) {
                    Intent intent = new Intent().setClass(getActivity(), MoreFunctionsActivity.class);
                    startActivity(intent);
                } else if (mDatas.get(position).getLogin_status() == 1 && !MyApplication.isLogin) {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                } else {
                    // Other entries open the hybrid page with the entry's link and name passed as
                    // the url and title extras.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("url", mDatas.get(position).getHref());
                    intent.putExtra("title", mDatas.get(position).getName());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /**
     * 加载我的应用数据
     */
    private void loadMyAppData() {
        // Logged-out users query with an empty uid, so the server returns the list it serves
        // without a user.
        String uid = "";
        if (MyApplication.mUserInfo != null) {
            uid = MyApplication.mUserInfo.getUid();
        }
        HttpCenter.queryMyApp(uid, new HttpCenter.ActionListener<QueryMyAppResponse>() {
            @Override
            public void onSuccess(QueryMyAppResponse response) {
                if (response.getData() != null) {
                    // Sorting relies on MyAppObj's natural ordering, so the grid order matches the
                    // order in the cache after a failure.
                    Collections.sort(response.getData());
                    mDatas.clear();
                    // Server entries are added only when no user is stored or the user's delete
                    // flag reads NO; otherwise the grid keeps just the more cell.
                    if (MyApplication.mUserInfo == null || MyApplication.mUserInfo.getDelete().equals("NO")) {
                        mDatas.addAll(response.getData());
                    }
                    mDatas.add(new MyAppObj());
                    mAdapter.notifyDataSetChanged();
                    // The full response is stored as the fallback for a later failed request,
                    // whether or not its entries were shown.
                    new MyAppCache().save(null, response);    //缓存成功
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure the last saved response is used; if nothing was saved the grid keeps
                // its current contents.
                QueryMyAppResponse response = new MyAppCache().getCache(null);  //读取缓存
                if (response != null && response.getData() != null) {
                    Collections.sort(response.getData());
                    mDatas.clear();
                    mDatas.addAll(response.getData());
                    mDatas.add(new MyAppObj());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化公告  滚动条
     */
    private void initMarqueeView() {
        marqueeFactory = new ComplexViewMF(getActivity());
        // Flips every 30 seconds when left alone; the first animation pair slides a new item in
        // from the bottom and the old one out at the top.
        marqueeView.setFlipInterval(30 * 1000);
        marqueeView.setInAndOutAnim(R.anim.in_bottom, R.anim.out_top);
        marqueeView.setMarqueeFactory(marqueeFactory);
        marqueeView.setOnItemClickListener(new OnItemClickListener<RelativeLayout, HelpObj>() {
            @Override
            public void onItemClickListener(RelativeLayout mView, HelpObj mData, int mPosition) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("name", "政务公告");
                startActivity(intent);
            }
        });
        // Touches go to mDetector so a press pauses flipping and a vertical fling moves one item.
        marqueeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mDetector.onTouchEvent(motionEvent);
            }
        });

        GetHelpInfoRequest request = new GetHelpInfoRequest();
        request.setType_id(4);  // 4 –表示政务公告
        HttpCenter.getHelpInfo(request, new HttpCenter.ActionListener<GetHelpInfoResponse>() {
            @Override
            public void onSuccess(GetHelpInfoResponse response) {
                if (response.getData() != null) {
                    mHelpInfos = response.getData();
                }
                // Success and failure both end in loadMarqueeViewData, so the marquee gets data
                // even with no network.
                loadMarqueeViewData();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                loadMarqueeViewData();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadMarqueeViewData() {
        // A failed request leaves the list null; an empty reply leaves it empty, and both cases
        // are handled here.
        if (mHelpInfos == null) {
            mHelpInfos = new ArrayList<>();
        }
        // A single no-announcement entry keeps the marquee from showing a blank line.
        if (mHelpInfos.size() == 0) {
            HelpObj obj = new HelpObj();
            obj.setContent("暂无公告");
            obj.setTitle("暂无公告");
            mHelpInfos.add(obj);
        }
        // The factory builds one view per item; flipping is started only afterwards so there are
        // views to flip.
        marqueeFactory.setData(mHelpInfos);
        startMarqueeViewFlipping();
    }

    public void startMarqueeViewFlipping() {
        // With one item, the placeholder included, there is nothing to rotate, so flipping stays
        // off.
        if (mHelpInfos != null && mHelpInfos.size() > 1) {
            marqueeView.startFlipping();
        }
    }

    /**
     * 用户登录后  加载用户头像
     *
     * @param info 用户信息
     */
    private void loadHeadImg(UserInfo info) {
        //加载图像
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a worker thread because Glide's get() blocks until the 500x500
                    // bitmap is loaded. A user without a picture gets the default, not the last
                    // user's picture.
                    myBitmap = null;
                    if (info.getProfile_picture() != null && !TextUtils.isEmpty(info.getProfile_picture()))
                        myBitmap = Glide.with(HomeFragmentb.this.getActivity())
                                .load(info.getProfile_picture())
                                .asBitmap()
                                .centerCrop()
                                .into(500, 500)
                                .get();
                    // Posting moves the view update back to the thread that owns mHandler, because
                    // the Glide call ran on this worker.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left while the picture loaded.
                            if (!isAdded()) {
                                return;
                            }
                            // Without a picture a default avatar is picked by gender.
                            if (myBitmap != null) {
                                mImgHead.setBitmap(myBitmap, true);
                            } else {
                                if ("女".equals(info.getGender())) {
                                    mImgHead.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_woman));
                                } else {
                                    mImgHead.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_man));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed load throws before anything is posted, so the avatar keeps whatever
                    // it showed before.
                    Log.e("Fragment", "Bitmap: " + e);
                }
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from another screen or changing the login state
        // refreshes the grid.
        loadMyAppData();
        // 启动公告  滚动条轮播
        startMarqueeViewFlipping();
        // The header shows user details only when the login flag and a stored user are both
        // present.
        if (MyApplication.isLogin && MyApplication.mUserInfo != null) {
            mImgAuthFlag.setVisibility(View.VISIBLE);
            // Users verified by ID card (flag "1") see their masked real name; otherwise the
            // username, or the masked mobile when the username is empty.
            if ("1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
                mTvPhone.setText(UiUtil.hideName(MyApplication.mUserInfo.getName()));
            } else {
                if (!TextUtils.isEmpty(MyApplication.mUserInfo.getUsername())) {
                    mTvPhone.setText(MyApplication.mUserInfo.getUsername());
                } else {
                    mTvPhone.setText(UiUtil.hidePhoneNum(MyApplication.mUserInfo.getMobile()));
                }
            }
            // The avatar loads in the background, so the old picture stays until the posted update
            // runs.
            loadHeadImg(MyApplication.mUserInfo);

            if ("1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
                mImgAuthFlag.setImageResource(R.mipmap.icon_realname);
            } else {
                mImgAuthFlag.setImageResource(R.mipmap.icon_norealname);
            }
        } else {
            // Logged-out header: no badge, a sign-in prompt and the male default avatar.
            mImgAuthFlag.setVisibility(View.INVISIBLE);
            mTvPhone.setText("登录/注册");
            mImgHead.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_man));
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the restart in onStart so the marquee does not flip while the screen is not
        // visible.
        marqueeView.stopFlipping();
    }

    @Override
    protected void loadDatas() {
        // The thread starts before any images arrive; it tolerates a null list by only resetting
        // its countdown.
        vthread = new Thread(new VpThread());
        vthread.start();

        mViewsCache = new ArrayList<>();
        // The adapter is created now but attached only in the request callbacks, once
        // mViewPageImgsUrl is non-null.
        mVpAdapter = new VpAdapter(getActivity());

        HttpCenter.queryMainCarouselImg(new EmptyRequest(), new HttpCenter.ActionListener<QueryMainCarouselImgResponse>() {
            @Override
            public void onSuccess(QueryMainCarouselImgResponse response) {
                // An empty or missing reply is replaced by one blank entry, so the pager shows the
                // default image Glide falls back to on error.
                mViewPageImgsUrl = response.getData();
                if (mViewPageImgsUrl == null || mViewPageImgsUrl.size() == 0) {
                    mViewPageImgsUrl = new ArrayList<>();
                    mViewPageImgsUrl.add(new CarouselImgObj());
                }
                // getCount reads the list as soon as the adapter is attached, which is why the
                // list is filled first.
                mViewPager.setAdapter(mVpAdapter);

                MainCarouselImgCache cache = new MainCarouselImgCache();
                cache.save(new EmptyRequest(), response);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                MainCarouselImgCache cache = new MainCarouselImgCache();
                QueryMainCarouselImgResponse response = cache.getCache(new EmptyRequest());
                // Falls back to the last saved response; with no cache and no earlier data a
                // single blank entry is used.
                if (response != null) {
                    mViewPageImgsUrl = response.getData();
                    if (mViewPageImgsUrl == null || mViewPageImgsUrl.size() == 0) {
                        mViewPageImgsUrl = new ArrayList<>();
                        mViewPageImgsUrl.add(new CarouselImgObj());
                    }
                    mViewPager.setAdapter(mVpAdapter);
                } else if (mViewPageImgsUrl == null || mViewPageImgsUrl.size() == 0) {
                    mViewPageImgsUrl = new ArrayList<>();
                    mViewPageImgsUrl.add(new CarouselImgObj());
                    mViewPager.setAdapter(mVpAdapter);
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages run from 0 to Integer.MAX_VALUE, so the dot index is the remainder; with 3
                // images, page 5 lights dot 2.
                mCircleView.setCurrentItem(position % mViewPageImgsUrl.size());
            }
        });
    }

    private GestureDetector mDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {

            // A press pauses the marquee and restarts it three seconds later by calling
            // startFlipping directly.
            marqueeView.stopFlipping();
            //3秒后轮播
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marqueeView.startFlipping();
                }
            }, 3000);
            // Returning true claims the press, so the rest of the gesture reaches the detector and
            // onFling can fire.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        /**
         *
         * @param e1  MotionEvent 1st down事件
         * @param e2 MotionEvent  2nd up事件
         * @param vx 在X轴的速度, pixels/second
         * @param vy 在Y轴的速度, pixels/second
         * @return  事件被处理返回true，否则false
         */
        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // An upward swipe of over 100 px at over 150 px/s shows the next item; for example, a
            // start y of 400 and an end y of 250 at vy -600 counts.
            if (e1.getY() - e2.getY()  > 100 && Math.abs(vy)>150) {
                marqueeView.setInAndOutAnim(R.anim.in_bottom,R.anim.out_top);
                marqueeView.showNext();
            } else if (e2.getY() - e1.getY() > 100 && Math.abs(vy)>150) {
                marqueeView.setInAndOutAnim(R.anim.in_top,R.anim.out_bottom);
                marqueeView.showPrevious();
            }
            // Returning false leaves the fling unclaimed; the marquee has already moved.
            return false;
        }
    });

    /*****
     * 点击事件
     *****/
    @Override
    @OnClick({2131755497, 2131755500, 2131755501, 2131755502, 2131755516, 2131755510, 2131755511, 2131755512,
            2131755514, 2131755515, 2131755519, 2131755508})
    public void onClick(View v) {
        // Each branch builds its own intent; ids not listed fall to the default case and do
        // nothing.
        Intent intent;
        switch (v.getId()) {
            /**消息**/
            case R.id.iv_message_home:
                intent = new Intent(getActivity(), MessagesActivity.class);
                startActivity(intent);
                break;
            /**用户头像**/
            case R.id.img_head:
                // The avatar and the name line behave the same way: login screen when signed out,
                // profile screen when signed in.
                if (!MyApplication.isLogin) {
                    intent = new Intent(getActivity(), PwdLoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                }
                break;
            /**电话**/
            case R.id.tv_phone:
                if (!MyApplication.isLogin) {
                    intent = new Intent(getActivity(), PwdLoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                }
                break;
            /**实名认证**/
            case R.id.img_flag_verify:
                // The badge opens verification only for a signed-in user whose ID-card flag is
                // "0"; verified users get no action.
                if (MyApplication.isLogin && MyApplication.mUserInfo != null && "0".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
                    intent = new Intent(getActivity(), IdentityAuthenticationActivity.class);
                    startActivity(intent);
                }
                break;

            /***热门申请***/
            //普通卡
            case R.id.img_applycard1:
                // The card and service entries open the hybrid page with the same url and title
                // extras as the grid cells.
                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "http://www.citizencard.example/xmt/apply.html");
                intent.putExtra("title", "普通卡");
                startActivity(intent);
                break;
            //定制卡
            case R.id.img_applycard2:
                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "http://www.citizencard.example/xmt/customized.html");
                intent.putExtra("title", "定制卡");
                startActivity(intent);
                break;
            //纪念卡
            case R.id.img_applycard3:
                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "http://www.citizencard.example/xmt/list_ax.html");
                intent.putExtra("title", "纪念卡");
                startActivity(intent);
                break;

            /***探寻热门服务***/
            //公积金
            case R.id.view_government1:

                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "http://www.citizencard.example/xmt/fund.html");
                intent.putExtra("title", "公积金");
                startActivity(intent);
                break;
            //社保卡
            case R.id.view_government2:

                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "http://www.citizencard.example/xmt/Insurance.html");
                intent.putExtra("title", "社保卡");
                startActivity(intent);
                break;

            /***政务公告***/
            //跳转政务公告的列表页面
            case R.id.rl_title:
                intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("name", "政务公告");
                startActivity(intent);
                break;

            /***法律服务***/
            //法律服务
            case R.id.view_law_service:
                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("url", "https://m.baidu.com/zhuanjia/question#/");
                intent.putExtra("title", "法律服务");
                startActivity(intent);
                break;

            default:
                break;

        }
    }

    /**
     * ViewPage自动轮播的Adapter
     */
    private class VpAdapter extends PagerAdapter {
        /**
         * Context used to create page views that are not taken from mViewsCache.
         */
        private Context context;
        private int vpCounts;

        public VpAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // vpCounts is refreshed on every count query and later used in instantiateItem to fold
            // page positions back into the list.
            vpCounts = mViewPageImgsUrl.size();
            if (vpCounts > 1) {
                mCircleView.setCount(vpCounts);
                // A huge page count lets the user and the timer keep moving forward, while
                // positions wrap through the images.
                return Integer.MAX_VALUE;
            } else {
                // A single image gets one page and no indicator.
                mCircleView.setVisibility(View.GONE);
                return 1;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // suffices.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v;
            // A new view is created only when no removed page is waiting in mViewsCache.
            if (mViewsCache.size() == 0) {
                v = new ImageView(context);
                v.setScaleType(ImageView.ScaleType.FIT_XY);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view id holds the list index set in instantiateItem, so a reused
                        // view opens the entry it currently shows.
                        int innerposition = v.getId();
                        if (mViewPageImgsUrl.get(innerposition).getHref() != null
                                && mViewPageImgsUrl.get(innerposition).getHref().startsWith("http")) {
                            Intent itent = new Intent(getActivity(), WebViewActivity.class);
                            itent.putExtra("url", mViewPageImgsUrl.get(innerposition).getHref());
                            startActivity(itent);
                        }
                    }
                });
            } else {
                // Recycled views keep their click listener, which reads the id at click time.
                v = mViewsCache.remove(0);
            }
            // Folds the page position into the list; with 3 images, page 7 shows image 1.
            if (vpCounts != 0) {
                position = position % vpCounts;
            }
            // The folded index becomes the view id so the click listener can find its entry.
            v.setId(position);
            // Each bind starts a new load into the view; a failed load shows the bundled default
            // image.
            Glide.with(getContext()).load(mViewPageImgsUrl.get(position).getUrl()).error(R.mipmap.lunbotu).into(v); //加载失败时显示默认图片
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed views go back into mViewsCache for the next instantiateItem.
            container.removeView((View) object);
            mViewsCache.add((ImageView) object);
        }

    }


    /**
     * ViewPage自动轮播的Thread
     */
    private class VpThread implements Runnable {
        @Override
        public void run() {
            // Ends once the views are unbound (the fragment destroyed).
            while (mViewPager != null) {
                // The countdown drops 100 ms per sleep, so the 4000 ms start gives about 40 passes
                // before a turn.
                if (seconds > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    seconds -= 100;
                } else {
                    // Turns happen only with two or more images; the page change is posted because
                    // the pager must be changed on its own thread.
                    if (mViewPageImgsUrl != null && mViewPageImgsUrl.size() > 1) {
                        mViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                // A turn that runs after the views are unbound leaves the pager alone.
                                if (mViewPager != null) {
                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                                }
                            }
                        });
                    } else if (mViewPageImgsUrl != null && mViewPageImgsUrl.size() == 1) {
                        // With exactly one image there is nothing to rotate, so the thread ends.
                        // With more than one, or none loaded yet, it runs while the views exist.
                        break;
                    }
                    // The countdown restarts after each turn, and also while the list is still
                    // null, so the thread keeps waiting for images.
                    seconds = 4 * 1000;
                }
            }
        }
    }


}
