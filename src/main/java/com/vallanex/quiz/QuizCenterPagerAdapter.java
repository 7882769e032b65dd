/*
 * Supplies the two pages of the quiz center pager from fragments registered through addFrag. Each
 * page title is the registered text with an icon drawn over its leading space. Whenever a new page
 * becomes primary, the adapter passes that page's view to QuizCenterViewPager so the pager can
 * resize its height to fit the page.
 */
package com.vallanex.quiz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.vallanex.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","UnusedReturnValue","ConstantConditions"})
public class QuizCenterPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    // Starts at -1 so the first page made primary always triggers a measure.
    private int mCurrentPosition = -1;
    String title;
    Drawable myDrawable;

    QuizCenterPagerAdapter(FragmentManager fm, QuizCenterActivity quizCenterActivity) {
        super(fm);
        // The application context is kept only to load the tab icon drawables.
        this.context = quizCenterActivity.getApplicationContext();

    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The count is fixed at 2 whatever addFrag received, so at least two fragments must be
        // added before the pager asks for pages, or getItem's list lookup throws.
        return 2;
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position){
            // For any position other than 0 or 1, myDrawable keeps whatever a previous call left
            // in it. If that is still null, the catch below swallows the failure and the title is
            // returned without an icon.
            default:
                break;
            case 0:
                myDrawable = context.getResources().getDrawable(R.drawable.icon_overview);
                break;
            case 1:
                myDrawable = context.getResources().getDrawable(R.drawable.icon_all_quizz);
        }

        title = mFragmentTitleList.get(position);
        // Three spaces lead the title; the icon span covers only the first, leaving two spaces
        // between icon and text.
        SpannableStringBuilder sb = new SpannableStringBuilder("   " + title); // space added before text for icon
        try {
            myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(myDrawable, ImageSpan.ALIGN_BOTTOM);
            // The span covers character 0 only (end index 1 is exclusive), replacing the first
            // space with the drawable at its natural size.
            sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return sb;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

        // The position is recorded only once the fragment has a view, so a page whose view is not
        // yet created is measured on a later call.
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            QuizCenterViewPager pager = (QuizCenterViewPager) container;
            if (fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }
}
