/*
 * Shows one of two static tutorial layouts, chosen by the "TUTORIAL_TYPE" string in the fragment's
 * arguments. getArguments() must not be null, as DofMainFragment ensures for its tutorial tabs.
 * "DOF" selects the depth-of-field tutorial, and any other value, including a missing key, selects
 * the other tutorial layout.
 */
package com.welberio.phototools.dof;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welberio.phototools.free.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class TutorialFragment extends Fragment {


    public TutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String TUT_TYPE = getArguments().getString("TUTORIAL_TYPE");
        if (TUT_TYPE != null && TUT_TYPE.equals("DOF")) {
            return inflater.inflate(R.layout.dof_fragment_tutorial, container, false);
        } else {
            return inflater.inflate(R.layout.dof_fragment_hdtutorial, container, false);
        }
    }

}
