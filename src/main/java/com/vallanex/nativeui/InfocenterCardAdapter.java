/*
 * Feeds a RecyclerView with info center cards, inflating card_infocenter for each row and handing
 * the card at that position to an InfocenterCardHolder to fill. The adapter keeps the caller's
 * list itself rather than a copy, so addPosts and clearData change the same list a caller passed
 * in or got from getPostList. Each of those changes redraws the whole list through
 * notifyDataSetChanged.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.newinfocenter.InfocenterCardHolder;

import dtos.infocenter.TinfocenterCard;

import java.util.List;

public class InfocenterCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<TinfocenterCard> infocenters;
    Context mContext;

    public InfocenterCardAdapter(Context context, List<TinfocenterCard> infocenters)
    {
        this.infocenters  = infocenters;
        this.mContext     = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_infocenter, parent, false);
        return new InfocenterCardHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        TinfocenterCard card = infocenters.get(position);

        if (position == infocenters.size())
        {
            ((InfocenterCardHolder) holder).showProgressBar();
        } else
        {
            ((InfocenterCardHolder) holder).hideProgressBar();
        }

        ((InfocenterCardHolder) holder).populateData(card, mContext);
    }


    @Override
    public int getItemCount()
    {
        return infocenters.size();
    }


    /**
     * A null page is ignored. Otherwise the new cards are appended after those already shown, so
     * repeated calls build up one growing list.
     */
    public void addPosts(List<TinfocenterCard> postList)
    {
        if (postList != null)
        {
            infocenters.addAll(postList);
            notifyDataSetChanged();
        }
    }


    public void clearData()
    {
        infocenters.clear();
        notifyDataSetChanged();
    }


    public List<TinfocenterCard> getPostList()
    {
        return this.infocenters;
    }


    /**
     * This swaps the backing list without notifying the view, so the caller must trigger a refresh
     * itself before the new cards show.
     */
    public void setPostList(List<TinfocenterCard> postList)
    {
        this.infocenters = postList;
    }
}
