/*
 * Backs a RecyclerView of server-side drafts, binding each TPostDetail to a DraftHolder and
 * driving the draft list screen's selection and deletion. A long press enters selection mode.
 * After that, taps change selection instead of opening the draft editor, and the hosting
 * DraftListActivity is told to show its delete menu and selected count. deleteDrafts sends one
 * delete request per selected draft and records how many are outstanding in pendingDeleteCount.
 * Each successful response removes that draft locally and lowers the shared draft count, and the
 * last one to finish asks the activity to refresh. Selection is read from each draft's own
 * selected flag.
 */
package com.vallanex.draft;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.ControllerActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnlineDraftAdapter extends RecyclerView.Adapter<DraftHolder> {

    /**
     * Number of delete requests still awaiting a successful response; set by deleteDrafts and
     * counted down in DeleteDraftAfterPublishResponse.onSuccess. Example: three selected drafts
     * set it to 3, and only the third success brings it to 0 and triggers the list refresh.
     */
    int pendingDeleteCount = 0;
    /**
     * Callback that receives the adapter position of a long-pressed item and returns whether it
     * consumed the press.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClicked(int pos);
    }


    private int TAG_ANIMATION = 0;
    private int lastPosition = -1;
    private Context context = null;
    /**
     * Drafts in display order; positions passed to onBindViewHolder index directly into this list.
     */
    private List<TPostDetail> draftList;
    /**
     * True once a long press or selectAll starts selection; while set, taps change selection
     * instead of opening a draft. deleteDrafts clears it.
     */
    private boolean isInSelectionMode = false;

    public OnlineDraftAdapter(Context context) {
        super();
        this.context = context;
        this.draftList = new ArrayList<>();
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_draft, parent, false);

        return new DraftHolder(view);
    }

    @Override
    public void onBindViewHolder(final DraftHolder holder, int position) {

        // Listeners are re-created on every bind so that a recycled holder always acts on the
        // draft now at this position.
        final TPostDetail onlineDraft = draftList.get(position);

        holder.populateData(onlineDraft);

        holder.getView().setOnLongClickListener(view -> {
            // Entering selection mode here makes every later tap on any row take the selection
            // branch of the click listener.
            isInSelectionMode = true;

            holder.toggleSlection();

            // The activity is only updated when the row sits inside a DraftListActivity; other
            // hosts just get the selection toggled.
            if (view.getContext() instanceof DraftListActivity) {
                ((DraftListActivity) view.getContext()).showDeleteMenu(true);
                ((DraftListActivity) view.getContext()).showSelectedCount();
            }

            // The analytics label is the user name when one is set, otherwise a fixed screen
            // label; every event in this adapter uses the same rule.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Draft Item Selected")
                    .setLabel(!VallaNex.getUserName().isEmpty()
                            ? VallaNex.getUserName()
                            : "Draft Screen")
                    .build());

            // Returning true consumes the long press so the click listener does not also fire for
            // it.
            return true;

        });

        holder.getView().setOnClickListener(view -> {

            if (isInSelectionMode) {
                holder.toggleSlection();
                ((DraftListActivity) view.getContext()).showSelectedCount();

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Item Clicked in selection Mode")
                        .setLabel(!VallaNex.getUserName().isEmpty()
                                ? VallaNex.getUserName()
                                : "Draft Screen")
                        .build());

            } else {
                // Outside selection mode the tap opens the editor with both the draft's id and the
                // draft object itself, which therefore has to be a type an Intent extra can carry.
                Intent intent = new Intent(view.getContext(), ControllerActivity.class);
                intent.putExtra("draftID", onlineDraft.getUuid());
                intent.putExtra("onlineDraft", onlineDraft);
                view.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Item Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty()
                                ? VallaNex.getUserName()
                                : "Draft Screen")
                        .build());
            }
        });
    }

    @Override
    public int getItemCount() {
        return draftList.size();
    }

    public void clearData() {
        if (draftList != null) {
            draftList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * A null draft is ignored but the list is still redrawn.
     */
    public void addDraft(TPostDetail onlineDraft) {
        if (onlineDraft != null) {
            draftList.add(onlineDraft);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the drafts in their given order. An exception part way through is printed and
     * swallowed, leaving the drafts added so far in place, and the final full refresh runs either
     * way.
     */
    public void addDrafts(ArrayList<TPostDetail> onlineDraftList) {

        try {
            if (onlineDraftList != null && onlineDraftList.size() > 0) {
                for (int i = 0; i < onlineDraftList.size(); i++) {
                    draftList.add(onlineDraftList.get(i));
                    notifyItemInserted(draftList.size() - 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Records the number of selected drafts before sending any request so the response callbacks
     * can count down to zero. The drafts stay in the list until each delete succeeds, and leaving
     * selection mode here means the next tap opens a draft again.
     */
    public void deleteDrafts(DraftManager draftManager) {
        pendingDeleteCount = getSelectedCount();
        for (TPostDetail draft : draftList) {
            if (draft.isSelected()) {
                deleteOnlineDraft(draft.getUuid());
            }
        }

        isInSelectionMode = false;

        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(final DraftHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public boolean isInSelectionMode() {
        return isInSelectionMode;
    }

    public void setInSelectionMode(boolean inSelectionMode) {
        isInSelectionMode = inSelectionMode;
    }

    /**
     * Counts drafts whose selected flag is set with a full pass over the list on every call, so
     * the result stays correct after removals.
     */
    public int getSelectedCount() {
        int count = 0;
        for (TPostDetail draft : draftList) {
            if (draft.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every draft selected and enters selection mode. This needs the adapter's context to be
     * a DraftListActivity, since it is cast to one to update the delete menu and count.
     */
    public void selectAll() {
        isInSelectionMode = true;
        for (TPostDetail draft : draftList
                ) {
            draft.setSelected(true);

        }
        ((DraftListActivity) context).showDeleteMenu(true);
        ((DraftListActivity) context).showSelectedCount();
        notifyDataSetChanged();
    }

    /**
     * Clears the selected flag on every draft; selection mode itself stays as it was.
     */
    public void clearSelection() {
        for (TPostDetail draft : draftList
                ) {
            draft.setSelected(false);
            notifyDataSetChanged();

        }

        notifyDataSetChanged();

    }

    /**
     * Builds the draft's endpoint by substituting the uuid into the path placeholder and issues an
     * HTTP DELETE with empty parameters; the result arrives in a DeleteDraftAfterPublishResponse
     * bound to that uuid.
     */
    public void deleteOnlineDraft(String uuid) {
        RequestParams params = new RequestParams();
        String urlStr = "https://www.medboard.example/api/v2/drafts/:uuid";
        urlStr = urlStr.replace(":uuid", uuid);

        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null) {
            // With no network object the delete is silently skipped, so pendingDeleteCount never
            // reaches zero for that draft.
            networkObj.delete(urlStr, params, new DeleteDraftAfterPublishResponse(uuid));
        }

    }

    /**
     * Response handler for one draft delete, remembering which uuid it belongs to so the matching
     * list entry can be removed on success.
     */
    class DeleteDraftAfterPublishResponse extends OnGetResponse {

        String draftUUID = "";

        public DeleteDraftAfterPublishResponse(String draftUUID) {
            this.draftUUID = draftUUID;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            pendingDeleteCount--;
            // Removing through the iterator avoids a ConcurrentModificationException; every entry
            // with the matching uuid is removed, so duplicates go together.
            Iterator<TPostDetail> iterator = draftList.iterator();
            while (iterator.hasNext()) {
                if (draftUUID.equals(iterator.next().getUuid())) {
                    iterator.remove();
                }
            }
            // The shared draft count is lowered once per successful delete and copied to the local
            // user so the stored total follows it.
            MainTabActivity.draftCount--;
            VallaNex.getLocalUser().setDraftsCount(MainTabActivity.draftCount);

            // Only the response that brings the outstanding count to zero asks the activity to
            // refresh its draft list.
            if (pendingDeleteCount == 0) {
                ((DraftListActivity) context).refreshDraftlist();
            }

            ((DraftListActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The notification is posted through runOnUiThread so it reaches the
                    // RecyclerView on the main thread, whatever thread delivered the response.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Failures leave the draft in the list and pendingDeleteCount unchanged, so no final refresh
         * happens.
         */
        @Override
        public void onFailure(int statusCode, byte[] error) {
        }

    }
}
