/*
 * Shows the logged-in user's merchant comments in a pull-to-refresh, paged list, and opens a
 * merchant's detail screen on tap. onCreateView calls init, which, only when a login user exists,
 * builds the dialog and adapter, wires the list callbacks and requests the first page. getComment
 * is the one fetch path for all three modes: it sends the user's mid, type 2 and currentPage, and
 * turns each returned Company into a Comment. It also advances currentPage and loadMore, which the
 * refresh and load callbacks read back.
 */
package com.elrarix.gongkong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrarix.gongkong.R;
import com.elrarix.gongkong.activity.DetailActivity;
import com.elrarix.gongkong.adapter.CommentMerchantAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Comment;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.CompanyCommentRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 商家评论
 */
public class CommentMerchantFragment extends Fragment {

	/**
	 * These three modes decide whether the dialog shows, whether the list is cleared before
	 * adding, and how onFinish reports back to the list.
	 */
	private static final int INIT = 1;
	private static final int REFRESH = 2;
	private static final int LOAD_MORE = 3;
	private int currentPage = 1;//当前页
	/**
	 * This is set true only after a non-empty page arrives, so onLoad asks for nothing until at
	 * least one page has loaded.
	 */
	private boolean loadMore = false;
	private CommentMerchantAdapter adapter;
	private DragListView listView;
	private MyProgressDialog dialog;
	private User user;
	
	public CommentMerchantFragment() {
		
	}

	public static CommentMerchantFragment newInstance() {
		CommentMerchantFragment fragment = new CommentMerchantFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment_merchant,
				container, false);
		listView = (DragListView) view.findViewById(R.id.merchant_cmt_list);
		init();
		return view;
	}

	private void init() {
		MyApplication application = (MyApplication) getActivity().getApplication();
		user = application.getLoginUser();
		// With no user, dialog and adapter stay null and no request is made, so getComment must
		// not be reached on this path.
		if (user == null) {
			showToast("请先登录");
		}else {
			dialog = MyProgressDialog.createDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);

			List<Comment> data = new ArrayList<Comment>();
			adapter = new CommentMerchantAdapter(getContext(), R.layout.listitem_merchant_comment_layout, data);
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
				@Override
				public void onRefresh(ListAdapter adapter) {
					// This is cleared before the request so that a failed refresh, which leaves
					// the flag untouched, reports no further pages to the list.
					loadMore = false;
					getComment(REFRESH);
				}
			});

			listView.setOnLoadListener(new DragListView.OnLoadListener() {
				@Override
				public void onLoad() {
					if (loadMore) {
						getComment(LOAD_MORE);
					}
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Comment comment = (Comment) parent.getAdapter().getItem(position);
					Company company = comment.getCompany();

					Intent intent = new Intent();
					// The detail screen receives the company's id and type as extras.
					intent.putExtra("id", company.getId());
					intent.putExtra("type", company.getType());
					intent.setClass(getActivity(),DetailActivity.class);
					startActivity(intent);
				}
			});
			initData();
		}
	}

	private void initData() {
		getComment(INIT);
	}

	/**
	 * Example: INIT asks for page 1, and ten items fill the list and move currentPage to 2. A
	 * later load asks for page 2; if that page is empty, loadMore turns false and currentPage
	 * stays 2. A refresh starts again from 1.
	 */
	private void getComment(final int type) {
		String url = "http://app.shop-portal.example/?api/commentlist/API_KEY_PLACEHOLDER/1";
		RequestParams params = new RequestParams();
		// A refresh resets paging and shows no dialog; INIT and LOAD_MORE show the dialog, and
		// onFinish dismisses it.
		if (type == REFRESH) {
			currentPage = 1;
		}else {
			dialog.setMsg("加载中...");
			dialog.show();
		}
		params.put("id", user.getMid());
		// The product fragment calls the same endpoint with type 3; 2 here selects merchant
		// comments.
		params.put("type", 2);
		params.put("page", currentPage);

		HttpUtil.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("网络无法连接，请检查网络设置");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				CompanyCommentRet ret = null;
				// A reply that is not valid JSON for CompanyCommentRet ends here with a toast.
				// onFinish still runs, so the dialog and list state are still reset.
				try {
					ret = gson.fromJson(responseString, CompanyCommentRet.class);
				} catch (Exception e) {
					showToast("获取数据错误");
					return;
				}
				if (ret == null) {
					showToast("获取数据错误");
					return;
				}
				if (ret.getRet() == 1) {
					if (ret.getItems().size() == 0) {
						loadMore = false;
						showToast("没有数据了");
					}else {
						List<Comment> lists = new ArrayList<>();
						for (Company company : ret.getItems()) {
							Comment cmt = new Comment();
							cmt.setCompany(company);
							cmt.setComments(company.getContent());
							lists.add(cmt);
						}
						// Only a first load or a refresh replaces the list; a load-more appends to
						// it.
						if (type == INIT || type == REFRESH) {
							adapter.clear();
						}
						adapter.addAll(lists);
						adapter.notifyDataSetChanged();

						loadMore = true;
						currentPage++;
					}
				}else {
					// On a non-success code, the list is emptied only when the request was for
					// page 1, so pages already shown stay after a failed load-more.
					loadMore = false;
					if (currentPage == 1) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
					showToast(ret.getMsg());
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				// INIT and LOAD_MORE report the same way; only REFRESH closes the pull header
				// through resetHeadview.
				if(type == INIT){
					listView.setLoadMore(loadMore);
				}else if(type == REFRESH){
					listView.resetHeadview(loadMore);
				}else{
					listView.setLoadMore(loadMore);
				}
			}


		});
	}

	private void showToast(String msg) {
		// A reply can come after the screen was left: there is nothing to show it on then.
		if (getActivity() == null) {
			return;
		}
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
