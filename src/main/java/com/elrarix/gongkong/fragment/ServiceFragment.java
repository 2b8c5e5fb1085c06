/*
 * Shows four service entries, each of which opens its own activity, and slides their container up
 * from half the screen height the first time the fragment starts. onCreateView binds the views and
 * calls initAnimate to build the animation. onStart plays it once, guarded by isFirst, and
 * doAction is the override that plays it whenever the container exists.
 */
package com.elrarix.gongkong.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrarix.gongkong.R;
import com.elrarix.gongkong.activity.GainActivity;
import com.elrarix.gongkong.activity.GrantActivity;
import com.elrarix.gongkong.activity.StyleActivity;
import com.elrarix.gongkong.activity.XunjiaActivity;

public class ServiceFragment extends MyFragment implements View.OnClickListener {

    private TranslateAnimation translateAnimation;
    private LinearLayout service;
    /**
     * Later starts, such as returning from a service screen, skip the slide because onStart clears
     * this after the first run.
     */
    private boolean isFirst = true;

    public static ServiceFragment newInstance() {
        ServiceFragment fragment = new ServiceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        service = (LinearLayout)view.findViewById(R.id.service_linear);
        ImageView jiehuo = (ImageView)view.findViewById(R.id.service_jiehuo);
        ImageView fahuo = (ImageView)view.findViewById(R.id.service_fahuo);
        ImageView xuanxing = (ImageView)view.findViewById(R.id.service_xuanxing);
        ImageView xunjia = (ImageView)view.findViewById(R.id.service_xunjia);
        jiehuo.setOnClickListener(this);
        fahuo.setOnClickListener(this);
        xuanxing.setOnClickListener(this);
        xunjia.setOnClickListener(this);
        initAnimate();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The hosting activity is the context for each explicit intent below.
        Activity context = getActivity();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.service_jiehuo:
                intent.setClass(context, GainActivity.class);
                startActivity(intent);
                break;
            case R.id.service_fahuo:
                intent.setClass(context, GrantActivity.class);
                startActivity(intent);
                break;
            case R.id.service_xuanxing:
                intent.setClass(context, StyleActivity.class);
                startActivity(intent);
                break;
            case R.id.service_xunjia:
                intent.setClass(context, XunjiaActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    private void initAnimate(){
        // The slide distance comes from the window height: on a display 1920 pixels tall, the
        // container starts 960 pixels below its place and moves to 0 over 300 ms.
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        int windowHeight = point.y;
        // The arguments are fromX, toX, fromY and toY in absolute pixels, so only the vertical
        // position changes.
        translateAnimation = new TranslateAnimation(0, 0, windowHeight / 2, 0);
        translateAnimation.setDuration(300);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isFirst){
            doAction();
        }
        isFirst = false;
    }

    @Override
    public void doAction() {
        // doAction can be called before onCreateView assigns service; the check skips the
        // animation in that case.
        if(service != null){
            service.startAnimation(translateAnimation);
        }
    }


}
