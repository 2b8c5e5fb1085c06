/*
 * Robolectric tests of the splash screen's automatic log-in from the token kept in AutoLoginDb.
 * Each test first logs in to get a real token. It then rewrites or removes that token, clears the
 * application's user and launches WelcomeActivity to see whether a log-in follows. The token is
 * Base64 text of three colon-separated parts whose middle part is a time in milliseconds. The
 * tests keep the outer parts and change only the time, or drop it.
 */
package com.elrarix.gongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrarix.gongkong.activity.WelcomeActivity;
import com.elrarix.gongkong.sqlDb.db.AutoLoginDb;
import com.elrarix.gongkong.util.Base64Utils;

import org.junit.Test;

/** A1/I2: the splash logs in again with the token that LoginActivity stored, if it is still good. */
public class AutoLoginTest extends AppTestBase {

    @Test
    public void freshTokenLogsInAgain() throws Exception {
        int mid = logIn("zhangwei@example.com");
        AutoLoginDb db = new AutoLoginDb(app()); // 13 days old: still within the limit
        // Decoding and splitting on ':' gives three parts. Only parts[1], the time, is replaced;
        // the first and last parts go back unchanged.
        String[] parts = new String(Base64Utils.decode(db.getAutoLoginToken())).split(":");
        db.updateAutoLoginToken(Base64Utils.encode((parts[0] + ":" + (System.currentTimeMillis() - 13L * 24 * 3600 * 1000) + ":" + parts[2]).getBytes()));
        db.close();
        // Clearing the application's user makes the later getLoginUser() result depend on the
        // automatic log-in alone.
        app().setUser(null);
        launch(WelcomeActivity.class);
        assertNotNull(next(5000));
        assertNotNull(app().getLoginUser());
        assertEquals(mid, app().getLoginUser().getMid());
    }

    @Test
    public void unreadableReplyLeavesTheUserLoggedOut() throws Exception {
        logIn("zhangwei@example.com");
        app().setUser(null);
        // Every reply becomes an HTML page, so the log-in answer cannot be read as data, yet the
        // splash must still move on.
        answerAll(200, "<html>error</html>");
        launch(WelcomeActivity.class);
        assertTrue(waitFor(() -> started() != null, 5000)); // on to the next screen, not launched
        assertNull(app().getLoginUser());
    }

    @Test
    public void expiredMalformedOrMissingTokenIsNotSent() throws Exception {
        logIn("zhangwei@example.com");
        AutoLoginDb db = new AutoLoginDb(app());
        String[] parts = new String(Base64Utils.decode(db.getAutoLoginToken())).split(":");
        // The first test accepts 13 days and this one refuses 15, so the age limit lies between
        // the two. A time one hour ahead and a token of only two parts are refused as well.
        long fifteenDaysAgo = System.currentTimeMillis() - 15L * 24 * 3600 * 1000;
        String expired = Base64Utils.encode((parts[0] + ":" + fifteenDaysAgo + ":" + parts[2]).getBytes());
        String malformed = Base64Utils.encode((parts[0] + ":" + parts[2]).getBytes());
        String future = Base64Utils.encode((parts[0] + ":" + (System.currentTimeMillis() + 3600 * 1000) + ":" + parts[2]).getBytes());
        for (String token : new String[]{expired, malformed, future, null}) {
            if (token == null) {
                db.delAutoLoginToken();
            } else {
                db.updateAutoLoginToken(token);
            }
            app().setUser(null);
            // The recorded requests are cleared each round, so the check below sees only what this
            // launch sent.
            requests.clear();
            launch(WelcomeActivity.class);
            assertNotNull(token, next(5000));
            assertNull(token, app().getLoginUser());
            assertFalse(token + " " + requests, requests.toString().contains("autologin"));
        }
        db.close();
    }
}

