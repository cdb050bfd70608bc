/*
 * Container fragment that shows four timelapse calculator tabs in a ViewPager linked to a
 * TabLayout. onCreateView first applies the saved language, then inflates the layout and builds
 * the pager adapter on the child fragment manager. It also logs the screen view. onAttach requires
 * the host context to implement OnFragmentInteractionListener, an interface with no methods, and
 * onDetach drops that reference.
 */
package com.welberio.phototools.timelapse;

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

public class TimelapseFragment extends Fragment {
    private OnFragmentInteractionListener listener;

    public TimelapseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation and before any tab title is fetched with getString, so both are
        // produced after the saved language is applied.
        FormatUtils.applySavedLanguage(getContext());
        View rootView = inflater.inflate(R.layout.dof_fragment_main, container, false);

        // The child fragment manager is used because the tab pages are nested inside this fragment
        // rather than owned by the activity.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        ViewPager vpPager = rootView.findViewById(R.id.container);
        vpPager.setAdapter(tabPagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(vpPager);

        AnalyticsLogger.logScreen(getActivity(), "Timelapse Calculator");
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast on attach, with a message naming
        // the context.
        try {
            listener = (OnFragmentInteractionListener) context;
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
        // Clearing the listener on detach drops the reference to the host activity.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Declared as an inner class, not a static one, so getPageTitle can call the enclosing
     * fragment's getString.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to the four calculators. Any other position falls back to the
            // shooting-interval page, although getCount keeps the pager within 0 to 3.
            switch (position) {
                case 0:
                    return new ShootingIntervalFragment();
                case 1:
                    return new EventDurationFragment();
                case 2:
                    return new ClipLengthFragment();
                case 3:
                    return new IntervalTableFragment();
                default:
                    return new ShootingIntervalFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle; a larger count would
            // show duplicate shooting-interval pages with null titles.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.shootingInterval).toUpperCase();
                case 1:
                    return getString(R.string.eventDuration).toUpperCase();
                case 2:
                    return getString(R.string.clipLength).toUpperCase();
                case 3:
                    return getString(R.string.interval_table).toUpperCase();
            }
            return null;
        }

    }
}
