/*
 * Feeds an animated expandable list with exactly one group, whose header shows the current city
 * and whose children are the city names. The current city comes from the controller's getCityTitle
 * when a controller was passed in, otherwise from setSelectedItem. The header text and the check
 * indicator on the matching child both follow that value. setData must be called before the list
 * asks for children, since items starts out null.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private List<String> items;
    private String selectedItem;
    private LayoutInflater inflater;
    private ISelectLocationController iSelectLocationController;

    /**
     * With this constructor there is no controller, so the shown city comes only from
     * setSelectedItem.
     */
    public CityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    public CityAdapter(Context context, ISelectLocationController iSelectLocationController) {
        inflater = LayoutInflater.from(context);
        this.iSelectLocationController = iSelectLocationController;
    }

    /**
     * Copies the names into a new list, so later changes to the caller's list do not alter the
     * rows; this does not notify the list view.
     */
    public void setData(List<String> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public void setSelectedItem(String city) {
        selectedItem = city;
    }
    public String getSelectedItem() {
        return selectedItem;
    }

    @Override
    public List<String> getChild(int groupPosition, int childPosition) {
        return items;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
        List<String> children = getChild(groupPosition, childPosition);
        ChildHolder holder;
        // Inflates the row once and keeps its views in a holder tag, so recycled rows skip the
        // lookups.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.list_item_loc, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.titleView.setText(children.get(childPosition));

        Drawable drawable = convertView.getContext().getResources().getDrawable(R.drawable.location_dim);
        holder.iconView.setBackground(drawable);

        String city = selectedItem;
        if (iSelectLocationController != null) {
            city = iSelectLocationController.getCityTitle();
        }
        // For example, with items [A, B] and current city "B", only the second row shows the
        // indicator; a null city matches no row.
        if (items.get(childPosition).equals(city)) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // This fixed label is not what is shown; getGroupView displays the current city instead.
        return "City";
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = getGroup(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.group_item_loc, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        String city = selectedItem;
        if (iSelectLocationController != null) {
            city = iSelectLocationController.getCityTitle();
        }
        holder.titleView.setText(city);

        // The arrow points up while the group is open and down while it is closed.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.drawable.arrow_up);
        } else {
            holder.indicatorView.setImageResource(R.drawable.arrow_down);
        }

        return convertView;
    }

    /**
     * Ids are plain positions, so reordering items changes them: they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupHolder {
        TextView titleView;
        ImageView indicatorView;
    }

    private static class ChildHolder {
        TextView titleView;
        ImageView indicatorView;
        ImageView iconView;
    }
}
