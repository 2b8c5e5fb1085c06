package com.elrarix.gongkong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;

import com.elrarix.gongkong.widget.DragListView;

/** What the directory, detail and comment tests share besides AppTestBase. */
public abstract class CompanyTestBase extends AppTestBase {

    /** The user scrolls to the end of the list and lets go there, once. */
    protected static void scrollToEnd(DragListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
