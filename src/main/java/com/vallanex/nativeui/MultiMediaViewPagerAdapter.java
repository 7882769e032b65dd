/*
 * Binds multimedia items to card rows of a RecyclerView, with each row showing the item's image.
 * Taps on any row go to the single click listener given by the caller. Each row's position is
 * stored as its card's tag, so that shared listener can call getTag() to learn which item was
 * tapped.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.post.TMultimedia;

import java.util.ArrayList;

public class MultiMediaViewPagerAdapter extends RecyclerView.Adapter<MultiMediaViewPagerAdapter.MultiMediaViewHolder>
{
    private ArrayList<TMultimedia> multiMediaList;
    Context mContext;
    private View.OnClickListener itemClickListner;

    MultiMediaViewPagerAdapter(Context mContext, ArrayList<TMultimedia> multiMediaList, View.OnClickListener itemClickListener)
    {
        this.mContext      = mContext;
        this.multiMediaList   = multiMediaList;
        this.itemClickListner = itemClickListener;
    }


    @Override
    public MultiMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_details_multiledia_view, parent, false);
        return new MultiMediaViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MultiMediaViewHolder holder, int position)
    {
        String imgUrl = multiMediaList.get(position).getUrl();

        // Only items with a type get an image. A typed item with a URL loads it behind a
        // placeholder, while a typed item with no URL shows the placeholder drawable alone.
        if(multiMediaList.get(position).getType() != null)
        {
            if(imgUrl != null)
            {
                VallaNex.getPicassoQueue().load(imgUrl).placeholder(R.drawable.featured_attachment_place_holder).into(holder.multiMediaImgView);
            }
            else
            {
                VallaNex.getPicassoQueue().load(R.drawable.featured_attachment_place_holder).into(holder.multiMediaImgView);
            }
        }

        // The tag is set again on every bind because rows are recycled; without this, a reused
        // card would still carry the position of the item it showed before.
        holder.multiMediaCardView.setTag(position);
        holder.multiMediaCardView.setOnClickListener(itemClickListner);
    }


    @Override
    public int getItemCount()
    {
        return multiMediaList.size();
    }


    class MultiMediaViewHolder extends RecyclerView.ViewHolder
    {
        ImageView multiMediaImgView;
        CardView multiMediaCardView;

        MultiMediaViewHolder(View itemView)
        {
            super(itemView);
            // Both views are looked up once when the holder is built and then reused across binds.
            multiMediaImgView = itemView.findViewById(R.id.multiMediaImgView);
            multiMediaCardView = itemView.findViewById(R.id.multiMediaCardView);
        }
    }
}
