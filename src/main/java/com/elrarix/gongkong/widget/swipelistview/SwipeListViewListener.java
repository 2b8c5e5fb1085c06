package com.elrarix.gongkong.widget.swipelistview;

/**
 * SwipeListView 的回调。SwipeListView 只横向左滑打开一行，回调其中打开、关闭、移动和点击的方法；
 * 其余方法为接口所有，SwipeListView 不调用。
 */
public interface SwipeListViewListener {
    /** 一行已打开；toRight 为 false（向左打开）。 */
    void onOpened(int position, boolean toRight);

    /** 一行已关闭；fromRight 为 false（它原是向左打开的）。 */
    void onClosed(int position, boolean fromRight);

    void onListChanged();

    /** 拖动中前景的横向位移 x（像素，向左为负）。 */
    void onMove(int position, float x);

    /** 开始拖动一行关闭着的行；action 为 0（显示背面），right 为 false。 */
    void onStartOpen(int position, int action, boolean right);

    /** 开始拖动一行打开着的行；right 为 false。 */
    void onStartClose(int position, boolean right);

    /** 点击了一行的前景。 */
    void onClickFrontView(int position);

    /** 点击了一行露出的背面（前景以外的部分）。 */
    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();
}
