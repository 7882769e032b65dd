/*
 * Shows PostPageFragment cards in a wrap-height pager under a dot indicator, over a fixed
 * background image and gradient. onCreateView binds the views and connects the pager to an adapter
 * backed by a plain fragment list. populateData later refills that list from a list of posts and
 * inflates one dot per post. The page-change listener then recolors dots up to maxPages, a count
 * shared with populateData, so only the current page's dot uses the selected drawable.
 */
package com.vallanex.Home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.WrapHeightViewPager;
import com.vallanex.mobileapp.R;
import com.google.android.material.tabs.TabLayout;

import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.List;

public class PostViewPagerView extends Fragment {
    AppCompatButton buttonGetStarted;
    ViewPagerAdapter adapter;
    private View parentLayout;
    LinearLayout dotsLayout;
    WrapHeightViewPager viewPager;
    private RelativeLayout layoutCardContainer;
    private ImageView imageBackground;
    /**
     * Starts at 0, so the page listener touches no dots until populateData sets the count.
     */
    int maxPages = 0;
    /**
     * Empty until populateData sizes it to the number of posts.
     */
    View[] dots = new View[maxPages];
    TabLayout tabLayout;


    public PostViewPagerView() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentLayout = inflater.inflate(R.layout.activity_post_viewpager, container, false);
        layoutCardContainer = (RelativeLayout) parentLayout.findViewById(R.id.layout_card_container);
        dotsLayout = (LinearLayout) parentLayout.findViewById(R.id.layout_dots);
        imageBackground = (ImageView) parentLayout.findViewById(R.id.image_background);
        viewPager = (WrapHeightViewPager) parentLayout.findViewById(R.id.viewpager_content);
        // setPadding takes pixels, so this is 8 px at the bottom.
        viewPager.setPadding(0, 0, 0, 8);
        // The child fragment manager is used because the pages are fragments nested in this one.
        adapter = new PostViewPagerView.ViewPagerAdapter(getChildFragmentManager());
        setupViewPager();
        imageBackground.setImageResource(R.drawable.card_backround_read_again);
        Drawable drawable = layoutCardContainer.getContext().getResources().getDrawable(R.drawable.card_gradient_yellow);
        layoutCardContainer.setBackgroundDrawable(drawable);
        return parentLayout;
    }

    private void setupViewPager() {
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes dotsLayout holds at least maxPages children.
                for (int i = 0; i < maxPages; i++) {
                    if (i == position) {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_indicator_selected);
                    } else {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_indicator);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Must run after onCreateView, since adapter and dotsLayout are set there; any exception is
     * printed and swallowed.
     */
    public void populateData(List<TPostDetail> dto_posts) {
        try {
            // Clearing and notifying lets the pager drop the old pages, because getItemPosition
            // returns POSITION_NONE for fragments no longer in the list.
            adapter.mFragmentList.clear();
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            adapter.notifyDataSetChanged();
            for (int i = 0; i < dto_posts.size(); i++) {
                TPostDetail post = dto_posts.get(i);
                adapter.addFrag(PostPageFragment.newInstance(post), "");
            }
            adapter.notifyDataSetChanged();
            maxPages = dto_posts.size();
            dots = new View[maxPages];
            for (int i = 0; i < maxPages; i++) {
                // With attachToRoot true, each dot is appended to dotsLayout, and inflate returns
                // dotsLayout itself, so every entry of dots refers to the container.
                dots[i] = mInflater.inflate(R.layout.layout_dot_indicator, dotsLayout, true);
            }
            // Marks the first page's dot as selected, because onPageSelected only fires after the
            // page changes.
            dotsLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_indicator_selected);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    static class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Gives every fragment instance its own id, so FragmentPagerAdapter, which tags its
         * fragments by item id, does not reuse an old fragment at the same position.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(mFragmentList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Unknown fragments get POSITION_NONE and are removed on notifyDataSetChanged.
            int index = mFragmentList.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        /**
         * The title is ignored; only the fragment is stored.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
        }
    }


}
