/*
 * Starts the app under Robolectric the way a user would open it and reports what it shows. It
 * launches the launcher activity and advances the main looper past the splash. It then follows
 * each activity the app starts, applying any taps and typing given in the "steps" system property
 * and moving to whatever screen each step opens. Finally it prints the visible texts and renders a
 * 480x800 PNG. The static toast set is shared across every follow call, so each toast is printed
 * once however many screens pass.
 */
package com.evtezo.h2ocabsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtezo.h2ocabsandroid.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: launches the app's launcher activity, waits out the splash, takes the
 * optional steps, then prints the screen that shows with its texts and saves a screenshot of it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Toasts already printed; add returns false for one seen before, which is how follow skips
     * repeats.
     */
    private static final Set<Toast> toastsShown = new HashSet<>();

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // targetSdkVersion 22: installing grants every permission the manifest asks for
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so the app's permission checks pass under
        // Robolectric.
        shadowOf(application).grantPermissions(info.requestedPermissions);
        // Gives the shadow telephony manager a fixed device id to return.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup drives the activity through create, start and resume, so the splash is already
        // waiting on its delay.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Two seconds of looper time lets the splash's delayed task run and start the next screen
        // before follow looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Activity screen = follow(splash);
        // optional taps and typing, as a user would: -Dsteps="sign_up;customer_name=Asha;item=About Us;..."
        for (String step : System.getProperty("steps", "").split(";")) {
            // With no property, or with a trailing ";", split yields an empty entry, which is
            // skipped.
            if (step.trim().isEmpty()) {
                continue;
            }
            // Limit 2 keeps any "=" inside the value: "customer_name=Asha" gives ["customer_name",
            // "Asha"], and "sign_up" gives ["sign_up"].
            String[] parts = step.trim().split("=", 2);
            // Other step names are resolved as view id resource names in the app's package; "item"
            // steps search lists instead.
            View view = parts[0].equals("item") ? null
                    : screen.findViewById(screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName()));
            if (parts[0].equals("item")) {
                // The boolean result is ignored, so a label that matches no list item does
                // nothing.
                tapItem(screen.getWindow().getDecorView(), parts[1]);
            } else if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                // A name without a value means a tap.
                view.performClick();
            }
            // Each step may open a new activity, so the next step runs on whatever screen follow
            // lands on.
            screen = follow(screen);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // Exact 480x800 measure and layout give the decor view a size before drawing; NATIVE
        // graphics mode makes the draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** Lets the app's callbacks arrive, prints its new toasts and moves on to a screen it opens. */
    private static Activity follow(Activity screen) throws Exception {
        // Fifty rounds of 40 ms looper time plus 20 ms real sleep give the app's background
        // callbacks time to post back to the main thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The shadow returns every toast shown since start, so the set filters out those printed
        // by earlier calls.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toastsShown.add(toast)) {
                System.out.println("Toast: " + ((TextView) toast.getView().findViewById(R.id.text)).getText());
            }
        }
        // getNextStartedActivity removes the intent it returns; an intent with no component cannot
        // be built, so the screen stays.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return screen;
        }
        // Drops any further queued intents, so stale ones are not followed later.
        shadowOf(screen).clearNextStartedActivities();
        // Builds the started class with its intent and follows it recursively, so a chain of
        // screens, such as splash to sign-in, is walked to the end.
        return follow(Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    /**
     * Depth-first search for the first ListView item whose String.valueOf equals the label; it
     * clicks with id equal to position and returns performItemClick's result. That result is false
     * when the list has no item click listener, so the search then goes on to the remaining views.
     */
    private static boolean tapItem(View view, String label) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    return list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapItem(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips INVISIBLE and GONE subtrees; an empty TextView prints its hint in brackets, which is
     * "[null]" when it has no hint.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
