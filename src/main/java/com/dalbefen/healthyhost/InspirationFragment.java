package com.dalbefen.healthyhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inspiration tab: recipes, fitness videos and insights as inner tabs. A "RESET_TAB" broadcast,
 * sent when a tab has nothing to show, goes back to the first tab.
 */
public class InspirationFragment extends Fragment {

    private ViewPager m_pager;
    private BroadcastReceiver m_resetReceiver;

    public static InspirationFragment newInstance(Context context) {
        return new InspirationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_inspiration, container, false);

        final String[] titles = getResources().getStringArray(R.array.inspiration_tabs);
        m_pager = (ViewPager) v.findViewById(R.id.inspiration_pager);
        m_pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return RecipeFragment.newInstance();
                    case 1:
                        return FitnessFragment.newInstance(getContext());
                    default:
                        return InsightsFragment.newInstance(getContext());
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) v.findViewById(R.id.inspiration_tabs)).setupWithViewPager(m_pager);

        m_resetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                m_pager.setCurrentItem(0);
            }
        };
        getActivity().registerReceiver(m_resetReceiver, new IntentFilter("RESET_TAB"));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(m_resetReceiver);
    }
}
