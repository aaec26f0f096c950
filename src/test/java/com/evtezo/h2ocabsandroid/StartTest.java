/*
 * Checks where the splash screen sends the user. With no user id it opens sign-in, and once the
 * application holds a user id it opens trips. A splash destroyed before its delay ends starts
 * nothing.
 */
package com.evtezo.h2ocabsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtezo.h2ocabsandroid.activities.CustomerSignInActivity;
import com.evtezo.h2ocabsandroid.activities.EvteZoApplication;
import com.evtezo.h2ocabsandroid.activities.SplashScreenActivity;
import com.evtezo.h2ocabsandroid.activities.TripsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds a fresh splash and checks that the first child of its content is the app name and
     * that nothing starts before time passes. After two seconds of looper time the splash must be
     * finishing, and the helper returns the class it started.
     */
    private String screenAfterSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView title = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), title.getText().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensSignInWithoutUserAndTripsWithOne() {
        EvteZoApplication application = (EvteZoApplication) RuntimeEnvironment.getApplication();
        assertTrue(application instanceof EvteZoApplication);
        assertEquals(CustomerSignInActivity.class.getName(), screenAfterSplash());

        // The choice reads the shared application's user id, so it must be set before the second
        // splash is built.
        application.setUserId("customer-1");
        assertEquals(TripsActivity.class.getName(), screenAfterSplash());

        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Destroying before the delay elapses must cancel the pending start, so idling afterwards
        // leaves no started activity.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
