package br.com.zalranor.acarioca.test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three tabs of the friends screen, each a TestFragment.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

    private int mCount = 3;

    public TestFragmentAdapter(FragmentManager fm) {

      super(fm);

    }

    @Override
    public Fragment getItem(int position) {

      // The position becomes the fragment's content text: "0", "1" or "2".
      return TestFragment.newInstance(String.valueOf(position));

    }

    @Override
    public int getCount() {

      return mCount;

    }

    @Override
    public CharSequence getPageTitle(int position) {

          // Every tab gets the same title, VpiAbsTestActivity.m.
          return VpiAbsTestActivity.m;
    }
}
