/*
 * Lets the user cancel one reservation by choosing a reason from a single-choice list, with a
 * free-text comment field used when the last reason is chosen. The constructor inflates the layout
 * and wires every listener, then the caller passes the reservation to setData and calls show.
 * onItemClick records the chosen position and shows or hides the comment field. The confirmation
 * click turns that position into a reason string, hands the item and the reason to the
 * controller's handleDeleteItem, and dismisses the dialog. onDismiss then clears the item and the
 * reason array.
 */
package com.fenviza.inrestoc.futurereservation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.util.Utils;

public class DeleteReservationDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private FutureReservationItem mItem;
    private Context mContext;
    private EditText mComments;
    private TextView mDate;
    private TextView mTime;
    private ImageView mClose;
    private TextView mCancel;
    private View mView;
    private ListView mListView;
    private String[] mDeleteReasons;
    /**
     * Starts at -1, but initViews sets it to 0 straight away, so a reason is always selected
     * before any click.
     */
    private int mSelectedPosition = -1;
    private IFutureReservationController mIFutureReservationController;
    private ArrayAdapter<String> mListAdapter;

    public DeleteReservationDialog(Context context, IFutureReservationController iFutureReservationController) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.delete_reservation_dialog, null);
        mIFutureReservationController = iFutureReservationController;
        // Window features have to be requested before setContentView on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hides the title bar
        super.setContentView(mView);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        // A colour of 0 is fully transparent, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        mDate = (TextView) mView.findViewById(R.id.delete_rsrv_dialog_date_text);
        mTime = (TextView) mView.findViewById(R.id.delete_rsrv_dialog_time_text);
        mClose = (ImageView) mView.findViewById(R.id.delete_rsrv_dialog_close);
        mComments = (EditText) mView.findViewById(R.id.other_reason_comments);
        mListView = (ListView) mView.findViewById(R.id.delete_reasons_list);
        mCancel = (TextView) mView.findViewById(R.id.delete_rsrv_dialog_confirmation);
        // The first reason is the default, so confirming without tapping the list sends the reason
        // at index 0; the list's check mark is set to match below.
        setSelectedPosition(0);
        // The order of this array matters: its last entry is read as the free-text option by both
        // onClick and onItemClick.
        mDeleteReasons = mClose.getResources().getStringArray(R.array.delete_reason);
        mListAdapter = new ArrayAdapter<>(mContext, R.layout.arrayadapter_rightcheck, mDeleteReasons);
        mListView.setAdapter(mListAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemChecked(getSelectedPosition(), true);
        // The root view listens for clicks too, so tapping outside the inputs reaches the first
        // case of onClick and hides the keyboard.
        mView.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mClose.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        this.setOnDismissListener(this);
    }

    @Override
    public void show() {
        super.show();

        // set width and height of dialog window
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current attributes are copied first, so only the size and the gravity change.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_reservation_dialog:
                Utils.hideSoftKeyboard(mComments);
                break;

            case R.id.delete_rsrv_dialog_close:
                dismiss();
                break;

            case R.id.delete_rsrv_dialog_confirmation:
                // the last reason means "other": use the typed comment instead
                String deleteReason;
                // With four reasons, position 3 sends whatever is typed in the comment field,
                // which may be empty, and positions 0 to 2 send the array text.
                if (getSelectedPosition() == mDeleteReasons.length - 1) {
                    deleteReason = mComments.getText().toString();
                } else {
                    deleteReason = mDeleteReasons[getSelectedPosition()];
                }
                // mItem comes from setData, so setData must be called before the user can confirm.
                mIFutureReservationController.handleDeleteItem(mItem, deleteReason);
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setSelectedPosition(position);
        // Uses the same last-index rule as the confirmation, so the comment field is shown exactly
        // when its text would be sent.
        if (getSelectedPosition() == mDeleteReasons.length - 1) {
            Utils.showKeyboard(mComments);
            mComments.setVisibility(View.VISIBLE);
        } else {
            Utils.hideSoftKeyboard(mComments);
            mComments.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the item and the reason array when the dialog closes.
        if (mItem != null) {
            mItem = null;
        }
        if (mDeleteReasons != null) {
            mDeleteReasons = null;
        }
    }

    /**
     * Must be called before show with a non-null item, because the date and time labels are read
     * from it at once.
     */
    public void setData(FutureReservationItem item) {
        mItem = item;
        mDate.setText(mItem.getDateText());
        mTime.setText(mItem.getTimeText());
    }

    private void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    private int getSelectedPosition() {
        return mSelectedPosition;
    }
}
