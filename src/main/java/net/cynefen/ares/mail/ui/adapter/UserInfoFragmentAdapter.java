/*
 * Serves a fixed list of fragments to a pager, position i giving fragment i and title i, so titles
 * needs at least as many entries as fragments.
 */
package net.cynefen.ares.mail.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the contact screen, titled by position.
 */
public class UserInfoFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    private final String[] mTitles;

    public UserInfoFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] titles) {
        // With this behavior only the visible page is resumed; the others stay at most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException when titles is shorter than the fragment list.
        return mTitles[position];
    }
}
