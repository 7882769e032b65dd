/*
 * Supplies an ExpandableListView with header rows and child rows, built from a list of header
 * pairs and a map of child lists keyed by each header's first value. Counts, items and views all
 * go through the private children lookup. A header whose key is absent from the map therefore
 * shows as a group with no children and no arrow. The list and map are held by reference, so the
 * adapter always reads the caller's current contents.
 */
package com.vallanex.hybridui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.vallanex.mobileapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the navigation drawer's expandable menu. Headers and children are (label, label)
 * pairs; children are looked up by the header's first value. The expand arrow shows only for
 * headers that have children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Pair<String, String>> listDataHeader;
    /**
     * Keyed by a header pair's first value; the header's second value is the label that is shown.
     */
    private final HashMap<String, List<Pair<String, String>>> listDataChild;

    public ExpandableListAdapter(Context context, List<Pair<String, String>> listDataHeader,
                                 HashMap<String, List<Pair<String, String>>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    /**
     * Resolves a group position to its child list through the header's first value; returns null
     * when the map has no entry for that key.
     */
    private List<Pair<String, String>> children(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition).first);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Pair<String, String>> children = children(groupPosition);
        // A missing entry counts as zero children, so such a header still renders, as a group that
        // cannot expand.
        return children == null ? 0 : children.size();
    }

    @Override
    public Pair<String, String> getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Pair<String, String> getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not rely on them
        // surviving data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused and inflation happens only when none is given. Because rows are
        // reused, every field below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        TextView textViewHeader = (TextView) convertView.findViewById(R.id.textView_list_header);
        textViewHeader.setText(getGroup(groupPosition).second);

        ImageView imageViewIndicator = (ImageView) convertView.findViewById(R.id.imageView_group_indicator);
        if (getChildrenCount(groupPosition) > 0) {
            imageViewIndicator.setVisibility(View.VISIBLE);
            // The arrow is turned 180 degrees when expanded and back to 0 when collapsed. Both
            // cases are set because a recycled view may still carry the other rotation.
            imageViewIndicator.setRotation(isExpanded ? 180f : 0f);
        } else {
            imageViewIndicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        TextView textViewItem = (TextView) convertView.findViewById(R.id.textView_list_item);
        // Only the child's second value is shown; its first value is not used by this adapter.
        textViewItem.setText(getChild(groupPosition, childPosition).second);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
