/*
 * Full-screen help screen that fills six answer views, covering dawn and dusk plus their nautical
 * and astronomical variants, with text joined from string-array resources. onCreate sets the
 * window flags, inflates the layout and then calls setHelpAnswers. That order is needed because
 * the views are looked up in the inflated layout.
 */
package com.welberio.phototools.sunrisesunsetcalc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;

public class SSHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings must come before super.onCreate and setContentView;
        // requestWindowFeature fails once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunrs_help_activity);
        // Must follow setContentView; before it, findViewById would return null and the setText
        // calls would throw.
        setHelpAnswers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two separate try blocks, so a null from getActionBar does not stop the support action
        // bar from being set up, and neither null stops the menu.
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pairs each answer view with the string array on the same topic; FormatUtils.joinStringArray
     * turns each array into one string. Swapping an id here would show an answer under the wrong
     * question without any error.
     */
    private void setHelpAnswers() {
        TextView dawnHA = (TextView) findViewById(R.id.dawnHelpAnswer);
        TextView duskHA = (TextView) findViewById(R.id.duskHelpAnswer);
        TextView nauticalDawnHA = (TextView) findViewById(R.id.nauticalDawnHelpAnswer);
        TextView nauticalDuskHA = (TextView) findViewById(R.id.nauticalDuskHelpAnswer);
        TextView astronomicalDawnHA = (TextView) findViewById(R.id.astroDawnHelpAnswer);
        TextView astronomicalDuskHA = (TextView) findViewById(R.id.astroDuskHelpAnswer);

        String dawnHelpA = FormatUtils.joinStringArray(this, R.array.dawnHelpAnswer);
        String duskHelpA = FormatUtils.joinStringArray(this, R.array.duskHelpAnswer);
        String nauticalDawnHelpA = FormatUtils.joinStringArray(this, R.array.nauticalDawnHelpAnswer);
        String nauticalDuskHelpA = FormatUtils.joinStringArray(this, R.array.nauticalDuskHelpAnswer);
        String astroDawnHelpA = FormatUtils.joinStringArray(this, R.array.astroDawnHelpAnswer);
        String astroDuskHelpA = FormatUtils.joinStringArray(this, R.array.astroDuskHelpAnswer);

        dawnHA.setText(dawnHelpA);
        duskHA.setText(duskHelpA);
        nauticalDawnHA.setText(nauticalDawnHelpA);
        nauticalDuskHA.setText(nauticalDuskHelpA);
        astronomicalDawnHA.setText(astroDawnHelpA);
        astronomicalDuskHA.setText(astroDuskHelpA);
    }
}
