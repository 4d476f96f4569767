package com.fenviza.inrestoc.addreservation.view

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.menu.view.Billing
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import java.text.DecimalFormat
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.experimental.launch

class AddReservationBaseUI {

    /**
     * Calculates the taxes on the given price in the background and displays
     * them along with the grand total.
     */
    fun calculateTotal(price: Ref.DoubleRef) {
        // Taxes are worked out off the UI thread. Views are touched only inside runOnUiThread.
        launch {
            KotlinUtils.asyncTask {
                calculateTaxes()
            }.await().let { taxes ->
                mActivity.runOnUiThread {
                    // LinkedHashSet drops equal entries but keeps their first-seen order, then the
                    // same list is refilled in place.
                    val noDupTaxList: MutableSet<Billing> = LinkedHashSet()
                    noDupTaxList.addAll(taxes)

                    taxes.clear()
                    taxes.addAll(noDupTaxList)
                    var grandTotal = 0.0
                    if (taxes != null) {
                        // Old rows are removed first so repeated calls never stack duplicate tax
                        // lines.
                        mTaxesLayout.removeAllViews()
                        for (tax in taxes) {
                            // Thresholds, charges, discounts, loyalty points and zero values are not listed
                            if (tax.name.equals("DeliveryChargeThreshold", ignoreCase = true)
                                || tax.name.contains("mda")
                                || tax.name.equals("Delivery Charge", ignoreCase = true)
                                || tax.name.equals("Packaging Charge", ignoreCase = true)
                                || tax.value == 0.0
                                || tax.name.contains("Discount")
                                || tax.name.contains("Loyalty Points")
                            ) {
                                continue
                            }
                            val container = mActivity.layoutInflater.inflate(R.layout.each_tax_item, null)
                            val itemName = container
                                .findViewById(R.id.item_name) as TextView
                            val itemPrice = container
                                .findViewById(R.id.item_price) as TextView
                            // "Spl Offer" rows are shown to the user under the label "Discount".
                            itemName.text = " " + tax.name.replace("Spl Offer", "Discount")

                            var value = tax.value
                            var name = tax.name

                            if (!name.equals("Delivery Charge", ignoreCase = true)
                                && !name.equals("Discount", ignoreCase = true)
                                && !name.equals("Loyalty Points", ignoreCase = true)
                                && !name.equals("mda", ignoreCase = true)
                                && !name.equals("Packaging Charge", ignoreCase = true)
                            ) {
                                // The tax value is a percentage of the price
                                value = ((value * price.element) / 100)
                                val rupee = mActivity.resources
                                    .getString(R.string.Rs)
                                val decimalFormat = DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                // abs keeps the sign out of the text; "Spl Offer" rows add their
                                // own minus sign below.
                                val formattedPrice = decimalFormat.format(abs(value))
                                val finalPrice = rupee + formattedPrice
                                itemPrice.text = finalPrice

                                // Offers are subtracted. Example: price 200 with a 10 "Spl Offer"
                                // shows "- 20" and takes 20 off the total.
                                if (name.contains("Spl Offer")) {
                                    itemPrice.text = "- $rupee$formattedPrice"
                                    grandTotal -= value
                                } else {
                                    grandTotal += value
                                }
                                mTaxesLayout.addView(container)
                            }
                        }
                    }
                    val grandRupee = mActivity.resources
                        .getString(R.string.Rs)
                    val grandDecimalFormat = java.text.DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                    // Grand total is price plus taxes minus offers. Example: 200 with 5% tax gives
                    // 210.
                    val grandFormattedTotal = grandDecimalFormat.format(price.element + grandTotal)
                    mGrandTotalText.text = "$grandRupee$grandFormattedTotal"
                    // Stored unformatted, unlike the displayed text.
                    mGrandTotal = price.element + grandTotal
                }
            }
        }
    }

    /**
     * This is on touch listener for customer comments field.
     *
     */
    private object CustomerCommentsTouchListener : View.OnTouchListener {

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (view.id == R.id.customer_comments) {
                // Stops the parent from intercepting touches so the comments field can scroll on
                // its own. The parent is released again on ACTION_UP.
                view.parent
                    .requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> view
                        .parent
                        .requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the view still handle the event normally.
            return false
        }
    }

    /**
     * This is an On click listener for Hiding the keyboard.
     *
     */
    private object HideKeyboardClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            Utils.hideSoftKeyboard(view)
        }
    }
}
