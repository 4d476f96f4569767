/*
 * Drives an expandable feedback list in which every group row and every child row holds a
 * five-cell smiley grid backed by FeedbackChildAdapter, with layout 0 for groups and 1 for
 * children. A tap in a grid stores a 1-based rating on the ParentRating or ChildRating, passes
 * that item to the interactor and refreshes the whole list. For a parent, a rating at or below the
 * stored "fbexp" value expands the group with animation to show its child ratings, and a higher
 * rating collapses it. Every method reads mData by position, so positions must match the list last
 * passed to setData.
 */
package com.fenviza.inrestoc.feedback.adapter

import android.content.Context
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.AnimatedExpandableListView
import com.fenviza.inrestoc.feedback.FeedbackInteractor
import com.fenviza.inrestoc.feedback.data.ChildRating
import com.fenviza.inrestoc.feedback.data.ParentRating
import com.fenviza.inrestoc.util.Utils

class FeedbackParentAdapter(private val mActivity: FragmentActivity, private val mListView: AnimatedExpandableListView, private val mInteractor: FeedbackInteractor) : AnimatedExpandableListView.AnimatedExpandableListAdapter() {
    private var mData: List<ParentRating> = ArrayList()
    private val mContext: Context
    private val mInflater: LayoutInflater

    init {
        mContext = mActivity
        mInflater = LayoutInflater.from(mActivity)
    }

    /**
     * The list reference is replaced; the later rating updates change the items inside it rather
     * than the list itself.
     */
    fun setData(data: List<ParentRating>) {
        mData = data
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): ChildRating {
        return mData[groupPosition].mChildRatingList[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Recycled views keep their holder and grid adapter, so each bind must reapply the title, the
     * selection and the click listener for the current positions.
     */
    override fun getRealChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder?
        val view: View

        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.rating_child_item, parent, false)

            holder.mRatingTitle = view.findViewById(R.id.rating_title) as TextView
            holder.mRatingGridView = view.findViewById(R.id.rating_grid) as GridView
            holder.mRatingGridAdapter = FeedbackChildAdapter(mContext, 1)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.mRatingTitle.text = mData[groupPosition].mChildRatingList[childPosition].mChildRatingName
        holder.mRatingGridView.isDrawingCacheEnabled = true
        holder.mRatingGridView.isScrollingCacheEnabled = false
        holder.mRatingGridView.isAnimationCacheEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.mRatingGridView.isNestedScrollingEnabled = false
        }
        // Five columns lay the grid out as one row, matching the five cells FeedbackChildAdapter
        // reports.
        holder.mRatingGridView.numColumns = 5
        holder.mRatingGridView.adapter = holder.mRatingGridAdapter

        if (mData[groupPosition].mChildRatingList[childPosition].mChildRating != -1 || mData[groupPosition].mChildRatingList[childPosition].mChildRating != 0) {
            // Stored ratings are 1-based and grid indexes are 0-based: a rating of 3 selects index
            // 2, and a rating of 0 gives -1, which FeedbackChildAdapter treats as no selection.
            holder.mRatingGridAdapter.setSelectedIndex(mData[groupPosition].mChildRatingList[childPosition].mChildRating - 1)
        }

        // The listener is reattached on every bind so that it uses this row's group and child
        // positions; tapping the cell that is already chosen does nothing.
        holder.mRatingGridView.setOnItemClickListener { adapterView, itemView, position, id ->
            if (holder.mRatingGridAdapter.getSelectedIndex() != position) {
                updateChildAdapterView(groupPosition, childPosition, position, holder.mRatingGridAdapter, holder.mRatingGridView)
            }
        }
        notifyGroupExpanded(groupPosition)
        return view
    }

    override fun getRealChildrenCount(groupPosition: Int): Int {
        return mData[groupPosition].mChildRatingList.size
    }

    override fun getGroup(groupPosition: Int): ParentRating {
        return mData[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mData.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder?
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = mInflater.inflate(R.layout.rating_parent_item, parent, false)

            holder.mRatingTitle = view.findViewById(R.id.rating_title) as TextView
            holder.mRatingGridView = view.findViewById(R.id.rating_grid) as GridView
            holder.mRatingGridAdapter = FeedbackChildAdapter(mContext, 0)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.mRatingTitle.text = mData[groupPosition].mParentRatingName
        holder.mRatingGridView.isDrawingCacheEnabled = true
        holder.mRatingGridView.isScrollingCacheEnabled = false
        holder.mRatingGridView.isAnimationCacheEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.mRatingGridView.isNestedScrollingEnabled = false
        }
        holder.mRatingGridView.numColumns = 5
        holder.mRatingGridView.adapter = holder.mRatingGridAdapter

        if (mData[groupPosition].mParentRating != -1 || mData[groupPosition].mParentRating != 0) {
            holder.mRatingGridAdapter.setSelectedIndex(mData[groupPosition].mParentRating - 1)
        }

        holder.mRatingGridView.setOnItemClickListener { adapterView, itemView, position, id ->
            if (holder.mRatingGridAdapter.getSelectedIndex() != position) {
                updateParentAdapterView(groupPosition, position, holder.mRatingGridAdapter, holder.mRatingGridView)
            }
        }
        notifyGroupExpanded(groupPosition)
        return view
    }

    /**
     * The IDs equal the positions, so they stay stable only while setData is not given a reordered
     * list.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Child rows take no selection themselves; all input comes through the click listeners on
     * their grids.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Steps run in order: hide the keypad, mark the tapped cell, store the rating, hand the item
     * to the interactor, then expand or collapse. For example, with "fbexp" set to 3, tapping
     * position 1 stores rating 2 and expands the group, while tapping position 3 stores rating 4
     * and collapses it.
     */
    private fun updateParentAdapterView(groupPosition: Int, selectedPosition: Int, adapter: FeedbackChildAdapter?, view: View) {
        Utils.hideKeyPad(mActivity, view)
        adapter?.setSelectedIndex(selectedPosition)
        mData[groupPosition].setParentRating(selectedPosition + 1)
        mInteractor.updateParentFeedback(mData[groupPosition])
        // Child ratings are shown only when the parent rating is at or below the "fbexp" threshold
        if (FenviZaApplication.getInstance().getSharedPreferenceInt("fbexp") >= selectedPosition + 1) {
            if (!mListView.isGroupExpanded(groupPosition)) {
                mListView.expandGroupWithAnimation(groupPosition)
            }
        } else {
            if (mListView.isGroupExpanded(groupPosition)) {
                mListView.collapseGroupWithAnimation(groupPosition)
            }
        }
        // Rebinding all rows makes every grid redraw from the stored ratings.
        notifyDataSetChanged()
    }

    /**
     * Unlike the parent case, a child rating never expands or collapses anything; it only stores
     * the value and reports it.
     */
    private fun updateChildAdapterView(groupPosition: Int, childPosition: Int, selectedPosition: Int, adapter: FeedbackChildAdapter?, view: View) {
        Utils.hideKeyPad(mActivity, view)
        adapter?.setSelectedIndex(selectedPosition)
        mData[groupPosition].mChildRatingList[childPosition].setChildRating(selectedPosition + 1)
        mInteractor.updateChildFeedback(mData[groupPosition].mChildRatingList[childPosition])
        notifyDataSetChanged()
    }

    /**
     * Group and child rows share this holder type, and each holder owns its own grid adapter.
     */
    private class ViewHolder {
        lateinit var mRatingTitle: TextView
        lateinit var mRatingGridView: GridView
        lateinit var mRatingGridAdapter: FeedbackChildAdapter
    }
}
