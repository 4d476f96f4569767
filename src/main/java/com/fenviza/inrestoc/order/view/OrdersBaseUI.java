/*
 * Drives the orders screen. onCreate finds the current and previous order lists, the
 * pull-to-refresh layout and a progress dialog, then starts a load. A load shows the dialog at
 * once and, 2500 ms later, asks the attached controller to fetch from the server. Pull-to-refresh
 * starts the same load. updateOrderList takes the current and previous lists, fills each one or
 * shows its no-orders message, and closes the dialog.
 */
package com.fenviza.inrestoc.order.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.order.controller.IOrdersController;

import java.util.ArrayList;

public class OrdersBaseUI implements IOrdersUI{

    private View mBaseView;
    private OrdersFragment mOrdersFragment;
    private RecyclerView mCurrentOrdersList;
    private RecyclerView mPreviousOrdersList;

	private OrderAdapter mCurrentOrderAdapter;
	private OrderAdapter mPreviousOrderAdapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private ProgressDialog pLoading;
	private IOrdersController mIOrdersController;

	/**
	 * initUI must run first, because the refresh listener and loadOrders use the views and dialog
	 * it creates. attachController should already have been called, because the adapters and the
	 * delayed fetch both use mIOrdersController.
	 */
	@Override
	public void onCreate(View baseView, OrdersFragment ordersFragment)
	{
		mBaseView = baseView;
		mOrdersFragment = ordersFragment;
		initUI();
		initializeListerner();
		loadOrders();
	}

	private void initUI()
	{
		mCurrentOrdersList = (RecyclerView) mBaseView.findViewById(R.id.rv_order);
		mPreviousOrdersList = (RecyclerView) mBaseView.findViewById(R.id.rv_prev_order);
		pLoading = new ProgressDialog(this.mBaseView.getContext());
		pLoading.setMessage("Please wait while we fetch your orders...");
		mCurrentOrdersList.setNestedScrollingEnabled(false);
		mPreviousOrdersList.setNestedScrollingEnabled(false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) this.mBaseView.findViewById(R.id.order_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mOrdersFragment.getActivity());
		LinearLayoutManager prevLayoutManager = new LinearLayoutManager(mOrdersFragment.getActivity());

		mCurrentOrdersList.setLayoutManager(layoutManager);
		mPreviousOrdersList.setLayoutManager(prevLayoutManager);
		// Both adapters start from this one empty list; updateOrderList later gives each its own
		// items through setItems.
		ArrayList<Order> mOrderList = new ArrayList<Order>();
		mCurrentOrderAdapter = new OrderAdapter(mOrderList, mOrdersFragment, mIOrdersController);
		mPreviousOrderAdapter = new OrderAdapter(mOrderList, mOrdersFragment, mIOrdersController);
	}

	private void initializeListerner()
	{
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadOrders();
			}
		});

	}

	@Override
	public void attachController(IOrdersController controller)
	{
		mIOrdersController = controller;
	}

	@Override
	public void updateOrderList(ArrayList<Order> mOrderList, ArrayList<Order> mPrevOrderList)
	{
		// Stops any pull-to-refresh spinner before the lists change.
		mSwipeRefreshLayout.setRefreshing(false);
		mCurrentOrdersList.setAdapter(mCurrentOrderAdapter);
		mPreviousOrdersList.setAdapter(mPreviousOrderAdapter);
		mBaseView.findViewById(R.id.ordersView).setVisibility(View.VISIBLE);

		// Null and empty are treated alike: the list is hidden and its no-orders message is shown.
		// The dialog is dismissed on every branch.
		if (mOrderList != null && mOrderList.size() > 0)
		{
			mCurrentOrderAdapter.setItems(mOrderList);
			mCurrentOrderAdapter.notifyDataSetChanged();
			mBaseView.findViewById(R.id.rv_order).setVisibility(View.VISIBLE);
			mBaseView.findViewById(R.id.no_curr_orders).setVisibility(View.GONE);
			dismiss();
		}
		else
		{
			dismiss();
			mBaseView.findViewById(R.id.rv_order).setVisibility(View.GONE);
			mBaseView.findViewById(R.id.no_curr_orders).setVisibility(View.VISIBLE);
		}
		if (mPrevOrderList != null && mPrevOrderList.size() > 0)
		{
			mPreviousOrderAdapter.setItems(mPrevOrderList);
			mPreviousOrderAdapter.notifyDataSetChanged();
			mBaseView.findViewById(R.id.rv_prev_order).setVisibility(View.VISIBLE);
			mBaseView.findViewById(R.id.no_prev_orders).setVisibility(View.GONE);
			dismiss();
		}
		else
		{
			dismiss();
			mBaseView.findViewById(R.id.rv_prev_order).setVisibility(View.GONE);
			mBaseView.findViewById(R.id.no_prev_orders).setVisibility(View.VISIBLE);
		}
	}

    void loadOrders()
    {
        // new Handler() binds to the calling thread's looper, so the fetch runs on that thread
        // 2500 ms from now, while the dialog is already showing.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				mIOrdersController.getDataFromServer();
            }
        }, 2500);
		pLoading.show();
    }

	@Override
	public void dismiss()
	{
		// Checked first so that repeated calls, such as the ones updateOrderList makes in both
		// halves, do nothing once the dialog is gone.
		if (pLoading.isShowing())
			pLoading.dismiss();
	}
}
