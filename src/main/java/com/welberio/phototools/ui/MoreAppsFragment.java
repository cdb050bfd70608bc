/*
 * Shows five image tiles, each for another app. Each tile loads its picture through Glide and,
 * when tapped, logs an analytics event and opens the store page for its package name.
 */
package com.welberio.phototools.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.AppStoreUtils;
import com.welberio.phototools.free.R;

public class MoreAppsFragment extends Fragment
{

        /**
         * Each listener captures its own package name. The same string is both the analytics label
         * and the store target, with null passed as the third openStore argument.
         */
        private void setAppClickListener(final View rootView, ImageView imageView, final String packageName){
        imageView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getActivity(), "View Other Apps", packageName);
                AppStoreUtils.openStore( rootView, getContext(), null, packageName);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.more_apps_fragment, container, false);
        ImageView dofCalcIV, ndCalcIV, timelapseCalc, photoPosesIV, photoTipsIV;

        photoPosesIV = (ImageView) rootView.findViewById(R.id.photoPosesIV);
        photoTipsIV = (ImageView) rootView.findViewById(R.id.photoTipsIV);
        dofCalcIV = (ImageView) rootView.findViewById(R.id.dofCalculatorIV);
        ndCalcIV = (ImageView) rootView.findViewById(R.id.ndCalculatorIV);
        timelapseCalc = (ImageView) rootView.findViewById(R.id.timelapseCalcIV);

        // Glide.with(this) ties each load to this fragment's lifecycle. centerCrop scales the
        // image to fill its view and crops what overflows.
        Glide.with(this)
                .load(R.drawable.phototips)
                .centerCrop()
                .into(photoTipsIV);
        Glide.with(this)
                .load(R.drawable.dofcalculator)
                .centerCrop()
                .into(dofCalcIV);
        Glide.with(this)
                .load(R.drawable.photoposes)
                .centerCrop()
                .into(photoPosesIV);
        Glide.with(this)
                .load(R.drawable.timelapsecalculator)
                .centerCrop()
                .into(timelapseCalc);
        Glide.with(this)
                .load(R.drawable.ndcalculator)
                .centerCrop()
                .into(ndCalcIV);

        // Tiles are paired with package names here, so changing a tile's target means changing
        // only its string.
        setAppClickListener(rootView, photoPosesIV, "com.example.photoposes.pro");
        setAppClickListener(rootView, photoTipsIV, "com.example.phototips");
        setAppClickListener(rootView, dofCalcIV, "com.example.phototools.free");
        setAppClickListener(rootView, ndCalcIV, "com.example.ndcalculator");
        setAppClickListener(rootView, timelapseCalc, "com.example.timelapsecalculator");

        // Logged once each time the view is created, under a fixed screen name.
        AnalyticsLogger.logScreen(this.getActivity(), "More Apps");


        return rootView;
    }


}
