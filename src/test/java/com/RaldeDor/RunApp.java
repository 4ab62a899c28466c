/*
 * Runs the whole app under Robolectric against the in-process news server stub. It seeds a device
 * id, writes a signed-in session for user 1, and launches Master_MainActivity with the package's
 * launcher intent. It then lets background replies land and prints the toolbar title and subtitle,
 * the tab labels and the visible non-empty texts on screen.
 */
package com.RaldeDor;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RaldeDor.stubs.NewsServerStub;
import com.RaldeDor.stubs.SignInStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the news-server stand-in, signs user 1 in with the sign-in stand-in, launches
 * Master_MainActivity by its launcher intent and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The emulated device has no ANDROID_ID of its own; a real one always has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The server has to start first, since signIn reads user 1's token, first event and tag
        // ids from its data, and the activity's requests go to its address.
        SignInStub.signIn(RuntimeEnvironment.getApplication(), NewsServerStub.start(), "1");
        // The launcher intent gives the activity the same main/launcher intent a tap on the app
        // icon would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<Master_MainActivity> controller = Robolectric.buildActivity(Master_MainActivity.class, launch).setup();
        // About two seconds of 40 ms sleeps, each followed by draining the main looper, give the
        // HTTP replies time to arrive and their posted callbacks time to run; fewer rounds could
        // print the screen before the data is shown.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Master_MainActivity activity = controller.get();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle() + " | " + activity.getSupportActionBar().getSubtitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.rssFeed_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Depth-first walk: a view that is not VISIBLE stops the walk for its whole subtree, and any
     * visible TextView subclass, buttons included, prints its text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
