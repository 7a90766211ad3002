/*
 * Opens TutorialActivity the way Splash does, with Splash's class name under the extra key, for a
 * guest on the server. It then checks the three pages, that the skip label turns into finish on
 * the last page, and that tapping it then starts Home and finishes the tutorial.
 */
package com.app.chkfake.home;

import static com.app.chkfake.home.Session.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.SplashActivity;
import com.app.chkfake.activity.TutorialActivity;
import com.traceology.delarue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: the tutorial on the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Cancels the requests still queued after each test, so a late reply cannot reach the next
     * one.
     */
    @After
    public void dropRequestsUnderWay() {
        Session.end();
    }

    @Test
    public void showsTheServersPagesAndFinishOnTheLastPageOpensHome() throws Exception {
        TestApp.server();
        Session.guest();
        Intent intent = new Intent(app(), TutorialActivity.class).putExtra("extra_string_name_key", SplashActivity.class.getName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewpager_for_tutorial);
        TextView skip = tutorial.findViewById(R.id.skip_button);
        // The pages come from the server, so the adapter exists only after its reply has been
        // handled.
        TestApp.idleUntil(() -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(tutorial.getString(R.string.skip), skip.getText().toString());
        // Moving from page 1 to page 2, the last of three, is what turns the skip label into
        // finish.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals(tutorial.getString(R.string.finish), skip.getText().toString());

        // On the last page the same button acts as finish. It must start Home and finish the
        // tutorial.
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
