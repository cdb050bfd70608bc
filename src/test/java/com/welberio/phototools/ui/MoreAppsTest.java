package com.welberio.phototools.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.welberio.phototools.common.AppState;
import com.welberio.phototools.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Test
    public void imagesLoadAndEachTapLogsAndOpensItsStoreEntry() throws Exception {
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
        AppState.currentPackageName = "com.welberio.phototools.free";
        AppState.installerPackage = "com.android.vending";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_more_apps, 0);
        shadowOf(Looper.getMainLooper()).idle();

        int[] ids = {R.id.photoPosesIV, R.id.photoTipsIV, R.id.dofCalculatorIV, R.id.ndCalculatorIV, R.id.timelapseCalcIV};
        String[] pkgs = {"com.example.photoposes.pro", "com.example.phototips", "com.example.phototools.free",
                "com.example.ndcalculator", "com.example.timelapsecalculator"};
        for (int i = 0; i < ids.length; i++) {
            ImageView iv = main.findViewById(ids[i]);
            // The images take real time to arrive, so the loop polls: up to 100 rounds of a 50 ms
            // sleep and a looper drain, about 5 s in all, before the assertion fails.
            for (int t = 0; t < 100 && iv.getDrawable() == null; t++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("image " + pkgs[i], iv.getDrawable());
        }
        for (int i = 0; i < ids.length; i++) {
            // Cleared before each tap, so get(0) is this tap's event.
            ShadowLog.clear();
            main.findViewById(ids[i]).performClick();
            assertEquals("EVENT: View Other Apps=" + pkgs[i], ShadowLog.getLogsForTag("ANALYTICS").get(0).msg);
            assertEquals("market://details?id=" + pkgs[i], shadowOf(main).getNextStartedActivity().getDataString());
        }
    }
}
