/*
 * Serves pager pages from a list of fragments supplied by the caller: each position indexes the
 * list, and the page count is its size.
 */
package cn.fendador;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.List;

/**
 * 主页碎片管理器
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragment;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragment) {
        super(fm);
        // The list is kept by reference, not copied; positions must stay within 0 to size-1, or
        // get throws.
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragment.get(position);
    }

    @Override
    public int getCount() {
        return fragment.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the page's Fragment, so its view is the one to match.
        return ((Fragment) object).getView() == view;
    }

}
