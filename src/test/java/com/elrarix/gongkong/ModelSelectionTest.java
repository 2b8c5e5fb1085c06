/*
 * Walks the model-selection flow from the services tab: pick categories, fill each category's spec
 * screen through nested child screens, then choose suppliers and send. Each child screen is opened
 * by clicking a view in its parent and checked by type. Its done menu item plus returnTo delivers
 * its result back, so a parent shows values such as counts only after returnTo. The second test
 * runs one loop over a table of the two screens with growable row lists to check their ten-row
 * limit.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrarix.gongkong.activity.BearingActivity;
import com.elrarix.gongkong.activity.HMIActivity;
import com.elrarix.gongkong.activity.InverterActivity;
import com.elrarix.gongkong.activity.MerchantSelectActivity;
import com.elrarix.gongkong.activity.PLCActivity;
import com.elrarix.gongkong.activity.PLCRmoteIOActivity;
import com.elrarix.gongkong.activity.PrisysBearingActivity;
import com.elrarix.gongkong.activity.PrivateSystemActivity;
import com.elrarix.gongkong.activity.RemoteIoDetailActivity;
import com.elrarix.gongkong.activity.StyleActivity;
import com.elrarix.gongkong.activity.StyleOptionActivity;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.Company;

import org.junit.Test;

/** H4-H10: choosing categories, filling the PLC, remote I/O, HMI, inverter and servo specs, and sending them to suppliers. */
public class ModelSelectionTest extends ServicesTestBase {

    /** Opens a row of the form, expecting that screen. */
    private Activity open(Activity from, int view, Class<?> screen) throws Exception {
        // Resolves to the window's root view so both overloads share one click-and-expect path,
        // one starting from a screen, the other from a single row inside a list.
        return open(from.getWindow().getDecorView(), view, screen);
    }

    private Activity open(android.view.View from, int view, Class<?> screen) throws Exception {
        from.findViewById(view).performClick();
        Activity a = next(2000);
        // Fails with the actual screen's name when a different screen opened.
        assertTrue(String.valueOf(a), screen.isInstance(a));
        return a;
    }

    /** Taps the screen's done item and hands its result back. */
    private void done(Activity parent, Activity child, int item) {
        menu(child, item);
        // Without returnTo the parent never receives the child's result, and fields such as the
        // I/O count stay unchanged.
        returnTo(parent, child);
    }

    @Test
    public void chosenCategoriesAreFilledThenSentToTheChosenSuppliers() throws Exception {
        logIn(freshUser(false, false, false));
        locate(31.23, 121.47);
        Activity style = openService(R.id.service_xuanxing);
        assertTrue(String.valueOf(style), style instanceof StyleActivity);
        // Confirming with nothing checked is refused.
        menu(style, R.id.style_ok);
        waitToast("请选择至少一项");
        // Four categories are checked; the option screen then asks for each of them in turn.
        for (int id : new int[]{R.id.style_plc, R.id.style_hmi, R.id.style_inverter, R.id.style_prisys}) style.findViewById(id).performClick();
        menu(style, R.id.style_ok);
        Activity option = next(2000);
        assertTrue(option instanceof StyleOptionActivity);
        // Submitting before any spec is filled names the first missing one, PLC.
        menu(option, R.id.style_option_submit);
        waitToast("请填写PLC信息");

        Activity plc = open(option, R.id.style_option_plc, PLCActivity.class); // H5
        plc.findViewById(R.id.plc_tongxin_interface).performClick();
        // Picks the first communication interface from the list the field opens.
        tapRow(plc.findViewById(R.id.plc_tongxin_interface_list), 0);
        Activity io = open(plc, R.id.plc_io_num, PLCRmoteIOActivity.class); // H6
        // Two station rows are added but only the first is filled.
        io.findViewById(R.id.plc_remote_options_add).performClick();
        io.findViewById(R.id.plc_remote_options_add).performClick();
        LinearLayout stations = io.findViewById(R.id.plc_remote_options);
        // The detail screen is opened from the first row's own control, so the row view is the
        // click source.
        Activity station = open(stations.getChildAt(0), R.id.style_option_plc_remote_io, RemoteIoDetailActivity.class);
        done(io, station, R.id.plc_remote_detail_done);
        done(plc, io, R.id.plc_remote_done); // the unfilled second row is dropped
        assertEquals("1", ((TextView) plc.findViewById(R.id.plc_io_num)).getText().toString());
        done(option, plc, R.id.plc_done);
        menu(option, R.id.style_option_submit);
        // With PLC filled, the next missing category, HMI, is named.
        waitToast("请填写HMI信息");

        Activity hmi = open(option, R.id.style_option_hmi, HMIActivity.class); // H7
        ((Spinner) hmi.findViewById(R.id.hmi_brand)).setSelection(1); // AB
        // The quantity starts at 1, so one add shows 2.
        hmi.findViewById(R.id.hmi_item_add).performClick();
        assertEquals("2", ((TextView) hmi.findViewById(R.id.hmi_item_num)).getText().toString());
        done(option, hmi, R.id.hmi_done);
        // The inverter screen is opened and accepted as it is.
        done(option, open(option, R.id.style_option_inverter, InverterActivity.class), R.id.inverter_done); // H8

        Activity servo = open(option, R.id.style_option_prisys, PrivateSystemActivity.class); // H9
        Activity axes = open(servo, R.id.prisys_bearing, PrisysBearingActivity.class);
        axes.findViewById(R.id.prisys_bearing_options_add).performClick();
        Activity axis = open(((LinearLayout) axes.findViewById(R.id.prisys_bearing_options)).getChildAt(0), R.id.style_option_prisys_bearing, BearingActivity.class);
        ((EditText) axis.findViewById(R.id.bearing_size)).setText("0.75");
        done(axes, axis, R.id.bearing_done);
        done(servo, axes, R.id.prisys_bearing_done);
        // The axis field shows the count handed back by the axes screen, 1 here.
        assertEquals("1", ((TextView) servo.findViewById(R.id.prisys_bearing)).getText().toString());
        done(option, servo, R.id.prisys_done);

        // Every checked category is now filled, so submit opens the supplier screen.
        menu(option, R.id.style_option_submit); // H10
        Activity merchants = next(2000);
        assertTrue(merchants instanceof MerchantSelectActivity);
        ListView brands = merchants.findViewById(R.id.merchant_select_list_brand);
        assertTrue(waitFor(() -> rows(brands, Brand.class).size() == 2, 5000)); // SIEMENS, and AB sent as ROCKWELL
        // The company query of this flow carries style=1.
        assertTrue(last("getinquerycompany"), last("getinquerycompany").contains("style=1"));
        brands.getAdapter().getView(1, null, brands).findViewById(R.id.brand_cnt).performClick();
        merchants.findViewById(R.id.merchant_select_jingxiaoshang).performClick();
        ListView dealers = merchants.findViewById(R.id.merchant_select_list_jingxiaoshang);
        assertTrue(waitFor(() -> rows(dealers, Company.class).size() > 1, 5000));
        ((EditText) merchants.findViewById(R.id.merchant_select_search_txt)).setText("苏州");
        merchants.findViewById(R.id.merchant_select_search_btn).performClick();
        assertTrue(waitFor(() -> rows(dealers, Company.class).size() == 1, 5000));
        Company suzhou = rows(dealers, Company.class).get(0);
        assertEquals("", suzhou.getEmail()); // a dealer with no address on file
        dealers.getAdapter().getView(1, null, dealers).findViewById(R.id.company_cnt).performClick();

        // Cleared so the mail count covers only the send below.
        requests.clear();
        menu(merchants, R.id.merchant_select_ok);
        assertTrue(waitFor(merchants::isFinishing, 5000));
        // The message lists every recorded request if the count differs.
        assertEquals(requests.toString(), 1, sent("sendmessageemail", 0));
        assertTrue(last("savedata").contains("type=1"));
        returnTo(option, merchants);
        // Each returnTo closes the next screen up, so the option and then the style screen finish
        // in turn.
        assertTrue(option.isFinishing());
        returnTo(style, option);
        assertTrue(style.isFinishing());
    }

    @Test
    public void stationAndAxisListsStopAtTenRowsAndDeletingFreesARow() throws Exception {
        logIn(freshUser(false, false, false));
        // Each row holds the screen class, its add button, the row container, the per-row delete
        // button and the toast shown at the limit.
        Object[][] screens = {
                {PLCRmoteIOActivity.class, R.id.plc_remote_options_add, R.id.plc_remote_options, R.id.style_option_plc_remote_io_del, "最多添加10个I/O站"},
                {PrisysBearingActivity.class, R.id.prisys_bearing_options_add, R.id.prisys_bearing_options, R.id.style_option_bearing_del, "最多添加10个"}};
        for (Object[] s : screens) {
            Activity a = launch(new Intent(app(), (Class<?>) s[0]));
            LinearLayout rows = a.findViewById((Integer) s[2]);
            // Eleven taps: the eleventh must be refused, leaving ten rows and the toast.
            for (int i = 0; i < 11; i++) a.findViewById((Integer) s[1]).performClick();
            assertEquals(10, rows.getChildCount());
            waitToast((String) s[4]);
            // Deleting the fourth row frees one slot.
            rows.getChildAt(3).findViewById((Integer) s[3]).performClick();
            assertEquals(9, rows.getChildCount());
            // Two more taps: the first brings the count back to ten, the second is refused again.
            a.findViewById((Integer) s[1]).performClick();
            a.findViewById((Integer) s[1]).performClick();
            assertEquals(10, rows.getChildCount());
        }
    }
}
