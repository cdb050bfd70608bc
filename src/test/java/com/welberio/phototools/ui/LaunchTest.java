/*
 * Follows a cold start: it resolves the package's launch intent, runs SplashActivity until its
 * image appears and it starts MainActivity, then builds MainActivity from that intent and checks
 * that it opens on the DOF calculator with a dialog showing. The waits poll on wall-clock time
 * with short sleeps, idling the main looper between them.
 */
package com.welberio.phototools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.welberio.phototools.common.AppState;
import com.welberio.phototools.dof.DofMainFragment;
import com.welberio.phototools.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // Static AppState is reset so the start screen is the DOF calculator whatever earlier
        // tests left behind.
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
    }

    @Test
    public void launcherStartsSplashThenMainActivityWithDofCalculatorAndRateDialog() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welberio.phototools.free");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        splash.windowFocusChanged(true);
        ImageView image = splash.get().findViewById(R.id.splashImage);
        // Polls for up to 100 × 50 ms = 5 s, running the main looper after each sleep so any
        // posted work takes effect.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("splash image shown", image.getDrawable());

        Intent next = null;
        // Waits up to 60 × 100 ms = 6 s for the splash to start its next activity.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("MainActivity started about 2 s later", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A short pause before checking that the splash has finished itself.
        Thread.sleep(200);
        assertTrue(splash.get().isFinishing());

        // Robolectric records started activities without launching them, so MainActivity is built
        // here from the recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.dof_calculator), toolbar.getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DofMainFragment);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
    }
}
