/*
 * Turns seconds, megabytes and dates into display text, parses user-typed numbers and switches the
 * app's language. Time is split by dividing by 3600 and then by 60, with hours taken through
 * Math.rint. The language helpers store the choice under a preferences file and key both named by
 * the selectedLanguagePref string. They apply it by changing the default Locale and the resources'
 * configuration. The remaining helpers hide the soft keyboard, underline text and join a
 * string-array resource.
 */
package com.welberio.phototools.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welberio.phototools.free.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * Hours are taken off first and the rest is divided by 60; 3725 s gives 1 h, leaving 125 s,
     * which is 2 minutes.
     */
    public static int toMinutesPart(long secondsTotal) {

        int hours = (int) (Math.rint(secondsTotal) / 3600);
        int secondsRemainder = (int) (secondsTotal - (hours * 3600));

        return secondsRemainder / 60;

    }

    /**
     * Does the same split and keeps what is left after whole minutes, so 3725 s gives 5.
     */
    public static int toSecondsPart(long secondsTotal) {

        int hours = (int) (Math.rint(secondsTotal) / 3600);
        int secondsRemainder = (int) (secondsTotal - (hours * 3600));

        int minutes = secondsRemainder / 60;

        return secondsRemainder - (minutes * 60);
    }

    /**
     * rint on a whole number changes nothing, so this is the quotient truncated toward zero; 7199
     * gives 1.
     */
    public static int toHours(long secondsTotal) {
        return (int) (Math.rint(secondsTotal) / 3600);
    }

    public static String formatDate(Context context, Date date) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);

        return dateFormat.format(date);
    }

    public static String formatTime(Context context, Date time) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);

        return timeFormat.format(time);
    }

    /**
     * Each part may be empty or null and then counts as zero; "1", "30", "15" give 15 + 1800 +
     * 3600 = 5415.
     */
    public static float toSeconds(String h, String m, String s) {

        Float hours = parseFloat(h);
        Float minutes = parseFloat(m);
        float seconds = parseFloat(s);

        seconds += minutes * 60;

        seconds += hours * 60 * 60;

        return seconds;
    }


    /**
     * The locale's decimal separator is looked up only so that a lone separator counts as zero,
     * like empty or null input.
     */
    public static Float parseFloat(String number) {

        NumberFormat nf = NumberFormat.getInstance();

        char decimalSeparator = ',';

        if (nf instanceof DecimalFormat) {
            DecimalFormatSymbols dfs = ((DecimalFormat) nf).getDecimalFormatSymbols();
            decimalSeparator = dfs.getDecimalSeparator();
        }

        if (number == null || number.isEmpty() || number.equals(String.valueOf(decimalSeparator))) {
            return 0f;
        } else {
            // Float.valueOf reads '.' as the decimal point whatever the locale, and it throws
            // NumberFormatException on text it cannot parse.
            return Float.valueOf(number);
        }

    }

    /**
     * Values under one second show one decimal, so 0.5 gives "0.5 s". Otherwise hours are rounded,
     * minutes and seconds are truncated, and zero parts are left out: 3725.0 gives "1 h, 2 m, 5 s"
     * and 60.0 gives "1 m".
     */
    public static String formatDuration(Double totalSecs) {
        String result;

        if (totalSecs < 1) {
            result = new DecimalFormat("#.#").format(totalSecs) + " s";
            return result;
        }

        // Rounding here lets a value just under an hour count as one. With 3599.6, hours becomes
        // 1, and the negative remainders truncate to 0 minutes and 0 seconds, giving "1 h".
        int hours = (int) (Math.rint(totalSecs) / 3600);
        int minutes = (int) ((totalSecs - (hours * 3600)) / 60);
        int seconds = (int) (totalSecs - (minutes * 60) - (hours * 3600));

        if (hours == 0 && minutes == 0 && seconds != 0) {
            result = seconds + " s";
        } else if (hours == 0 && minutes == 0 && seconds == 0) {
            result = seconds + " s";
        } else if (hours == 0 && minutes != 0 && seconds != 0) {
            result = minutes + " m" + ", " + seconds + " s";
        } else if (hours == 0 && minutes != 0 && seconds == 0) {
            result = minutes + " m";
        } else if (hours != 0 && minutes == 0 && seconds != 0) {
            result = hours + " h" + ", " + seconds + " s";
        } else if (hours != 0 && minutes == 0 && seconds == 0) {
            result = hours + " h";
        } else if (hours != 0 && minutes != 0 && seconds != 0) {
            result = hours + " h" + ", " + minutes + " m" + ", " + seconds + " s";
        } else if (hours != 0 && minutes != 0 && seconds == 0) {
            result = hours + " h" + ", " + minutes + " m";
        } else {
            result = hours + " h" + ", " + minutes + " m" + ", " + seconds + " s";
        }

        return result;
    }

    /**
     * Whole-second version using plain integer division; 3660 gives "1 h, 1 m", 0 gives "0 s", and
     * a null argument throws NullPointerException on unboxing.
     */
    public static String formatDuration(Integer s) { //seconds

        long secondsTotal = s;
        int hours = s / 3600;
        int minutes = (int) ((secondsTotal - (hours * 3600)) / 60);
        int seconds = (int) (secondsTotal - (minutes * 60) - (hours * 3600));
        String result;

        if (hours == 0 && minutes == 0 && seconds != 0) {
            result = seconds + " s";
        } else if (hours == 0 && minutes == 0 && seconds == 0) {
            result = seconds + " s";
        } else if (hours == 0 && minutes != 0 && seconds != 0) {
            result = minutes + " m" + ", " + seconds + " s";
        } else if (hours == 0 && minutes != 0 && seconds == 0) {
            result = minutes + " m";
        } else if (hours != 0 && minutes == 0 && seconds != 0) {
            result = hours + " h" + ", " + seconds + " s";
        } else if (hours != 0 && minutes == 0 && seconds == 0) {
            result = hours + " h";
        } else if (hours != 0 && minutes != 0 && seconds != 0) {
            result = hours + " h" + ", " + minutes + " m" + ", " + seconds + " s";
        } else if (hours != 0 && minutes != 0 && seconds == 0) {
            result = hours + " h" + ", " + minutes + " m";
        } else {
            result = hours + " h" + ", " + minutes + " m" + ", " + seconds + " s";
        }

        return result;
    }

    public static String formatSize(float size) { //megabytes
        // The cast applies before the division, so fractional megabytes are dropped; 2560.7 gives
        // 2 GB and 512 MB.
        int sizeGB = (int) size / 1024;
        int sizeMB = (int) size - (sizeGB * 1024);

        if (sizeGB == 0 && sizeMB == 0) {
            return sizeMB + " MB";
        } else if (sizeGB == 0 && sizeMB != 0) {
            return sizeMB + " MB";
        } else if (sizeGB != 0 && sizeMB == 0) {
            return sizeGB + "GB";
        } else {
            return sizeGB + " GB" + ", " + sizeMB + " MB";
        }
    }

    /**
     * Entries are separated by a blank line, with none after the last, and an empty array gives an
     * empty string. 200 is only the buffer's starting capacity.
     */
    public static String joinStringArray(Context context, int id) {
        Resources resources = context.getResources();

        String[] array = resources.getStringArray(id);
        int elements = 200;

        StringBuffer stringBuffer = new StringBuffer(elements);

        for (int i = 0; i < array.length; i++) {
            stringBuffer.append(array[i]);
            if (i < array.length - 1) {
                stringBuffer.append("\n\n");
            }
        }
        return stringBuffer.toString();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            // With no focused view, a null token is passed. Any exception from the call is
            // swallowed, so the keyboard may simply stay up.
            inputManager.hideSoftInputFromWindow((null == activity.getCurrentFocus()) ? null : activity.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e) {
            //do nothing...
        }
    }

    /**
     * Reapplies the stored language without writing it back, using "en" when none is stored.
     */
    public static void applySavedLanguage(Context context) {
        SharedPreferences mPref = context.getSharedPreferences(context.getString(R.string.selectedLanguagePref), Context.MODE_PRIVATE);
        String language = mPref.getString(context.getString(R.string.selectedLanguagePref), "en");
        setLanguage(context, language, null, false);
    }

    private static void saveLanguagePref(Context context, String language) {
        SharedPreferences mPref = context.getSharedPreferences(context.getString(R.string.selectedLanguagePref), Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putString(context.getString(R.string.selectedLanguagePref), language);
        mEditor.apply();
    }

    /**
     * Sets the JVM default locale and the context's resources. On API 17 and later the existing
     * configuration is changed in place; before that, a fresh Configuration carrying only the
     * locale is applied.
     */
    public static void setLanguage(Context context, String language, View view, Boolean save) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= 17) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        } else {
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        // save is a Boolean, so passing null throws on unboxing. Only saved changes are persisted
        // and announced with a snackbar, and both view steps are skipped when view is null.
        if (save) {
            saveLanguagePref(context, language);
            if (view != null) {
                view.getRootView().invalidate();
            }
            if (view != null) {
                Snackbar.make(view, R.string.changeLanguageConf, Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    public static void underline(TextView textView) {
        // OR-ing the flag in keeps the paint's other flags.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Same read as applySavedLanguage, also defaulting to "en".
     */
    public static String getSavedLanguage(Context context) {
        SharedPreferences mPref = context.getSharedPreferences(context.getString(R.string.selectedLanguagePref), Context.MODE_PRIVATE);
        return mPref.getString(context.getString(R.string.selectedLanguagePref), "en");
    }


}
