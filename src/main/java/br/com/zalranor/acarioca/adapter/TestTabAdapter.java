/*
 * Reports two pages to the pager indicator, each using the platform's agenda menu icon.
 */
package br.com.zalranor.acarioca.adapter;

import com.viewpagerindicator.IconPagerAdapter;

public class TestTabAdapter implements IconPagerAdapter {

    @Override
    public int getIconResId(int index) {
        return android.R.drawable.ic_menu_agenda;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
