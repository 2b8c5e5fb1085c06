/*
 * Robolectric tests of the seven company-directory screens opened from the home icons, driven
 * through the CompanyTestBase helpers. Each test sets the device location with locate, then opens
 * a screen and waits for its company list to fill. It then checks the getcompanylist query the
 * screen sent, the ListView rows, the BaiduMap overlays and the DetailActivity intents that rows
 * and markers start. The static helpers look views up by an id-name prefix, so one loop can drive
 * every screen listed in SCREENS. Most checks clear requests before an action, so that last and
 * sent see only what that action caused.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.elrarix.gongkong.activity.BrandActivity;
import com.elrarix.gongkong.activity.DetailActivity;
import com.elrarix.gongkong.activity.FenxiaoActivity;
import com.elrarix.gongkong.activity.GCAZActivity;
import com.elrarix.gongkong.activity.WelcomeActivity;
import com.elrarix.gongkong.bean.Brand;
import com.elrarix.gongkong.bean.Company;
import com.elrarix.gongkong.widget.DragListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** E1-E3, E5: the seven directory screens that the home icons open. */
public class DirectoryTest extends CompanyTestBase {
    /**
     * The location every test reports; the first-page query is expected to carry it as lat=39.92
     * and lon=116.44.
     */
    private static final double LAT = 39.92, LON = 116.44; // 北京朝阳
    /** The home icon and the id prefix of each directory screen, by type from 2. */
    private static final String[][] SCREENS = {{"fenxiaodaili", "fenxiao"}, {"jingxiaoshang", "jingxiao"}, {"xitongjicheng", "xtjc"},
            {"pangui", "pangui"}, {"gongchenganzhuang", "gcaz"}, {"yingjianweihu", "yjwh"}, {"peixun", "peixun"}};

    /**
     * Builds the MapView name from the prefix, so "fenxiao" reads fenxiao_bmapView, and returns
     * its BaiduMap, on which overlays and the info window are checked.
     */
    private static BaiduMap map(Activity a, String prefix) {
        return ((MapView) a.findViewById(id(a, prefix + "_bmapView"))).getMap();
    }

    /**
     * Resolves an id by resource name at run time, because each screen's icon and view names are
     * built from strings; getIdentifier returns 0 for a name that does not exist.
     */
    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /**
     * Reads the Company rows of the screen's prefix_list through rows; tests poll its size to tell
     * when a reply has been shown.
     */
    private static List<Company> companies(Activity a, String prefix) {
        return rows((ListView) a.findViewById(id(a, prefix + "_list")), Company.class);
    }

    /**
     * Shared start of the distributor tests: the location is set first so the opening query
     * carries it, then FenxiaoActivity is launched directly and the test waits up to 5000 ms for a
     * first page of ten rows.
     */
    private Activity fenxiao() throws Exception {
        locate(LAT, LON);
        Activity fx = launch(FenxiaoActivity.class);
        assertTrue(waitFor(() -> companies(fx, "fenxiao").size() == 10, 5000));
        return fx;
    }

    /** Taps the entry with this text in an options list. */
    private static void pick(ListView list, String text) throws Exception {
        // Walks the adapter by position and matches each item through a reflective getName call,
        // so any item type with a public getName works; on duplicate names the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // getMethod throws NoSuchMethodException if an item has no public getName, which fails
            // the test instead of skipping the item.
            if (text.equals(o.getClass().getMethod("getName").invoke(o))) {
                // Clicks a freshly made view of row i, passing i as the row id as well, which runs
                // the list's item-click listener the way a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no entry matched; the message names the text that was missing.
        throw new AssertionError(text);
    }

    /**
     * Goes from the welcome screen through the home icon and checks the type 2 query, the order by
     * distance and paging to the end over twelve companies. It also checks the detail intents
     * opened from a row and from a marker.
     */
    @Test
    public void homeIconListsNearestFirstPagedWithMarkersAndOpensDetail() throws Exception {
        locate(LAT, LON);
        launch(WelcomeActivity.class);
        Activity main = enter(next(5000));
        main.findViewById(R.id.fenxiaodaili).performClick();
        Activity fx = next(2000);
        assertTrue(String.valueOf(fx), fx instanceof FenxiaoActivity);
        DragListView list = (DragListView) fx.findViewById(R.id.fenxiao_list);
        BaiduMap map = map(fx, "fenxiao");
        assertTrue(waitFor(() -> companies(fx, "fenxiao").size() == 10, 5000));
        String q = last("getcompanylist");
        // The opening request must be for type 2 at the fixed location and start at page 1; q is
        // the assert message, so a failure shows the query that was sent.
        assertTrue(q, q.contains("type=2") && q.contains("lat=39.92") && q.contains("lon=116.44") && q.contains("page=1"));
        List<Company> page1 = companies(fx, "fenxiao");
        assertTrue(page1.get(0).getDistance() < 1000); // 北京立航, 600 m away
        // Each row must be no farther than the next one: with distances 600, 800, 800 the checks
        // pass on the tie, and any drop fails.
        for (int i = 1; i < page1.size(); i++) {
            assertTrue("nearest first", page1.get(i - 1).getDistance() <= page1.get(i).getDistance());
        }
        // One overlay per row is expected: ten rows, ten markers.
        assertEquals(10, map.getOverlays().size());

        // the map is shown first; the drag image switches to the list
        assertEquals(View.VISIBLE, fx.findViewById(R.id.fenxiao_bmapView).getVisibility());
        // Tapping the drag image swaps the two views: the list layout shows and the map is gone.
        fx.findViewById(R.id.fenxiao_dragimage).performClick();
        assertEquals(View.VISIBLE, fx.findViewById(R.id.fenxiao_list_layout).getVisibility());
        assertEquals(View.GONE, fx.findViewById(R.id.fenxiao_bmapView).getVisibility());

        scrollToEnd(list); // page 2 holds the last two
        // Twelve rows means the two rows of page 2 were appended to page 1, not put in its place.
        assertTrue(waitFor(() -> companies(fx, "fenxiao").size() == 12, 5000));
        assertTrue(last("getcompanylist").contains("page=2"));
        assertEquals(12, map.getOverlays().size());
        // Row 10 is the first row of page 2; it must be no nearer than the last row of page 1, so
        // the order holds across pages.
        assertTrue(companies(fx, "fenxiao").get(10).getDistance() >= page1.get(9).getDistance());
        scrollToEnd(list); // page 3 is past the end: the paging stops
        assertTrue(waitFor(() -> last("getcompanylist").contains("page=3"), 5000));
        // settle lets the reply to the empty page be handled before the toast is read.
        settle();
        assertEquals("没有更多数据了", toast());
        // Clearing the log lets the next check prove that one more scroll sends no request at all.
        requests.clear();
        scrollToEnd(list);
        settle();
        assertNull(last("getcompanylist"));
        assertEquals(12, companies(fx, "fenxiao").size());

        // The tapped row must open DetailActivity for the company at data index 1, with type 2.
        tapRow(list, 1);
        Intent row = started();
        assertEquals(DetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(page1.get(1).getId(), row.getIntExtra("id", 0));
        assertEquals(2, row.getIntExtra("type", 0));

        // Overlay 3 is a Marker whose extras hold its Company under the key "company"; the info
        // window shown on click must carry that company's title.
        Marker marker = (Marker) map.getOverlays().get(3);
        Company company = (Company) marker.getExtraInfo().getSerializable("company");
        map.clickMarker(marker);
        View info = map.getInfoWindow().getView();
        assertEquals(company.getCompanyTitle(), ((TextView) info.findViewById(R.id.info_txt)).getText().toString());
        // Tapping the info window opens the same detail screen a row does, with this company's id
        // and type 2.
        info.performClick();
        Intent fromMarker = started();
        assertEquals(DetailActivity.class.getName(), fromMarker.getComponent().getClassName());
        assertEquals(company.getId(), fromMarker.getIntExtra("id", 0));
        assertEquals(2, fromMarker.getIntExtra("type", 0));
        // A tap on the bare map closes the info window.
        map.clickMap(new LatLng(LAT, LON));
        assertNull(map.getInfoWindow());
        // Launching the marker's intent shows that DetailActivity opens with it and shows its
        // company view.
        assertNotNull(launch(fromMarker).findViewById(R.id.company_company));
    }

    /**
     * Walks every home icon, types 2 to 8, and checks that each screen asks for its own type and
     * that its rows open details of that type.
     */
    @Test
    public void eachHomeIconOpensItsTypeAndItsRowsOpenThatType() throws Exception {
        locate(LAT, LON);
        Activity main = launch(com.elrarix.gongkong.activity.MainActivity.class);
        for (int type = 2; type <= 8; type++) {
            // SCREENS starts at type 2, so type - 2 indexes it; type 8 reads the seventh entry,
            // peixun.
            String[] s = SCREENS[type - 2];
            // Clearing before each icon keeps last from returning the previous screen's query.
            requests.clear();
            main.findViewById(id(main, s[0])).performClick();
            Activity screen = next(2000);
            assertTrue(waitFor(() -> companies(screen, s[1]).size() == 10, 5000));
            assertTrue(last("getcompanylist"), last("getcompanylist").contains("type=" + type));
            assertEquals(s[1], 10, map(screen, s[1]).getOverlays().size());
            Company first = companies(screen, s[1]).get(0);
            // Each type is expected to own a block of twelve ids counted from 101: the nearest
            // company of type 2 lies in 101..112, of type 5 in 137..148.
            assertTrue(s[1], first.getId() >= 101 + 12 * (type - 2) && first.getId() < 113 + 12 * (type - 2));
            tapRow((ListView) screen.findViewById(id(screen, s[1] + "_list")), 0);
            Intent detail = started();
            assertEquals(s[1], type, detail.getIntExtra("type", 0));
            assertEquals(first.getId(), detail.getIntExtra("id", 0));
            screen.finish();
        }
    }

    /**
     * Covers the province, city and county picker and the typed-city search: both recentre the map
     * and query again from page 1, while an unknown city only shows a toast.
     */
    @Test
    public void areaPickerAndTypedCityRecentreAndQueryAgainFromPageOne() throws Exception {
        Activity fx = fenxiao();
        BaiduMap map = map(fx, "fenxiao");
        fx.findViewById(R.id.fenxiao_area).performClick();
        assertEquals(View.VISIBLE, fx.findViewById(R.id.fenxiao_list_area).getVisibility());
        pick((ListView) fx.findViewById(R.id.fenxiao_list_province), "广东");
        pick((ListView) fx.findViewById(R.id.fenxiao_list_city), "深圳");
        // Cleared before the county is picked, because only that last pick has to send the new
        // query.
        requests.clear();
        pick((ListView) fx.findViewById(R.id.fenxiao_list_county), "南山区");
        assertEquals(View.GONE, fx.findViewById(R.id.fenxiao_list_area).getVisibility());
        assertEquals("南山区", ((TextView) fx.findViewById(R.id.fenxiao_area_txt)).getText().toString());
        // Both halves of the condition are needed, since the row count alone is already true from
        // the opening page.
        assertTrue(waitFor(() -> last("getcompanylist") != null && companies(fx, "fenxiao").size() == 10, 5000));
        settle(); // the list held 10 rows before: its own reply is in
        assertTrue(last("getcompanylist"), last("getcompanylist").contains("lat=22.5431") && last("getcompanylist").contains("page=1"));
        // The map target must sit at the latitude the query carried, within 1e-6.
        assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-6);
        assertEquals("深圳", companies(fx, "fenxiao").get(0).getCity());

        requests.clear();
        ((EditText) fx.findViewById(R.id.fenxiao_search_area_txt)).setText("杭州");
        // A typed city runs the same recentre and page-1 query as the picker, and puts 地区 back on
        // the area label.
        fx.findViewById(R.id.fenxiao_search_area_btn).performClick();
        assertTrue(waitFor(() -> last("getcompanylist") != null && companies(fx, "fenxiao").size() == 10, 5000));
        settle();
        assertTrue(last("getcompanylist").contains("lat=30.2741") && last("getcompanylist").contains("page=1"));
        assertEquals(30.2741, map.getMapStatus().target.latitude, 1e-6);
        assertEquals("地区", ((TextView) fx.findViewById(R.id.fenxiao_area_txt)).getText().toString());
        assertEquals("杭州", companies(fx, "fenxiao").get(0).getCity());

        requests.clear();
        ((EditText) fx.findViewById(R.id.fenxiao_search_area_txt)).setText("火星");
        fx.findViewById(R.id.fenxiao_search_area_btn).performClick();
        // An address that finds no place must only show the toast 未查询到输入地址: no query is sent and
        // the map stays on the last city.
        assertTrue(waitFor(() -> "未查询到输入地址".equals(toast()), 2000));
        assertNull(last("getcompanylist"));
        assertEquals(30.2741, map.getMapStatus().target.latitude, 1e-6);
    }

    /**
     * On every screen, opening and one area search must each send exactly one page-1 request, and
     * after the search no company id appears twice in the rows.
     */
    @Test
    public void openingAndAreaSearchAskForPageOneOnceOnEachScreen() throws Exception {
        locate(LAT, LON);
        Activity main = launch(com.elrarix.gongkong.activity.MainActivity.class);
        for (String[] s : SCREENS) {
            requests.clear();
            main.findViewById(id(main, s[0])).performClick();
            Activity screen = next(2000);
            assertTrue(waitFor(() -> companies(screen, s[1]).size() == 10, 5000));
            // settle lets any late second request arrive before sent counts the page-1 requests.
            settle();
            assertEquals(s[1], 1, sent("getcompanylist", 1));
            requests.clear();
            ((EditText) screen.findViewById(id(screen, s[1] + "_search_area_txt"))).setText("杭州");
            screen.findViewById(id(screen, s[1] + "_search_area_btn")).performClick();
            assertTrue(waitFor(() -> last("getcompanylist") != null, 5000));
            settle();
            assertEquals(s[1], 1, sent("getcompanylist", 1));
            List<Company> rows = companies(screen, s[1]);
            // Distinct ids equal to the row count means no row is repeated, which a second page-1
            // reply appended to the list would cause.
            assertEquals(s[1], rows.size(), rows.stream().mapToInt(Company::getId).distinct().count());
            screen.finish();
        }
    }

    /**
     * On each screen, an HTML body on opening and an empty body on area search must both show the
     * data-error toast 获取数据错误.
     */
    @Test
    public void aReplyThatIsNoJsonOrEmptyShowsADataErrorOnEachScreen() throws Exception {
        locate(LAT, LON);
        Activity main = launch(com.elrarix.gongkong.activity.MainActivity.class);
        // settle lets the main screen's own requests finish before answerAll changes the replies.
        settle();
        for (String[] s : SCREENS) {
            answerAll(200, "<html>error</html>");
            main.findViewById(id(main, s[0])).performClick();
            Activity screen = next(2000);
            waitToast("获取数据错误");
            // Resetting the toasts keeps the next wait from matching the toast that is already
            // shown.
            ShadowToast.reset();
            answerAll(200, "");
            ((EditText) screen.findViewById(id(screen, s[1] + "_search_area_txt"))).setText("杭州");
            screen.findViewById(id(screen, s[1] + "_search_area_btn")).performClick();
            waitToast("获取数据错误");
            ShadowToast.reset();
            screen.finish();
        }
    }

    /**
     * Covers the product filter, its 全部 entry and the brand chosen in BrandActivity, each of which
     * queries the distributor list again.
     */
    @Test
    public void categoryFiltersNarrowTheListAndAllClearsThem() throws Exception {
        Activity fx = fenxiao();
        fx.findViewById(R.id.fenxiao_product).performClick();
        ListView products = (ListView) fx.findViewById(R.id.fenxiao_listview_product);
        assertEquals(View.VISIBLE, products.getVisibility());
        assertEquals(View.VISIBLE, fx.findViewById(R.id.fenxiao_cover).getVisibility());
        pick(products, "PLC");
        // The wait needs both the product=PLC query and rows in the list.
        assertTrue(waitFor(() -> last("getcompanylist").contains("product=PLC") && !companies(fx, "fenxiao").isEmpty(), 5000));
        settle();
        List<Company> plc = companies(fx, "fenxiao");
        // Fewer than ten rows, each listing PLC among its products, shows that the list was
        // narrowed.
        assertTrue(plc.size() < 10);
        for (Company c : plc) {
            assertTrue(c.getGoodProduct(), c.getGoodProduct().contains("PLC"));
        }
        fx.findViewById(R.id.fenxiao_product).performClick();
        requests.clear();
        pick(products, "全部");
        assertTrue(waitFor(() -> companies(fx, "fenxiao").size() == 10, 5000));
        // 全部 drops the product parameter from the query entirely, and a full page of ten comes
        // back.
        assertFalse(last("getcompanylist").contains("product="));

        // the brand through the brand list (D2)
        shadowOf(fx).clickMenuItem(R.id.fenxiao_brand);
        // The brand menu item must open BrandActivity with itemType 2, the distributor type.
        Activity brands = next(2000);
        assertTrue(brands instanceof BrandActivity);
        assertEquals(2, brands.getIntent().getIntExtra("itemType", 0));
        // The test waits for the dialog BrandActivity shows, presses its positive button, then
        // waits for the brands to load.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 更新
        ListView brandList = (ListView) brands.findViewById(R.id.brand_list);
        assertTrue(waitFor(() -> brandList.getAdapter().getCount() > 0, 5000));
        // The loop has no bound, so it expects 西门子 to be in the list.
        int pos = 0;
        while (!"西门子".equals(((Brand) brandList.getAdapter().getItem(pos)).getName())) pos++;
        Brand brand = (Brand) brandList.getAdapter().getItem(pos);
        // The brand is chosen through the brand_cnt view of its row, not by a row click.
        brandList.getAdapter().getView(pos, null, brandList).findViewById(R.id.brand_cnt).performClick();
        requests.clear();
        // Back on the distributor screen, the query must carry the brand's id and start again at
        // page 1. Fewer rows come back, and the menu item's title becomes the brand name.
        returnTo(fx, brands);
        assertTrue(waitFor(() -> last("getcompanylist") != null && !companies(fx, "fenxiao").isEmpty(), 5000));
        assertTrue(last("getcompanylist").contains("brand=" + brand.getId()) && last("getcompanylist").contains("page=1"));
        assertTrue(companies(fx, "fenxiao").size() < 10);
        assertEquals("西门子", ((Toolbar) fx.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.fenxiao_brand).getTitle().toString());
    }

    /**
     * On the installer screen the project-type and industry filters combine: both narrow the rows,
     * and clearing one with 全部 keeps the other in the query.
     */
    @Test
    public void projectTypeAndIndustryFiltersOfTheInstallerScreen() throws Exception {
        locate(LAT, LON);
        Activity gcaz = launch(GCAZActivity.class);
        assertTrue(waitFor(() -> companies(gcaz, "gcaz").size() == 10, 5000));
        gcaz.findViewById(R.id.gcaz_project_type).performClick();
        pick((ListView) gcaz.findViewById(R.id.gcaz_listview_project_type), "仪表安装");
        // Four rows are expected for 仪表安装 alone.
        assertTrue(waitFor(() -> companies(gcaz, "gcaz").size() == 4, 5000));
        gcaz.findViewById(R.id.gcaz_industry).performClick();
        requests.clear();
        pick((ListView) gcaz.findViewById(R.id.gcaz_listview_industry), "医药");
        assertTrue(waitFor(() -> last("getcompanylist") != null && !companies(gcaz, "gcaz").isEmpty(), 5000));
        settle();
        String q = last("getcompanylist");
        // Both parameters must be in one query, and every row must match both filters.
        assertTrue(q, q.contains("engineeringType=") && q.contains("industry="));
        for (Company c : companies(gcaz, "gcaz")) {
            assertTrue(c.getEngineeringType().contains("仪表安装") && c.getIndustry().contains("医药"));
        }
        gcaz.findViewById(R.id.gcaz_project_type).performClick();
        requests.clear();
        pick((ListView) gcaz.findViewById(R.id.gcaz_listview_project_type), "全部");
        assertTrue(waitFor(() -> last("getcompanylist") != null, 5000));
        assertFalse(last("getcompanylist").contains("engineeringType="));
        assertTrue(last("getcompanylist").contains("industry="));
    }
}
