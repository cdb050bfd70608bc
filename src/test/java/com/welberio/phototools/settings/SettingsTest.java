/*
 * Checks the settings screen reached from MainActivity's drawer: resetting checklists, the support
 * email chooser, store links chosen from the installer package, and the language picker. The
 * language picker saves a choice, applies it and relaunches the activity. restore() puts the
 * language back to English after each test, because the default locale and the saved language are
 * process-wide and would carry into later tests.
 */
package com.welberio.phototools.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welberio.phototools.checklist.detail.ChecklistStorage;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit creates a new instance for each test, so this is read again every time.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
        // The installer value selects the store link scheme, as storeUrlFollowsTheInstaller shows
        // with more installers.
        AppState.currentPackageName = app.getPackageName();
        AppState.installerPackage = "com.android.vending";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restore() {
        FormatUtils.setLanguage(app, "en", null, true);
        Locale.setDefault(Locale.US);
    }

    private void open(int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next recorded activity intent, so each click is followed by at most one read.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    private List<String> shownChecklists() {
        open(R.id.nav_checklist);
        ListAdapter a = ((ListView) main.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add((String) a.getItem(i));
        return names;
    }

    @Test
    public void resetChecklistsRestoresAssetDefaultsOnNextOpen() {
        List<String> defaults = Arrays.asList("Landscape", "Portrait", "Night sky");
        assertEquals(defaults, shownChecklists());
        // Added straight through storage; the list screen shows it the next time it opens.
        ChecklistStorage.addChecklist(main, "X");
        assertTrue(shownChecklists().contains("X"));

        open(R.id.nav_settings);
        // The reset shows up the next time the checklist screen is opened, as the asset's three
        // defaults.
        click(R.id.resetChecklistsBtn);
        assertEquals(defaults, shownChecklists());
    }

    @Test
    public void emailOpensChooserForMailtoWithAppNameSubject() {
        open(R.id.nav_settings);
        click(R.id.emailButton);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SENDTO intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Photo Tools", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void getProAndRateOpenTheStore() {
        open(R.id.nav_settings);
        Button buy = main.findViewById(R.id.buyButton);
        assertEquals("Get Pro", buy.getText().toString());
        assertTrue(buy.isEnabled());
        click(R.id.buyButton);
        Intent pro = started();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        // "Get Pro" points at a different package id from the free app that "Rate" opens.
        assertEquals("market://details?id=com.example.phototools.pro", pro.getDataString());
        click(R.id.rateAppButton);
        assertEquals("market://details?id=com.welberio.phototools.free", started().getDataString());
    }

    @Test
    public void storeUrlFollowsTheInstaller() {
        open(R.id.nav_settings);
        // Each row pairs an installer package with the prefix expected before the app's package
        // name. An unknown installer gives an empty prefix, so the data is just the package name.
        String[][] cases = {
                {"com.google.android.feedback", "market://details?id="},
                {"com.amazon.venezia", "amzn://apps/android?p="},
                {"com.example.sideload", ""}};
        for (String[] c : cases) {
            AppState.installerPackage = c[0];
            click(R.id.rateAppButton);
            // The installer package is the failure message, so a failing row names itself.
            assertEquals(c[0], c[1] + "com.welberio.phototools.free", started().getDataString());
        }
        // With no installer at all nothing is started, and a snackbar reports that no store was
        // found.
        AppState.installerPackage = null;
        click(R.id.rateAppButton);
        assertNull(started());
        TextView snack = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.app_store_not_found), snack.getText().toString());
    }

    @Test
    public void languagePickSavesAppliesAndRelaunches() {
        // Starts in German so that checked position 1 proves the current language is preselected.
        FormatUtils.setLanguage(app, "de", null, true);
        open(R.id.nav_settings);
        click(R.id.changeLanguageButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Nine entries, in the same order as the codes in languageNamesAndCodesMapBothWays;
        // position 3 is French.
        assertEquals(9, list.getCount());
        assertEquals(1, list.getCheckedItemPosition()); // German
        list.performItemClick(list.getChildAt(3), 3, 3); // French
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fr", FormatUtils.getSavedLanguage(app));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The activity finishes itself and starts a new MainActivity, which the next lines read.
        assertTrue(main.isFinishing());
        Intent again = started();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());

        // Locale and resources are set back to English here. The relaunched activity must reapply
        // the saved French setting by itself when it is built.
        Locale.setDefault(Locale.US);
        FormatUtils.setLanguage(app, "en", null, false);
        Robolectric.buildActivity(MainActivity.class, again).setup();
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void languageNamesAndCodesMapBothWays() {
        open(R.id.nav_settings);
        // The container holds the settings fragment, whose private mapping methods are called
        // through reflection.
        Object f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        String[] names = main.getResources().getStringArray(R.array.languages);
        String[] codes = {"en", "de", "es", "fr", "hi", "it", "pt", "ru", "zh"};
        assertEquals(codes.length, names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(codes[i], code(f, names[i]));
            assertEquals(i, (int) (Integer) ReflectionHelpers.callInstanceMethod(f, "findLanguageIndex",
                    ClassParameter.from(String.class, codes[i])));
        }
        // An unknown name maps to "en", and an unknown code maps to index 0, the first entry.
        assertEquals("en", code(f, "Klingon"));
        assertEquals(0, (int) (Integer) ReflectionHelpers.callInstanceMethod(f, "findLanguageIndex",
                ClassParameter.from(String.class, "xx")));
    }

    private static String code(Object f, String name) {
        return ReflectionHelpers.callInstanceMethod(f, "toLanguageCode", ClassParameter.from(String.class, name));
    }
}
