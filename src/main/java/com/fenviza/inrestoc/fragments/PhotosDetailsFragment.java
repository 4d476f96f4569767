/*
 * Shows photos in a swipeable ViewPager and opens at the album position given by the "item"
 * argument. The view inflated in onCreateView is kept in ret so that onActivityCreated can find
 * the pager inside it.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.photos.ImageAdapter;

public class PhotosDetailsFragment extends Fragment {

    private View ret;


    public PhotosDetailsFragment(){
        super();
    }
    public static PhotosDetailsFragment newInstance() {
        PhotosDetailsFragment frag=new PhotosDetailsFragment();
        return frag;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ret = inflater.inflate(R.layout.details_activity, container, false);
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set, because getArguments() is read here without a check. A missing
        // "item" key opens position 0.
        int positionInAlbum = getArguments().getInt("item",0);

        ViewPager photosPager = (ViewPager) ret.findViewById(R.id.view_pager);
        photosPager.setAdapter(new ImageAdapter(ret.getContext()));
        // Called after the adapter is set so that the pager has pages to move to. For example,
        // item 3 opens the fourth photo.
        photosPager.setCurrentItem(positionInAlbum);
    }
}
