/*
 * Builds the settings screen: a button that restores the default checklists, an email contact
 * button, two store buttons (buy and rate), and a language picker. The language picker keeps the
 * saved language as a two-letter code but shows display names from R.array.languages.
 * toLanguageName and findLanguageIndex turn the saved code into the preselected row, and
 * toLanguageCode turns the tapped row back into a code for FormatUtils.setLanguage. After saving,
 * the activity finishes and relaunches itself with its own intent. The buy button's label and
 * enabled state depend on AppState.debugMode, read each time the view is created.
 */
package com.welberio.phototools.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.welberio.phototools.checklist.detail.ChecklistStorage;
import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.common.AppStoreUtils;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;

public class SettingsFragment extends Fragment {

    /**
     * Maps an English display name to its code, e.g. "German" gives "de". Any string not listed
     * here falls to the default branch and yields "en". A null name would throw
     * NullPointerException, as a String switch always does.
     */
    private String toLanguageCode(String languageName) {
        String languageCode = "en";

        switch (languageName) {
            case "English" :
                languageCode = "en";
                break;

            case "German" :
                languageCode = "de";
                break;

            case "Spanish" :
                languageCode = "es";
                break;

            case "French" :
                languageCode = "fr";
                break;

            case "Hindi" :
                languageCode = "hi";
                break;

            case "Italian" :
                languageCode = "it";
                break;

            case "Portuguese" :
                languageCode = "pt";
                break;

            case "Russian" :
                languageCode = "ru";
                break;

            case "Chinese" :
                languageCode = "zh";
                break;

            default:
                break;
        }

        return languageCode;
    }

    /**
     * The dialog lists the same resource array that findLanguageIndex searches, so a row position
     * means the same thing in both places.
     */
    private void showLanguageDialog(Context context) {
        final String[] languages = context.getResources().getStringArray(R.array.languages);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(context.getResources().getString(R.string.changeLanguage));

        dialogBuilder.setSingleChoiceItems(
                languages,
                findLanguageIndex(FormatUtils.getSavedLanguage(getContext())),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // whichButton is the position of the tapped row in the languages array
                        // shown above.
                        String language = languages[whichButton];

                        // The row is stored as a code, not as its display name, so toLanguageName
                        // must be able to map it back for the next preselection.
                        FormatUtils.setLanguage(
                                getContext(),
                                toLanguageCode(language),
                                null,
                                true
                        );

                        //refresh screen
                        getActivity().finish();
                        // The activity's own intent is reused, so the same activity opens again,
                        // with its views inflated anew.
                        startActivity(getActivity().getIntent());

                        dialogInterface.dismiss();
                    }
                }
        );

        dialogBuilder.create().show();
    }

    /**
     * Inverse of toLanguageCode. It reuses the parameter as the result, so an unlisted code comes
     * back unchanged: "ja" stays "ja" and then matches no row in findLanguageIndex.
     */
    private String toLanguageName(String languageCode) {
        switch (languageCode) {
            case "en" :
                languageCode = "English";
                break;

            case "de" :
                languageCode = "German";
                break;

            case "es" :
                languageCode = "Spanish";
                break;

            case "fr" :
                languageCode = "French";
                break;

            case "hi" :
                languageCode = "Hindi";
                break;

            case "it" :
                languageCode = "Italian";
                break;

            case "pt" :
                languageCode = "Portuguese";
                break;

            case "ru" :
                languageCode = "Russian";
                break;

            case "zh" :
                languageCode = "Chinese";
                break;

            default:
                break;
        }

        return languageCode;
    }

    /**
     * Linear search for the row whose text equals the display name of languageCode, stopping at
     * the first match. With no match it keeps its initial value 0, the first row. For example,
     * "fr" becomes "French", and the method returns that row's index.
     */
    private int findLanguageIndex(String languageCode) {
        int languageIndex = 0;
        String[] languages = getContext().getResources().getStringArray(R.array.languages);

        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(toLanguageName(languageCode))) {
                languageIndex = i;
                break;
            }
        }

        return languageIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        final Button resetChecklistsBtn = view.findViewById(R.id.resetChecklistsBtn);

        resetChecklistsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the defaults straight away, with no confirmation step.
                ChecklistStorage.copyDefaultChecklists(getContext());
            }
        });

        Button emailButton = view.findViewById(R.id.emailButton);
        final Button buyButton = view.findViewById(R.id.buyButton);
        ImageButton rateAppButton = view.findViewById(R.id.rateAppButton);

        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The address
                // and the subject both come from string resources.
                Intent intent = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.my_email_address), null)
                );
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name)
                );
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });

        // A disabled button does not deliver clicks, so in debug mode the listener set below never
        // runs even though it is attached.
        if (AppState.debugMode) {
            buyButton.setEnabled(false);
            buyButton.setText(R.string.THANK_YOU);
        } else {
            buyButton.setEnabled(true);
            buyButton.setText(R.string.GET_PRO);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both store buttons go through AppStoreUtils.openStore and differ only in the key
                // passed: "PRO" here and "CURRENT" for rating.
                AppStoreUtils.openStore(v, getContext(), "PRO", null);
            }
        });

        rateAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppStoreUtils.openStore(v, getContext(), "CURRENT", null);
            }
        });


        Button changeLanguageButton = view.findViewById(R.id.changeLanguageButton);
        changeLanguageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showLanguageDialog(getContext()); }
        });

        // Logs the screen view each time the view is created, not only the first time.
        AnalyticsLogger.logScreen(getActivity(), "Settings");
        return view;
    }
}
