/*
 * Hosts the toolbar, navigation drawer and ad banner, and swaps tool screens into R.id.container
 * as drawer items are picked. selectNavigationItem maps a menu id to a fragment and a title,
 * commits the swap and remembers the id in AppState.selectedNavItem. onCreate reopens that id once
 * AppState.premiumUnlocked is set, which the first drawer pick does. The options menu shares a
 * screenshot of the container through a FileProvider once storage permission is held. Back either
 * closes the drawer or asks before exiting.
 */
package com.welberio.phototools.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welberio.phototools.checklist.ChecklistFragment;
import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.AppStoreUtils;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.common.InterstitialAdHelper;
import com.welberio.phototools.common.ScreenshotUtils;
import com.welberio.phototools.countdown.CountdownFragment;
import com.welberio.phototools.ndfilter.NdFilterFragment;
import com.welberio.phototools.settings.SettingsFragment;
import com.welberio.phototools.startrail.StarTrailFragment;
import com.welberio.phototools.dof.DofMainFragment;
import com.welberio.phototools.exposure.ExposureEquivalentFragment;
import com.welberio.phototools.timelapse.TimelapseFragment;
import com.welberio.phototools.sunrisesunsetcalc.SunriseSunsetFragment;
import com.welberio.phototools.free.R;

import java.io.File;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        DofMainFragment.OnFragmentInteractionListener,
        TimelapseFragment.OnFragmentInteractionListener
{
    /**
     * Screen name sent to analytics from onCreate.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Found in onCreate just before loadAds, which needs it.
     */
    private AdView adView;

    /**
     * The title starts as the app name and is replaced by each case. Only nav_get_pro leaves the
     * replacement null, so the current fragment stays, and keeps the current title.
     */
    private void selectNavigationItem(int item) {
        String title =  getString(R.string.app_name);

        Fragment replacement = null;
        // Committed even when no replacement is added, as with nav_get_pro, and then the container
        // stays as it was.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (item)
        {
            case R.id.nav_dofCalc:
                title =  getString(R.string.dof_calculator);
                replacement = new DofMainFragment();
                break;
            case R.id.nav_eec:
                title =  getString(R.string.exposure_equivalent_calculator);
                replacement = new ExposureEquivalentFragment();
                break;
            case R.id.nav_sec:
                title =  getString(R.string.nd_calculator);
                replacement = new NdFilterFragment();
                break;
            case R.id.nav_TLC:
                title =  getString(R.string.timelapse_calculator);
                replacement = new TimelapseFragment();
                break;
            case R.id.nav_settings:
                title =  getString(R.string.settings);
                replacement = new SettingsFragment();
                break;
            case R.id.nav_checklist:
                title =  getString(R.string.checklists);
                replacement = new ChecklistFragment();
                break;
            case R.id.nav_get_pro:
                // Reads the toolbar's current title, so the setTitle calls below write it back
                // unchanged.
                title = String.valueOf(((Toolbar) findViewById(R.id.toolbar)).getTitle());
                AppStoreUtils.openStore(findViewById(R.id.coordinatorL),
                        this.getApplicationContext(), "PRO", null);
                break;
            case R.id.nav_stc:
                title =  getString(R.string.anti_star_trail_calculator);
                replacement = new StarTrailFragment();
                break;
            case R.id.nav_sunset:
                title =  getString(R.string.sunset_calculator);
                replacement = new SunriseSunsetFragment();
                break;
            case R.id.nav_more_apps:
                title =  getString(R.string.find_more_photography_apps);
                replacement = new MoreAppsFragment();
                break;
            case R.id.nav_countdown:
                title = "Countdown Timer";
                // Opens with TIMER_LENGTH 20, under the same key that startCountdown uses. The
                // title here is a literal, not a string resource.
                replacement = new CountdownFragment();
                Bundle args = new Bundle();
                args.putLong("TIMER_LENGTH", 20);
                replacement.setArguments(args);
                break;
            // Any id not listed above opens the depth-of-field calculator.
            default:
                title =  getString(R.string.dof_calculator);
                replacement = new DofMainFragment();
                break;
        }

        if (replacement != null) {
            ft.replace(R.id.container, replacement);
        }

        // close the drawer, then update the title
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // If the layout has no drawer, this step is skipped and nothing is closed.
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // Each title update is tried on its own, so a failure in one still lets the other run and
        // ft.commit() is still reached.
        try {
            getSupportActionBar().setTitle(title);
        }
        catch (Exception ex){
            // does nothing . Just to suppress null pointer exception
        }
        try {
            getActionBar().setTitle(title);
        }
        catch (Exception ex){
            // does nothing . Just to suppress null pointer exception
        }
        // Committed after the title is set. FragmentTransaction.commit schedules the swap rather
        // than running it at once.
        ft.commit();

        // nav_get_pro is not stored, so a restart reopens the last tool screen rather than the
        // store.
        if (item != R.id.nav_get_pro){
            AppState.selectedNavItem = item;
        }

    }

    /**
     * setCancelable(false) means Back or a touch outside cannot dismiss the dialog. Only Yes,
     * which finishes the activity, or No closes it.
     */
    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_confirmation)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // if this button is clicked, close
                        // current activity
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * When nothing has focus a null token is passed, and any exception from the call is swallowed.
     */
    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        try{
            inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception ex){
            //does nothing . Just to suppress null pointer exception
        }
    }

    /**
     * In debug mode the banner is hidden and no ad is requested. Otherwise the listed test devices
     * receive test ads and other devices get live ones.
     */
    private void loadAds(){
        if (AppState.debugMode){
            adView.setVisibility(View.GONE);
        }
        else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("ABCDEF012345")
                    .addTestDevice(getString(R.string.myTestDevice))
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Swaps in a CountdownFragment directly, without changing the title or closing the drawer as
     * selectNavigationItem does. A null pDelay leaves the fragment without arguments. Storing the
     * nav item lets a restart reopen the countdown.
     */
    public void startCountdown(Long pDelay){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CountdownFragment cdf = new CountdownFragment();

        //Pass delay parameter to fragment
        if (pDelay!=null){
            Bundle args = new Bundle();
            args.putLong("TIMER_LENGTH", pDelay);
            cdf.setArguments(args);
        }

        ft.replace(R.id.container, cdf);
        ft.commit();

        AppState.selectedNavItem = R.id.nav_countdown;
    }


    /**
     * The first pick sets AppState.premiumUnlocked and starts loading an interstitial; later picks
     * skip this while the flag stays set. onCreate also reads the flag to choose which screen to
     * open. Returning true marks the item as selected in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Select current nev menu item
        selectNavigationItem(item.getItemId());

        // unlock interstitial ads on first entry
        if (!AppState.premiumUnlocked){
            AppState.premiumUnlocked = true;
            InterstitialAdHelper.loadInterstitial(this.getString(R.string.interstitial_ad_unit_id), this.getBaseContext());
        }

        return true;
    }

    /**
     * Always throws. Its View parameter fits the signature that a layout onClick attribute calls.
     */
    public void forceCrash(View view){
        throw new RuntimeException("This is a crash");
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open drawer. With the drawer closed, the base onBackPressed is
        // never called, so leaving goes through the exit dialog's Yes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The saved language is applied before the layout is inflated.
        FormatUtils.applySavedLanguage(this.getApplicationContext());
        setContentView(R.layout.main_activity);
        adView = (AdView) this.findViewById(R.id.ad_view_admob);
        loadAds();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar here, before selectNavigationItem below sets
        // its title through getSupportActionBar.
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Create the ActionBarDrawerToggle
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close){
            // The keyboard is hidden both when the drawer opens and when it closes, so an open
            // keyboard is dismissed whenever the drawer moves.
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);
                hideKeyboard();
            }
        };

        if (drawer!=null){
            drawer.addDrawerListener(mDrawerToggle);
        }
        // Syncs the toolbar's drawer indicator with whether the drawer is currently open or
        // closed.
        mDrawerToggle.syncState();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        if (navView!=null){
            navView.setNavigationItemSelectedListener(this);
        }

        // The rate dialog and the first screen are shown only while the flag is still false. Once
        // it is set (a restart, e.g. after a language change), the stored selection is reopened.
        if (!AppState.premiumUnlocked){
            AppStoreUtils.showRateDialog(findViewById(R.id.coordinatorL), this);
            selectNavigationItem(R.id.nav_dofCalc);
        } else {
            selectNavigationItem(AppState.selectedNavItem);
        }

        if (AppState.debugMode) {
            if (navView!=null){
                // In debug mode the Get Pro entry is hidden from the drawer.
                MenuItem getProItem = navView.getMenu().findItem(R.id.nav_get_pro);
                getProItem.setVisible(false);
            }
        }

        AnalyticsLogger.logScreen(this, TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handling share
        boolean hasWriteExternalPermission = false;
        // Only the share item is handled here. Every item, share or not, still goes to the base
        // class below.
        if (item.getItemId() == R.id.share_item)
        {
            // request the runtime permissions for external file access
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE}, 0);

            } else {
                // Permission has already been granted
                hasWriteExternalPermission = true;
            }
            // Permission is requested only when both READ and WRITE are missing, so holding either
            // one is enough to share. requestPermissions returns at once, so a tap that had to ask
            // for permission shares nothing.
            if (hasWriteExternalPermission) {
                View sharedView = this.findViewById(R.id.container);
                // The container view is handed to ScreenshotUtils, and FileProvider turns the
                // returned file into a content URI.
                File mediaFile = ScreenshotUtils.saveToFile(ScreenshotUtils.captureView( sharedView ), this.getApplicationContext());
                // The authority string must match a provider declared in the app manifest, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this, "com.example.phototools.free.provider", mediaFile);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Photo Tools.\nGet the app now: https://app.example/download");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                // Lets the app picked in the share sheet read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share via:"));
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // One fixed entry is written before super, so the saved bundle always holds at least one
        // key.
        final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        final String WORKAROUND_FOR_BUG_19917_VALUE =
                "WORKAROUND_FOR_BUG_19917_VALUE";
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY,
                WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }

}
