/*
 * Drives the inquiry list screen end to end against the test server. Each test first seeds a fresh
 * user's list with products 1 and 5 through openList, then works the screen only through its
 * views, dialogs and menus, and checks the shown total, the toasts and the requests recorded. The
 * fields hold that screen, its list and the user's id, so openList must run before any helper that
 * reads them. Rows are looked up through the list's adapter by product id, because adapter
 * positions include the pull header at position 0 and shift once a custom item is added at
 * position 1.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.gongkong.activity.LoginActivity;
import com.elrarix.gongkong.activity.MerchantSelectActivity;
import com.elrarix.gongkong.activity.XunjiaActivity;
import com.elrarix.gongkong.activity.XunjiaAddItemActivity;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.bean.Product;
import com.elrarix.gongkong.widget.DragListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** H11, H12 and H10 from the inquiry list: quantities, discounts and the total, deleting, custom items, sending. */
public class InquiryTest extends ServicesTestBase {

    private Activity xunjia;
    private DragListView list;
    /**
     * The logged-in user's id, passed again to direct api calls that change or read the server's
     * copy of the list.
     */
    private int mid;

    /** A new user with products 1 (2980) and 5 (2600) on the inquiry list opens it from the 服务 tab. */
    private void openList() throws Exception {
        // Seeding happens before the screen opens, so its first load from the server already
        // returns both products.
        mid = logIn(freshUser(false, false, false));
        for (String id : new String[]{"1", "5"}) api("addinquiry", "mid", mid, "productid", id);
        xunjia = openService(R.id.service_xunjia);
        // The message names whatever screen opened instead, so a wrong screen shows up in the
        // failure.
        assertTrue(String.valueOf(xunjia), xunjia instanceof XunjiaActivity);
        list = xunjia.findViewById(R.id.xunjia_list);
        // Counting only Product items leaves the header out, so exactly two means both seeded rows
        // arrived.
        assertTrue(waitFor(() -> rows(list, Product.class).size() == 2, 5000));
    }

    private String total() {
        // Read straight from the label, so callers compare the formatted text, currency sign
        // included, rather than a number.
        return ((TextView) xunjia.findViewById(R.id.xunjia_total_price)).getText().toString();
    }

    /** Position (header included) of the product's row. */
    private int position(int id) {
        // Scans every adapter position, header included; the header's null item is skipped and the
        // first row with the id wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Product p = (Product) list.getAdapter().getItem(i);
            if (p != null && p.getId() == id) return i;
        }
        // A missing product fails the test instead of yielding a position, so later calls never
        // act on a wrong row.
        throw new AssertionError("no row " + id);
    }

    private View rowView(int id) {
        // Builds a fresh row from the adapter with no recycled view, so it is bound to that
        // product's data even though it is not the view on screen.
        return list.getAdapter().getView(position(id), null, list);
    }

    private void discount(int id, String percent) {
        rowView(id).findViewById(R.id.xunjia_set_discount).performClick();
        // The discount dialog is the newest AlertDialog, and its custom view is cast straight to
        // the EditText that takes the percentage.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(d).getView()).setText(percent);
        // Confirming is what applies or refuses the value; a refused value leaves the total as it
        // was.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true, 0);
    }

    private void longPressAndDelete(int position) {
        // The listener is called directly with a null view and id 0, so only the position matters;
        // position 0 is the pull header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        // The long press must first show the delete cover; the delete button is used only after
        // that.
        assertEquals(View.VISIBLE, xunjia.findViewById(R.id.xunjia_cover).getVisibility());
        xunjia.findViewById(R.id.xunjia_del).performClick();
    }

    @Test
    public void totalFollowsQuantitiesAndDiscounts() throws Exception {
        openList();
        assertEquals("￥5580", total()); // 2980 + 2600: server rows start with no discount
        assertEquals("设置折扣", ((TextView) rowView(5).findViewById(R.id.xunjia_set_discount)).getText().toString());
        // The total is read right after the click without waiting, so raising product 1 to
        // quantity 2 must re-price at once.
        rowView(1).findViewById(R.id.xunjia_item_add).performClick();
        assertEquals("￥8560", total()); // 2 × 2980 + 2600
        View five = rowView(5);
        five.findViewById(R.id.xunjia_item_minus).performClick(); // already 1: stays
        assertEquals("1", ((TextView) five.findViewById(R.id.xunjia_item_num)).getText().toString());
        discount(5, "50");
        assertEquals("￥7260", total()); // 5960 + 1300
        // A zero percent is refused with a toast and the earlier 50 stays in force, so the total
        // stays at 7260.
        discount(5, "0");
        waitToast("请设置正确的折扣");
        assertEquals("￥7260", total());
        // 100 percent counts as no discount, bringing back the total seen right after the add.
        discount(5, "100");
        assertEquals("￥8560", total()); // 5960 + 2600
    }

    @Test
    public void longPressDeletesOnTheServerAndCustomItemsLocally() throws Exception {
        openList();
        // The add menu opens the custom item form; submitting it before a brand is picked is
        // refused first.
        menu(xunjia, R.id.xunjia_add);
        Activity add = next(2000);
        assertTrue(add instanceof XunjiaAddItemActivity);
        menu(add, R.id.xunjia_add_add);
        waitToast("请选择品牌");
        // The brand is picked on its own screen and handed back to the form.
        add.findViewById(R.id.xunjia_add_brand).performClick();
        returnTo(add, pickBrand(next(2000), "欧姆龙"));
        ((EditText) add.findViewById(R.id.xunjia_add_product_type)).setText("传感器");
        ((EditText) add.findViewById(R.id.xunjia_add_product_seri)).setText("E2E");
        ((EditText) add.findViewById(R.id.xunjia_add_product_model)).setText("E2E-X5ME1");
        ((EditText) add.findViewById(R.id.xunjia_add_product_price)).setText(".");
        // A lone dot is not accepted as a price, so the form stays open after the refusal.
        menu(add, R.id.xunjia_add_add);
        waitToast("请填写正确的产品价格");
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.xunjia_add_product_price)).setText("300");
        menu(add, R.id.xunjia_add_add);
        // With a valid price the form finishes and its result reaches the list screen.
        returnTo(xunjia, add);
        // The custom item lands at position 1, right after the header, with id -1.
        Product custom = (Product) list.getAdapter().getItem(1);
        assertEquals(-1, custom.getId());
        assertEquals("欧姆龙", custom.getManufacturer());
        assertEquals("￥5880", total()); // 5580 + 300

        // A long press on the pull header selects nothing: "参数错误", and later deletes still work.
        longPressAndDelete(0);
        waitToast("参数错误");

        // Cleared so the check below can show that the local delete sent nothing.
        requests.clear();
        longPressAndDelete(1);
        waitToast("删除成功");
        assertEquals(2, rows(list, Product.class).size());
        assertEquals("￥5580", total());
        assertTrue(requests.toString(), requests.isEmpty()); // the custom item was only local

        ShadowToast.reset(); // the local delete above showed the same text
        // Product 1's position is looked up again, since removing the custom row shifted the rows.
        longPressAndDelete(position(1));
        waitToast("删除成功");
        assertEquals(1, rows(list, Product.class).size());
        assertEquals("￥2600", total());
        // Searches the raw reply text for product 1; the trailing comma keeps an id such as 10
        // from matching.
        assertFalse(api("getInquiryList", "mid", mid).toString().contains("\"id\":1,"));
    }

    @Test
    public void refreshAfterTheListEmptiedElsewhereClearsTheRows() throws Exception {
        openList();
        // Both products are removed on the server while the screen still shows them, so only a
        // refresh can reveal it.
        for (String id : new String[]{"1", "5"}) api("deleteInquiry", "mid", mid, "productid", id);
        // onRefresh is private, so reflection reaches the same path a pull-down takes.
        Method refresh = DragListView.class.getDeclaredMethod("onRefresh");
        refresh.setAccessible(true);
        refresh.invoke(list);
        assertTrue(waitFor(() -> rows(list, Product.class).isEmpty(), 5000));
        // With no rows the total falls to ￥0 rather than keeping the old sum.
        assertEquals("￥0", total());
    }

    @Test
    public void errorPagesForTheListAndTheDeleteAreToldSo() throws Exception {
        openList();
        // From here every request gets an HTML page with status 200, so the failure lies in
        // reading the reply, not in the connection.
        answerAll(200, "<html>error</html>");
        Method refresh = DragListView.class.getDeclaredMethod("onRefresh");
        refresh.setAccessible(true);
        refresh.invoke(list);
        waitToast("数据错误");
        ShadowToast.reset();
        longPressAndDelete(position(1));
        waitToast("数据错误");
        // After the failed delete the cover is hidden again, so the screen is not left blocked.
        assertEquals(View.GONE, xunjia.findViewById(R.id.xunjia_cover).getVisibility());
    }

    @Test
    public void sendingToSuppliersSubmitsMailsAndClosesTheList() throws Exception {
        openList();
        locate(31.23, 121.47);
        xunjia.findViewById(R.id.xunjia_send).performClick();
        Activity merchants = next(2000);
        assertTrue(merchants instanceof MerchantSelectActivity);
        ListView brands = merchants.findViewById(R.id.merchant_select_list_brand);
        assertTrue(waitFor(() -> rows(brands, Brand.class).size() == 2, 5000)); // 西门子 and 三菱电机, the products' makers
        brands.getAdapter().getView(1, null, brands).findViewById(R.id.brand_cnt).performClick();
        merchants.findViewById(R.id.merchant_select_fenxiaoshang).performClick();
        ListView dealers = merchants.findViewById(R.id.merchant_select_list_fenxiaoshang);
        assertTrue(waitFor(() -> rows(dealers, Company.class).size() > 0, 5000));
        dealers.getAdapter().getView(1, null, dealers).findViewById(R.id.company_cnt).performClick();
        menu(merchants, R.id.merchant_select_ok);
        assertTrue(waitFor(merchants::isFinishing, 5000));
        assertEquals(2, sent("sendmessageemail", 0));
        // The savedata request carries type=0 for an inquiry list; the model-selection flow sends
        // type=1.
        assertTrue(last("savedata"), last("savedata").contains("type=0"));
        returnTo(xunjia, merchants);
        // Handing the supplier screen's result back closes the inquiry list as well.
        assertTrue(xunjia.isFinishing());
    }

    /** A failed or unreadable reply is reported: the list does not keep rows it dropped, and the screen stays. */
    @Test
    public void merchantScreenReportsFailedAndUnreadableReplies() throws Exception {
        openList();
        locate(31.23, 121.47);
        xunjia.findViewById(R.id.xunjia_send).performClick();
        Activity merchants = next(2000);
        DragListView brands = merchants.findViewById(R.id.merchant_select_list_brand);
        assertTrue(waitFor(() -> rows(brands, Brand.class).size() == 2, 5000));
        brands.getAdapter().getView(1, null, brands).findViewById(R.id.brand_cnt).performClick();
        // Now the OK request gets an HTML page: the latest dialog must be closed and the screen
        // must stay open.
        answerAll(200, "<html>error</html>");
        menu(merchants, R.id.merchant_select_ok);
        waitToast("数据错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(merchants.isFinishing());
        // A 502 with an empty body is reported as a lost connection, unlike the HTML page.
        answerAll(502, "");
        pullToRefresh(brands);
        waitToast("网络无法连接，请检查网络设置");
        // The brand rows from the earlier load are dropped rather than kept after the failed
        // refresh.
        assertTrue(rows(brands, Brand.class).isEmpty());
        TextView header = merchants.findViewById(R.id.refreshInfo);
        // The pull header returns to its idle text once the failed refresh ends, so another pull
        // can start.
        assertTrue(waitFor(() -> "下拉刷新".equals(header.getText().toString()), 3000));
        answerAll(200, "<html>error</html>");
        // A second pull after the failure still runs and reports the HTML page.
        pullToRefresh(brands);
        waitToast("数据错误");
    }

    @Test
    public void withoutLoginTheListOpensLogIn() throws Exception {
        // There is no logIn call here, so the service screen finishes itself and hands over to the
        // login screen.
        Activity x = openService(R.id.service_xunjia);
        assertTrue(x.isFinishing());
        assertTrue(next(2000) instanceof LoginActivity);
    }
}
