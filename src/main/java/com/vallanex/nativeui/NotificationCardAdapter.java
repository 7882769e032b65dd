/*
 * Shows notification cards in a RecyclerView from notifications parsed out of JSON arrays. The
 * list is static, so the static seenNotification can mark an entry without an adapter reference,
 * and every new adapter replaces the list for all users of the class. addNotifications appends,
 * clearData empties and seenAll marks every entry seen, and each of them then redraws the whole
 * list.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationCardAdapter extends RecyclerView.Adapter<NotificationCardHolder> {
    private static ArrayList<Notification> notificationList;
    private Context context;
    private int lastPosition = -1;

    NotificationCardAdapter(Context context) {
        this.context = context;
        notificationList = new ArrayList<>();
    }

    @NonNull
    @Override
    public NotificationCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notification, parent, false);
        return new NotificationCardHolder(context, v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationCardHolder holder, int position) {
        holder.populateData(notificationList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull NotificationCardHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation on a card when it leaves the window.
        holder.cardView.clearAnimation();
    }

    void addNotifications(JSONArray jsonArray) {
        try {
            // Appends rather than replaces. If one element fails to parse, the loop stops there,
            // keeps the elements added before it, and still redraws.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    notificationList.add(new Notification(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        notificationList.clear();
        notifyDataSetChanged();
    }

    void seenAll() {
        for (Notification notification: notificationList) {
            notification.setSeen(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not redraw. The position must lie within the list, and the caller must refresh the view
     * itself.
     */
    static void seenNotification(int position) {
        if(notificationList.size() > 0) {
            notificationList.get(position).setSeen(true);
        }
    }
}
