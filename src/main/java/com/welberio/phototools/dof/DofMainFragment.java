/*
 * Hosts the depth-of-field section as three swipeable tabs: the calculator and two tutorial pages.
 * onCreateView hides the keyboard, attaches a DofPagerAdapter built on the child fragment manager
 * to the ViewPager, links the TabLayout to it for titles, and logs the screen. onAttach requires
 * the hosting context to implement the empty OnFragmentInteractionListener, otherwise it throws,
 * and onDetach drops that reference.
 */
package com.welberio.phototools.dof;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.common.FormatUtils;
import com.welberio.phototools.free.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DofMainFragment.OnFragmentInteractionListener} interface.
 */
public class DofMainFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public DofMainFragment () {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FormatUtils.hideKeyboard(getActivity());
        View v = inflater.inflate(R.layout.dof_fragment_main, container, false);
        // The child fragment manager keeps the page fragments nested inside this fragment rather
        // than in the activity.
        DofPagerAdapter dof_adapter = new DofPagerAdapter(getChildFragmentManager());
        ViewPager viewpager = (ViewPager) v.findViewById(R.id.container);
        viewpager.setAdapter(dof_adapter);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewpager);
        AnalyticsLogger.logScreen(getActivity(), "Dof calculator");
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement the interface. The rethrown
            // exception names the context in its message.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not referenced after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }

    public class DofPagerAdapter extends FragmentPagerAdapter {

        public DofPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter only calls getItem when it has no existing fragment for a
            // position, so the keyboard is hidden only when a page is first created.
            FormatUtils.hideKeyboard(getActivity());
            Fragment fragment;
            if (position == 0) {
                fragment = new DofCalculatorFragment();
            } else if (position == 1) {
                fragment = new TutorialFragment();
                Bundle arguments = new Bundle();
                // TutorialFragment reads this "TUTORIAL_TYPE" key to choose its layout: "DOF" for
                // position 1, "HD" for position 2.
                arguments.putString("TUTORIAL_TYPE", "DOF");
                fragment.setArguments(arguments);
            } else if (position == 2) {
                fragment = new TutorialFragment();
                Bundle arguments = new Bundle();
                arguments.putString("TUTORIAL_TYPE", "HD");
                fragment.setArguments(arguments);
            } else
                fragment = new TutorialFragment();
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0–2 return a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.calculator);
                    break;
                case 1:
                    title = getString(R.string.dof_calculator_tutorial);
                    break;
                case 2:
                    title = getString(R.string.hd_tutorial);
                    break;
            }
            return title;
        }
    }

}
