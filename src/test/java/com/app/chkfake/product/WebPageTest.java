/*
 * Checks that tapping the terms link on the first login screen starts WebViewActivity with a
 * non-empty "url" extra under the stub server's terms path. It also checks that the activity,
 * built from that same intent, loads exactly that URL into its WebView. The stub server and a
 * guest session are set up before the login screen is built.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.WebViewActivity;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web page inside the app: the terms link of the login screen opens WebViewActivity with the
 * page's URL, which it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void termsLinkLoadsTheTermsPage() throws Exception {
        TestApp.server();
        Shop.guest();
        LoginFirstStepScreen login = Robolectric.buildActivity(LoginFirstStepScreen.class).setup().get();

        // A one-slot array lets the polling lambda hand the started intent out, because locals
        // captured by a lambda must be effectively final.
        Intent[] page = new Intent[1];
        // The click sits inside the poll, so it is retried until a started intent carries a
        // non-empty url. A single early click could leave no intent or an empty extra.
        assertTrue(TestApp.idleUntil(() -> {
            login.findViewById(R.id.t_and_c_tv).performClick();
            page[0] = shadowOf(login).getNextStartedActivity();
            return page[0] != null && page[0].getStringExtra("url").length() > 0;
        }));
        assertEquals(WebViewActivity.class.getName(), page[0].getComponent().getClassName());
        String url = page[0].getStringExtra("url");
        assertTrue(url, url.startsWith(TestApp.server().baseUrl() + "/pages/tnc/"));

        // Building the activity from the captured intent, rather than a fresh one, ties the
        // loaded-URL check to the link's own URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page[0]).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
