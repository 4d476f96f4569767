/*
 * Feeds a ViewPager with one MenuFragment per tab. The tab at position n gets the item list stored
 * under the n-th key of the menu map, passed as the serializable "menu_map" argument. The page
 * count is the tab count the caller supplied. Every page is reported as changed, so the pager
 * rebuilds all fragments after notifyDataSetChanged.
 */
package com.fenviza.inrestoc.menu.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Map;

public class MenuPagerAdapter extends FragmentStatePagerAdapter {
        int tabCount;
        private Map<String, ArrayList<Menu>> mMenu_map;

        /**
         * numOfTabs is taken as given and is not checked against the size of menu_map.
         */
        public MenuPagerAdapter(FragmentManager fm, int numOfTabs, Map<String, ArrayList<Menu>> menu_map) {
            super(fm);
            this.tabCount = numOfTabs;
            mMenu_map = menu_map;

        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                default:
                    return getFragmentWithMenuList(position);
            }
        }

    /**
     * Walks the keys in the map's own iteration order, counting until the counter equals pos; for
     * keys A, B, C and pos 2 it builds the fragment for C. When pos is not less than the number of
     * keys, no key matches and null is returned.
     */
    private Fragment getFragmentWithMenuList(int pos) {
        Fragment fragment = null;
        int i = 0;
        for(String key: mMenu_map.keySet()){
            if(i != pos){
                i++;
            }else{
                fragment = new MenuFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("menu_map", mMenu_map.get(key));
                fragment.setArguments(bundle);
                break;
            }
        }
        return fragment;
    }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
