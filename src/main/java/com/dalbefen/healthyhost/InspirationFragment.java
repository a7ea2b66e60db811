package com.dalbefen.healthyhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inspiration tab: recipes, fitness videos and insights as inner tabs. Only the selected tab's
 * fragment is created and resumed, in place of the one before. A "RESET_TAB" broadcast, sent when
 * a tab has nothing to show, goes back to the first tab.
 */
public class InspirationFragment extends Fragment {

    private BroadcastReceiver m_resetReceiver;

    public static InspirationFragment newInstance(Context context) {
        return new InspirationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_inspiration, container, false);

        final TabLayout tabs = (TabLayout) v.findViewById(R.id.inspiration_tabs);
        for (String title : getResources().getStringArray(R.array.inspiration_tabs)) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        show(tabs.getSelectedTabPosition());

        m_resetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tabs.getTabAt(0).select();
            }
        };
        getActivity().registerReceiver(m_resetReceiver, new IntentFilter("RESET_TAB"));

        return v;
    }

    /** Puts the fragment of the inner tab at position in the container. */
    private void show(int position) {
        Fragment child;
        switch (position) {
            case 0:
                child = RecipeFragment.newInstance();
                break;
            case 1:
                child = FitnessFragment.newInstance(getContext());
                break;
            default:
                child = InsightsFragment.newInstance(getContext());
        }
        getChildFragmentManager().beginTransaction().replace(R.id.inspiration_container, child).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(m_resetReceiver);
    }
}
