/*
 * Shows menu items as RecyclerView rows and keeps a local SQLite cart in step with what the user
 * adds or removes. Each row shows its price, food-type mark and image. Quantity controls appear
 * only when HomeScreenActivity.isOrder is set, and they depend on availability and on whether
 * MenuBaseUI reports the restaurant offline. Plain items change their quantity in the row and
 * write the base cart row directly. Items with customizations or add-ons open a dialog that keeps
 * a running price and checks add-on ranges and mandatory groups, then writes a cart entry plus its
 * customization, customization-item and add-on rows. Database work runs in AsyncTasks, and after
 * every write the fragment recounts the cart and the total; the static MenuFragment.snack and the
 * fields totalCost and addonsByCategory are shared between these steps.
 */
package com.fenviza.inrestoc.menu.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

	/**
	 * Add-ons of the most recently opened dialog, grouped by category name. The map is cleared and
	 * rebuilt each time a dialog with add-ons opens. checkAddonCount reads it, and so does the
	 * background cart write, which takes iMin and iMax from it, so both see the groups of the last
	 * dialog built.
	 */
	Map<String,ArrayList<MenuAddons>> addonsByCategory = new HashMap<String,ArrayList<MenuAddons>>();
	/**
	 * Running price shown in the customization dialog. It is reset to the item's base cost on each
	 * open, then raised or lowered as options are checked and unchecked and as add-on counts
	 * change.
	 */
	double totalCost = 0;
	/**
	 * The dialog currently open, if any. While it is showing, displayCustomDialog returns at once.
	 * Accept and cancel set it back to null so the next tap can open a new one.
	 */
	Dialog customDialog;
	/**
	 * Items being shown. The click handlers change quantities on these same objects and then call
	 * notifyDataSetChanged so the rows redraw from them.
	 */
	List<Menu> menus;
	private MenuFragment mMenuFragment;

    MenuAdapter(List<Menu> menus, MenuFragment menuFragment){
        this.menus = menus;
        this.mMenuFragment = menuFragment;
    }

    /**
     * Swaps in a new list and redraws every row, then syncs the shared offline snackbar. When
     * offline, the snackbar is created once with an indefinite duration and shown if it is hidden.
     * When back online, it is dismissed and cleared so a later offline state builds a fresh one.
     */
    public void setItems(List<Menu> menus) {
        this.menus = menus;
        this.notifyDataSetChanged();
        if (MenuBaseUI.isRestaurantOffline()) {
            if (mMenuFragment != null && MenuFragment.snack == null) {
                MenuFragment.snack = Snackbar.make(mMenuFragment.getActivity().findViewById(android.R.id.content),
                        "We are currently unavailable for delivery.", Snackbar.LENGTH_INDEFINITE);
            }
            if (!MenuFragment.snack.isShown()) {
                MenuFragment.snack.show();
            }

        } else {
            if (MenuFragment.snack != null) {
                MenuFragment.snack.dismiss();
                MenuFragment.snack = null;
            }
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        if(FenviZaApplication.getInstance().showMenuWithImage()) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_item_with_image, viewGroup, false);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_item, viewGroup, false);
        }
        return new MenuViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the adapter position, not the menu id, so it changes whenever items
        // move.
        return position;
    }

    /**
     * Fills one row: text and price, the option hint, food-type icon and image, and then, when
     * ordering is on, the quantity controls and the count. For plain items the count comes from
     * the in-memory quantity; for items with options it is summed from the cart table in the
     * background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final MenuViewHolder menuViewHolder, final int position) {
        final Menu m = menus.get(position);
        // The row's item, so a cart count read in the background lands only on the row it was
        // read for.
        menuViewHolder.itemView.setTag(m.menuId);
        // Every later read goes through menus.get(position); position is captured by the click
        // listeners below, which stays valid because every quantity change calls
        // notifyDataSetChanged and rebinds all rows.
        menuViewHolder.titleView.setText(menus.get(position).title);

        String des_text = menus.get(position).description;

        // An empty or null description removes the view with GONE, so the row closes up rather
        // than leaving a blank line.
        if (des_text != null && !des_text.isEmpty()) {
            menuViewHolder.descriptionView.setText(des_text);
            menuViewHolder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            menuViewHolder.descriptionView.setVisibility(View.GONE);
        }

        double min = menus.get(position).cost;

        // The price is the currency string followed by the cost formatted with the app's decimal
        // pattern; the same format is used for every price in this class.
        menuViewHolder.priceView.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(min));
        menuViewHolder.priceView.setVisibility(View.VISIBLE);


        MenuCustomization[] cust = menus.get(position).getCustomizations();
        MenuAddons[] addon = menus.get(position).getAddons();
        if (cust != null && cust.length > 0) {
            // Starts as a high ceiling so the first option cost below it replaces it; after the
            // loops it holds the lowest option cost across all customization groups.
            double cust_item_cost = 99999;

            for(int i=0; i < cust.length; i++) {
                for (int j = 0; j < cust[i].custItems.length; j++) {
                    cust_item_cost=(cust_item_cost > cust[i].custItems[j].cost)? cust[i].custItems[j].cost:cust_item_cost;
                }
            }

            // A free base item whose cheapest option is also free gets no price at all. INVISIBLE
            // keeps the price's space in the row, while the onwards label is removed.
            if (Double.compare(menus.get(position).cost, 0) == 0 && cust_item_cost == 0) {
                menuViewHolder.priceView.setVisibility(View.INVISIBLE);
                menuViewHolder.onwardsText.setVisibility(View.GONE);
            } else {
                // Shows the larger of the cheapest option and the base cost, followed by onwards.
                // Example: base 0 and options 40 and 60 give 40 onwards; base 100 and options 0
                // and 20 give 100 onwards.
                double min_price = (cust_item_cost < menus.get(position).cost)?menus.get(position).cost:cust_item_cost;
                menuViewHolder.priceView.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(min_price));
                menuViewHolder.priceView.setVisibility(View.VISIBLE);
                menuViewHolder.onwardsText.setVisibility(View.VISIBLE);
            }
        } else if(addon != null && addon.length != 0){
            menuViewHolder.onwardsText.setVisibility(View.VISIBLE);
        }else {
            menuViewHolder.onwardsText.setVisibility(View.GONE);
        }

        // A food_type of 1 gets the veg drawable; any other value gets the non-veg one.
        if (menus.get(position).food_type == 1) {
            menuViewHolder.foodTypeIcon.setBackgroundResource(R.drawable.veg);
        } else {
            menuViewHolder.foodTypeIcon.setBackgroundResource(R.drawable.non_veg);
        }

        String encodedUrl;
        String imageUrl = m.getImageUrl();

        if(!TextUtils.isEmpty(imageUrl)) {
            // Spaces are percent-encoded before loading. Picasso fits the image within 600 by 400
            // but never enlarges a smaller one, and shows the placeholder until the load finishes.
            encodedUrl = imageUrl.replaceAll(" ","%20");
            menuViewHolder.itemImage.setVisibility(View.VISIBLE);
            Picasso.with(mMenuFragment.getActivity())
                    .load(encodedUrl)
                    .resize(600, 400)
                    .onlyScaleDown()
                    .placeholder(R.drawable.menu_placeholder)
                    .into(menuViewHolder.itemImage);
        } else {
            menuViewHolder.itemImage.setVisibility(View.GONE);
        }

        if (HomeScreenActivity.isOrder) {
            // An unavailable item hides both add controls and shows the out-of-stock label
            // instead.
            if (menus.get(position).is_avail == 1) {
                menuViewHolder.buttonsLayout.setVisibility(View.VISIBLE);
                menuViewHolder.addButtonText.setVisibility(View.VISIBLE);
                menuViewHolder.outOfStockView.setVisibility(View.GONE);
            } else {
                menuViewHolder.buttonsLayout.setVisibility(View.GONE);
                menuViewHolder.outOfStockView.setVisibility(View.VISIBLE);
                menuViewHolder.addButtonText.setVisibility(View.GONE);
            }


            // Listeners are attached only while the restaurant is online. The click handlers check
            // the offline flag again because it can change after the row was bound.
            if(!MenuBaseUI.isRestaurantOffline()) {

                menuViewHolder.addButtonText.setEnabled(true);
                menuViewHolder.addButton.setEnabled(true);
                menuViewHolder.minusButton.setEnabled(true);
                menuViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!MenuBaseUI.isRestaurantOffline()) {
                            int count = 0;

                            MenuCustomization[] cust = menus.get(position).getCustomizations();
                            MenuAddons[] addon = menus.get(position).getAddons();

                            // Any customization or add-on sends the tap to the dialog, which
                            // decides the quantity itself. Only plain items are counted here.
                            if ((cust != null && cust.length > 0) || (addon != null && addon.length > 0)) {
                                displayCustomDialog(menus.get(position));
                            } else {
                                count = menus.get(position).getQuantity();

                                // A quantity below the minimum jumps straight to the minimum;
                                // otherwise it goes up by one. Example: minimum 3 and quantity 0
                                // give 3; quantity 3 gives 4.
                                if (menus.get(position).getMinQuantity() > count) {
                                    menus.get(position).setQuantity(menus.get(position).getMinQuantity());
                                } else {
                                    menus.get(position).setQuantity(count + 1);
                                }
                                // The in-memory quantity is updated and the rows redrawn before
                                // the database write, so the count changes at once while the cart
                                // row is written in the background.
                                notifyDataSetChanged();
                                addMenuToCart(menus.get(position), null, null, null,null);
                            }
                        }
                    }
                });

                menuViewHolder.addButtonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!MenuBaseUI.isRestaurantOffline()) {
                            int count = 0;

                            MenuCustomization[] cust = menus.get(position).getCustomizations();
                            MenuAddons[] addon = menus.get(position).getAddons();

                            if ((cust != null && cust.length > 0) || (addon != null && addon.length > 0)) {
                                displayCustomDialog(menus.get(position));
                            } else {
                                // The text-style Add button steps by the minimum quantity rather
                                // than by one, or by one when there is no minimum. Example:
                                // minimum 2 and quantity 2 give 4; minimum 0 and quantity 0 give
                                // 1.
                                menuViewHolder.addButtonText.setVisibility(View.GONE);
                                count = menus.get(position).getQuantity();

                                if (menus.get(position).getMinQuantity() > count) {
                                    menus.get(position).setQuantity(menus.get(position).getMinQuantity());
                                } else {
                                    int minQuantity = menus.get(position).getMinQuantity();
                                    minQuantity = minQuantity == 0 ? 1 : menus.get(position).getMinQuantity();
                                    menus.get(position).setQuantity(count + minQuantity);
                                }
                                notifyDataSetChanged();
                                addMenuToCart(menus.get(position), null, null, null,null);

                            }
                        }
                    }
                });

                menuViewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int count = menus.get(position).getQuantity();
                        MenuCustomization[] cust = menus.get(position).getCustomizations();
                        MenuAddons[] addon = menus.get(position).getAddons();
                        // For items with options, the minus button hands the menu id to the
                        // fragment instead of changing any quantity here.
                        if ((cust != null && cust.length > 0) || (addon != null && addon.length > 0)) {
                            showMenuCart(menus.get(position).menuId);
                        } else {
                            // A quantity of zero is left alone. At exactly the minimum, count is
                            // set to 1 so the subtraction drops the item to 0 instead of going
                            // below the minimum. Example: minimum 3 and quantity 3 give 0;
                            // quantity 5 gives 4.
                            if (count > 0) {
                                if (menus.get(position).getMinQuantity() == count) {
                                    count = 1;
                                }
                                menus.get(position).setQuantity(count - 1);
                                notifyDataSetChanged();
                                minusMenuFromCart(menus.get(position));
                            }
                        }
                    }
                });


            } else {

                // The snackbar is shared through MenuFragment, so only the first offline row
                // creates and shows it. The buttons are then disabled; listeners from an earlier
                // online bind stay attached but cannot fire.
                if (MenuFragment.snack == null) {
                    MenuFragment.snack = Snackbar.make(mMenuFragment.getActivity().findViewById(android.R.id.content),
                            "We are currently unavailable for delivery.", Snackbar.LENGTH_INDEFINITE);

                    if (!MenuFragment.snack.isShown()) {
                        MenuFragment.snack.show();
                    }
                }
                menuViewHolder.addButton.setEnabled(false);
                menuViewHolder.minusButton.setEnabled(false);
                menuViewHolder.addButtonText.setEnabled(false);
            }

            // Here the arrays themselves are tested for null, not their length, so an item with
            // empty arrays takes the background cart-sum path below.
            if (menus.get(position).addons == null && menus.get(position).customizations == null) {

                if (menus.get(position).getQuantity() > 0) {

                    menuViewHolder.addButtonText.setVisibility(View.GONE);
                    int count = menus.get(position).getQuantity();

                    // A positive quantity below the minimum is shown as the minimum. Example:
                    // quantity 1 with minimum 3 shows 3.
                    if (menus.get(position).getQuantity() > 0 && menus.get(position).getQuantity() < menus.get(position).getMinQuantity()) {
                        count = menus.get(position).getMinQuantity();
                    }

                    menuViewHolder.countView.setText(Integer.toString(count));

                } else {
                    menuViewHolder.addButtonText.setVisibility(View.VISIBLE);
                    menuViewHolder.countView.setText("0");
                }

            } else {
                // The count here is the sum of iQuantity over the cart rows of this menuId: the
                // base row and the numbered id_n entries (GLOB takes '_' as itself). If the query
                // throws, the total reached so far is shown.
                final String query = " select * from menucart_table where (vID = ? OR vID glob ?) AND iQuantity > 0 ";
                final String[] queryArgs = new String[]{menus.get(position).menuId, menus.get(position).menuId + "_*"};

                // The cart sum is read off the main thread; onPostExecute delivers it back on the
                // main thread, where the views can be touched.
                AsyncTask<Void, Void, Integer> asyncTask;

                asyncTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {

                        int count = 0;
                        Cursor cursor = null;

                        try {

                            cursor = DatabaseWrapper.getInstance(MenuAdapter.this.mMenuFragment.getContext()).rawQuery(query, queryArgs);

                            // No matching rows leaves the count at 0, which shows the Add text
                            // again.
                            if (cursor != null && cursor.getCount() > 0) {
                                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                    int quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                    count = count + quantity;
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return count;
                    }

                    @Override
                    protected void onPostExecute(Integer cartQuantity) {
                        showCartCount(cartQuantity);
                    }

                    protected void showCartCount(Integer cartQuantity) {

                        // A row rebound to another item meanwhile keeps that item's count.
                        if (!m.menuId.equals(menuViewHolder.itemView.getTag())) {
                            return;
                        }
                        // A zero sum shows 0 and the Add text. A non-zero sum replaces the Add
                        // text with the count.
                        if (cartQuantity != 0) {
                            menuViewHolder.countView.setText(Integer.toString(cartQuantity));
                            menuViewHolder.addButtonText.setVisibility(View.GONE);
                            menuViewHolder.countView.setVisibility(View.VISIBLE);
                        } else {
                            menuViewHolder.countView.setText("0");
                            menuViewHolder.addButtonText.setVisibility(View.VISIBLE);
                        }
                    }

                };

                asyncTask.execute();

            }

        } else {
            // With ordering off, all add controls are hidden. The out-of-stock label is set to
            // GONE only for items marked unavailable; for other items it keeps whatever state the
            // view had before.
            menuViewHolder.buttonsLayout.setVisibility(View.GONE);
            menuViewHolder.addButtonText.setVisibility(View.GONE);
            if (menus.get(position).is_avail == 0) {
                menuViewHolder.outOfStockView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds and shows the customization and add-on dialog for one item. The local lists record
     * the selected option ids, their group ids, the add-on ids and the add-on counts. Each
     * listener changes these lists and totalCost together. Accept checks add-on ranges and then
     * mandatory groups before handing everything to addMenuToCart.
     */
    private void displayCustomDialog(final Menu menu) {

        // Quick repeated taps would otherwise stack several dialogs that all share totalCost.
        if (customDialog != null && customDialog.isShowing()) {
            return;
        }

        final ArrayList<String> selectedCustParent = new ArrayList<String>();
        final ArrayList<String> selectedCustItem = new ArrayList<String>();
        final ArrayList<String> selectedAddonItem = new ArrayList<String>();
        final ArrayList<String> mandatoryCustParent = new ArrayList<String>();
        final Map<String,Integer> selectedAddonCounts = new HashMap<String,Integer>();
        final LayoutInflater inflater = LayoutInflater.from(mMenuFragment.getContext());

        // The view is inflated without a parent because it becomes the dialog's content further
        // down.
        final View dialogView = inflater.inflate(R.layout.customization_layout, null);
        final Button accept = (Button) dialogView.findViewById(R.id.accept_but);
        final Button cancel = (Button) dialogView.findViewById(R.id.cancel_but);
        final TextView title = (TextView) dialogView.findViewById(R.id.menu_title);
        title.setText(menu.title);
        totalCost = menu.cost;

        TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
        costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));

        final MenuCustomization[] menuCust = menu.getCustomizations();
        final MenuAddons[] addons = menu.getAddons();

        LinearLayout ctgLayout = (LinearLayout) dialogView.findViewById(R.id.ctg_layout);
        ctgLayout.removeAllViews();

        if (menuCust != null) {

            for (int i = 0; i < menuCust.length; i++) {

                final View v = inflater.inflate(R.layout.customization_item_layout, ctgLayout, false);
                TextView titleView = (TextView) v.findViewById(R.id.customization_title);
                titleView.setText(menuCust[i].cust_name);
                LinearLayout radio_grp = (LinearLayout) v.findViewById(R.id.radio_grp);
                radio_grp.removeAllViews();

                // Mandatory group ids are collected here and compared on accept with the ids of
                // the groups that have a selection.
                if (menuCust[i].isMandatory == 1) {
                    mandatoryCustParent.add(menuCust[i].mId);
                    TextView mandatory = (TextView) v.findViewById(R.id.mandatory_symbol);
                    mandatory.setVisibility(View.VISIBLE);
                }

                for (int j = 0; j < menuCust[i].custItems.length; j++) {
                    // Multi-select groups get checkboxes, which can be freely toggled; other
                    // groups get radio rows, which allow one choice at a time.
                    if (menuCust[i].isMultiselect == 1) {
                        View box = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) v, false);
                        TextView itemName = (TextView) box.findViewById(R.id.cust_item_name);
                        TextView itemPrice = (TextView) box.findViewById(R.id.cust_item_price);
                        CheckBox checkBox = (CheckBox) box.findViewById(R.id.r_button);
                        // The checkbox itself does not take clicks. The whole row's click listener
                        // toggles it, so the price and the selection lists always change together
                        // with the tick.
                        checkBox.setClickable(false);
                        checkBox.setBackgroundResource(R.drawable.checkbox_drawable);
                        // The option object is stored on the row under a resource id used as a tag
                        // key, so the shared listener knows which option was tapped.
                        box.setTag(R.id.accept_but, menuCust[i].custItems[j]);
                        box.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MenuCustItem itemObj = (MenuCustItem) v.getTag(R.id.accept_but);
                                CheckBox chBox = (CheckBox) v.findViewById(R.id.r_button);

                                // Unchecking subtracts the option's cost and removes one copy of
                                // its ids. ArrayList.remove removes only the first match, so the
                                // group id stays listed while other options of that group remain
                                // ticked.
                                if (chBox.isChecked()) {
                                    totalCost = totalCost - itemObj.cost;
                                    selectedCustItem.remove(itemObj.mId);
                                    selectedCustParent.remove(itemObj.mParentID);
                                    chBox.setChecked(false);
                                } else {
                                    totalCost = totalCost + itemObj.cost;
                                    selectedCustItem.add(itemObj.mId);
                                    selectedCustParent.add(itemObj.mParentID);
                                    chBox.setChecked(true);
                                }
                                TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
                                costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        itemName.setText(menuCust[i].custItems[j].name);
                        itemPrice.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menuCust[i].custItems[j].cost));
                        radio_grp.addView(box);

                    } else {
                        View radioRow = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) v, false);
                        TextView itemName = (TextView) radioRow.findViewById(R.id.cust_item_name);
                        TextView itemPrice = (TextView) radioRow.findViewById(R.id.cust_item_price);

                        RadioButton button = (RadioButton) radioRow.findViewById(R.id.r_button);
                        button.setBackgroundResource(R.drawable.radio_button_drawable);
                        // Radio buttons get ids counted up from the group view's id. Example: a
                        // group with id G and three options gets G+1, G+2 and G+3; the change
                        // listener below uses these ids to find the siblings.
                        button.setId( radio_grp.getId() + j + 1);
                        button.setClickable(false);
                        radioRow.setTag(R.id.accept_but, menuCust[i].custItems[j]);
                        // The radio button's id is also stored on the row, so the row's click can
                        // find the button again.
                        radioRow.setTag(R.id.or_text, (radio_grp.getId() + j + 1));
                        radioRow.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MenuCustItem item = (MenuCustItem) v.getTag(R.id.accept_but);
                                // The row only flips the button. The button's change listener,
                                // which runs synchronously inside setChecked, adjusts the price
                                // and lists before the cost text is refreshed below.
                                RadioButton rb = (RadioButton) v.findViewById((Integer) v.getTag(R.id.or_text));

                                if (rb.isChecked()) {
                                    rb.setChecked(false);
                                } else {
                                    rb.setChecked(true);
                                }

                                TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
                                costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        button.setTag(R.id.accept_but, menuCust[i].custItems[j]);
                        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                MenuCustItem item = (MenuCustItem) buttonView.getTag(R.id.accept_but);

                                if (isChecked) {
                                    // The button's grandparent is taken as the option group, and
                                    // the group's child count gives the range of sibling ids to
                                    // clear.
                                    ViewGroup vg = (ViewGroup) buttonView.getParent().getParent();
                                    // The loop covers ids G to G plus the child count minus 1 and
                                    // tests each plus one, so it visits every option id from G+1
                                    // upwards except the one just checked.
                                    for (int child_id = vg.getId(); child_id < vg.getId() + vg.getChildCount(); child_id++) {

                                        if (buttonView.getId() != (child_id + 1)) {

                                            RadioButton rb = (RadioButton) vg.findViewById(child_id + 1);
                                            // Unchecking a ticked sibling fires that sibling's own
                                            // listener, which subtracts its cost. Example: options
                                            // at 20 and 30, with 20 ticked; choosing 30 first
                                            // subtracts 20 and then adds 30. Siblings that are
                                            // already unchecked do not fire, because their state
                                            // does not change.
                                            rb.setChecked(false);
                                        }
                                    }

                                    totalCost = totalCost + item.cost;
                                    selectedCustItem.add(item.mId);
                                    selectedCustParent.add(item.mParentID);
                                    buttonView.setChecked(true);

                                } else {
                                    totalCost = totalCost - item.cost;
                                    selectedCustItem.remove(item.mId);
                                    selectedCustParent.remove(item.mParentID);
                                    buttonView.setChecked(false);
                                }
                            }
                        });
                        itemName.setText(menuCust[i].custItems[j].name);
                        itemPrice.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menuCust[i].custItems[j].cost));
                        radio_grp.addView(radioRow);
                    }
                }
                ctgLayout.addView(v);
            }

        }

        // All add-ons are regrouped by category before any views are built, so each category
        // becomes one section with the min and max of its first add-on.
        if(addons != null) {
            if(addonsByCategory != null) {
                addonsByCategory.clear();
            }

            for (int i = 0; i < addons.length; i++) {

                ArrayList<MenuAddons> addon;

                // An existing category list is extended in place; the put below then stores the
                // same list again or stores the new one.
                if(addonsByCategory.containsKey(addons[i].categoryName)) {
                    addon =  addonsByCategory.get(addons[i].categoryName);
                    addon.add(addons[i]);
                } else {
                    addon = new ArrayList<MenuAddons>();
                    addon.add(addons[i]);
                }

                addonsByCategory.put(addons[i].categoryName, addon );
            }

            final View addonView = inflater.inflate(R.layout.customization_item_layout, ctgLayout, false);
            TextView title_addon = (TextView) addonView.findViewById(R.id.customization_title);
            title_addon.setText("Add-ons");
            LinearLayout add_layout = (LinearLayout) addonView.findViewById(R.id.radio_grp);
            LinearLayout.LayoutParams addonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are given in pixels, because LayoutParams.setMargins takes pixel
            // values.
            addonParam.setMargins(30, 30, 30, 0);
            add_layout.setLayoutParams(addonParam);
            add_layout.setBackground(null);
            int x =0;

            // HashMap iteration order is not defined, so the category sections may appear in any
            // order.
            for (Map.Entry<String, ArrayList<MenuAddons>> entry : this.addonsByCategory.entrySet()) {
                x++;
                View ctg_addons = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) addonView, false);
                TextView ctg_title = (TextView) ctg_addons.findViewById(R.id.customization_title);
                ctg_title.setText(this.addonsByCategory.get(entry.getKey()).get(0).categoryName);
                TextView ctg_count = (TextView) ctg_addons.findViewById(R.id.addon_count_text);
                ctg_count.setText(" Minimum : ("+ this.addonsByCategory.get(entry.getKey()).get(0).addonsMin +")"+
                        "   Maximum : ("+ this.addonsByCategory.get(entry.getKey()).get(0).addonsMax + ")");

                // The min and max of the first add-on stand for the whole category. When both are
                // 0 the range line is hidden, and checkAddonCount skips the category as well.
                int iMin  = this.addonsByCategory.get(entry.getKey()).get(0).addonsMin;
                int iMax  = this.addonsByCategory.get(entry.getKey()).get(0).addonsMax;
                int sum = iMin + iMax;
                if(sum == 0) {
                    ((View)ctg_count.getParent()).setVisibility(View.GONE);
                } else {
                    ((View)ctg_count.getParent()).setVisibility(View.VISIBLE);

                }
                LinearLayout radio_grp_addons = (LinearLayout) ctg_addons.findViewById(R.id.radio_grp);
                radio_grp_addons.removeAllViews();

                for (int j = 0; j < this.addonsByCategory.get(entry.getKey()).size(); j++) {
                    // The section's id is replaced on every pass of the loop, so it ends with the
                    // value computed for the last add-on.
                    radio_grp_addons.setId(x*10+8665+j);
                    View addon_check_box = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) ctg_addons, false);
                    TextView addonName = (TextView) addon_check_box.findViewById(R.id.cust_item_name);
                    TextView addonPrice = (TextView) addon_check_box.findViewById(R.id.cust_item_price);
                    final RelativeLayout addon_layout =  (RelativeLayout) addon_check_box.findViewById(R.id.item_layout);
                    final LinearLayout buttons_layout =  (LinearLayout) addon_check_box.findViewById(R.id.buttons_layout);
                    CheckBox addonCheckBox = (CheckBox) addon_check_box.findViewById(R.id.r_button);
                    final ImageView addButton = (ImageView) addon_check_box.findViewById(R.id.add_menu);
                    final ImageView minusButton = (ImageView) addon_check_box.findViewById(R.id.minus_menu);
                    final TextView counts = (TextView) addon_check_box.findViewById(R.id.count);
                    // The count text stays hidden; it is read and written as the add-on's
                    // quantity, and its row of plus and minus buttons is shown only while the
                    // add-on is ticked.
                    counts.setVisibility(View.GONE);
                    addonCheckBox.setClickable(false);
                    addonCheckBox.setBackgroundResource(R.drawable.checkbox_drawable);
                    addon_check_box.setTag(R.id.accept_but, this.addonsByCategory.get(entry.getKey()).get(j));
                    addon_check_box.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final MenuAddons itemObj = (MenuAddons) v.getTag(R.id.accept_but);
                            final CheckBox chBox = (CheckBox) v.findViewById(R.id.r_button);

                            if (chBox.isChecked()) {
                                // Unchecking removes the cost times the current count. Example:
                                // cost 15, a count of 1 at check time and two plus taps give a
                                // count of 3, so 15 is added three times and 45 is removed on
                                // uncheck.
                                totalCost = totalCost - itemObj.cost * (Integer.parseInt(counts.getText().toString()));
                                selectedAddonItem.remove(itemObj.mId);
                                chBox.setChecked(false);
                                buttons_layout.setVisibility(View.GONE);
                                selectedAddonCounts.remove(itemObj.mId);
                                // The count text goes back to 1, so a later re-check records one
                                // unit, matching the single cost added on check.
                                counts.setText("1");
                            } else {
                                totalCost = totalCost + itemObj.cost;
                                selectedAddonItem.add(itemObj.mId);
                                chBox.setChecked(true);
                                buttons_layout.setVisibility(View.VISIBLE);
                                // Counts are keyed by the add-on's original id. The cart write
                                // later looks them up with the unsuffixed vItemId read from the
                                // add-on table.
                                selectedAddonCounts.put(itemObj.mId, Integer.parseInt(counts.getText().toString()));
                            }

                            // The plus and minus listeners are set again on every row click, so
                            // they capture this add-on's current object and checkbox. Until the
                            // row is first clicked, those buttons have no listener.
                            addButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    counts.setText("" + (Integer.parseInt(counts.getText().toString()) + 1));
                                    TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
                                    totalCost = totalCost + itemObj.cost;
                                    costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                    selectedAddonCounts.put(itemObj.mId, Integer.parseInt(counts.getText().toString()));
                                }
                            });

                            minusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Going down from 1 unticks the add-on and hides its buttons
                                    // instead of showing 0; the count text stays at 1.
                                    if ((Integer.parseInt(counts.getText().toString()) - 1) == 0) {
                                        buttons_layout.setVisibility(View.GONE);
                                        totalCost = totalCost - itemObj.cost;
                                        selectedAddonItem.remove(itemObj.mId);
                                        chBox.setChecked(false);
                                        TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
                                        costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                        selectedAddonCounts.remove(itemObj.mId);
                                    } else {
                                        // Each minus step lowers the price by one unit and records
                                        // the new count.
                                        totalCost = totalCost - itemObj.cost;
                                        counts.setText("" + (Integer.parseInt(counts.getText().toString()) - 1));
                                        TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
                                        costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                        selectedAddonCounts.put(itemObj.mId, Integer.parseInt(counts.getText().toString()));
                                    }
                                }
                            });

                            TextView costView = (TextView) dialogView.findViewById(R.id.menu_cost);
                            costView.setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));

                        }
                    });
                    addonName.setText(this.addonsByCategory.get(entry.getKey()).get(j).name);
                    addonPrice.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(this.addonsByCategory.get(entry.getKey()).get(j).cost));
                    radio_grp_addons.addView(addon_check_box);
                }
                add_layout.addView(ctg_addons);
            }
            ctgLayout.addView(addonView);
        }
        // The dialog has no title bar and a transparent window, so the inflated layout's own
        // background and shape are what the user sees.
        customDialog= new Dialog(mMenuFragment.getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setContentView(dialogView);

        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Add-on ranges are checked first, and each failure shows its own message. The
                // mandatory check runs only after the ranges pass.
                if(checkAddonCount(menu,selectedAddonItem)){

                    if(mandatoryCustParent.size() == 0 || checkMandatoryFields(selectedCustParent, mandatoryCustParent)) {

                        // The field is cleared after closing, so the early return at the top does
                        // not block the next open.
                        customDialog.dismiss();
                        customDialog.cancel();
                        customDialog = null;

                        int count = menu.getQuantity();

                        // A dialog entry sets the item's quantity to the minimum, or to 1, rather
                        // than adding to it. Each accepted dialog becomes its own cart entry.
                        if(menu.getMinQuantity() > count) {
                            menu.setQuantity(menu.getMinQuantity());
                        } else {
                            menu.setQuantity(1);
                        }
                        notifyDataSetChanged();

                        ArrayList<String> uniqueParentData = new ArrayList<String>();
                        // This is the same list object as selectedCustParent, so the
                        // de-duplication below changes the list that is passed to the cart write.
                        ArrayList<String> selectedCustParentData = selectedCustParent;

                        LinkedHashSet<String> withoutDuplicateParentData = new LinkedHashSet<String>();

                        // LinkedHashSet drops repeated group ids and keeps the order in which they
                        // were first seen. Example: a multi-select group picked twice gives [g1,
                        // g2, g1], which becomes [g1, g2], so each group is written once.
                        withoutDuplicateParentData.addAll(selectedCustParentData);

                        selectedCustParentData.clear();
                        selectedCustParentData.addAll(withoutDuplicateParentData);

                        addMenuToCart(menu, selectedCustItem,selectedAddonItem,selectedCustParent,selectedAddonCounts);
                    }
                    else {
                        Toast.makeText(mMenuFragment.getActivity(), "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel throws away the local selections. totalCost keeps its value until the
                // next open resets it.
                customDialog.dismiss();
                customDialog.cancel();

                customDialog = null;

            }
        });

        // The animation style is set before show so it applies to the opening transition.
        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        customDialog.show();
    }

    /**
     * Returns false and shows a message for the first category whose selection count is outside
     * its range; otherwise it returns true. Only distinct ticked add-ons are counted, not their
     * quantities. Example: min 1, max 2 and three ticked give false. The categories come from the
     * addonsByCategory field, not from the menu passed in.
     */
    private boolean checkAddonCount(Menu menu, ArrayList<String> selectedAddonItem) {

            MenuAddons[] addons = menu.addons;

            if(addons != null && addons.length > 0) {

                for (Map.Entry<String, ArrayList<MenuAddons>> entry : this.addonsByCategory.entrySet()) {

                    int min = addonsByCategory.get(entry.getKey()).get(0).addonsMin;
                    int max = addonsByCategory.get(entry.getKey()).get(0).addonsMax;

                    if (min != 0 || max != 0) {
                        ArrayList<MenuAddons> categoryAddons = entry.getValue();
                        int count = 0;
                        for (int i = 0; i < categoryAddons.size(); i++) {
                            for (int j = 0; j < selectedAddonItem.size(); j++) {

                                // Ids are compared without regard to case, and each selected id
                                // that matches an add-on in this category adds one.
                                if (categoryAddons.get(i).mId.equalsIgnoreCase(selectedAddonItem.get(j)))
                                    count++;
                            }
                        }

                        if (count >= min && count <= max) {

                        } else {
                            Toast.makeText(mMenuFragment.getContext(), "Add-On count should be within range for " + entry.getKey(), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
            return true;
    }

    /**
     * The fragment does the work for items with options, given only the menu id.
     */
    public void showMenuCart(String vId) {
		mMenuFragment.calculateMinusMenuTotal(vId);
    }

	/**
	 * This counts the mandatory group ids that match a selected group id, case-insensitive, each
	 * once. It returns true once every mandatory group is matched.
	 */
	private boolean checkMandatoryFields(ArrayList<String> selectedCustParent, ArrayList<String> mandatoryCustParent) {
		// The count cannot exceed the number of mandatory groups, because each mandatory id stops
		// at its first match.
		int count = 0;

		for (int i = 0; i < mandatoryCustParent.size(); i++) {
			for (int j = 0; j < selectedCustParent.size(); j++) {
				if (mandatoryCustParent.get(i).equalsIgnoreCase(selectedCustParent.get(j))) {
					count++;
					break;
				}
			}
		}

		if (count >= mandatoryCustParent.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes one add action to the cart tables in the background. Plain items pass four nulls, so
	 * only the cart row is written; the dialog passes all four collections together. When the
	 * write finishes, the fragment recounts the cart and the total.
	 */
	private void addMenuToCart(final Menu menu, ArrayList<String> selectedCustItem, ArrayList<String> selectedAddonItem,
							   ArrayList<String> selectedCustParent,Map<String,Integer> addonCount) {

		AsyncTask<Void, Void, Long> asyncTask;
		final ArrayList<String> finalSelectedCustItem = selectedCustItem;
		final ArrayList<String> finalSelectedAddOnItem = selectedAddonItem;
		final ArrayList<String> finalselectedCustParent = selectedCustParent;
		final Map<String,Integer> finaladdonCount = addonCount;

		asyncTask = new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... params) {
				return insertCart(params);
			}

			@Override
			protected void onPostExecute(Long rowId) {
				onCartUpdated(rowId);
			}

			// Picks the cart row id and its quantity, writes that row, then copies the chosen
			// customizations, customization items and add-ons, tagged with that cart id.
			protected Long insertCart(Void... params) {

				int count = 0;
				int cnt = 0;
				String cartMenuId;

				Cursor cursor = null;

				try {
						// Only the base row, whose vID equals the menu id exactly, is read here;
						// numbered entries are not counted.
						cursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menucart_table", null, "vID = ?", new String[]{menu.menuId} , null);

						if (cursor != null && cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("iQuantity"));
						}

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				long addcart = 0;
				long addcustItem = 0;
				long addCustomization = 0;
				long addAddons = 0;
				ContentValues itemValues = new ContentValues();

				// An item with options whose base row already has a non-zero quantity gets a new
				// numbered entry instead of a change to the existing row. The first add with
				// options falls through to the base row below.
				if ((menu.addons != null && menu.addons.length > 0 || menu.customizations != null && menu.customizations.length > 0) && count != 0) {

						String countquery = " select * from menucart_table where vID = ? OR vID glob ?";

					try {
						Cursor c = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).rawQuery(countquery, new String[]{menu.menuId, menu.menuId + "_*"});
						// Keeps the highest numeric value of the last character among the rows'
						// ids, and adds one after the loop. Example: rows 42, 42_1 and 42_2 give
						// 2, so the new entry is 42_3.
						while (c.moveToNext()) {
							String cartId = c.getString(cursor.getColumnIndex("vID"));
							if (Utils.hexChecker('_', cartId) && Character.getNumericValue(cartId.charAt(cartId.length() - 1)) > cnt) {
								cnt = Character.getNumericValue(cartId.charAt(cartId.length() - 1));
							}
						}
						c.close();
						cnt++;
					} catch (SQLException e) {
						e.printStackTrace();
					}
					itemValues.put("vTitle" , menu.title);
					itemValues.put("vDescription" , menu.description);
					// The new entry id is the menu id, an underscore and the next number; the
					// option rows below carry the same suffix.
					cartMenuId = menu.menuId+"_"+cnt;
					itemValues.put("vID" , cartMenuId);
					itemValues.put("iCost" , menu.cost);
					itemValues.put("iPosItemId" , menu.pos_itemId);
					itemValues.put("iPosCode" , menu.pos_idine_sitemCode);
					itemValues.put("iPosUom" , menu.pos_idine_uom);
					// A new numbered entry starts at the minimum quantity when it is above 1, or
					// at 1 otherwise. This also keeps count non-zero, so the same condition
					// further down still picks insert.
					count = (menu.minQuantity > 1? menu.minQuantity : 1);
					itemValues.put("iQuantity", count == 0 ? 1 : count );
					itemValues.put("iMinQuantity", menu.minQuantity);

				} else {

					itemValues.put("vTitle", menu.title);
					itemValues.put("vDescription", menu.description);
					cartMenuId = menu.menuId;
					itemValues.put("vID", cartMenuId);
					itemValues.put("iCost", menu.cost);
					itemValues.put("iPosItemId", menu.pos_itemId);
					itemValues.put("iPosCode", menu.pos_idine_sitemCode);
					itemValues.put("iPosUom", menu.pos_idine_uom);

					// The base row takes the minimum when the stored quantity is below it, or one
					// more than the stored quantity. Example: minimum 2 and stored 0 give 2;
					// stored 2 gives 3.
					if (menu.minQuantity > count) {
						itemValues.put("iQuantity", menu.minQuantity);
					} else {
						itemValues.put("iQuantity", count + 1);
					}
					itemValues.put("iMinQuantity", menu.minQuantity);
					cnt = 0;

				}

				// Numbered entries are inserted as new rows. A base row with a quantity is updated
				// in place. A base row with no quantity, the first add, goes through
				// insertorreplace.
				if ((menu.addons != null && menu.addons.length > 0 || menu.customizations != null && menu.customizations.length > 0) && count != 0) {
					addcart = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insert("menucart_table", itemValues);
					Log.i("jordan", "MENU_ID added : " + cartMenuId);
				} else if (count > 0) {
					addcart = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menucart_table", itemValues, "vID = ?", new String[]{menu.menuId});
				} else {
					addcart = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menucart_table", null, itemValues);
				}

			    /* Restaurant Customizations Item */
				final ContentValues menuCustomContent = new ContentValues();

				if (menu.customizations != null && menu.customizations.length > 0) {
					menuCustomContent.put("iQuantity", 1);
						if (finalSelectedCustItem != null && finalSelectedCustItem.size() > 0) {
							if (finalselectedCustParent != null && finalselectedCustParent.size() > 0) {
								for (int i = 0; i < finalselectedCustParent.size(); i++) {
									Cursor cus = null;
									try {
										// Each selected group's details are copied from the
										// customization table into a row tied to the cart entry.
										cus = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menuCustomizations_table", null, "vItemId = ?", new String[]{finalselectedCustParent.get(i)}, null);
										if (cus != null && cus.moveToFirst()) {
											menuCustomContent.put("vMenuId", cartMenuId);
                                        /* appending the cart entry number to the item id when the cart id carries one. */
											menuCustomContent.put("vItemId", (Utils.hexChecker('_', cartMenuId) ? (cus.getString(cus.getColumnIndex("vItemId"))) + "_" + cnt : cus.getString(cus.getColumnIndex("vItemId"))));
											menuCustomContent.put("vMenuitem", cus.getString(cus.getColumnIndex("vMenuitem")));
											menuCustomContent.put("iCost", cus.getDouble(cus.getColumnIndex("iCost")));
											menuCustomContent.put("bMandatory", cus.getInt(cus.getColumnIndex("bMandatory")));
											menuCustomContent.put("iSelect", cus.getInt(cus.getColumnIndex("iSelect")));
										}
									} catch (SQLException e) {
										e.printStackTrace();
									} finally {
										if (cus != null) {
											cus.close();
										}
									}
									// Rows for the base id use insertorreplace, while numbered
									// entries use a plain insert.
									if (!Utils.hexChecker('_', cartMenuId)) {
										addCustomization = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menuCustomizations_table", null, menuCustomContent);
									} else {
										addCustomization = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insert("menuCustomizations_table", menuCustomContent);
										Log.i("jordan", "MENU_CUSTOMIZATION of menu ID added : " + cartMenuId + "No. of MENU_CUSTOMIZATION" + addCustomization);
									}
									Log.i("", " casey MENU_CUSTOMIZATION " + addCustomization);
								}
							}

                         /*   Cart Customizations Item*/
							menuCustomContent.clear();
							// The same ContentValues is reused for the customization items, so it
							// is cleared first and starts again with a quantity of 1.
							menuCustomContent.put("iQuantity", 1);

							for (int i = 0; i < finalSelectedCustItem.size(); i++) {
								Cursor c = null;

								try {
									c = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("custItems_table", null, "vItemId = ?", new String[]{finalSelectedCustItem.get(i)}, null);

									if (c != null && c.moveToFirst()) {
										menuCustomContent.put("vMenuId", cartMenuId);

										/* appending the cart entry number to the cust item CustId and ItemId when the cart id carries one. */
										String custItemItemId = (Utils.hexChecker('_', cartMenuId)) ? (c.getString(c.getColumnIndex("vItemId"))) + "_" + cnt : c.getString(c.getColumnIndex("vItemId"));
										// Both the item id and its group id get the entry number,
										// keeping the item linked to the suffixed group row
										// written above.
										String custItemId = (Utils.hexChecker('_', cartMenuId)) ? (c.getString(c.getColumnIndex("vCustId"))) + "_" + cnt : c.getString(c.getColumnIndex("vCustId"));
										menuCustomContent.put("vItemId", custItemItemId);
										menuCustomContent.put("vCustId", custItemId);

										menuCustomContent.put("vMenuitem", c.getString(c.getColumnIndex("vMenuitem")));
										menuCustomContent.put("iCost", c.getDouble(c.getColumnIndex("iCost")));
									}
								} catch (SQLException e) {
									e.printStackTrace();
								} finally {
									if (c != null) {
										c.close();
									}
								}

								// Both branches write with insertorreplace; they differ only in
								// the extra log line.
								if (!Utils.hexChecker('_', cartMenuId)) {
									addcustItem = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("custItems_table", null, menuCustomContent);
								} else {
									addcustItem = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("custItems_table", null, menuCustomContent);
									Log.i("jordan", "MENU_CUSTOMIZATION_ITEMS of menu ID added : " + cartMenuId + "No. of MENU_CUSTOMIZATION_ITEMS" + addcustItem);
								}
								Log.i("", " casey CUSTOMIZATION_ITEMS " + addcustItem);
							}
						}
				}

				// Add-ons are written whenever any were chosen, including for items that have no
				// customizations.
				if (finalSelectedAddOnItem != null && finalSelectedAddOnItem.size() > 0) {
					menuCustomContent.clear();

					for (int i = 0; i < finalSelectedAddOnItem.size(); i++) {
						Cursor c = null;
						try {
							c = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menuAddOns_table", null, "vItemId = ?", new String[]{finalSelectedAddOnItem.get(i)}, null);

							if (c != null && c.moveToFirst()) {
								menuCustomContent.put("vMenuId", cartMenuId);

								/* appending the cart entry number to the item VITEMID when the cart id carries one. */
								String menuAddonId = Utils.hexChecker('_', cartMenuId) ? (c.getString(c.getColumnIndex("vItemId"))) + "_" + cnt : c.getString(c.getColumnIndex("vItemId"));
								// The quantity comes from the dialog's count map under the
								// add-on's original id, before any entry suffix is added.
								menuCustomContent.put("iQuantity", finaladdonCount.get(c.getString(c.getColumnIndex("vItemId"))));
								menuCustomContent.put("vItemId", menuAddonId);
								menuCustomContent.put("vMenuitem", c.getString(c.getColumnIndex("vMenuitem")));
								menuCustomContent.put("iCost", c.getDouble(c.getColumnIndex("iCost")));
								menuCustomContent.put("vCtgName", c.getString(c.getColumnIndex("vCtgName")));
								// The category's min and max come from the shared add-on groups of
								// the last dialog, and only when the category name is found there.
								if(addonsByCategory.get(c.getString(c.getColumnIndex("vCtgName"))) != null) {
									menuCustomContent.put("iMin", addonsByCategory.get(c.getString(c.getColumnIndex("vCtgName"))).get(0).addonsMin);
									menuCustomContent.put("iMax", addonsByCategory.get(c.getString(c.getColumnIndex("vCtgName"))).get(0).addonsMax);
								}
							}
						} catch (SQLException e) {
							e.printStackTrace();
						} finally {
							if (c != null) {
								c.close();
							}
						}
						if (!Utils.hexChecker('_', cartMenuId)) {
							addAddons = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menuAddOns_table", null, menuCustomContent);
						} else {
							addAddons = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insert("menuAddOns_table", menuCustomContent);
							Log.i("jordan", "MENU_ADDONS of menu ID added : " + cartMenuId + "No. of MENU_ADDONS" + addAddons);
						}
						Log.i("", " casey MENU_ADDONS " + addAddons);
					}
				}
			// The returned value is the result of the cart row write; the option writes are not
			// part of it.
			return addcart;
			}

		    // Runs on the main thread after the write, so the fragment reads a cart that already
		    // holds the change.
		    protected void onCartUpdated(Long result) {
			mMenuFragment.setMenuCartCount();
			mMenuFragment.calculateTotal();
		    }

		};
		asyncTask.execute();
	}

	/**
	 * Takes one unit off an item's base cart row in the background, then refreshes the fragment's
	 * count and total. Only the row whose vID is exactly the menu id is changed.
	 */
	private void minusMenuFromCart(final Menu menu) {
		AsyncTask<Void, Void, Long> asyncTask;
	
		asyncTask = new AsyncTask<Void, Void, Long>() {
		    @Override
		    protected Long doInBackground(Void... params) {
		    	
		    return deductFromCart(params);
		    }
		
		    @Override
		    protected void onPostExecute(Long rowId) {
		    	onCartUpdated(rowId);
		    }
		
		    protected Long deductFromCart(Void... params) {
		    	int count = 0;
		        long rowId = 0;            
		        Cursor cursor = null;
		    
		 		try {
		 			cursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menucart_table", null,
		 					"vID = ?",
		 	                new String[]{menu.menuId},
		 	                null);
					// If there is no row, the count stays 0. The minimum test below then writes a
					// quantity of 0 as long as the minimum is not negative.
					if (cursor != null && cursor.moveToFirst()) {
						count = cursor.getInt(cursor.getColumnIndex("iQuantity"));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
				}
		        
		        // A drop below the minimum goes straight to 0 instead of leaving a quantity the
		        // item does not allow. Example: minimum 3 and stored 3 give 0; stored 5 gives 4.
		        if ((count-1) < menu.minQuantity) {
					count = 1;
				}
		        
					ContentValues itemValues = new ContentValues();
					
					itemValues.put("vTitle", menu.title);
					itemValues.put("vDescription", menu.description);
					itemValues.put("vID", menu.menuId);
					itemValues.put("iCost", menu.cost);
					itemValues.put("iQuantity", count-1);
					itemValues.put("iPosItemId" , menu.pos_itemId);
					itemValues.put("iPosCode" , menu.pos_idine_sitemCode);
					itemValues.put("iPosUom" , menu.pos_idine_uom);
					itemValues.put("iMinQuantity", menu.minQuantity);
					
					// The row is updated, never inserted, and the update's result is what the task
					// returns.
					rowId = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menucart_table", itemValues, "vID = ?",
			                new String[]{menu.menuId});

					// count now holds the quantity just written, so the reset below runs only when
					// the item has left the cart.
					count = count -1;

					/* When the count reaches 0, iQuantity of the item's add-ons and customizations is reset to 0. */
					if(count == 0) {
						ContentValues resetValues = new ContentValues();
						resetValues.put("iQuantity", 0);
						// These resets match on the base menu id; option rows written for numbered
						// entries carry the suffixed id and are not changed.
						Log.i("casey", "casey minus MENU_ADDONS : " + DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menuAddOns_table", resetValues, "vMenuId = ?",
								new String[]{menu.menuId}));
						Log.i("casey", "casey minus MENU_ADDONS : " + DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menuCustomizations_table", resetValues, "vMenuId = ?",
								new String[]{menu.menuId}));
						Log.i("casey", "casey minus MENU_ADDONS : " + DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("custItems_table", resetValues, "vMenuId = ?",
								new String[]{menu.menuId}));
					}

				return rowId;
		    }
		    
		    protected void onCartUpdated(Long result) {
				mMenuFragment.setMenuCartCount();
				mMenuFragment.calculateTotal();
		    }
		};
		asyncTask.execute();
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list last given to the constructor or to setItems.
        return menus.size();
    }

    /**
     * Holds one row's views, found once inside the card so binding does not search the layout
     * again. The same holder is reused as rows scroll, so every bind must set each view's
     * visibility again.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView descriptionView;
        TextView priceView;
        TextView countView;
        TextView outOfStockView;
        LinearLayout buttonsLayout;
        ImageView foodTypeIcon;
        ImageView minusButton;
        ImageView addButton;
        ImageView itemImage;
        TextView addButtonText;
        TextView onwardsText;

        MenuViewHolder(View itemView) {
            super(itemView);
            // All other views are looked up inside the CardView, so both row layouts must place
            // them there.
            cardView = (CardView)itemView.findViewById(R.id.cv);
            titleView = (TextView)cardView.findViewById(R.id.name);
            descriptionView = (TextView)cardView.findViewById(R.id.desc);
            priceView = (TextView)cardView.findViewById(R.id.price);
            countView = (TextView)cardView.findViewById(R.id.count);
            outOfStockView = (TextView)cardView.findViewById(R.id.out_of_stock);
            buttonsLayout = (LinearLayout) cardView.findViewById(R.id.buttons_layout);
            foodTypeIcon = (ImageView)cardView.findViewById(R.id.food_type);
            minusButton = (ImageView)cardView.findViewById(R.id.minus_menu);
            addButton = (ImageView)cardView.findViewById(R.id.add_menu);
            itemImage = (ImageView)cardView.findViewById(R.id.item_image);
            addButtonText = (TextView)cardView.findViewById(R.id.add_button);
            onwardsText = (TextView)cardView.findViewById(R.id.onwards);
        }
    }
}
