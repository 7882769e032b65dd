/*
 * Supplies the pages of an auto image slider, one page per multimedia item. Each page inflates
 * image_slider_layout_item and fills its image view from the item's URL through the app's shared
 * Picasso queue.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import dtos.post.TMultimedia;

import java.util.ArrayList;

/**
 * Slider adapter that shows the image of each multimedia item.
 */
public class MultiMediaSliderAdapter extends SliderViewAdapter<MultiMediaSliderAdapter.SliderAdapterVH>
{
    // multimedia items whose images are shown.
    private ArrayList<TMultimedia> mSliderItems;

    private Context context;

    public MultiMediaSliderAdapter(Context context, ArrayList<TMultimedia> sliderDataArrayList)
    {
        this.context      = context;
        this.mSliderItems = sliderDataArrayList;
    }


    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent)
    {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }


    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position)
    {
        // The URL is read from the list at bind time. Picasso shows the placeholder drawable while
        // it loads, then puts the image into this page's view.
        final String imgUrl = mSliderItems.get(position).getUrl();
        VallaNex.getPicassoQueue().load(imgUrl).placeholder(R.drawable.featured_attachment_place_holder).into(viewHolder.iv_auto_image_slider);
    }


    /**
     * The page count is the list size, so an empty list gives a slider with no pages.
     */
    @Override
    public int getCount()
    {
        return mSliderItems.size();
    }


    class SliderAdapterVH extends SliderViewAdapter.ViewHolder
    {
        View itemView;
        ImageView iv_auto_image_slider;

        public SliderAdapterVH(View itemView)
        {
            super(itemView);
            // The image view is looked up once per holder, so each bind only has to start a load
            // into it.
            iv_auto_image_slider = itemView.findViewById(R.id.iv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
