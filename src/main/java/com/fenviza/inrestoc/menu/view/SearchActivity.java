/*
 * Shows a searchable list of menu items handed over through the static sMenuItems and filters it
 * as the user types. MenuModel callbacks keep the cart badge, the running total and the minus-cart
 * dialog in step. onCreate builds the list first; if no items were supplied it finishes and skips
 * the toolbar, bottom bar and dialog setup. onResume reapplies the current query and recomputes
 * the totals. Tapping the bottom bar returns RESULT_CART_CLICKED, while back or up returns
 * RESULT_OK.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MenuModel.IAddToCartListener{

    /**
     * Distinct from RESULT_OK so the caller can tell a tap on the cart bar apart from a plain back
     * or up exit.
     */
    public static final int RESULT_CART_CLICKED = 2;
    private SearchView mSearchView;
    private MenuModel mModel;
    private RecyclerView mRecyclerView;
    private RelativeLayout mBottomLayout;
    private SearchResultAdapter mAdapter;
    /**
     * Shared with the caller by reference. onDestroy clears and nulls it when the screen closes
     * (not when it is recreated, as on rotation), so the caller's list is emptied too.
     */
    public static ArrayList<Menu> sMenuItems;

    /**
     * Set when onCreate found no items; onResume then skips refreshList, because the bottom
     * layout, toolbar and dialog were never set up.
     */
    private boolean mIsInvalidCall=false;
    /**
     * Read from the "status" intent extra, with -1 when the extra is absent, and handed to the
     * MenuModel constructor.
     */
    private int mStatus=-1;
    private MenuCartAdapter minusCartAdapter;
    public RecyclerView minusCartListview;
    private double subcost=0;
    public Dialog minusMenuCartDialog;
    public ProgressBar pgbrLoading;
    /**
     * Last query typed, kept so refreshList can reapply the same filter when the screen resumes.
     */
    private String searchText="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must be read before populateRecyclerView, which builds the MenuModel with this status.
        mStatus=getIntent().getIntExtra("status", -1);
        // populateRecyclerView may call finish() on an empty list, but onCreate still runs to the
        // end, so the check below stops the remaining setup.
        populateRecyclerView(sMenuItems);
        if(sMenuItems==null || sMenuItems.isEmpty())
            mIsInvalidCall=true;
        else {

            setToolbar();
            setBottomLayout();
            minusMenuCartDialog = new Dialog(this);
            minusMenuCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            minusMenuCartDialog.setContentView(R.layout.minus_menu_cart);
            TextView title = (TextView) minusMenuCartDialog.findViewById(R.id.dialog_title);
            Button dismissBtn = (Button) minusMenuCartDialog.findViewById(R.id.dismiss_button);
            pgbrLoading = (ProgressBar) minusMenuCartDialog.findViewById(R.id.loading);
            title.setText(getApplicationContext().getResources().getString(R.string.minus_menu_cart));
            minusCartListview = (RecyclerView) minusMenuCartDialog.findViewById(R.id.minusCartListview);//Listview
            LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
            minusCartListview.setLayoutManager(lm);
            ArrayList<MenuCart> menuCarts = new ArrayList<>();
            // Starts with an empty list; loadMinusCartDialog fills it with the cart items before
            // showing the dialog.
            minusCartAdapter = new MenuCartAdapter(menuCarts,this, mModel, this);
            minusCartListview.setAdapter(minusCartAdapter);
            dismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    minusMenuCartDialog.dismiss();
                }
            });
        }
    }
    /**
     * Creates the model and gives it the list even when that list is null or empty. In that case
     * it shows a toast, finishes and returns, leaving mAdapter null.
     */
    private void populateRecyclerView( ArrayList<Menu> menuItems) {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(false);
        mModel = new MenuModel(this, mStatus);
        mModel.setMenuData(menuItems);
        if (menuItems == null || menuItems.isEmpty()) {
            Toast.makeText(this, "Failed to fetch food item list", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mAdapter = new SearchResultAdapter(mModel, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setBottomLayout() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.setResult(SearchActivity.RESULT_CART_CLICKED);
                finish();
            }
        });
    }

    /**
     * Reapplies the stored query and scrolls back to the top, then asks the model to recompute the
     * cart total and badge count. The adapter step is skipped when no adapter was created.
     */
    private void refreshList(){
        if(mAdapter!=null && mRecyclerView!=null){
            mAdapter.onQueryTextChange(searchText);
            mRecyclerView.scrollToPosition(0);
            }
        mModel.calculateTotal(this);
        mModel.setMenuCartCount(this);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onResume() {
        // Refreshes before super.onResume so the list and totals reflect any cart changes made on
        // another screen.
        if(!mIsInvalidCall) {
            refreshList();
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setFocusable(true);
        mSearchView.setIconified(false);
        mSearchView.requestFocusFromTouch();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps the text so a later refreshList filters the same way; every keystroke refilters and
     * jumps to the first result.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchText=newText;
        mAdapter.onQueryTextChange(newText);
        mRecyclerView.scrollToPosition(0);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default, since filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) is handled here by hiding the keyboard and finishing with
        // RESULT_OK. Any other item goes to the superclass, whose return value is passed on.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                Utils.hideSoftKeyboard(mSearchView);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void setCartCount(String cartCount) {
        TextView cartBadge = (TextView) findViewById(R.id.cartBadge_frg);
        cartBadge.setText(cartCount);
    }

    @Override
    public void onAddComplete(ArrayList<Menu> items) {
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCartTotal(Double total) {

        // The bar is shown only when MenuBaseUI reports an item in the cart and a total was given.
        // The total is shown as its absolute value, so -120.5 and 120.5 display the same amount in
        // DECIMAL_FORMAT.
        if(MenuBaseUI.itemPresentInCart && total!=null){
            TextView totalText = (TextView) findViewById(R.id.total_cart_cost_frg);
            totalText.setText("Total: " + getResources().getString(R.string.Rs) + (new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(total))));
            mBottomLayout.setVisibility(View.VISIBLE);
        } else{
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMinusCartDialog(ArrayList<MenuCart> itemsPresent) {
        pgbrLoading.setVisibility(View.GONE);
        if(itemsPresent != null && itemsPresent.size() != 0){
            minusCartAdapter.setItems(itemsPresent);
            minusCartAdapter.notifyDataSetChanged();
            minusMenuCartDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            minusMenuCartDialog.show();
            mSearchView.setOnQueryTextListener(this);
        }
        else{
            minusMenuCartDialog.dismiss();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Frees the shared list so the next launch must supply fresh items. A screen recreated
        // after a configuration change still needs it.
        if(sMenuItems!=null && isFinishing()){
            sMenuItems.clear();
            sMenuItems = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
