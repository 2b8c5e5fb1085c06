/*
 * Shows a centered loading dialog with a frame animation and an optional message. createDialog
 * builds it with the dialog style and the myprogressdialog layout, and setMsg fills the
 * loading_msg text. The animation on the loadingImg background runs only while the dialog window
 * has focus.
 */
package com.elrarix.gongkong.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.gongkong.R;

/**
 * progress 加载图
 */
public class MyProgressDialog extends Dialog {

        private AnimationDrawable animationDrawable;

        public MyProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        public static MyProgressDialog createDialog(Context context){
            MyProgressDialog customProgressDialog = new MyProgressDialog(context,R.style.dialog);
            // The content view must be set before setMsg is called, because findViewById finds
            // nothing until then and setMsg would silently change nothing.
            customProgressDialog.setContentView(R.layout.myprogressdialog);
            customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            return customProgressDialog;
        }

        public MyProgressDialog setMsg(String msg){
            TextView tv = (TextView)findViewById(R.id.loading_msg);

            if(tv!=null){
                tv.setText(msg);
            }

            // Returning this lets calls chain, e.g. createDialog(ctx).setMsg(text).show().
            return this;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            // The image is looked up on every focus change, and its background must be an
            // AnimationDrawable or the cast fails.
            ImageView imageView = (ImageView) findViewById(R.id.loadingImg);

            // 通过ImageView获取到AnimationDrawable
            animationDrawable = (AnimationDrawable) imageView.getBackground();

            // The animation starts when the window gains focus, which happens after the dialog is
            // attached and shown, and stops when focus is lost so it does not keep running in the
            // background.
            if(hasFocus){
                if(animationDrawable!=null){
                    animationDrawable.start();
                }
            }else{
                if(animationDrawable!=null){
                    animationDrawable.stop();
                }
            }

        }

}
