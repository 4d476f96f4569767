/*
 * Shows menu search results as cards in a RecyclerView, filters the model's menu list by title,
 * and lets the user add or remove items from a cart through the model. Binding fills in the price
 * and food-type icon and, when ordering is on, the cart buttons. Items with customizations or
 * add-ons open a dialog whose selections build up in local lists and a shared running totalCost,
 * and these go to the model when OK is pressed. Cart counts for such items are read from the cart
 * table in an AsyncTask. The offline state from MenuBaseUI disables the buttons and toggles a
 * shared snackbar.
 */
package com.fenviza.inrestoc.menu.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.model.MenuModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MenuViewHolder>{

	private Context mContext;
	/**
	 * The list being shown. It starts as a copy of the model's menu data and is later replaced by
	 * filter results, which for an empty query is the model's own list.
	 */
	private ArrayList<Menu> mMenuList;
	private MenuModel mModel;
	/**
	 * Add-ons of the menu in the open dialog, grouped by category name. The dialog clears and
	 * refills it, and checkAddonCount reads it back, so that check sees whichever menu's dialog
	 * was built last. As a HashMap it gives categories in no fixed order.
	 */
	Map<String,ArrayList<MenuAddons>> addonsByCategory = new HashMap<>();
	/**
	 * Every child is looked up inside the card view, so the item layout must nest them all under
	 * R.id.cv.
	 */
	public static class MenuViewHolder extends RecyclerView.ViewHolder{
		CardView cardView;
		TextView nameText;
		TextView descText;
		TextView priceText;
		TextView countText;
		TextView outOfStockText;
		LinearLayout buttonsLayout;
		ImageView foodTypeIcon;
		ImageView minusIcon;
		ImageView addIcon;
		TextView addButtonText;
		TextView onwardsText;

		MenuViewHolder(View view){
			super(view);
            cardView = (CardView) view.findViewById(R.id.cv);
			nameText = (TextView) cardView.findViewById(R.id.name);
			descText = (TextView) cardView.findViewById(R.id.desc);
			priceText = (TextView) cardView.findViewById(R.id.price);
			countText = (TextView) cardView.findViewById(R.id.count);
			outOfStockText = (TextView) cardView.findViewById(R.id.out_of_stock);
			buttonsLayout = (LinearLayout) cardView.findViewById(R.id.buttons_layout);
			foodTypeIcon = (ImageView) cardView.findViewById(R.id.food_type);
			minusIcon = (ImageView) cardView.findViewById(R.id.minus_menu);
			addIcon = (ImageView) cardView.findViewById(R.id.add_menu);
			addButtonText = (TextView) cardView.findViewById(R.id.add_button);
			onwardsText = (TextView) cardView.findViewById(R.id.onwards);
		}
	}
	/**
	 * The one open customization dialog. OK and Cancel set it back to null, and
	 * displayCustomDialog builds a new one only when it is null or not showing, so a double tap
	 * cannot open two.
	 */
	Dialog customDialog;

	/**
	 * Running price in the open dialog. It starts at the menu's base cost and moves up or down as
	 * customizations and add-ons are ticked, and every dialog listener shares it.
	 */
	double totalCost = 0;

	/**
	 * Constructor of adapter class
	 * @param model
	 * @param context will be Context object of search activity
	 */
	public SearchResultAdapter(MenuModel model, Context context){
		mModel = model;
		mMenuList = new ArrayList<>(mModel.getMenuData());
		mContext = context;
	}

	/**
	 * Replaces the shown list and rebinds every row, then syncs the shared snackbar. When offline
	 * it is shown if it is not already showing; when online it is dismissed and the static
	 * reference is cleared.
	 */
	public void setItems(ArrayList<Menu> menu){
		mMenuList = menu;
		notifyDataSetChanged();
		if(MenuBaseUI.isRestaurantOffline()){
			if(MenuFragment.snack != null && !MenuFragment.snack.isShown())
				MenuFragment.snack.show();
		}else if(MenuFragment.snack != null){
			MenuFragment.snack.dismiss();
			MenuFragment.snack = null;
		}
	}

	@Override
	public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_item_with_image, viewGroup, false);
		return new MenuViewHolder(view);
	}

	/**
	 * Ids are plain positions, so they change whenever filtering changes the list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onBindViewHolder(final MenuViewHolder menuViewHolder, final int position) {
		// The row's item, so a cart count read in the background lands only on the row it was
		// read for.
		final String menuId = mMenuList.get(position).menuId;
		menuViewHolder.itemView.setTag(menuId);
		menuViewHolder.nameText.setText(mMenuList.get(position).title);
		String desc = mMenuList.get(position).description;
		if (desc != null && !desc.isEmpty()) {
			menuViewHolder.descText.setText(desc);
			menuViewHolder.descText.setVisibility(View.VISIBLE);
		}
		else
			menuViewHolder.descText.setVisibility(View.GONE);
		// Base price shown first; the customization branch below may replace it.
		menuViewHolder.priceText.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mMenuList.get(position).cost));
		menuViewHolder.priceText.setVisibility(View.VISIBLE);
		MenuCustomization[] customization = mMenuList.get(position).getCustomizations();
		MenuAddons[] addons = mMenuList.get(position).getAddons();
		if(customization != null && customization.length > 0) {
			// Starts at 99999 as a ceiling for the cheapest customization item. For example, items
			// costing 40 and 25 give minCust 25.
			double minCust = 99999;
			for (int c = 0; c < customization.length; c++) {
				for (int ci = 0; ci < customization[c].custItems.length; ci++) {
					minCust = minCust > customization[c].custItems[ci].cost ? customization[c].custItems[ci].cost : minCust;
				}
			}
			// The price is hidden only when the base cost is zero and some customization item is
			// free. The float 0.0f widens to 0.0 for the comparison.
			if (Double.compare(mMenuList.get(position).cost, 0.0f)==0 && minCust == 0) {
				menuViewHolder.priceText.setVisibility(View.INVISIBLE);
				menuViewHolder.onwardsText.setVisibility(View.GONE);
			} else {
				// Shows the larger of the base cost and the cheapest item. Base 0 with minCust 25
				// shows 25 "onwards"; base 30 with minCust 25 shows 30.
				double cost = minCust < mMenuList.get(position).cost ? mMenuList.get(position).cost : minCust;
				menuViewHolder.priceText.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(cost));
				menuViewHolder.priceText.setVisibility(View.VISIBLE);
				menuViewHolder.onwardsText.setVisibility(View.VISIBLE);
			}
		} else if(addons != null && addons.length != 0) menuViewHolder.onwardsText.setVisibility(View.VISIBLE);
		else menuViewHolder.onwardsText.setVisibility(View.GONE);
		// A food_type of 1 gets the veg drawable, and any other value gets non_veg.
		if (mMenuList.get(position).food_type == 1) {
			menuViewHolder.foodTypeIcon.setBackgroundResource(R.drawable.veg);
		} else {
			menuViewHolder.foodTypeIcon.setBackgroundResource(R.drawable.non_veg);
		}
		// HomeScreenActivity.isOrder gates every cart control; when it is false, the else branch
		// at the end hides them.
		if (HomeScreenActivity.isOrder) {
			if (mMenuList.get(position).is_avail == 1) {
				menuViewHolder.buttonsLayout.setVisibility(View.VISIBLE);
				menuViewHolder.outOfStockText.setVisibility(View.GONE);
				menuViewHolder.addButtonText.setVisibility(View.VISIBLE);
			} else {
				menuViewHolder.buttonsLayout.setVisibility(View.GONE);
				menuViewHolder.outOfStockText.setVisibility(View.VISIBLE);
				menuViewHolder.addButtonText.setVisibility(View.GONE);
			}
			if(!MenuBaseUI.isRestaurantOffline()){
				menuViewHolder.addIcon.setEnabled(true);
				menuViewHolder.minusIcon.setEnabled(true);
				menuViewHolder.addButtonText.setEnabled(true);
				// Items with customizations or add-ons go to the dialog. Plain items go straight
				// to the cart: a first tap jumps to the minimum quantity if below it, otherwise
				// quantity rises by one. With min 3 and qty 0 a tap gives 3, and the next gives 4.
				// The model receives the whole list plus the position bound at this time.
				menuViewHolder.addIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!MenuBaseUI.isRestaurantOffline()){
							MenuCustomization[] customization = mMenuList.get(position).getCustomizations();
							MenuAddons[] addons = mMenuList.get(position).getAddons();
							if((customization != null && customization.length > 0) || (addons != null && addons.length > 0))
								displayCustomDialog(mMenuList.get(position), position);
							else {
								int quantity = mMenuList.get(position).getQuantity();
								int minQty = mMenuList.get(position).getMinQuantity();
								if (minQty > quantity) {
									mMenuList.get(position).setQuantity(mMenuList.get(position).getMinQuantity());
								} else {
									mMenuList.get(position).setQuantity(quantity + 1);

								}
								notifyDataSetChanged();
								mModel.addMenuToCart(mMenuList, position, null, null, null, null, (SearchActivity) mContext);
							}
						}
					}
				});

				// Same path as the add icon, for the Add text shown while the count is zero.
				menuViewHolder.addButtonText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!MenuBaseUI.isRestaurantOffline()){
							MenuCustomization[] customization = mMenuList.get(position).getCustomizations();
							MenuAddons[] addons = mMenuList.get(position).getAddons();
							if((customization != null && customization.length > 0) || (addons != null && addons.length > 0))
								displayCustomDialog(mMenuList.get(position), position);
							else {
								int quantity = mMenuList.get(position).getQuantity();
								int minQty = mMenuList.get(position).getMinQuantity();
								if (minQty > quantity) {
									mMenuList.get(position).setQuantity(mMenuList.get(position).getMinQuantity());
								} else {
									mMenuList.get(position).setQuantity(quantity + 1);

								}

								notifyDataSetChanged();
								mModel.addMenuToCart(mMenuList, position, null, null, null, null, (SearchActivity) mContext);
							}
						}
					}
				});

				// Customized items are handed to the model by menu id, because the cart can hold
				// several numbered entries for one item. Plain items drop to 0 when at their
				// minimum, otherwise by one. With min 3, qty 3 becomes 0 and qty 5 becomes 4. At 0
				// nothing happens.
				menuViewHolder.minusIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int quantity = mMenuList.get(position).getQuantity();
						MenuCustomization[] customization = mMenuList.get(position).getCustomizations();
						MenuAddons[] addons = mMenuList.get(position).getAddons();
						if ((customization != null && customization.length > 0) || (addons != null && addons.length > 0))
							mModel.calculateMinusMenuTotal(mMenuList.get(position).menuId, (SearchActivity) mContext);
						else {
							if (quantity > 0) {
								int minQty = mMenuList.get(position).getMinQuantity();
								mMenuList.get(position).setQuantity(minQty == quantity ? 0 : quantity - 1);
								notifyDataSetChanged();
								mModel.minusMenuFromCart(mMenuList, position, (SearchActivity) mContext);
							}
						}
					}
				});
			} else {
                // Offline: shows the shared snackbar if it is not already showing, and disables
                // the cart controls.
                if(MenuFragment.snack != null && !MenuFragment.snack.isShown())
                    MenuFragment.snack.show();
				menuViewHolder.addIcon.setEnabled(false);
				menuViewHolder.minusIcon.setEnabled(false);
				menuViewHolder.addButtonText.setEnabled(false);
			}
			// This tests the raw fields for null, not for length, so an item with empty arrays
			// takes the database branch below.
			if(mMenuList.get(position).addons == null && mMenuList.get(position).customizations == null){
				// Plain items take their count from the in-memory quantity.
				if(mMenuList.get(position).getQuantity() > 0){
					menuViewHolder.addButtonText.setVisibility(View.GONE);
					menuViewHolder.countText.setText(Integer.toString(mMenuList.get(position).getQuantity()));
				}
				else{
					menuViewHolder.countText.setText("0");
					menuViewHolder.addButtonText.setVisibility(View.VISIBLE);
				}
			}
			else{
				// Fetch cart data and show count of the search result item every time on bind
				final String dbQuery = " select * from menucart_table where (vID = ? OR vID glob ?) AND iQuantity > 0 ";
				// The item's own rows: its menu id, and its numbered entries (GLOB takes '_' as
				// itself).
				final String menuIdPattern = mMenuList.get(position).menuId + "_*";
				// Runs the query off the main thread and writes the result to the holder captured
				// at bind time, if it still shows this item.
				new AsyncTask<Void, Void, Integer>(){

					@Override
					protected Integer doInBackground(Void... params) {
						// Runs on a background thread; the result reaches onPostExecute on the
						// main thread.
						return countCartItems(params);
					}

					@Override
					protected void onPostExecute(Integer total){
						showCartCount(total);
					}

					// Adds up iQuantity over the matching rows. With rows "12" at qty 1 and "12_1"
					// at qty 2, menu id 12 gives 3. No rows, or a SQLException, gives 0.
					protected Integer countCartItems(Void... params){
						int total = 0;
						Cursor searchCursor = null;
						try {
							DatabaseWrapper db = DatabaseWrapper.getInstance(mContext);
							searchCursor = db.rawQuery(dbQuery, new String[]{menuId, menuIdPattern});
							// Checking the count first skips moveToFirst on an empty cursor.
							if (searchCursor != null && searchCursor.getCount() > 0) {
								searchCursor.moveToFirst();
								while (!searchCursor.isAfterLast()) {
									total += searchCursor.getInt(searchCursor.getColumnIndex("iQuantity"));
									searchCursor.moveToNext();
								}
							}
						} catch (SQLException e) {
							e.printStackTrace();
						} finally {
							// The cursor is closed in finally, so it is released on the error path
							// too.
							if (searchCursor != null)
								searchCursor.close();
						}
						return total;
					}

					protected void showCartCount(Integer total){
						// The holder may have been rebound to another item while the query ran.
						// The tag set at bind names the item it shows now, and a mismatch drops
						// the result.
						if(!menuId.equals(menuViewHolder.itemView.getTag()))
							return;
						// A zero total shows "0" with the Add text; a non-zero total hides Add and
						// shows the count.
						if(total != 0) {
							menuViewHolder.countText.setText(Integer.toString(total));
							menuViewHolder.addButtonText.setVisibility(View.GONE);
							menuViewHolder.countText.setVisibility(View.VISIBLE);
						}
						else {
							menuViewHolder.countText.setText("0");
							menuViewHolder.addButtonText.setVisibility(View.VISIBLE);
						}
					}
				}.execute();
			}
		} else {
			// Ordering is off, so the cart controls are hidden.
			menuViewHolder.buttonsLayout.setVisibility(View.GONE);
			menuViewHolder.addButtonText.setVisibility(View.GONE);
			// Unavailable items also hide the out-of-stock label here.
			if (mMenuList.get(position).is_avail == 0) {
				menuViewHolder.outOfStockText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mMenuList.size();
	}

	/**
	 * Each change in search text refilters the full model data and rebinds.
	 */
	public void onQueryTextChange(String newText) {
		setItems(filter(newText));
	}

	/**
	 * A case-insensitive substring match on the title, using the default locale's lowercase; "pan"
	 * matches "Paneer Tikka". An empty query returns the model's list object itself, not a copy.
	 */
	private ArrayList<Menu> filter(String query){
		ArrayList<Menu> results;
		if(query.isEmpty()) results =  mModel.getMenuData();
		else {
			query = query.toLowerCase();
			results = new ArrayList<>();
			for (Menu menu : mModel.getMenuData()) {
				if (menu.getTitle().toLowerCase().contains(query))
					results.add(menu);
			}
		}
		return results;
	}

	/**
	 * Builds the option dialog for one menu. selectedIds holds the ticked customization item ids
	 * and selectedCustParent their group ids, with repeats possible. selectedAddonItem holds the
	 * ticked add-on ids, selectedAddonItemWithQty maps add-on id to quantity, and
	 * mandatoryCustParent holds the ids of required groups. These lists live only as long as this
	 * dialog.
	 */
	private void displayCustomDialog(final Menu menu, final int position){
		if(customDialog == null || !customDialog.isShowing()) {
			final ArrayList<String> selectedCustParent = new ArrayList<>();
			final ArrayList<String> selectedIds = new ArrayList<>();
			final ArrayList<String> selectedAddonItem = new ArrayList<>();
			final ArrayList<String> mandatoryCustParent = new ArrayList<>();
			final Map<String, Integer> selectedAddonItemWithQty = new HashMap<>();
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			final View liView = inflater.inflate(R.layout.customization_layout, null);
			Button okButton = (Button) liView.findViewById(R.id.accept_but);
			Button cancelBtn = (Button) liView.findViewById(R.id.cancel_but);
			((TextView) liView.findViewById(R.id.menu_title)).setText(menu.title);

			// Resets the shared running cost to the base cost for each new dialog.
			totalCost = menu.cost;
			((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));

			MenuCustomization[] customization = menu.getCustomizations();
			MenuAddons[] addons = menu.getAddons();
			/* Customizations will always be appear first and later the AddOns */
			LinearLayout customLinear = (LinearLayout) liView.findViewById(R.id.ctg_layout);
			customLinear.removeAllViews();
			if (customization != null) {
				for (int i = 0; i < customization.length; i++) {
					View ctgView = inflater.inflate(R.layout.customization_item_layout, customLinear, false);
					((TextView) ctgView.findViewById(R.id.customization_title)).setText(customization[i].cust_name);
					LinearLayout rLinear = (LinearLayout) ctgView.findViewById(R.id.radio_grp);
					rLinear.removeAllViews();
					// A required group is recorded by id so checkMandatoryFields can look for a
					// selection in it.
					if(customization[i].isMandatory == 1) {
						mandatoryCustParent.add(customization[i].mId);
						((TextView) ctgView.findViewById(R.id.mandatory_symbol)).setVisibility(View.VISIBLE);
					}
					for (int j = 0; j < customization[i].custItems.length; j++) {
						// Multi-select groups use checkboxes; all others use radio buttons.
						if (customization[i].isMultiselect == 1) {
							View ctgItemView = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout)ctgView, false);
							final TextView checkBoxText = (TextView) ctgItemView.findViewById(R.id.cust_item_name);
							final TextView checkBoxCost = (TextView) ctgItemView.findViewById(R.id.cust_item_price);
							final CheckBox rCheckBox = (CheckBox) ctgItemView.findViewById(R.id.r_button);

							// The checkbox itself is not clickable, so the row click is the only
							// path that updates cost and lists.
							rCheckBox.setClickable(false);
							rCheckBox.setBackgroundResource(R.drawable.checkbox_drawable);

							// R.id.accept_but serves only as a tag key here, holding the item
							// object for the listener.
							ctgItemView.setTag(R.id.accept_but, customization[i].custItems[j]);
							ctgItemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MenuCustItem temp = (MenuCustItem) v.getTag(R.id.accept_but);
									CheckBox chkBox = (CheckBox) v.findViewById(R.id.r_button);
									// Unchecking subtracts the cost and removes the item id and
									// one copy of its group id. ArrayList.remove drops only the
									// first copy, so with two items of group G ticked, G appears
									// twice. Unticking one leaves G once, and the required-group
									// check still passes.
									if(chkBox.isChecked()){
										totalCost -= temp.cost;
										selectedIds.remove(temp.mId);
										selectedCustParent.remove(temp.mParentID);
										chkBox.setChecked(false);
									}else {
										totalCost += temp.cost;
										selectedIds.add(temp.mId);
										selectedCustParent.add(temp.mParentID);
										chkBox.setChecked(true);
									}
									((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
								}
							});

							checkBoxText.setText(customization[i].custItems[j].name);
							checkBoxCost.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customization[i].custItems[j].cost));
							rLinear.addView(ctgItemView);
						} else {
							View ctgItemView = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) ctgView, false);
							final TextView rText = (TextView) ctgItemView.findViewById(R.id.cust_item_name);
							final TextView rCostText = (TextView) ctgItemView.findViewById(R.id.cust_item_price);
							final RadioButton rButton = (RadioButton) ctgItemView.findViewById(R.id.r_button);

							rButton.setBackgroundResource(R.drawable.radio_button_drawable);
							// Button ids run from group id + 1 to group id + n, matching the range
							// unchecked in onCheckedChanged. The or_text tag stores the same id so
							// the row click can find its button.
							rButton.setId(rLinear.getId() + j + 1);
							rButton.setClickable(false);

							ctgItemView.setTag(R.id.accept_but, customization[i].custItems[j]);
							ctgItemView.setTag(R.id.or_text, rLinear.getId() + j + 1);
							// The row click only toggles the radio. setChecked calls the change
							// listener at once, so cost and lists are already updated when the
							// label is redrawn below.
							ctgItemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MenuCustItem temp = (MenuCustItem)v.getTag(R.id.accept_but);
									RadioButton rB = (RadioButton) v.findViewById((int) v.getTag(R.id.or_text));
									if(rB.isChecked())
										rB.setChecked(false);
									else
										rB.setChecked(true);

									((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
								}
							});

							rButton.setTag(R.id.accept_but, customization[i].custItems[j]);
							rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									MenuCustItem rBTemp = (MenuCustItem) buttonView.getTag(R.id.accept_but);
									// Siblings are unchecked first; each checked one fires this
									// listener with false, removing its cost and ids. With items
									// at 20 and 30 and the 20 ticked, tapping 30 gives total − 20
									// + 30.
									if (isChecked) {
										ViewGroup actualParent = (ViewGroup) buttonView.getParent().getParent();
										// Unchecks ids from group id + 1 to group id + child
										// count, matching the ids given above. This relies on the
										// button's grandparent being that group.
										for (int k = actualParent.getId(); k < actualParent.getId() + actualParent.getChildCount(); k++) {
											if (buttonView.getId() != k + 1) {
												RadioButton rButton = (RadioButton) actualParent.findViewById(k + 1);
												rButton.setChecked(false);
											}
										}
										totalCost += rBTemp.cost;
										selectedIds.add(rBTemp.mId);
										selectedCustParent.add(rBTemp.mParentID);
										buttonView.setChecked(true);
									} else {
										totalCost -= rBTemp.cost;
										selectedIds.remove(rBTemp.mId);
										selectedCustParent.remove(rBTemp.mParentID);
										buttonView.setChecked(false);
									}
								}
							});

							rText.setText(customization[i].custItems[j].name);
							rCostText.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customization[i].custItems[j].cost));
							rLinear.addView(ctgItemView);
						}
					}
					customLinear.addView(ctgView);
				}
			}

			if (addons != null) {
				if (addonsByCategory != null) {
					addonsByCategory.clear();
				}
				// Groups add-ons by categoryName. A(Dips), B(Drinks), C(Dips) give Dips:[A,C] and
				// Drinks:[B].
				for (int i = 0; i < addons.length; i++) {
					ArrayList<MenuAddons> outputAddons;
					if (addonsByCategory.containsKey(addons[i].categoryName))
						outputAddons = addonsByCategory.get(addons[i].categoryName);
					else outputAddons = new ArrayList<>();
					outputAddons.add(addons[i]);
					addonsByCategory.put(addons[i].categoryName, outputAddons);
				}

				View addonLinear = inflater.inflate(R.layout.customization_item_layout, customLinear, false);
				((TextView)addonLinear.findViewById(R.id.customization_title)).setText("Add-ons");
				LinearLayout addonInnerLLayout = (LinearLayout) addonLinear.findViewById(R.id.radio_grp);
				// Display margin at item start of addonInnerLLayout layout
				// 'addonInnerLLayout' contains main addon category and its sub addon items
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, not dp.
				params.setMargins(30, 30, 30, 0);
				addonInnerLLayout.setLayoutParams(params);
				addonInnerLLayout.setBackground(null);
				int index = 0;
				for (final Map.Entry<String, ArrayList<MenuAddons>> entry : addonsByCategory.entrySet()) {
					index++;
					View innerAddonView = inflater.inflate(R.layout.customization_item_layout, (LinearLayout)addonLinear, false);
					((TextView)innerAddonView.findViewById(R.id.customization_title)).setText(addonsByCategory.get(entry.getKey()).get(0).categoryName);
					// A category's minimum and maximum come from its first add-on only, here and
					// in checkAddonCount.
					String addonItemShort = " Minimum" + " : " + "(" + addonsByCategory.get(entry.getKey()).get(0).addonsMin + ")" + "   Maximum" + " : " + "(" + addonsByCategory.get(entry.getKey()).get(0).addonsMax + ")";
					final TextView addonCountText = (TextView) innerAddonView.findViewById(R.id.addon_count_text);
					addonCountText.setText(addonItemShort);
					int minAddonCount = addonsByCategory.get(entry.getKey()).get(0).addonsMin;
					int maxAddonCount = addonsByCategory.get(entry.getKey()).get(0).addonsMax;
					//Hide the ( Min : XX | Max : XX ) in case of the Min, Max count are 0
					if((minAddonCount + maxAddonCount) == 0)
						((View) addonCountText.getParent()).setVisibility(View.GONE);
					else
						((View) addonCountText.getParent()).setVisibility(View.VISIBLE);
					final LinearLayout addonItemsLinear = (LinearLayout) innerAddonView.findViewById(R.id.radio_grp);
					addonItemsLinear.removeAllViews();
					for (int i = 0; i < addonsByCategory.get(entry.getKey()).size(); i++) {
						addonItemsLinear.setId((index * 10) + 8665 + i);
						View addonItemview = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout)innerAddonView, false);
						final TextView checkBoxText = (TextView) addonItemview.findViewById(R.id.cust_item_name);
						final TextView checkBoxCost = (TextView) addonItemview.findViewById(R.id.cust_item_price);
						final RelativeLayout addonMainItemlayout = (RelativeLayout)addonItemview.findViewById(R.id.item_layout);
						final LinearLayout addonBtnLayout = (LinearLayout) addonItemview.findViewById(R.id.buttons_layout);
						final CheckBox rCheckBox = (CheckBox) addonItemview.findViewById(R.id.r_button);
						final ImageView addMenu = (ImageView) addonItemview.findViewById(R.id.add_menu);
						final ImageView minusMenu = (ImageView) addonItemview.findViewById(R.id.minus_menu);
						final TextView countText = (TextView) addonItemview.findViewById(R.id.count);

						// This text is parsed as the add-on's quantity, so it must always hold a
						// number. An uncheck resets it to "1".
						countText.setVisibility(View.GONE);

						rCheckBox.setClickable(false);
						rCheckBox.setBackgroundResource(R.drawable.checkbox_drawable);

						addonItemview.setTag(R.id.accept_but, addonsByCategory.get(entry.getKey()).get(i));
						addonItemview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final MenuAddons temp = (MenuAddons) v.getTag(R.id.accept_but);
								final CheckBox chkBox = (CheckBox) v.findViewById(R.id.r_button);
								// Unchecking subtracts unit cost times the current quantity; cost
								// 15 at qty 3 removes 45. Checking adds one unit and records the
								// quantity from the count text.
								if (chkBox.isChecked()) {
									totalCost -= (temp.cost * Integer.parseInt(countText.getText().toString()));
									selectedAddonItem.remove(temp.mId);
									chkBox.setChecked(false);
									addonBtnLayout.setVisibility(View.GONE);
									selectedAddonItemWithQty.remove(temp.mId);
									countText.setText("1");
								} else {
									totalCost += temp.cost;
									selectedAddonItem.add(temp.mId);
									chkBox.setChecked(true);
									addonBtnLayout.setVisibility(View.VISIBLE);
									selectedAddonItemWithQty.put(temp.mId, Integer.parseInt(countText.getText().toString()));
								}
								// Add button click listener
								addMenu.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int currentQty = Integer.parseInt(countText.getText().toString());
										currentQty++;
										countText.setText("" + currentQty);
										totalCost += temp.cost;
										((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
										selectedAddonItemWithQty.put(temp.mId, Integer.parseInt(countText.getText().toString()));

									}
								});
								// Remove button click listener
								minusMenu.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int currentQty = Integer.parseInt(countText.getText().toString());
										currentQty--;
										// Reaching zero hides the buttons, unchecks the add-on and
										// drops it from both collections. The count text stays at
										// its last value, which for a step down from 1 is "1", so
										// the next tick starts from 1.
										if (currentQty != 0) {
											totalCost -= temp.cost;
											countText.setText("" + currentQty);
											((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
											selectedAddonItemWithQty.put(temp.mId, Integer.parseInt(countText.getText().toString()));

										} else {
											addonBtnLayout.setVisibility(View.GONE);
											totalCost -= temp.cost;
											selectedAddonItem.remove(temp.mId);
											chkBox.setChecked(false);
											((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
											selectedAddonItemWithQty.remove(temp.mId);

										}
									}
								});
								((TextView) liView.findViewById(R.id.menu_cost)).setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
							}
						});
						checkBoxText.setText(addonsByCategory.get(entry.getKey()).get(i).name);
						checkBoxCost.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(entry.getKey()).get(i).cost));

						addonItemsLinear.addView(addonItemview);
					}
					addonInnerLLayout.addView(innerAddonView);
				}
				customLinear.addView(addonLinear);
			}
			// The dialog is created after its content is built; it has no title and a transparent
			// window background.
			customDialog = new Dialog(mContext);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			customDialog.setContentView(liView);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add-on limits are checked first, then required groups; only if both pass
					// does the dialog close and the item go to the cart. Quantity becomes the
					// minimum if below it, otherwise 1: min 2 with qty 0 gives 2, and qty 5 gives
					// 1.
					if(checkAddonCount(menu, selectedAddonItem)) {
						if (mandatoryCustParent.size() == 0 || checkMandatoryFields(selectedCustParent, mandatoryCustParent)) {
							customDialog.dismiss();
							customDialog.cancel();
							customDialog=null;
							int quantity = menu.getQuantity();
							int minQty = menu.getMinQuantity();
							if (minQty > quantity) {
								menu.setQuantity(menu.getMinQuantity());
							} else {
								menu.setQuantity(1);

							}
							notifyDataSetChanged();
							ArrayList<String> cstIds = selectedCustParent;
							// De-duping the ArrayList which is having customization categories
							Set<String> set = new LinkedHashSet<String>();
							set.addAll(cstIds);
							cstIds.clear();
							cstIds.addAll(set);
							mModel.addMenuToCart(mMenuList, position, selectedIds, selectedAddonItem, cstIds, selectedAddonItemWithQty,(SearchActivity) mContext);
						} else
							Toast.makeText(mContext, "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing discards the selections, since their lists belong to this dialog
					// only.
					customDialog.dismiss();
					customDialog.cancel();
					customDialog=null;
				}
			});
			// The animation is set before show so it applies on opening.
			customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			customDialog.show();
		}

	}

	/**
	 * Counts, case-insensitively, the mandatory ids that some selected id matches, each once, so
	 * every mandatory group needs a selection.
	 */
	private boolean checkMandatoryFields(ArrayList<String> selectedCustParent, ArrayList<String> mandatoryCustId){
		int count = 0;
		for(int i=0; i<mandatoryCustId.size(); i++){
			for(int j = 0; j<selectedCustParent.size(); j++){
				if(mandatoryCustId.get(i).equalsIgnoreCase(selectedCustParent.get(j))){
					count++;
					break;
				}
			}
		}
		// Mandatory [A,B] with selected [A,A,C] gives count 1, so the check fails.
		return count >= mandatoryCustId.size();
	}

	/**
	 * Checks each add-on category against its minimum and maximum, using the map built by the last
	 * dialog. A category whose limits are both 0 has no limit. Only ticked ids are counted, not
	 * quantities, so an add-on at qty 3 counts once. With min 1 and max 2, three ticked add-ons in
	 * a category show a toast naming it and return false.
	 */
	private boolean checkAddonCount(Menu menu, ArrayList<String> selectedAddonItem) {
		MenuAddons[] addons = menu.addons;
		if (addons != null && addons.length > 0) {
			for (final Map.Entry<String, ArrayList<MenuAddons>> entry : addonsByCategory.entrySet()) {
				int min = addonsByCategory.get(entry.getKey()).get(0).addonsMin;
				int max = addonsByCategory.get(entry.getKey()).get(0).addonsMax;
				if ((min == 0) && (max == 0)) continue;
				ArrayList<MenuAddons> currentAddons = entry.getValue();
				int count = 0;
				for (int i = 0; i < currentAddons.size(); i++) {
					for (int j = 0; j < selectedAddonItem.size(); j++) {
						if (currentAddons.get(i).mId.equalsIgnoreCase(selectedAddonItem.get(j))) count++;
					}
				}
				if (!(count >= min && count <= max)) {
					Toast.makeText(mContext, "Add-On count should be within range for " + entry.getKey(), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}
}
