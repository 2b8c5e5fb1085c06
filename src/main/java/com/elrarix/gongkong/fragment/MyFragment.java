/*
 * Base fragment whose doAction hook does nothing unless overridden.
 */
package com.elrarix.gongkong.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类。
 * 基类提供doAction的默认实现。
 */

public class MyFragment extends Fragment{

    public void doAction(){

    }


}
