/*
 * Tests the product library tab and a product's detail screens through the UI against the test
 * server, checking both the shown rows and the query strings the list sends. The tab's list view
 * is looked up inside the wait, since it is found only once the tab has been shown. Paging is
 * driven by calling the list's private load method by reflection. The detail test moves from a
 * logged-out to a logged-in user to show which actions need an account.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.gongkong.activity.BrandActivity;
import com.elrarix.gongkong.activity.CommentActivity;
import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.ProductDetailActivity;
import com.elrarix.gongkong.activity.ProductPicDetailActivity;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.widget.DragListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

/** G1-G3: the product library tab, a product's detail and its manual, wiring diagram and pictures. */
public class ProductTest extends ServicesTestBase {

    private Activity main;
    private DragListView list;

    private void openTab() throws Exception {
        main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_product).performClick();
        // The assignment inside the condition keeps polling until the list exists and holds its
        // first page of ten.
        assertTrue(waitFor(() -> (list = main.findViewById(R.id.prolib_list)) != null && rows(list, Product.class).size() == 10, 5000));
    }

    private List<Product> products() {
        return rows(list, Product.class);
    }

    /** The list's load-more, as when the user scrolls to its end. */
    private void loadMore() throws Exception {
        // Private, so reached by reflection.
        Method m = DragListView.class.getDeclaredMethod("onLoad");
        m.setAccessible(true);
        m.invoke(list);
    }

    private void choose(int header, int options, int position) {
        // Opens the header's drop-down and taps the option at the position.
        main.findViewById(header).performClick();
        tapRow(main.findViewById(options), position);
    }

    @Test
    public void libraryFiltersSortsSearchesPagesAndOpensTheProduct() throws Exception {
        openTab();
        loadMore();
        // The second page adds ten more rows.
        assertTrue(waitFor(() -> products().size() == 20, 5000));

        choose(R.id.prolib_type, R.id.prolib_type_list, 1); // PLC
        // The category filter restarts the list, so fewer than the twenty paged rows remain.
        assertTrue(waitFor(() -> last("getproductlist").contains("category=PLC") && products().size() < 20, 5000));
        // A row matches if PLC appears in its sense or its category.
        for (Product p : products()) assertTrue(p.getSense() + p.getCategory(), (p.getSense() + p.getCategory()).contains("PLC"));

        choose(R.id.prolib_sort, R.id.prolib_sort_list, 2); // 价格
        assertTrue(waitFor(() -> last("getproductlist").contains("sort=price"), 5000));
        // Seeing the request is not enough; settle lets the reply fill the list before it is read.
        settle();
        List<Product> sorted = products();
        assertTrue(sorted.size() > 1);
        // Prices never drop from one row to the next, so the sort is ascending.
        for (int i = 1; i < sorted.size(); i++) assertTrue(sorted.get(i - 1).getPrice() <= sorted.get(i).getPrice());

        main.findViewById(R.id.prolib_brand).performClick();
        Activity brands = next(2000);
        assertTrue(brands instanceof BrandActivity);
        returnTo(main, pickBrand(brands, "西门子"));
        assertEquals("西门子", ((TextView) main.findViewById(R.id.prolib_brand)).getText().toString());
        assertTrue(waitFor(() -> last("getproductlist").contains("manufacturer="), 5000));
        settle();
        for (Product p : products()) assertEquals("西门子", p.getManufacturer());

        ((EditText) main.findViewById(R.id.prolib_search_txt)).setText(" 1200 ");
        main.findViewById(R.id.prolib_search_btn).performClick();
        assertTrue(waitFor(() -> last("getproductlist").contains("searchKey=1200"), 5000));
        settle();
        assertTrue(products().size() > 0);
        // Each row must contain 1200 in its category or Chinese name.
        for (Product p : products()) assertTrue(p.getCatalognumber() + p.getCategory(), (p.getCategory() + p.getChinesename()).contains("1200"));

        Product first = products().get(0);
        tapRow(list, 0); // the first row under the pull header
        Activity detail = next(2000);
        assertTrue(detail instanceof ProductDetailActivity);
        // The detail screen receives the tapped product's id.
        assertEquals(first.getId(), detail.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
        openTab();
        // The server is down for the first load and back for the second.
        HttpServer down = networkDown();
        loadMore();
        waitToast("网络无法连接，请检查网络设置");
        networkUp(down);
        loadMore();
        assertTrue(waitFor(() -> products().size() == 20, 5000));
        // The failed page is asked for again as page 2 instead of being skipped.
        assertTrue(last("getproductlist"), last("getproductlist").contains("page=2"));
    }

    @Test
    public void pageThatIsNoJsonOrComesAfterTheTabIsLeft_isNoCrash() throws Exception {
        openTab();
        answerAll(200, "<html>error</html>");
        loadMore();
        // An HTML page brings a toast and the ten rows stay.
        waitToast("无法获取数据");
        assertEquals(10, products().size());
        answerAll(502, "");
        // The next reply is held until the screen is left, so it arrives with no screen to fill;
        // the test passes if nothing throws.
        holdRequests();
        loadMore();
        leave(main);
        releaseRequests();
        settle();
    }

    @Test
    public void detailShowsTheProductAndLeadsToCommentsFavouriteInquiryAndDocuments() throws Exception {
        Activity detail = launch(new android.content.Intent(app(), ProductDetailActivity.class).putExtra("id", 5));
        TextView content = detail.findViewById(R.id.product_detail_content);
        assertTrue(waitFor(() -> content.getText().length() > 0, 5000));
        menu(detail, R.id.product_detail_collect);
        // With no user, the favourite action opens the login screen.
        assertTrue(next(1000) instanceof LoginActivity); // the favourite needs a user

        logIn(freshUser(false, false, false));
        menu(detail, R.id.product_detail_collect);
        waitToast("收藏成功");
        menu(detail, R.id.product_detail_inquiry);
        waitToast("已加入询价单");
        // A second add of the same product is refused as already on the list.
        menu(detail, R.id.product_detail_inquiry);
        waitToast("已在询价单中");

        detail.findViewById(R.id.product_detail_comment).performClick();
        Activity comments = next(2000);
        assertTrue(comments instanceof CommentActivity);
        // The comment screen is told it shows comments of product 5.
        assertEquals(CommentActivity.PRODUCT, comments.getIntent().getIntExtra("type", 0));
        assertEquals(5, comments.getIntent().getIntExtra("id", 0));

        // The manual, wiring diagram and picture buttons all open the same picture screen.
        int[] buttons = {R.id.product_detail_manual, R.id.product_detail_hookup, R.id.product_detail_pic};
        for (int button : buttons) {
            detail.findViewById(button).performClick();
            Activity pics = next(2000);
            assertTrue(pics instanceof ProductPicDetailActivity);
            TextView uploader = pics.findViewById(R.id.product_pic_uploader);
            LinearLayout images = pics.findViewById(R.id.product_detail_pics);
            assertTrue(waitFor(() -> uploader.getText().length() > 0 && images.getChildCount() > 0, 5000));
            // Closed before the next button, so each click starts from the detail screen.
            pics.finish();
        }
    }
}
