/*
 * Supplies a fixed row of five smiley cells for a rating grid. The stored selected index decides
 * how each cell is drawn: cells before it show their selected smiley, the chosen cell shows its
 * selected smiley inside a separate container, and later cells show unselected smileys. The
 * constructor's mView value picks the parent layout (0) or the child layout (any other value).
 */
package com.fenviza.inrestoc.feedback.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.ThemeUtils

class FeedbackChildAdapter constructor(private val mContext: Context, private val mView: Int) : BaseAdapter() {
    private var mSelectedDrawables = ArrayList<Int>()
    private var mUnselectedDrawables = ArrayList<Int>()
    /**
     * A value of -1 means nothing is chosen, so every cell shows its unselected smiley.
     */
    private var mSelectedPosition = -1
    private val mInflater: LayoutInflater

    fun setSelectedIndex(pos: Int) {
        mSelectedPosition = pos
        notifyDataSetChanged()
    }

    fun getSelectedIndex(): Int {
        return mSelectedPosition
    }

    override fun getCount(): Int {
        // The count is fixed at five, and getView indexes both drawable lists by position, so each
        // list needs at least five entries.
        return 5
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder?
        val view: View

        if (convertView == null) {
            if (mView == 0)
                view = mInflater.inflate(R.layout.rating_grid_item_parent, null)
            else
                view = mInflater.inflate(R.layout.rating_grid_item_child, null)
            holder = ViewHolder()
            holder.mRatingItem = view.findViewById(R.id.rating_grid_item) as ImageView
            holder.mRatingItemSelected = view.findViewById(R.id.rating_grid_item_selected) as ImageView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // For example, with index 2 chosen, positions 0 and 1 show their selected image in the
        // plain view, position 2 shows it in the container, and positions 3 and 4 show unselected
        // images.
        if (mSelectedPosition != -1 && position <= mSelectedPosition) {
            if (position == mSelectedPosition) {
                holder.mRatingItem.visibility = View.GONE
                val rowLayout = holder.mRatingItemSelected.parent as RelativeLayout
                rowLayout.visibility = View.VISIBLE
                holder.mRatingItemSelected.setImageResource(mSelectedDrawables[position])
            } else {
                holder.mRatingItem.visibility = View.VISIBLE
                val rowLayout = holder.mRatingItemSelected.parent as RelativeLayout
                rowLayout.visibility = View.GONE
                holder.mRatingItem.setImageResource(mSelectedDrawables[position])
            }
        } else {
            holder.mRatingItem.visibility = View.VISIBLE
            val rowLayout = holder.mRatingItemSelected.parent as RelativeLayout
            rowLayout.visibility = View.GONE
            holder.mRatingItem.setImageResource(mUnselectedDrawables[position])
        }
        return view
    }

    class ViewHolder {
        lateinit var mRatingItem: ImageView
        lateinit var mRatingItemSelected: ImageView
    }

    init {
        // The drawable lists are read once here, so the adapter keeps using the lists it received
        // at construction.
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val smileyDrawables = ThemeUtils.getSmileyDrawables()
        mSelectedDrawables = smileyDrawables.getmSelectedDrawables()
        mUnselectedDrawables = smileyDrawables.getmUnSelectedDrawables()
    }
}
