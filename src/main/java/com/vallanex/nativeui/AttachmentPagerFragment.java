/*
 * Builds a swipeable pager of AttachmentFragment pages with a row of dot indicators. The content
 * comes from a post, taken from the factory or from the host intent's "post" extra, or else from
 * the single featured image of a "comment" or "reply" extra. onCreateView resolves these sources
 * and calls setupViewPager, which attaches the adapter and page listener and then calls
 * populateTabMenu to add pages, build the dots and pick the starting page. The host intent's
 * "current" extra selects that page; AttachmentFragment sets it when a tapped page opens
 * AttachmentViewActivity. setHeight must be called before the view is created for it to take
 * effect.
 */
package com.vallanex.nativeui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.hybridui.ViewPagerFixed;
import com.vallanex.mobileapp.R;

import dtos.post.TComment;
import dtos.post.TMultimedia;
import dtos.post.TPostDetail;
import dtos.post.TReply;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPagerFragment extends Fragment {

    private View parentLayout;

    private ViewPagerAdapter adapter;

    private ViewPagerFixed viewPager;

    private LinearLayout dotsLayout;

    /**
     * Up to five pages on each side of the current one are kept created, so nearby video and web
     * pages are not rebuilt while swiping.
     */
    private int offscreenPageLimit = 5;

    /**
     * Only whether this is positive matters: any positive value sets the pager to a fixed 400 dp,
     * not to this number.
     */
    private int viewpagerHeight = 0;

    FrameLayout frameLayout;

    /**
     * inflate is called with attachToRoot set to true, so it returns dotsLayout itself; the
     * individual dots are reached with dotsLayout.getChildAt.
     */
    private View[] dots = null;

    private TPostDetail post = null;
    private TComment comment;
    private TReply reply;

    public static final AttachmentPagerFragment newInstance(TPostDetail post) {
        AttachmentPagerFragment fragment = new AttachmentPagerFragment();
        fragment.post = post;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        parentLayout = inflater.inflate(R.layout.fragment_attachment_pager, container, false);
        frameLayout = parentLayout.findViewById(R.id.frameLayout);
        dotsLayout = (LinearLayout) parentLayout.findViewById(R.id.layout_dots);
        // A post passed to the factory wins over the intent's post. The comment and reply are
        // always read from the intent, but populateTabMenu uses them only when there is no post,
        // checking the comment first.
        if (post == null && getActivity().getIntent().getSerializableExtra("post") != null)
            post = (TPostDetail) getActivity().getIntent().getSerializableExtra("post");

        if (getActivity().getIntent().getSerializableExtra("comment") != null)
            comment = (TComment) getActivity().getIntent().getSerializableExtra("comment");

        if (getActivity().getIntent().getSerializableExtra("reply") != null)
            reply = (TReply) getActivity().getIntent().getSerializableExtra("reply");

        setupViewPager();

        return parentLayout;
    }

    private void setupViewPager() {

        viewPager = (ViewPagerFixed) parentLayout.findViewById(R.id.viewpager_content);

        if (viewpagerHeight > 0) {
            // For example, setHeight(250) on a screen with a density of 2.0 gives 400 dp, which is
            // 800 px.
            int px = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
                            viewPager.getContext().getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = px;
            viewPager.setLayoutParams(params);
        }

        // The child fragment manager is used, so the page fragments belong to this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The loop relies on one dot child per page at the same position; the selected
                // page's dot gets the selected drawable and all others the plain one.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i == index) {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_indicator_selected);
                    } else {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_indicator);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

        });

        // Pages are added after the adapter is attached, and populateTabMenu calls
        // notifyDataSetChanged once they are all in place.
        populateTabMenu();
    }

    private void populateTabMenu() {

        try {

            if (post != null) {

                if (post.getMultimedia() != null && post.getMultimedia().size() > 0) {

                    // There are four passes over the list, so pages are grouped as videos, PDFs,
                    // GIFs and then images, whatever the list order. Each page's index is the
                    // adapter count at the moment it is added, so it matches its position; for
                    // example, [jpg, mp4, pdf] becomes mp4 at 0, pdf at 1 and jpg at 2.
                    for (TMultimedia multimedia : post.getMultimedia()) {

                        // Both MP4 and "video/ytube" items become video pages; AttachmentFragment
                        // then chooses the player from the URL.
                        if (multimedia.getContentType().equalsIgnoreCase("video/mp4") || multimedia.getContentType().equalsIgnoreCase("video/ytube")) {
                            adapter.addFrag(AttachmentFragment.newInstance(AttachmentFragment.TYPE_VIDEO, multimedia.getUrl(), adapter.getCount(), post), "");
                        }

                    }
                    for (TMultimedia multimedia : post.getMultimedia()) {
                        if (multimedia.getContentType().equalsIgnoreCase("application/pdf")) {

                            adapter.addFrag(AttachmentFragment.newInstance(AttachmentFragment.TYPE_PDF, multimedia.getUrl(), adapter.getCount(), post), "");
                        }
                    }
                    for (TMultimedia multimedia : post.getMultimedia()) {
                        if (multimedia.getContentType().equalsIgnoreCase("image/gif")) {

                            String url = multimedia.getUrl();

                            // String.replace changes every occurrence, so "a__t1.gif" becomes
                            // "a_1.gif".
                            if (url.contains("__t")) {
                                //thumbnail, convert to full size
                                url = url.replace("__t", "_");
                            }

                            adapter.addFrag(AttachmentFragment.newInstance(AttachmentFragment.TYPE_GIF, url, adapter.getCount(), post), "");
                        }
                    }
                    for (TMultimedia multimedia : post.getMultimedia()) {
                        if (multimedia.getContentType().equalsIgnoreCase("image/bmp")
                                || multimedia.getContentType().equalsIgnoreCase("image/png")
                                || multimedia.getContentType().equalsIgnoreCase("image/jpg")
                                || multimedia.getContentType().equalsIgnoreCase("image/jpeg")) {

                            // Only images whose type is empty or "attachment" become pages; other
                            // images are skipped and do not use up an index.
                            String type = multimedia.getType();

                            if (TextUtils.isEmpty(type) || type.equals("attachment")) {

                                String url = multimedia.getUrl();
                                adapter.addFrag(AttachmentFragment.newInstance(AttachmentFragment.TYPE_IMAGE, url, adapter.getCount(), post), "");

                            }
                        }
                    }
                }
            }else  if (comment != null) {

                if (comment.getFeaturedAttachmentUrl() != null) {
                    // This branch runs only when post is null, so the single page gets index 0 and
                    // a null post, and AttachmentFragment then tries to take the post from its
                    // host.
                    adapter.addFrag(AttachmentFragment.newInstance(AttachmentFragment.TYPE_IMAGE, comment.getFeaturedAttachmentUrl(),  0, post), "");

                }
            } else if (reply != null ) {
               if(reply.getFeaturedAttachmentUrl()!=null)
                   adapter.addFrag(AttachmentFragment.newInstance(AttachmentFragment.TYPE_IMAGE, reply.getFeaturedAttachmentUrl(), 0, post), "");
            }

            // With no pages, the dots, the starting page and the refresh are all skipped.
            if (adapter.getCount() > 0) {
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                // Dots appear only when there are two or more pages; a single page hides the row.
                if (adapter.getCount() > 1) {
                    dots = new View[adapter.getCount()];

                    for (int i = 0; i < adapter.getCount(); i++) {
                        dots[i] = inflater.inflate(R.layout.layout_dot_indicator, dotsLayout, true);
                    }
                    dotsLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_indicator_selected);
                    dotsLayout.setVisibility(View.VISIBLE);
                } else {
                    dotsLayout.setVisibility(View.GONE);
                }
                // -1 is the default when the extra is missing, and it keeps the pager on page 0.
                if (getActivity().getIntent().getIntExtra("current", -1) != -1) {
                    viewPager.setCurrentItem(getActivity().getIntent().getIntExtra("current", -1));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
    }

    /**
     * Pages are served by list position from a list that grows only through addFrag; the titles
     * list is kept parallel to it, and every title added here is empty.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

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

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * The value is read in setupViewPager, so it must be set before onCreateView runs.
     */
    public void setHeight(int viewpagerHeight) {
        this.viewpagerHeight = viewpagerHeight;
    }
}
