/*
 * Shows a reservation's menu as a RecyclerView list, one row per dish with its title, veg or
 * non-veg icon, cost and a quantity spinner. setItems must run before any row is created, because
 * it builds the list of quantity choices that every view holder's spinner adapter uses. Picking a
 * quantity writes it into that row's Menu and refreshes the row's cost text. It then asks
 * AddReservationBaseUI to recompute the total, and enables or disables the reserve button against
 * the pax limit.
 */
package com.fenviza.inrestoc.addreservation.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.util.Utils

import java.text.DecimalFormat

class ReservationMenuAdapter(private val mContext: Context, private var menuList: ArrayList<Menu>, private val addReservationBaseUI: AddReservationBaseUI) : RecyclerView.Adapter<ReservationMenuAdapter.MenuViewHolder>() {
    /**
     * Holds the strings "0" up to paxLimit, so spinner position i always means quantity i; it is
     * lateinit and only set in setItems.
     */
    private lateinit var countList: ArrayList<String>
    /**
     * Stays 0 until setItems runs.
     */
    private var paxLimit: Int = 0
    /**
     * Read once from the application instance at construction, then reused for limit lookups and
     * the limit error text.
     */
    private val b2CconfigResults: FenviZaJSONParser.B2CconfigResults

    val items: ArrayList<Menu>
        get() = menuList

    init {
        val mApplication = FenviZaApplication.getInstance()
        b2CconfigResults = mApplication.b2cCategoryResult
    }

    fun setItems(menuList: ArrayList<Menu>) {
        this.menuList = menuList
        countList = ArrayList()
        if (Utils.isPayAndReserveEnabledOutlet()) {

            // The limit comes from the config entry for the currently selected place.
            paxLimit = b2CconfigResults.paxLimit[FenviZaApplication.placeSpinner] as Int

        } else {
            paxLimit = 20
        }
        // The range is inclusive, so a limit of 20 gives 21 choices, 0 through 20.
        for (i in 0..paxLimit) {
            countList.add("" + i)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.reserve_a_table_menu_item, viewGroup, false)
        return MenuViewHolder(view, mContext, countList)
    }

    override fun onBindViewHolder(orderViewHolder: MenuViewHolder, position: Int) {

        orderViewHolder.menuTitle.text = menuList[orderViewHolder.adapterPosition].title
        // Shows the unit cost, then cost times quantity, both formatted with DECIMAL_FORMAT; for
        // example, cost 250 and quantity 2 show a total of 500.
        orderViewHolder.menuCost.text = (addReservationBaseUI.activity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menuList[orderViewHolder.adapterPosition].cost)
                + " | Total: " + addReservationBaseUI.activity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menuList[orderViewHolder.adapterPosition].cost * menuList[orderViewHolder.adapterPosition].quantity))

        if (menuList[orderViewHolder.adapterPosition].food_type == 1) {
            orderViewHolder.foodtype.setBackgroundResource(R.drawable.veg)
        } else {
            orderViewHolder.foodtype.setBackgroundResource(R.drawable.non_veg)
        }
        // The quantity is used directly as the spinner index, which works because countList
        // position i holds i.
        orderViewHolder.spinner_count.setSelection(menuList[orderViewHolder.adapterPosition].quantity)
        // The keyed tag carries the row index to the listener, which reads it back from
        // parentView.
        orderViewHolder.spinner_count.setTag(R.id.add_menu, orderViewHolder.adapterPosition)
        // Set before the listener is attached, so the selection made by this bind is ignored when
        // its callback arrives.
        orderViewHolder.spinner_count.setTag(menuList[orderViewHolder.adapterPosition].quantity)
        // A new listener replaces the old one on each bind, so a recycled row never updates the
        // dish it showed before.
        orderViewHolder.spinner_count.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {

                // The plain tag holds the last applied quantity; only react to a real change
                if (orderViewHolder.spinner_count.getTag() as Int != position) {

                    if (selectedItemView != null && parentView.getTag(R.id.add_menu) != null) {
                        val key = parentView.getTag(R.id.add_menu) as Int

                        // Skips an index that a stale tag left beyond the current list.
                        if (key < menuList.size) {
                            val menu = menuList[key]
                            menu.quantity = position
                            menuList[key] = menu
                            orderViewHolder.menuCost.text = (addReservationBaseUI.activity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menu.cost)
                                    + " | Total: " + addReservationBaseUI.activity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menu.cost * position))
                            // Called after the quantity is stored, so the total includes this
                            // change.
                            addReservationBaseUI.calculateTotal()
                            // Recording the applied quantity makes a repeated callback for the
                            // same position do nothing.
                            orderViewHolder.spinner_count.setTag(position)

                            // The button is disabled only for pay-and-reserve outlets, when the
                            // selected count in menuList exceeds paxLimit; in every other case it
                            // is enabled with an empty message.
                            if (Utils.getSelectedMenuItemsCount(menuList) > paxLimit && Utils.isPayAndReserveEnabledOutlet()) {
                                addReservationBaseUI.toggleReserveButton(false, mContext.getResources().getString(R.string.pax_limit_error, "" + b2CconfigResults.paxLimit[FenviZaApplication.placeSpinner]))

                            } else {
                                addReservationBaseUI.toggleReserveButton(true, "")
                            }
                        }
                    }
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }

        }

    }

    override fun getItemCount(): Int {
        return menuList.size
    }


    /**
     * Each holder wraps the shared choice list in its own ArrayAdapter.
     */
    class MenuViewHolder(itemView: View, context: Context, countListCopy: ArrayList<String>) : RecyclerView.ViewHolder(itemView) {

        var foodtype: ImageView
        var menuTitle: TextView
        var menuCost: TextView
        var spinner_count: Spinner
        var spinnerAdapter: ArrayAdapter<String>

        init {
            foodtype = itemView.findViewById<View>(R.id.food_type) as ImageView
            menuTitle = itemView.findViewById<View>(R.id.menu_title) as TextView
            menuCost = itemView.findViewById<View>(R.id.menu_cost) as TextView
            spinner_count = itemView.findViewById<View>(R.id.spinner_count) as Spinner
            spinnerAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, countListCopy)

            spinner_count.setAdapter(spinnerAdapter)
        }
    }
}
