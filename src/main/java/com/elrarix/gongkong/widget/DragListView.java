/*
 * A ListView with a pull-down refresh header and automatic load at the list end. The header is
 * measured once and hidden by a negative top padding. Pulling from the top reveals it at half the
 * finger distance, stepping through NONE, PULL, RELEASE and REFRESHING with matching labels.
 * Lifting in RELEASE keeps the header open and calls the refresh listener, and the caller then
 * calls resetHeadview, which animates the header closed. The scroll callbacks track positions,
 * notify the float listener, and fire one load when scrolling stops on the last item.
 */
package com.elrarix.gongkong.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.gongkong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Listview 下拉刷新上拉加载 动画
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener{

	/**
	 * Pull states are held in mState, which is changed only through changePullStatus.
	 */
	public static final int NONE =0;
	/**下拉状态*/
	public static final int PULL = 1;
	/**释放状态*/
	public static final int RELEASE = 2;
	/**刷新状态*/
	public static final int REFRESHING = 3;
	/**刷新事件接口*/
	private OnRefreshListener onRefreshListener;
	/**加载事件接口*/
	private OnLoadListener onLoadListener;
	/**头部View */
	private View mHeadView;
	private ImageView pushImage;
	private TextView lastModView;
	/**头部View高度*/
	private int mHeadViewHeight;
	/**
	 * This label's text follows the pull state, and after a refresh it shows the success message.
	 */
	private TextView refreshView;
	/**按下Y坐标，当前事件点Y坐标*/
	private int mStartY,mMoveY;
	/**下拉状态*/
	private int mState = NONE;
	/**是否交给ListView处理触摸事件*/
	private boolean isScroller = true;
	/**是否记录了Y坐标*/
	private boolean mIsRecord = false;
	/**第一个条目索引*/
	private int mFirstItemIndex = -1;
	/**
	 * The position of the last item, header included, updated on every scroll callback.
	 */
	private int mLastItemIndex =-1;
	/**是否自动加载 */
	private boolean loadMore=false;
	/**
	 * The value loadMore takes back when the close animation in resetHeadview finishes.
	 */
	private boolean resetLoadMore=false;
	/**手指移动距离与下拉距离的比例*/
	private static final int RATIO = 2;
	/**
	 * Told the first visible position on every scroll callback.
	 */
	private OnFloatListener onFloatListener;

	public DragListView(Context context) {
		super(context);
		initDragListView(context);
	}
	
	public DragListView(Context context, AttributeSet attrs){
		super(context, attrs);
		initDragListView(context);
	}
	
	public DragListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initDragListView(context);
	}

	private void initDragListView(Context context){
		initHeadView(context);
		setOnScrollListener(this);
	}

    /**刷新*/
    private void onRefresh(){
        if(onRefreshListener != null){
			// Passes getAdapter(), which after addHeaderView is the adapter that wraps the header,
			// not the one the caller set.
			onRefreshListener.onRefresh(getAdapter());
        }
    }

    /**加载*/
    private void onLoad(){
        if(onLoadListener != null){
             onLoadListener.onLoad();
        }
    }

    private void initHeadView(Context context){
		// Turns off the edge glow so only the header responds to a pull.
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.listview_header_layout, null);
		pushImage=(ImageView)mHeadView.findViewById(R.id.pushImage);
		refreshView = (TextView)mHeadView.findViewById(R.id.refreshInfo);
		lastModView = (TextView)mHeadView.findViewById(R.id.lastModifyTime);
		// Measured by hand because the view is not attached yet, so its height is known before any
		// layout pass.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();
        mHeadView.setBackgroundColor(Color.WHITE);
		// The header carries no data and cannot be selected.
		addHeaderView(mHeadView, null, false);
		// A top padding equal to minus the height pushes the header fully above the list's top
		// edge.
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		pushImage.setVisibility(View.GONE);
		refreshView.setText("下拉刷新");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	    String date = format.format(new Date());
	    setRefreshTime(date);
	}
	
	/**
	 * Height is exact when the layout params give a fixed height, and unspecified otherwise so the
	 * view takes its natural height. When no params are set, MATCH_PARENT width and WRAP_CONTENT
	 * height are assumed.
	 */
	public void measureView(View child){
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if(p == null){
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if(lpHeight > 0){
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}else{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading needs loadMore on, scrolling stopped and the last item visible. loadMore is
		// cleared first, so each arming fires one load until setLoadMore or resetHeadview turns it
		// back on.
		if(scrollState == SCROLL_STATE_IDLE && loadMore){
			if(view.getLastVisiblePosition()==mLastItemIndex){
				loadMore=false;
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
		// totalItemCount includes the header, so with 10 data rows this is 10, the last data row's
		// position.
		mLastItemIndex = totalItemCount - 1;
		if(onFloatListener!=null){
			onFloatListener.onFloat(mFirstItemIndex);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			doActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			doActionMove(ev);
			break;
		case MotionEvent.ACTION_CANCEL: // a parent took the gesture over: ends the pull as a release does
		case MotionEvent.ACTION_UP:
			doActionUp(ev);
			break;
		}
		// After a pull is pushed back above its start, isScroller is false and the rest of the
		// gesture is consumed without ListView scrolling. UP sets it back to true.
		return !isScroller || super.onTouchEvent(ev);
	}

	private void doActionDown(MotionEvent ev) {
		// A start point is recorded only while the first visible item is the header, that is, with
		// the list at its top.
		if (!mIsRecord && mFirstItemIndex== 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}
		
	}

	private void doActionMove(MotionEvent ev) {
		// Recording here too covers a gesture that began mid-list and scrolled up to the top.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}
		// Moves are ignored while refreshing, so the open header stays put until resetHeadview.
		if (mIsRecord && mState != REFRESHING) {
			mMoveY = (int) ev.getY();
			// The header shows half the finger distance, e.g. a 200 px drag gives offset 100, and
			// with a 120 px header the padding becomes -20, showing 100 px of it.
			int offset =(mMoveY - mStartY)/ RATIO;
			switch(mState){
			case NONE:
				if (offset > 0) {
					mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
					changePullStatus(PULL);
				}
				
				break;
			case PULL:
				// Keeps the list pinned at the top while the header is being pulled.
				setSelection(0);
				mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
				if (offset < 0) {
					isScroller = false;
					changePullStatus(NONE);
				}else if (offset > mHeadViewHeight){
					changePullStatus(RELEASE);
				}
				break;
			case RELEASE:
				setSelection(0);
				mHeadView.setPadding(0,offset - mHeadViewHeight, 0, 0);
				// Dragging back below the full height returns to PULL, and dragging above the
				// start point returns to NONE.
				if (offset > 0 && offset <= mHeadViewHeight ) {
					changePullStatus(PULL);
				}else if (offset < 0) {
					changePullStatus(NONE);
				}
				break;
			}
		}
	}

	private void doActionUp(MotionEvent ev) {
		// Clears the start point so the next gesture must begin at the top again.
		mIsRecord = false;
		isScroller = true;
		switch (mState) {
		case NONE:
			changePullStatus(NONE);
			break;
		case PULL:
			// Lifting before the threshold hides the header again.
			mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
			changePullStatus(NONE);
			break;
		case RELEASE:
			// Zero padding keeps the whole header visible during the refresh.
			mHeadView.setPadding(0, 0, 0, 0);
			changePullStatus(REFRESHING);
			onRefresh();
			break; 
		default:
			break;
		}
	}

	private void changePullStatus(int status){
		mState = status;
		switch(status){
		case NONE:
			refreshView.setText("下拉刷新");
			break;

		case PULL:
			refreshView.setText("下拉刷新");
			break;

		/**释放状态*/
		case RELEASE:
			refreshView.setText("松开刷新");
			break;

		/**刷新状态*/
		case REFRESHING:
			refreshView.setText("正在刷新");
			break;

	}
 }
	
	 /**刷新完后，重新设置头部View*/
    public void resetHeadview(boolean resetLoadMore) {
        // The stored value is applied only when the close animation ends, and loadMore stays off
        // meanwhile, so no load fires during the animation.
        this.resetLoadMore=resetLoadMore;
        this.loadMore=false;
        refreshView.setText("刷新成功");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		String date = format.format(new Date());
		setRefreshTime(date);
		final int delay=350;
		// After 350 ms the header moves up by 1/24 of its height every 16 ms, e.g. a 120 px header
		// moves 5 px per step and is hidden after 24 steps, about 384 ms.
		final int span=mHeadViewHeight/24;

        new Thread(new Runnable(){
            @Override
            public void run() {
				try {
					Thread.sleep(delay);
					int count=0;
					while(count<mHeadViewHeight){
						Thread.sleep(16);
						count+=span;
						// Clamped so the last step hides exactly the header height, which the
						// handler checks to end the animation.
						if (count>mHeadViewHeight){
							count=mHeadViewHeight;
						}
						Message message = new Message();
						message.what = 1;
						message.arg1 = count;
						// The padding change is posted to the handler rather than made here, since
						// this worker thread must not touch views.
						handler.sendMessage(message);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        }).start();
    }


	 /**
	  * Bound to the thread that builds this view, so messages run there. Each message sets the top
	  * padding to minus arg1, and the final one resets the state and restores loadMore.
	  */
	 Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 1) {
				mHeadView.setPadding(0, message.arg1 * -1, 0, 0);
				if (message.arg1>=mHeadViewHeight){
					changePullStatus(NONE);
					loadMore=resetLoadMore;
				}
			}
		}
	};

	 /**刷新事件接口*/
    public static interface OnRefreshListener{
        public void onRefresh(ListAdapter adapter);
    }

    /**加载事件接口*/
    public static interface OnLoadListener{
        public void onLoad();
    }

	public static interface OnFloatListener{
		public void onFloat(int firstVisibleItem);
	}

    /**设置刷新事件监听*/
    public void setOnRefreshListener(OnRefreshListener onRefreshListener){
        this.onRefreshListener = onRefreshListener;
    }

    /**设置加载事件监听*/
    public void setOnLoadListener(OnLoadListener onLoadListener){
        this.onLoadListener = onLoadListener;
    }

    /***设置是否自动加载更多*/
    public void setLoadMore(boolean loadMore){
        // Enables one load the next time scrolling stops on the last item, and it is cleared once
        // that load fires.
        this.loadMore =loadMore;
    }

    /**
     * 设置上次刷新的时间
     */
    public void setRefreshTime(String time) {
		// Skips the update if the header has no lastModifyTime view.
		if (lastModView != null) {
			lastModView.setText("上次刷新：" + time);
		}
    }

	public void setOnFloatListener(OnFloatListener floatListener){
		this.onFloatListener = floatListener;
	}
}
