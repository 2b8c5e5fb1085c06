/*
 * Shows a three-page intro pager with a row of dots beneath it: two images, then a final page
 * whose enter button opens MainActivity and closes this screen. updateHeadPic builds one dot per
 * page before handing the pages to the adapter, and the page listener marks the dot of the current
 * page. firstSelect lets the first onPageScrolled callback mark the starting dot.
 */
package com.elrarix.gongkong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播介绍图片
 */

public class CarouselActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout pointbox;
    private TextView[] mTextviews;
    private ViewPagerAdapter pagerAdapter;
    /**
     * True until the first scroll callback after the dots are rebuilt; updateHeadPic sets it
     * again.
     */
    private boolean firstSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);
        init();
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.carouse_viewpager);
        pointbox = (LinearLayout) findViewById(R.id.carouse_viewpager_pointbox);
        List<View> mViews = new ArrayList<>();
        pagerAdapter = new ViewPagerAdapter(mViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firstSelect) {
                    firstSelect = false;
                    // The bounds check avoids indexing dots when callbacks arrive before the dots
                    // exist or for more pages than dots.
                    if (mTextviews != null && mTextviews.length > position) {
                        mTextviews[position].setBackgroundResource(R.drawable.circle_corner2_selected);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mTextviews != null && mTextviews.length > position) {
                    // Only the dots beside the new page are reset, e.g. selecting index 1 of 3
                    // resets indices 0 and 2 and marks 1.
                    if (position - 1 >= 0) {
                        mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner2);
                    }
                    if (position + 1 < mTextviews.length) {
                        mTextviews[position + 1].setBackgroundResource(R.drawable.circle_corner2);
                    }
                    mTextviews[position].setBackgroundResource(R.drawable.circle_corner2_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        List<View> pages = new ArrayList<>();
        ImageView imageView1 = new ImageView(CarouselActivity.this);
        imageView1.setImageResource(R.mipmap.yindaoye1);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pages.add(imageView1);
        ImageView imageView2 = new ImageView(CarouselActivity.this);
        imageView2.setImageResource(R.mipmap.yindaoye2);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pages.add(imageView2);
        View view = LayoutInflater.from(CarouselActivity.this).inflate(R.layout.carouse_last_page, null, false);
        TextView tv_enter = (TextView) view.findViewById(R.id.carouse_enter);
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CarouselActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        pages.add(view);
        updateHeadPic(pages);
    }

    /**
     * Rebuilds the dot row to match the page list, then updates the adapter.
     */
    private void updateHeadPic(List<View> mViews) {
        pointbox.removeAllViews();
        int len = mViews.size();
        TextView[] textviews = new TextView[len];
        for (int i = 0; i < len; i++) {
            TextView pointView = new TextView(CarouselActivity.this);
            // These sizes are in pixels: 30-pixel square dots with 15-pixel margins on each side.
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(30, 30);
            pointView.setLayoutParams(p);
            pointView.setMinHeight(30);
            pointView.setMaxHeight(30);
            pointView.setMinWidth(30);
            pointView.setBackgroundResource(R.drawable.circle_corner2);

            //设置边距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 15;
            params.rightMargin = 15;
            pointbox.addView(pointView, params);
            textviews[i] = pointView;
        }
        mTextviews = textviews;
        firstSelect = true;

        // The adapter's count is checked before it receives the new pages.
        if (len > 0 && pagerAdapter.getCount() > 0) {
            //设置默认选中状态
            viewPager.setCurrentItem(0);
        }
        // The dots are built before the adapter update, so page callbacks triggered by the update
        // find mTextviews filled.
        pagerAdapter.update(mViews);
    }

}
