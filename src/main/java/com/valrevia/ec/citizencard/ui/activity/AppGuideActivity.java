/*
 * Shows a first-run guide of three full-screen images in a ViewPager, with a circle indicator that
 * follows the scroll. The user leaves the guide by dragging left on the last image, tapping it, or
 * tapping the skip text. Each exit stores isFirstUseApp as false, finishes this screen and starts
 * MainActivity. The pager adapter reuses the same three views, adding them to and removing them
 * from the container as pages come and go.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.view.MySlidingCircleView;

import java.util.ArrayList;

public class AppGuideActivity extends BaseActivity {
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.mSlidingCircleView)
    MySlidingCircleView mSlidingCircleView;
    @BindView(R.id.tv_jump)
    TextView tv_jump;
    ArrayList<View> views = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void init() {
        super.init();
        ImageView imgView1 = new ImageView(this);
        // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
        imgView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView1.setImageResource(R.mipmap.guide1);
        ImageView imgView2 = new ImageView(this);
        imgView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView2.setImageResource(R.mipmap.guide2);
        ImageView imgView3 = new ImageView(this);
        imgView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView3.setImageResource(R.mipmap.guide3);

        views.add(imgView1);
        views.add(imgView2);
        views.add(imgView3);

        viewPager.setAdapter(new MyAdapter());
        // The indicator count is fixed at 3 and must match the number of views added above.
        mSlidingCircleView.setCount(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a drag with the left page's index and the fraction
                // scrolled toward the next page. For example, position 0 with an offset of 0.5 is
                // halfway from the first page to the second.
                mSlidingCircleView.setSlidingScale(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only the last image gets these handlers, so the drag and tap exits work on the final
        // page only.
        imgView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where the finger went down, for the drag test on later move
                        // events.
                        downX = event.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A leftward drag of more than 5 px leaves the guide, on the first such move
                        // only; for example, from 300 to 294 is 6 px. Returning true marks the move as handled. Returning
                        // false for other events lets the view's own touch handling run, which is
                        // what lets the click listener fire.
                        if ((downX - event.getX()) > 5 && !isFinishing()) {
                            // The flag is written before leaving, so the guide is recorded as
                            // seen.
                            PreferencesUtil.put("isFirstUseApp", false);
                            finish();
                            Intent intent = new Intent(AppGuideActivity.this, MainActivity.class);
                            startActivity(intent);
                            return true;
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        imgView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtil.put("isFirstUseApp", false);
                finish();
                Intent intent = new Intent(AppGuideActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        tv_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping from any page does the same as leaving from the last page.
                PreferencesUtil.put("isFirstUseApp", false);
                finish();
                Intent intent = new Intent(AppGuideActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared between the down and move events of one touch, and 0 until the first touch.
     */
    private float downX;

    /**
     * The pages are the prebuilt views themselves, so isViewFromObject compares by identity with
     * what instantiateItem returns.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view when its page is destroyed lets the same instance be added again
            // later, since a View that already has a parent cannot be added to another container.
            container.removeView(views.get(position));
        }
    }

    @Override
    protected void startActivityAnim() {
        // Uses the fade-in and fade-out animation resources for the opening transition.
        overridePendingTransition(R.anim.activity_shadein, R.anim.activity_shadeout);
    }

    /**
     * Left empty, so this screen sets no transition of its own when it finishes.
     */
    @Override
    protected void finishActivityAnim() {
    }
}
