/*
 * Robolectric tests of company comments, posting a comment, the user's own comments and the user's
 * collection, run against the test backend. The comment test walks one path: open a company
 * detail, page through its comments, get sent to log-in, post a rated and tagged comment, and see
 * the list reload with it at the top. The my-comments tests switch between a product tab and a
 * company tab. They check which request each tab sends and what a tap opens, and they check that
 * unreadable replies leave the rows in place. The collection test first builds its own data by
 * collecting 12 companies and 2 products for a new user.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrarix.gongkong.activity.CommentActivity;
import com.elrarix.gongkong.activity.CommentCommitActivity;
import com.elrarix.gongkong.activity.DetailActivity;
import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.MyCollectionActivity;
import com.elrarix.gongkong.activity.MyCommentActivity;
import com.elrarix.gongkong.activity.ProductDetailActivity;
import com.elrarix.gongkong.bean.Comment;
import com.elrarix.gongkong.bean.Comment2;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.widget.DragListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** F11, F12, I9, I10: reading and posting company comments, my comments and my collection. */
public class CommentCollectionTest extends CompanyTestBase {

    /** From the main screen's user tab, taps the row that opens a screen and returns that screen. */
    private Activity fromUserTab(int row) throws Exception {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_user).performClick();
        // Idling the looper after the tab click lets the user tab's views appear before the row is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return next(2000);
    }

    @Test
    public void companyCommentsArePagedAndAPostedCommentReloadsThem() throws Exception {
        locate(39.92, 116.44);
        Activity detail = launch(new Intent(app(), DetailActivity.class).putExtra("type", 2).putExtra("id", 101));
        assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.company_name)).length() > 0, 5000));
        detail.findViewById(R.id.check_pingjia).performClick();
        Activity comments = next(2000);
        assertTrue(comments instanceof CommentActivity);
        DragListView list = (DragListView) comments.findViewById(R.id.comment_list);
        // The first page holds 10 comments. Scrolling to the end loads the next page and appends
        // it.
        assertTrue(waitFor(() -> rows(list, Comment2.class).size() == 10, 5000));
        scrollToEnd(list);
        assertTrue(waitFor(() -> rows(list, Comment2.class).size() > 10, 5000));
        int all = rows(list, Comment2.class).size();
        // A second scroll at the end finds no more pages: the toast says so and the row count
        // stays the same.
        scrollToEnd(list);
        waitToast("没有更多数据了");
        assertEquals(all, rows(list, Comment2.class).size());

        // Posting while logged out starts LoginActivity. After log-in the same menu item starts
        // the commit screen for a result, carrying the company's id 101.
        shadowOf(comments).clickMenuItem(R.id.fabiaopingjia);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        logIn(freshUser(false, false, false));
        shadowOf(comments).clickMenuItem(R.id.fabiaopingjia);
        Intent request = shadowOf(comments).getNextStartedActivityForResult().intent;
        assertEquals(101, request.getIntExtra("id", 0));
        Activity commit = launch(request);
        assertTrue(commit instanceof CommentCommitActivity);
        ((RatingBar) commit.findViewById(R.id.comment_rating)).setRating(4);
        // nanoTime makes the text unique, so finding it at the top later proves it is this post.
        String text = "交期准，技术支持到位 " + System.nanoTime();
        ((EditText) commit.findViewById(R.id.comment_edittext)).setText(text);
        // The second tag has 22 characters, two runs of ten plus 多余. It is cut to 20, so two
        // labels exist and the second is 20 characters long.
        for (String tag : new String[]{"响应快", "一二三四五六七八九十一二三四五六七八九十多余"}) {
            commit.findViewById(R.id.comment_add_lable).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The tag dialog's input is the first child of the dialog's custom frame.
            EditText input = (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
            input.setText(tag);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        ViewGroup labels = (ViewGroup) commit.findViewById(R.id.comment_lable_linear);
        assertEquals(2, labels.getChildCount());
        assertEquals(20, ((TextView) labels.getChildAt(1)).length()); // a tag holds at most 20 characters
        shadowOf(commit).clickMenuItem(R.id.comment_commit);
        assertTrue(waitFor(commit::isFinishing, 5000));
        assertEquals("发表成功", toast());
        // After the post the comment list reloads. The new comment is first, and the list shows 10
        // rows again, a first page rather than the earlier longer list.
        returnTo(comments, commit);
        assertTrue(waitFor(() -> !rows(list, Comment2.class).isEmpty() && text.equals(rows(list, Comment2.class).get(0).getContent()), 5000));
        assertEquals(10, rows(list, Comment2.class).size());
        View row = list.getAdapter().getView(2, null, list); // a commenter with an avatar
        ImageView face = (ImageView) row.findViewById(R.id.comment_item_headpic);
        assertTrue(waitFor(() -> face.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 5000));
        // The row of the user with an avatar is reused for the new user, who has none. This checks
        // that the default picture replaces the loaded one instead of the old image staying.
        list.getAdapter().getView(1, row, list); // the new user, who has none
        assertEquals(R.mipmap.default_headpic, shadowOf(face.getDrawable()).getCreatedFromResId());
        boolean tagged = false;
        // The tag is checked at the backend too: the company's tag list must contain 响应快.
        for (com.google.gson.JsonElement t : api("getcompanyinfo", "aid", "101").getAsJsonArray("tag")) {
            tagged |= "响应快".equals(t.getAsJsonObject().get("tagdescription").getAsString());
        }
        assertTrue(tagged);
    }

    @Test
    public void commitScreenWithoutItsSubjectCloses() throws Exception {
        logIn(freshUser(false, false, false));
        Activity commit = launch(CommentCommitActivity.class);
        // Opened with no company id, the commit screen shows 参数有错误 and closes at once.
        assertEquals("参数有错误", toast());
        assertTrue(commit.isFinishing());
    }

    @Test
    public void myCommentsShowProductAndCompanyTabsThatOpenTheirDetail() throws Exception {
        logIn("zhangwei@example.com");
        Activity mine = fromUserTab(R.id.user_comment);
        assertTrue(mine instanceof MyCommentActivity);
        ListView products = (ListView) mine.findViewById(R.id.product_cmt_list);
        assertTrue(waitFor(() -> rows(products, Comment.class).size() == 10, 5000));
        // The product tab asks commentlist with type=3, and the company tab below uses type=2.
        assertTrue(last("commentlist").contains("type=3"));
        Product product = rows(products, Comment.class).get(0).getProduct();
        tapRow(products, 0);
        Intent open = started();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(product.getId(), open.getIntExtra("id", 0));

        mine.findViewById(R.id.mycomment_customer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView companies = (ListView) mine.findViewById(R.id.merchant_cmt_list);
        assertTrue(waitFor(() -> rows(companies, Comment.class).size() == 10, 5000));
        assertTrue(last("commentlist").contains("type=2"));
        Company company = rows(companies, Comment.class).get(0).getCompany();
        tapRow(companies, 0);
        open = started();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The company tap passes the company's own type along with its id, the pair of extras
        // DetailActivity reads.
        assertEquals(company.getId(), open.getIntExtra("id", 0));
        assertEquals(company.getType(), open.getIntExtra("type", 0));
    }

    @Test
    public void myCommentsThatAreNoJsonOrEmpty_showADataError() throws Exception {
        logIn("zhangwei@example.com");
        Activity mine = fromUserTab(R.id.user_comment);
        DragListView products = (DragListView) mine.findViewById(R.id.product_cmt_list);
        assertTrue(waitFor(() -> rows(products, Comment.class).size() == 10, 5000));
        // An HTML page and an empty body are both unreadable. Each refresh shows 获取数据错误 and keeps
        // the 10 rows already shown.
        for (String body : new String[]{"<html>error</html>", ""}) {
            // Resetting toasts each round makes toast() read this round's message, not the last
            // one.
            ShadowToast.reset();
            answerAll(200, body);
            pullToRefresh(products);
            settle();
            assertEquals("获取数据错误", toast());
            assertEquals(10, rows(products, Comment.class).size());
        }
        ShadowToast.reset();
        // Opening the company tab while every reply is still unreadable shows the same error.
        mine.findViewById(R.id.mycomment_customer).performClick();
        settle();
        assertEquals("获取数据错误", toast());
    }

    @Test
    public void myCommentsThatComeAfterTheirTabOrScreenIsLeft_areDropped() throws Exception {
        logIn("zhangwei@example.com");
        Activity mine = fromUserTab(R.id.user_comment);
        DragListView products = (DragListView) mine.findViewById(R.id.product_cmt_list);
        assertTrue(waitFor(() -> rows(products, Comment.class).size() == 10, 5000));
        // Replies fail with 502 and are held, so they arrive only after the tab is switched and
        // the screen left. The test passes if settle() raises nothing when those late replies come
        // in.
        answerAll(502, "");
        holdRequests();
        pullToRefresh(products);
        mine.findViewById(R.id.mycomment_customer).performClick(); // the product tab is replaced
        shadowOf(android.os.Looper.getMainLooper()).idle();
        leave(mine);
        releaseRequests();
        settle();
    }

    @Test
    public void myCollectionHasTwoPagedTabsAndALongPressCancelsOne() throws Exception {
        int mid = logIn(freshUser(false, false, false));
        // Ids 137 to 148 give 12 collected companies with type 0: a page of 10 and a page of 2.
        // Two products with type 1 follow.
        for (int id = 137; id < 149; id++) {
            api("usercollection", "type", "0", "mid", mid, "companyid", "" + id);
        }
        api("usercollection", "type", "1", "mid", mid, "companyid", "7");
        api("usercollection", "type", "1", "mid", mid, "companyid", "9");
        Activity mine = fromUserTab(R.id.user_collection);
        assertTrue(mine instanceof MyCollectionActivity);
        DragListView customers = (DragListView) mine.findViewById(R.id.mycollection_list_customer);
        assertTrue(waitFor(() -> rows(customers, Company.class).size() == 10, 5000));
        scrollToEnd(customers);
        assertTrue(waitFor(() -> rows(customers, Company.class).size() == 12, 5000));
        assertTrue(last("collectionlist").contains("page=2"));

        Company gone = rows(customers, Company.class).get(0);
        // Header views come first in the list positions, so position p is the first company. The
        // long press shows the cover with the delete action.
        int p = customers.getHeaderViewsCount();
        customers.getOnItemLongClickListener().onItemLongClick(customers, null, p, p);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mycollection_cover).getVisibility());
        mine.findViewById(R.id.mycollection_del).performClick();
        // 12 rows were shown and one is cancelled, yet 10 rows are expected, not 11. So the list
        // must show a first page again after the cancel.
        assertTrue(waitFor(() -> "已取消收藏".equals(toast()) && rows(customers, Company.class).size() == 10, 5000));
        assertTrue(last("cancelcollection").contains("companyid=" + gone.getId()));
        for (Company c : rows(customers, Company.class)) {
            assertFalse(c.getId() == gone.getId());
        }
        assertEquals(View.GONE, mine.findViewById(R.id.mycollection_cover).getVisibility());

        mine.findViewById(R.id.mycollection_tit_product).performClick();
        ListView products = (ListView) mine.findViewById(R.id.mycollection_list_product);
        assertTrue(waitFor(() -> rows(products, Product.class).size() == 2, 5000));
        List<Product> kept = rows(products, Product.class);
        // Row 1 of the product tab opens its product detail with that product's id.
        tapRow(products, 1);
        Intent open = started();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(kept.get(1).getId(), open.getIntExtra("id", 0));
    }
}
