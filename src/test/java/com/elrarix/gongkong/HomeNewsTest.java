/*
 * Robolectric tests of the main screen's home page and news tab, built on AppTestBase helpers that
 * launch screens, count requests by endpoint and page, and script or hold backend replies. They
 * check the carousel and its dot indicators, and paging and pull-to-refresh of the news feed. They
 * also check the user ranking's paging to its end, that an article opens with its title and body,
 * and that bad carousel replies only show a toast. A further test releases replies after the main
 * screen is left.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.ZixunActivity;
import com.elrarix.gongkong.bean.Dynamic;
import com.elrarix.gongkong.widget.DragListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** B1-B5: the home carousel and news feed, the news tab, the user ranking and an article. */
public class HomeNewsTest extends AppTestBase {

    /**
     * Checks four carousel pages with four dots, the selected drawable following the current page,
     * a second feed page of four more rows, and a refresh that asks for the carousel and page 1
     * again.
     */
    @Test
    public void homeCarouselAndNewsFeed_refreshPageAndOpenAnArticle() throws Exception {
        Activity main = launch(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.home_viewpager_pointbox);
        DragListView list = (DragListView) main.findViewById(R.id.homepage_list);
        // Both the carousel and the first feed page must arrive before any check.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 4 && items(list) == 10, 5000));
        assertEquals(4, dots.getChildCount());
        pager.setCurrentItem(2);
        // Only the dot at the current item is expected to use circle_corner_selected; dot 1 keeps
        // circle_corner.
        assertEquals(R.drawable.circle_corner_selected, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle_corner, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // Fourteen rows means page 2 added four, and exactly one page-2 request was sent.
        assertTrue(scrollToEnd(list, () -> items(list) == 14, 5000));
        assertEquals(1, sent("postlist", 2));

        requests.clear();
        pullToRefresh(list);
        // A refresh must send one carousel request and one page-1 request and bring the feed back
        // to ten rows, without doubling the pages or dots.
        assertTrue(waitFor(() -> sent("getcarouselfigure", 0) == 1 && sent("postlist", 1) == 1 && items(list) == 10, 5000));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());

        // Rows 0 and 1 are the pull header and the carousel header; row 2 is the newest article.
        Dynamic first = (Dynamic) list.getItemAtPosition(2);
        // Position 2 is clicked with a null view; the ZixunActivity that opens must show that
        // row's title and a body starting with its first ten characters.
        list.performItemClick(null, 2, 0);
        Activity article = next(2000);
        assertTrue(String.valueOf(article), article instanceof ZixunActivity);
        TextView body = (TextView) article.findViewById(R.id.zixun_body);
        assertTrue(waitFor(() -> body.getText().length() > 0, 5000));
        assertEquals(first.getTitle(), ((TextView) article.findViewById(R.id.zixun_title)).getText().toString());
        assertTrue(body.getText().toString(), body.getText().toString().startsWith(first.getBody().substring(0, 10)));
    }

    /**
     * Both an HTML body and an empty body must show the toast 获取数据错误 and leave the four carousel
     * pictures in place.
     */
    @Test
    public void carouselReplyThatIsNoJsonOrEmpty_showsADataErrorAndKeepsThePictures() throws Exception {
        Activity main = launch(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
        DragListView list = (DragListView) main.findViewById(R.id.homepage_list);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 4 && items(list) == 10, 5000));
        for (String body : new String[]{"<html>error</html>", ""}) {
            // Toasts are reset each round, so toast reads this round's message.
            ShadowToast.reset();
            answerAll(200, body);
            pullToRefresh(list);
            settle();
            assertEquals("获取数据错误", toast());
            assertEquals(4, pager.getAdapter().getCount());
        }
    }

    /**
     * Runs once with status 200 and once with 502, and releases the held replies only after the
     * main screen has been left.
     */
    @Test
    public void repliesThatComeAfterTheMainScreenIsLeft_areDropped() throws Exception {
        for (int status : new int[]{200, 502}) { // pictures to show, or a network error to tell
            Activity main = launch(MainActivity.class);
            DragListView list = (DragListView) main.findViewById(R.id.homepage_list);
            assertTrue(waitFor(() -> items(list) == 10, 5000));
            if (status == 502) answerAll(502, "");
            // Holding requests keeps the replies pending while the refresh and the news tab's
            // first page are started.
            holdRequests();
            pullToRefresh(list); // the carousel and the news of the home page
            main.findViewById(R.id.main_tab_dynamic).performClick(); // the news tab's first page
            // Idling the main looper lets the tab switch run before the screen is left.
            shadowOf(Looper.getMainLooper()).idle();
            leave(main);
            // Released after leave, so every reply arrives for a screen that is gone.
            releaseRequests();
            settle();
            backendAnswers();
        }
    }

    /**
     * The news tab pages to fourteen rows, stops after an empty page 3, opens the last row's
     * article and survives a rotation.
     */
    @Test
    public void newsTab_pagesToTheEndAndOpensAnArticle() throws Exception {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DragListView news = (DragListView) main.findViewById(R.id.dynamic_list_news);
        assertTrue(waitFor(() -> news.isShown() && items(news) == 10, 5000));
        assertTrue(scrollToEnd(news, () -> items(news) == 14, 5000));
        // Page 3 is empty: nothing is added and paging stops.
        assertTrue(scrollToEnd(news, () -> sent("postlist", 3) == 1, 5000));
        settle();
        requests.clear();
        // A 300 ms scroll with a condition that is never true only gives a request time to appear;
        // none may be sent.
        scrollToEnd(news, () -> false, 300);
        assertEquals(14, items(news));
        assertEquals(0, sent("postlist", 0));

        // Position 14 is the last row; the intent must carry its id and title.
        Dynamic last = (Dynamic) news.getItemAtPosition(14);
        news.performItemClick(null, 14, 0);
        Intent open = started();
        assertEquals(ZixunActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(last.getId(), open.getIntExtra("id", 0));
        assertEquals(last.getTitle(), open.getStringExtra("title"));

        // A rotation keeps 首页 and 资讯 once each, with 资讯 still shown and marked.
        AppCompatActivity again = (AppCompatActivity) recreate(main);
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
        assertTrue(again.findViewById(R.id.dynamic_list_news).isShown());
        // getCurrentTextColor returns the colour as an ARGB int, which is compared exactly.
        assertEquals(0xFF0A8CEC, ((TextView) again.findViewById(R.id.main_tab_dynamic)).getCurrentTextColor());
    }

    /**
     * The ranking loads twenty rows per page, goes back to twenty on refresh, then pages on until
     * a page adds nothing.
     */
    @Test
    public void userRanking_refreshesAndPagesToTheEnd() throws Exception {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.dynamic_usersort).performClick();
        DragListView ranking = (DragListView) main.findViewById(R.id.dynamic_list_usersort);
        assertTrue(waitFor(() -> ranking.isShown() && items(ranking) == 20, 5000));
        assertTrue(scrollToEnd(ranking, () -> items(ranking) > 20, 5000));
        assertEquals(1, sent("getuser", 2));

        pullToRefresh(ranking);
        assertTrue(waitFor(() -> items(ranking) == 20, 5000));

        // Past the last page the server says so, the rows stay and paging stops.
        int all = 0;
        // all stays 0 while pages keep adding rows; the loop ends at the first page that leaves
        // the count unchanged, and for that page the wait accepts the end-of-data toast instead of
        // new rows.
        for (int page = 2; all == 0; page++) {
            int before = items(ranking);
            final int next = page;
            requests.clear();
            assertTrue(scrollToEnd(ranking, () -> sent("getuser", next) == 1 && (items(ranking) > before || ShadowToast.showedToast("没有更多数据了")), 5000));
            if (items(ranking) == before) all = before;
        }
        requests.clear();
        // One more scroll must send no getuser request and leave the rows as they were.
        scrollToEnd(ranking, () -> false, 300);
        assertEquals(all, items(ranking));
        assertEquals(0, sent("getuser", 0));
    }
}
