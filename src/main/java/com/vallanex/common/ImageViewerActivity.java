/*
 * Shows a swipeable, zoomable gallery of images. onCreate reads a list of image URLs or file paths
 * from the intent into the static imagesUrlList, which the static pager adapter uses both for its
 * page count and for each page's source. It then opens the pager at the "currentPos" index. Each
 * page is a SwipeFragment whose source is loaded with Picasso, and pinch-zoom is attached only
 * after that image has loaded.
 */
package com.vallanex.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

import utils.RoundedCornersTransform;

public class ImageViewerActivity extends FragmentActivity   {

    static final int NUM_ITEMS = 6;
    ViewPager viewPager;
    ImageFragmentPagerAdapter imageFragmentPagerAdapter;
    public static ArrayList<String> imagesUrlList;
    int openPagePosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // When the extra is absent, whatever list is already in the static field stays and is
        // shown again. getCount needs that list to be non-null.
        if(getIntent().getSerializableExtra("imagesUrlList") != null){
            imagesUrlList = (ArrayList<String>) getIntent().getSerializableExtra("imagesUrlList");
        }

        openPagePosition = getIntent().getIntExtra("currentPos", 0);

        imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(imageFragmentPagerAdapter);
        // The start index is passed on unchecked, and ViewPager clamps it into the range 0 to
        // count-1.
        viewPager.setCurrentItem(openPagePosition);



    }
    @Override
    public void onBackPressed() {
        finish();
    }




    public static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {
        public ImageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imagesUrlList.size();
        }

        @Override
        public Fragment getItem(int position) {
            SwipeFragment fragment = new SwipeFragment();
            return (SwipeFragment.newInstance(imagesUrlList.get(position)));
        }
    }

    public static class SwipeFragment extends Fragment {

        private String url = "";
        ImageView imageView;
        PhotoViewAttacher mAttacher;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View swipeView = inflater.inflate(R.layout.fragment_image, container, false);
             imageView = (ImageView) swipeView.findViewById(R.id.imageView);

            // The value defaults to an empty string when the argument is missing, so the contains
            // check below never sees null.
            url = getArguments().getString("url", "");


            if (VallaNex.getPicasso() != null) {
                // A source containing "http" is loaded as a remote URL with rounded corners.
                // Anything else is read as a local file path, without the transform.
                if (url.contains("http"))
                    VallaNex.getPicassoQueue()
                            .load(url)
                            .transform(new RoundedCornersTransform())
                            .placeholder(R.drawable.avatar_100x100)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The zoom attacher is created only after the bitmap is in
                                    // place, so it matches the loaded image. On error the
                                    // placeholder stays and no zoom is attached.
                                    mAttacher = new PhotoViewAttacher(imageView);
                                    mAttacher.update();
                                }

                                @Override
                                public void onError(Exception ex) {

                                }
                            });
                else
                    VallaNex.getPicassoQueue()
                            .load(new File(url))
                            .placeholder(R.drawable.avatar_100x100)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    mAttacher = new PhotoViewAttacher(imageView);
                                    mAttacher.update();
                                }

                                @Override
                                public void onError(Exception ex) {

                                }
                            });
            }


            return swipeView;
        }

        /**
         * The URL travels in the arguments bundle, which lets the framework restore it when it
         * recreates the fragment.
         */
        static SwipeFragment newInstance(String url) {
            SwipeFragment swipeFragment = new SwipeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            swipeFragment.setArguments(bundle);
            return swipeFragment;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }


    }


}
