/*
 * Shows the logged-in user's product comments in a pull-to-refresh, paged list, and opens a
 * product's detail screen on tap. init runs from onCreateView and, only when a login user exists,
 * creates the dialog and adapter, wires the list callbacks and fetches the first page. getComment
 * serves the initial load, refresh and load-more alike: it sends the user's mid, type 3 and
 * currentPage, and wraps each returned Product in a Comment. It then advances currentPage and
 * loadMore, which the list callbacks read on the next gesture, and onFinish passes loadMore back
 * to the list.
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
import com.elrarix.gongkong.activity.ProductDetailActivity;
import com.elrarix.gongkong.adapter.CommentProductAdapter;
import com.elrarix.gongkong.application.MyApplication;
import com.elrarix.gongkong.bean.Comment;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.bean.User;
import com.elrarix.gongkong.bean.ret.ProductCommentRet;
import com.elrarix.gongkong.util.HttpUtil;
import com.elrarix.gongkong.util.MyProgressDialog;
import com.elrarix.gongkong.widget.DragListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 产品评论
 */
public class CommentProductFragment extends Fragment {

    /**
     * These modes select the dialog, list-clearing and list-reset behaviour inside getComment.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    private int currentPage = 1;//当前页
    /**
     * This stays false until a non-empty page arrives, so onLoad requests nothing before that.
     */
    private boolean loadMore = false;
    private CommentProductAdapter adapter;
    private DragListView listView;
    private MyProgressDialog dialog;
    private User user;

    public CommentProductFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_product,
                container, false);
        listView = (DragListView) view.findViewById(R.id.product_cmt_list);
        init();
        return view;
    }

    public static CommentProductFragment newInstance() {
        CommentProductFragment fragment = new CommentProductFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        MyApplication application = (MyApplication) getActivity().getApplication();
        user = application.getLoginUser();
        // Without a login user, dialog and adapter are never created and no request runs, so
        // nothing else may call getComment on this path.
        if (user == null) {
            showToast("请先登录");
        } else {

            dialog = MyProgressDialog.createDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);

            List<Comment> data = new ArrayList<>();
            adapter = new CommentProductAdapter(getContext(), R.layout.listitem_product_comment_layout, data);
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
                @Override
                public void onRefresh(ListAdapter adapter) {
                    // This is cleared first, so if the refresh request fails, resetHeadview is
                    // told there are no more pages.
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
                    Product product = comment.getProduct();

                    Intent intent = new Intent();
                    // Only the product id is passed to the detail screen; unlike the merchant
                    // list, no type extra is sent.
                    intent.putExtra("id", product.getId());
                    intent.setClass(getActivity(), ProductDetailActivity.class);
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
     * Example: INIT fetches page 1, and a non-empty reply moves currentPage to 2 and sets
     * loadMore. Scrolling then fetches page 2, and an empty reply stops paging with currentPage
     * still 2. A refresh goes back to page 1.
     */
    private void getComment(final int type) {
        String url = "http://app.shop-portal.example/?api/commentlist/API_KEY_PLACEHOLDER/1";
        RequestParams params = new RequestParams();
        // A refresh restarts at page 1 without the dialog; the other modes show it, and onFinish
        // dismisses it.
        if (type == REFRESH) {
            currentPage = 1;
        } else {
            dialog.setMsg("加载中...");
            dialog.show();
        }
        params.put("id", user.getMid());
        // The same endpoint serves merchant comments with type 2; 3 selects product comments.
        params.put("type", 3);
        params.put("page", currentPage);

        HttpUtil.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络无法连接，请检查网络设置");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                ProductCommentRet ret = null;
                try {
                    // A reply that does not parse as ProductCommentRet ends with a toast here, and
                    // onFinish still dismisses the dialog.
                    ret = gson.fromJson(responseString, ProductCommentRet.class);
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
                    } else {

                        List<Comment> lists = new ArrayList<>();
                        for (Product pro : ret.getItems()) {
                            Comment comment = new Comment();

                            // The title from the reply is copied into name before wrapping, so
                            // anything reading the product's name sees that title.
                            pro.setName(pro.getTitle());

                            comment.setProduct(pro);
                            comment.setComments(pro.getContent());
                            lists.add(comment);
                        }
                        // A first load or a refresh replaces the shown items; a load-more appends.
                        if (type == INIT || type == REFRESH) {
                            adapter.clear();
                        }
                        adapter.addAll(lists);
                        adapter.notifyDataSetChanged();

                        loadMore = true;
                        currentPage++;
                    }
                } else {
                    // On a non-success code the list is cleared only for a page-1 request, so
                    // items from earlier pages survive a failed load-more.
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
                // INIT and LOAD_MORE both hand loadMore to setLoadMore; REFRESH uses resetHeadview
                // to close the pull header.
                if (type == INIT) {
                    listView.setLoadMore(loadMore);
                } else if (type == REFRESH) {
                    listView.resetHeadview(loadMore);
                } else {
                    listView.setLoadMore(loadMore);
                }
            }

        });
    }

    /**
     * Each message is shown as a short toast centred on the screen.
     */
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
