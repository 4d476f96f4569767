/*
 * Binds a list of orders to expandable cards in a RecyclerView. For each card, onBindViewHolder
 * flattens the order's items, customization choices and add-ons into RefinedOrderItems rows, hands
 * them to a nested OrderDetailsAdapter and sums them into a subtotal. It then maps the status,
 * payment, source and type codes to labels, colours and badges, and rebuilds the tax rows. A tap
 * on the card or on its nested list switches between the brief and detailed layouts. Every
 * resource lookup goes through the fragment's activity, so the fragment must be attached while
 * cards bind.
 */
package com.fenviza.inrestoc.order.view;

import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.RecyclerItemClickListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder>  {

    /**
     * Held by reference; setItems only swaps it and calls no notify method, so the caller has to
     * notify the adapter before the list redraws.
     */
    List<Order> orders;
    /**
     * Replaced on every bind; each card's nested list keeps its own instance through setAdapter,
     * so this field only refers to the most recent one.
     */
    private OrderDetailsAdapter orderDetailsAdapter;
    private OrdersFragment mOrdersFragment;
    private IOrdersController ordersController;

    OrderAdapter(List<Order> order, OrdersFragment orderDetailsFragment, IOrdersController controller){
        this.orders = order;
        this.mOrdersFragment = orderDetailsFragment;
        this.ordersController = controller;
    }

    public void setItems(List<Order> items) {
        orders = items;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself; passing the parent
        // still lets the layout's own size attributes apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_details_layout, viewGroup, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder orderViewHolder, final int i) {


        orderViewHolder.orderId.setText("#"+orders.get(i).getOrderID());
        // Both the collapsed and the expanded total show the stored order cost, not the subtotal
        // computed below.
        orderViewHolder.costRight.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs) +new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(orders.get(i).getCost()));
        orderViewHolder.totalCost.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs) +new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(orders.get(i).getCost()));
        // A new manager is made on every bind because a layout manager can belong to only one
        // RecyclerView. Nested scrolling is off so the outer list scrolls the card as one block.
        LinearLayoutManager llm = new LinearLayoutManager(mOrdersFragment.getActivity());
        orderViewHolder.orderedItemsList.setLayoutManager(llm);
        orderViewHolder.orderedItemsList.setNestedScrollingEnabled(false);


        // Each item adds one main row, then one row per choice in each customization, then one row
        // per add-on. All sub-rows carry the parent's itemId and the true flag, which makes
        // OrderDetailsAdapter draw them with a hyphen. Example: a pizza with two topping choices
        // and one add-on yields four rows.
        ArrayList<OrderItems> menuIt = orders.get(i).getOrderItems();
        List<RefinedOrderItems> list =new ArrayList<>();
        String menuItemid;
        String orderMenuItem;
        double cost;
        int quantity;
        int id;
        for (int q = 0; q < menuIt.size(); q++) {
            menuItemid = menuIt.get(q)._id;
            orderMenuItem = menuIt.get(q).menuItem;
            cost = menuIt.get(q).cost;
            quantity = menuIt.get(q).quantity;
            id=menuIt.get(q).itemId;
            list.add(new RefinedOrderItems(menuItemid,orderMenuItem,cost,quantity,id,false));
            String mId, name;
            double subcost;
            int subquantity;
            // customizations may be null, but the custItems array inside each customization is
            // read without a check, so it must be non-null.
            if(menuIt.get(q).customizations!=null){
                MenuCustomization[] menucust= menuIt.get(q).customizations;
                for (int p=0;p<menucust.length;p++){

                    MenuCustItem[] menucustItems=menucust[p].custItems;
                    for (int r=0;r < menucustItems.length;r++){
                        mId = menucustItems[r].mId;
                        name = menucustItems[r].name;
                        subcost = menucustItems[r].cost;
                        subquantity = menucustItems[r].quantity;
                        id=menuIt.get(q).itemId;
                    list.add(new RefinedOrderItems(mId,name,subcost,subquantity,id,true));
                    }
                    }



                }
            // Add-ons go after the customization rows, so each item reads as main row, its
            // choices, then its add-ons.
            if(menuIt.get(q).addons!=null){
                MenuAddons[] menuAddons= menuIt.get(q).addons;
                for(int p=0;p<menuAddons.length;p++){
                    mId=menuAddons[p].mId;
                    name=menuAddons[p].name;
                    subcost=menuAddons[p].cost;
                    subquantity=menuAddons[p].quantity;
                    id=menuIt.get(q).itemId;
                    list.add(new RefinedOrderItems(mId,name,subcost,subquantity,id,true));
                }
                }

            }

        orderDetailsAdapter = new OrderDetailsAdapter(list,mOrdersFragment);
        orderViewHolder.orderedItemsList.setAdapter(orderDetailsAdapter);

//Sub-Total
        double itemsTotal = 0.0;
        // Sums quantity times cost over every flattened row; a sub-row uses its own quantity, not
        // the parent's. Example: main row 2 × 100 plus add-on 1 × 20 gives 220.
        for (int j = 0; j < list.size(); j++) {
            itemsTotal += list.get(j).quantity * list.get(j).cost;
        }


        // A code outside 0 to 4 falls to the empty default, so a recycled card keeps the text,
        // colour and image of the order it last showed.
        switch (orders.get(i).getStatus()) {
            case 0:
                orderViewHolder.orderStatus.setText("Processing");
                orderViewHolder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_processing));
                orderViewHolder.statusImage.setImageResource(R.drawable.order_processing);
                break;
            case 1:
                orderViewHolder.orderStatus.setText("Preparing");
                orderViewHolder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_preparing));
                orderViewHolder.statusImage.setImageResource(R.drawable.order_preparing);
                break;
            case 2:
                orderViewHolder.orderStatus.setText("Dispatched");
                orderViewHolder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_dispatched));
                orderViewHolder.statusImage.setImageResource(R.drawable.order_dispatched);
                break;
            case 3:
                orderViewHolder.orderStatus.setText("Delivered");
                orderViewHolder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_delivered));
                orderViewHolder.statusImage.setImageResource(R.drawable.order_delivered);
                break;
            case 4:
                orderViewHolder.orderStatus.setText("Cancelled");
                orderViewHolder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_cancelled));
                orderViewHolder.statusImage.setImageResource(R.drawable.order_cancelled);
                break;
            default:
        }

        // Only code 1 reads as paid online. Code 0 and any unknown code both give the cash
        // wording, which says pickup only for type 3, so type 5 gets the delivery wording here.
        switch(orders.get(i).getPayment_type())
        {
            case 0:
            {
                if(orders.get(i).getType() == 3) {
                    orderViewHolder.paymentMode.setText("Cash on Pickup");
                }else{
                    orderViewHolder.paymentMode.setText("Cash on Delivery");
                }
                break;
            }
            case 1:
            {
                orderViewHolder.paymentMode.setText("Paid Online");
                break;
            }
            default:
            {
                if(orders.get(i).getType() == 3) {
                    orderViewHolder.paymentMode.setText("Cash on Pickup");
                }else{
                    orderViewHolder.paymentMode.setText("Cash on Delivery");
                }
            }
        }
        // Builds the brief summary from top-level items only; customizations and add-ons are left
        // out. Example: Tea with quantity 2 and Toast with quantity 1 give "Tea (x2), Toast",
        // since a quantity of 1 prints no suffix.
        String Orderedmenuitems="";

        for (int z = 0; z < orders.get(i).getOrderItems().size(); z++) {
            Orderedmenuitems+=orders.get(i).getOrderItems().get(z).menuItem;
            if(orders.get(i).getOrderItems().get(z).quantity>1){
                Orderedmenuitems+=" (x"+orders.get(i).getOrderItems().get(z).quantity+")";
            }
            if((z+1)<orders.get(i).getOrderItems().size()){
                Orderedmenuitems+=", ";

            }
        }
        orderViewHolder.orderedItems.setText(Orderedmenuitems);
        // The pattern is applied in the device's default locale and time zone, and getTime must be
        // non-null.
        SimpleDateFormat df= new SimpleDateFormat("dd MMM yy, hh:mm a");
        String formattedDate = df.format(orders.get(i).getTime());
        orderViewHolder.time.setText(formattedDate);

        // The toggle always leaves exactly one of the two layouts visible. setOnClickListener
        // keeps a single listener, so this one replaces the listener from the card's previous
        // bind. Which layout is open is not reset on bind and carries over on a recycled card.
        orderViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderViewHolder.detailsLayout.getVisibility() == View.GONE) {
                    orderViewHolder.detailsLayout.setVisibility(View.VISIBLE);
                    orderViewHolder.briefDetailsLayout.setVisibility(View.GONE);
                }
                else {
                    orderViewHolder.detailsLayout.setVisibility(View.GONE);
                    orderViewHolder.briefDetailsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Taps on the nested item list run the same toggle as a tap on the card. The listener of an
        // earlier bind of this card is removed first, so one tap toggles once.
        orderViewHolder.orderedItemsList.removeOnItemTouchListener(orderViewHolder.itemTouchListener);
        orderViewHolder.orderedItemsList.addOnItemTouchListener(orderViewHolder.itemTouchListener = new RecyclerItemClickListener(mOrdersFragment.getActivity().getApplicationContext(), orderViewHolder.orderedItemsList ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                if(orderViewHolder.detailsLayout.getVisibility() == View.GONE) {
                    orderViewHolder.detailsLayout.setVisibility(View.VISIBLE);
                    orderViewHolder.briefDetailsLayout.setVisibility(View.GONE);
                }
                else {
                    orderViewHolder.detailsLayout.setVisibility(View.GONE);
                    orderViewHolder.briefDetailsLayout.setVisibility(View.VISIBLE);
                }
            }


            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        // Any code other than 1 is labelled via Web.
        switch (orders.get(i).getSource()){
            case 0:
                orderViewHolder.orderVia.setText("via Web");
                break;
            case 1:
                orderViewHolder.orderVia.setText("via App");
                break;
            default:
                orderViewHolder.orderVia.setText("via Web");

        }


        // Types 3 and 5 hide the address and use the pickup colour and badge; 2, 4 and 6 use a
        // white card with the delivery badge, 6 labelled buffet. The address shows again on a
        // recycled card for every other type.
        orderViewHolder.addressLayout.setVisibility(View.VISIBLE);
        // A type outside 2 to 6, such as 0 or 1, sets neither background nor badge, so both keep
        // what the card showed for its previous order.
        if(orders.get(i).getType() == 3 || orders.get(i).getType() == 5) {
            //This is a pick up order. Display differently
            orderViewHolder.addressLayout.setVisibility(View.GONE);
            orderViewHolder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_pickup_bg));
            orderViewHolder.orderType.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.pickup_drawable));
            orderViewHolder.orderType.setText("PICK UP");
        }
        else if(orders.get(i).getType() == 2 || orders.get(i).getType() == 4) {
            //Delivery Order
            orderViewHolder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
            orderViewHolder.orderType.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.delivery_drawable));
            orderViewHolder.orderType.setText("DELIVERY");
        } else if(orders.get(i).getType() == 6){
            orderViewHolder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
            orderViewHolder.orderType.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.delivery_drawable));
            orderViewHolder.orderType.setText("BUFFET");
        }

        // Uses the row sum computed above, so customization and add-on costs are included.
        orderViewHolder.subTotal.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs)+ new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(itemsTotal));

        // Tax rows are rebuilt on each bind; removeAllViews runs first so rows from a recycled
        // card don't stack. A null or empty list hides the rows and their divider.
        if(orders.get(i).getTaxes() != null && orders.get(i).getTaxes().size() > 0) {
            //Display the taxes
            orderViewHolder.taxesLayout.setVisibility(View.VISIBLE);
            orderViewHolder.line3.setVisibility(View.VISIBLE);
            orderViewHolder.taxesLayout.removeAllViews();
            for(int j = 0; j < orders.get(i).getTaxes().size(); j++){
                // Inflated with no parent, so the layout_ attributes on the root of each_tax_item
                // are ignored and addView applies the LinearLayout's default params.
                View v = mOrdersFragment.getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                TextView tax_name = (TextView) v.findViewById(R.id.item_name);
                TextView tax_amount = (TextView) v.findViewById(R.id.item_price);
                String name = orders.get(i).getTaxes().get(j).name;
                tax_name.setText(" "+name);
                double amount = orders.get(i).getTaxes().get(j).amount;

                String tax_amt_string = mOrdersFragment.getActivity().getResources().getString(R.string.Rs)+ new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(amount);
                // The check is case-sensitive. A matching row gets a leading "- " before the
                // currency text while the stored amount stays positive; for example, an amount of
                // 50 shows as "- " followed by the currency prefix and 50.
                if(name.contains("Discount")) {
                    tax_amt_string = "- "+tax_amt_string;
                }
                tax_amount.setText(tax_amt_string);
                orderViewHolder.taxesLayout.addView(v);

            }
        } else {
            orderViewHolder.taxesLayout.setVisibility(View.GONE);
            orderViewHolder.line3.setVisibility(View.GONE);
        }
        // The address is filled in even when the pickup branch has hidden its layout.
        orderViewHolder.addressValue.setText(orders.get(i).getAddress());
        // The scheduled line is set on every bind, shown or hidden, so a recycled card never keeps
        // the previous order's scheduled date.
        boolean isOrderForLater = isOrderForLater(orders.get(i));
        if(isOrderForLater) {
            orderViewHolder.orderForLaterLayout.setVisibility(View.VISIBLE);
            setOrderForLaterView(orderViewHolder, orders.get(i), isOrderForLater);
        }else {
            orderViewHolder.orderForLaterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Looks up every view once for each inflated card. Most are found under the card view, but the
     * two scheduled-order views are found under the item root.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView orderId;
        TextView time;
        TextView costRight;
        RecyclerView orderedItemsList;
        TextView orderStatus;
        TextView paymentMode;
        TextView orderedItems;
        ImageView statusImage;
        TextView subTotal;
        TextView totalCost;
        TextView orderVia;
        RelativeLayout briefDetailsLayout;
        RelativeLayout detailsLayout;
        LinearLayout taxesLayout;
        LinearLayout addressLayout;
        TextView addressValue;
        View line3;
        TextView orderType;
        TextView addressTxt;
        LinearLayout orderForLaterLayout;
        TextView orderForLaterText;
        /**
         * Holds the listener added to orderedItemsList in the latest bind so the next bind can
         * remove it; it is null before the first bind.
         */
        RecyclerItemClickListener itemTouchListener;


        OrderViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            orderId = (TextView)cardView.findViewById(R.id.order_id);
            time = (TextView)cardView.findViewById(R.id.time);
            costRight = (TextView)cardView.findViewById(R.id.cost_right);
            orderStatus = (TextView)cardView.findViewById(R.id.order_status);
            orderedItems = (TextView)cardView.findViewById(R.id.ordereditems);
            orderedItemsList = (RecyclerView) cardView.findViewById(R.id.rv_ordered_items_detail);
            paymentMode = (TextView)cardView.findViewById(R.id.paymentMode);
            statusImage= (ImageView)cardView.findViewById(R.id.status_img);
            orderVia = (TextView)cardView.findViewById(R.id.ordervia);
            orderType = (TextView)cardView.findViewById(R.id.order_type);
            subTotal = (TextView) cardView.findViewById(R.id.subTotal);
            totalCost = (TextView) cardView.findViewById(R.id.totalcost);
            addressValue = (TextView) cardView.findViewById(R.id.addressValue);
            addressTxt= (TextView) cardView.findViewById(R.id.addressTxt);
            taxesLayout = (LinearLayout) cardView.findViewById(R.id.taxes_layout);
            addressLayout = (LinearLayout) cardView.findViewById(R.id.address_layout);
            briefDetailsLayout = (RelativeLayout) cardView.findViewById(R.id.brief_details_layout);
            detailsLayout = (RelativeLayout) cardView.findViewById(R.id.details_layout);
            line3 = (View) cardView.findViewById(R.id.line3);
            orderForLaterLayout = (LinearLayout) itemView.findViewById(R.id.orderforlater);
            orderForLaterText = (TextView) itemView.findViewById(R.id.orderforlatertext);


        }
    }

    /**
     * A card counts as scheduled whenever orderForLater is set, whatever the status or type.
     */
    private boolean isOrderForLater(Order order) {
        return order.getOrderForLater() != null;
    }

    /**
     * Only type 3 reads as pickup; every other type, including 5, reads as delivery. The date uses
     * the same pattern as the order time. Example: a scheduled pickup gives "TO BE PICKED UP ON "
     * followed by the formatted date.
     */
    private void setOrderForLaterView(OrderViewHolder holder, Order order, boolean isOrderForLater) {
        if(isOrderForLater) {
            holder.orderForLaterLayout.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(order.getOrderForLater());
            // The Calendar step gives back the same instant, so the text matches formatting
            // getOrderForLater directly, in the default locale and time zone.
            String isoDateStr = new SimpleDateFormat("dd MMM yy, hh:mm a").format(new Date(cal.getTimeInMillis()));
            String forLaterStr = order.getType() == 3 ? "TO BE PICKED UP ON " : "TO BE DELIVERED ON ";
            forLaterStr = forLaterStr + isoDateStr;
            holder.orderForLaterText.setText(forLaterStr);
        } else {
            holder.orderForLaterLayout.setVisibility(View.GONE);
        }
    }
}
