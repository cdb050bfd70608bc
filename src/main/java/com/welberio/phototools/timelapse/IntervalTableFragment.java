/*
 * Shows a fixed interval table: the fragment only inflates its layout and adds no listeners or
 * computed values.
 */
package com.welberio.phototools.timelapse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welberio.phototools.free.R;

public class IntervalTableFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tlc_fragment_interval_table,
                container, false);
    }
}
