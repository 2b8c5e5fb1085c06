/*
 * Checks where the splash leads by launching WelcomeActivity and asserting the type of the next
 * started screen: on the first launch it is the intro, whose enter button opens the main screen. A
 * second launch in the same test expects the main screen directly. A splash left early must start
 * nothing.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elrarix.gongkong.activity.CarouselActivity;
import com.elrarix.gongkong.activity.MainActivity;
import com.elrarix.gongkong.activity.WelcomeActivity;

import org.junit.Test;

/** A1-A3: the splash leads to the intro on the first visit, later straight to the main screen. */
public class StartPathTest extends AppTestBase {

    @Test
    public void firstVisitShowsIntroThenMain_laterVisitGoesToMain() throws Exception {
        launch(WelcomeActivity.class);
        Activity intro = next(5000);
        assertTrue(String.valueOf(intro), intro instanceof CarouselActivity);
        Activity main = enter(intro);
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        // Same test, so this launch follows a completed first visit.
        launch(WelcomeActivity.class);
        Activity later = next(5000);
        assertTrue(String.valueOf(later), later instanceof MainActivity);
    }

    @Test
    public void leavingTheSplashOpensNothingLater() throws Exception {
        // Leaving happens before the splash's delay runs out, so nothing may start afterwards.
        leave(launch(WelcomeActivity.class));
        waitFor(() -> false, 2500); // past the splash's two seconds
        assertNull(started());
    }
}
