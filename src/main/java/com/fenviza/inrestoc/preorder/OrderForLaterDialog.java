/*
 * Builds the order-for-later view and drives the choice of a delivery date and time against the
 * restaurant's weekly ordering slots. Construction starts the slot fetch at once through
 * PreOrderController, which calls onSlotsFetched back when it ends. inflate must have run by then,
 * because that callback hides the progress bar, and only then are the click listeners attached. A
 * date pick updates orderForLaterTime and re-derives the suggested picker time in onDateChanged. A
 * time pick must pass validateTime before it is written into orderForLaterTime. Confirm hands
 * orderForLaterTime to the IOrderForLater callback and dismisses the host Dialog.
 */
package com.fenviza.inrestoc.preorder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.DotsProgressBar;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.IOrderForLater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OrderForLaterDialog {
	private View mView;
	private IOrderForLater mCallback;
	private TextView mOrderNow;
	OrderTimeSlot currentTimeSlot;
	private TextView mOrderForLater;
	private TextView mConfirm;
	private Context mContext;

	private LinearLayout mOrderForLaterLayout;
	private PreOrderController mController;
	private Dialog mDialog;
	private DotsProgressBar progressBar;

	/**
	 * Static and not final, so CustomTimePickerDialog's change on API 21 and above applies to
	 * every instance of this class.
	 */
	private static int TIME_PICKER_INTERVAL = 15;
	/**
	 * The hour and minute the time picker opens at; they stay -1 until onInflate or a date change
	 * sets them.
	 */
	private int mEstHrs = -1;
	private int mEstMin = -1;
	/**
	 * Minutes used when the stored blanket time preference reads 0.
	 */
	private static final int MIN_DEL_BUFFER_TIME = 30;
	private static final long ONE_MINUTE_IN_MILLIS = 60000;// millisecs
	/**
	 * The minimum number of minutes between now and a same-day order time.
	 */
	private int mBufferTime;

	/**
	 * The fetch starts here, before any view exists, so inflate should be called right after
	 * construction; the response callback uses views that inflate creates.
	 */
	public OrderForLaterDialog(Context context, IOrderForLater callback, Dialog dialog) {
		mContext = context;
		mCallback = callback;
		mDialog = dialog;
		mController = new PreOrderController(mContext, this);
		mController.getDeliverySlotsFromServer();
	}

	public View inflate() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.order_for_later, null);
		onInflate();
		return mView;
	}

	private void onInflate() {
		mOrderNow = (TextView) mView.findViewById(R.id.order_now);
		mOrderForLater = (TextView) mView.findViewById(R.id.order_for_later);
		mConfirm = (TextView) mView.findViewById(R.id.confirm);
		mOrderForLaterLayout = (LinearLayout) mView.findViewById(R.id.order_for_later_layout);
		progressBar = (DotsProgressBar) mView.findViewById(R.id.dotsProgressBar);
		progressBar.setDotsCount(3);

		mDate = getView().findViewById(R.id.dateselection);
		mTime = getView().findViewById(R.id.timeselection);
		mDateView = (TextView) getView().findViewById(R.id.datetextview);
		mTimeView = (TextView) getView().findViewById(R.id.timeview);
		// A stored value of 0 falls back to MIN_DEL_BUFFER_TIME.
		mBufferTime = FenviZaApplication.getInstance().getSharedPreferenceInt(IOrderForLater.BLANKET_TIME);
		if (mBufferTime == 0){
			mBufferTime = MIN_DEL_BUFFER_TIME;
		}

		if (ChooseDeliveryBaseUI.isCatering) {
			mOrderNow.setVisibility(View.GONE);
		}

		// For catering the start date is three days ahead at the current clock time; otherwise it
		// is midnight today, so the picker first opens at 0:00.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		if (ChooseDeliveryBaseUI.isCatering) {
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 3);
		} else {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
		}

		// Only the first inflate seeds the chosen date and the picker time; a later inflate keeps
		// the earlier choice but still shows cal's date below.
		if (orderForLaterTime == null) {
			orderForLaterTime = cal;
			mEstHrs = orderForLaterTime.get(Calendar.HOUR_OF_DAY);
			mEstMin = orderForLaterTime.get(Calendar.MINUTE);
		}

		// Shows the date as day-month-year, with the month made one-based and no zero padding.
		mDateView.setText(cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR));
	}

	/**
	 * Called by PreOrderController when the fetch ends. Listeners are attached only on success, so
	 * until then the buttons do nothing.
	 */
	void onSlotsFetched(boolean success) {
		progressBar.setVisibility(View.GONE);
		if (success) {
			setListeners();
			ArrayList<OrderTimeSlot> slots = mController.getTimeSlot();
			if (slots != null) {
				// DAY_OF_WEEK counts Sunday as 1, so Sunday picks index 0, the same order as
				// ITimeSlot.WEEK.
				currentTimeSlot = slots.get(orderForLaterTime.get(Calendar.DAY_OF_WEEK) - 1);
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.could_not_connect), Toast.LENGTH_LONG).show();
			mDialog.dismiss();
		}
	}

	/**
	 * Re-derives the suggested picker time for the new date. For today the suggestion is pushed
	 * forward by the buffer on a copy, so orderForLaterTime keeps the picked date; the slot lookup
	 * below uses that date.
	 */
	private void onDateChanged() {
		boolean isTodaysDate = false;
		Calendar suggested = (Calendar) orderForLaterTime.clone();
		// For example, a midnight date with a 30-minute buffer gives a suggestion of 0:30.
		if (DateUtils.isToday(orderForLaterTime.getTimeInMillis())) {
			long deliverybuffertime = (ONE_MINUTE_IN_MILLIS * mBufferTime);
			long bufferTimeMillis = orderForLaterTime.getTimeInMillis() + deliverybuffertime;
			suggested.setTimeInMillis(bufferTimeMillis);
			isTodaysDate = true;
		}
		mEstHrs = suggested.get(Calendar.HOUR_OF_DAY);
		mEstMin = suggested.get(Calendar.MINUTE);

		// The same Sunday-as-index-0 lookup as in onSlotsFetched, done for the newly picked
		// weekday.
		currentTimeSlot = mController.getTimeSlot().get(orderForLaterTime.get(Calendar.DAY_OF_WEEK) - 1);
		Date openingTime = currentTimeSlot.getOpeningTime();
		Date closingTime = currentTimeSlot.getClosingTime();
		if (openingTime != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(openingTime);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// Only hours are compared. A suggestion before the opening hour, or any suggestion on
			// another day, moves to the opening time; for example, 0:30 against an 11:00 opening
			// becomes 11:00.
			if (mEstHrs < hour || isTodaysDate == false) {
				mEstHrs = hour;
				mEstMin = min;
			}
		}
		if (closingTime != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(closingTime);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// A suggestion later than the closing hour is pulled back to the closing time.
			if (mEstHrs > hour) {
				mEstHrs = hour;
				mEstMin = min;
			}
		}
	}

	private void setListeners() {
		mOrderNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onOrderNowSelected();
				mDialog.dismiss();
			}
		});

		mOrderForLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only reveals the date and time controls; nothing is chosen until they are
				// used.
				mOrderForLaterLayout.setVisibility(View.VISIBLE);
			}
		});

		mDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalenderDialog(mDateView);

			}
		});
		mTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A time needs a shown date to attach to.
				if (!TextUtils.isEmpty(mDateView.getText())) {
					showTimeDialog();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.set_date), Toast.LENGTH_SHORT).show();
				}

			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm needs a time shown for the current date. The time text is cleared on
				// every date pick and on every rejected time, so only a validated pick gets
				// through.
				if (orderForLaterTime == null) {
					Toast.makeText(mContext, mContext.getString(R.string.select_order_date), Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(mTimeView.getText())) {
					Toast.makeText(mContext, mContext.getString(R.string.select_order_time), Toast.LENGTH_SHORT)
							.show();
				} else {
					mCallback.onConfirmClicked(orderForLaterTime.getTime());
					mDialog.dismiss();
				}
			}
		});

	}

	private TextView mDateView;
	private TextView mTimeView;
	private View mDate, mTime;
	/**
	 * The order moment being built. Its date comes from the date picker and its hour and minute
	 * from a validated time pick; confirm hands it to the callback.
	 */
	private Calendar orderForLaterTime;

	/**
	 * Opens a date picker at the currently chosen date. It cannot go earlier than midnight today,
	 * or three days ahead for catering.
	 */
	private void showCalenderDialog(final TextView textView) {
		if (orderForLaterTime == null) {
			orderForLaterTime = Calendar.getInstance();
		}
		int year = orderForLaterTime.get(Calendar.YEAR);
		int month = orderForLaterTime.get(Calendar.MONTH);
		int day = orderForLaterTime.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Changes apply only while the picker view is shown. The old time of day is kept
				// on the new date, but the displayed time is cleared, so a new time must be picked
				// and validated.
				if (view.isShown()) {
					orderForLaterTime.set(Calendar.YEAR, year);
					orderForLaterTime.set(Calendar.MONTH, monthOfYear);
					orderForLaterTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					textView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
					mTimeView.setText("");
					onDateChanged();
				}
			}

		}, year, month, day);
		// Shows only the date spinners, without the calendar view.
		datePickerDialog.getDatePicker().setCalendarViewShown(false);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		if(ChooseDeliveryBaseUI.isCatering) {
			c.set(Calendar.DATE, c.get(Calendar.DATE) + 3);
		}
		datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
		datePickerDialog.show();
	}

	/**
	 * Opens a 12-hour picker at mEstHrs:mEstMin.
	 */
	protected void showTimeDialog() {
		new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// On success the picked hour and minute become the next default, and they are
				// written into orderForLaterTime on its existing date.
				if (validateTime(hourOfDay, minute)) {
					mEstHrs = hourOfDay;
					mEstMin = minute;
					Date orderTime = orderForLaterTime.getTime();
					Calendar cal = Calendar.getInstance();
					if (orderTime != null) {
						cal.setTime(orderTime);
						cal.set(Calendar.HOUR_OF_DAY, mEstHrs);
						cal.set(Calendar.MINUTE, mEstMin);
						orderForLaterTime.setTime(cal.getTime());
					}

					String displayTime;
					// Builds H:mm text and then reformats it in 12-hour form; for example, 14 and
					// 5 give 14:05, shown as 02:05 PM.
					if (minute < 10) {
						displayTime = "" + hourOfDay + ":" + "0" + minute;
					} else {
						displayTime = "" + hourOfDay + ":" + minute;
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm");
					Date date;
					try {
						date = dateFormat.parse(displayTime);
						DateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a");
						displayTime = displayTimeFormat.format(date);
						mTimeView.setText(displayTime);
					} catch (ParseException e) {
						e.printStackTrace();
						mTimeView.setText("");
						return;
					}
				} else {
					// A rejected time leaves the field empty, which blocks confirm.
					mTimeView.setText("");
				}
			}
		}, mEstHrs, mEstMin, false).show();
	}

	/**
	 * Returns whether the time on the chosen date can be ordered. It shows a toast for the first
	 * rule broken, checked in this order: catering lead time, past time, slot membership, then
	 * same-day buffer.
	 */
	private boolean validateTime(int hourOfDay, int minute) {
		boolean isValid = true;
		String msg = "";

		Calendar pickedTime = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);

		pickedTime.setTime(orderForLaterTime.getTime());// preserve date
		pickedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		pickedTime.set(Calendar.MINUTE, minute);
		pickedTime.set(Calendar.SECOND, 0);
		if(ChooseDeliveryBaseUI.isCatering) {
			long delta = (pickedTime.getTimeInMillis() - now.getTimeInMillis());
			// 259200000 ms is 3 × 24 × 60 × 60 × 1000, so the picked moment must be at least three
			// days after now.
			if(delta < 259200000L) {
				Toast.makeText(mContext,"Place your orders atleast 3 DAYS prior to delivery.", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}

		if (pickedTime.getTimeInMillis() < now.getTimeInMillis()) {
			Toast.makeText(mContext, mContext.getString(R.string.selected_past_time), Toast.LENGTH_SHORT).show();
			return false;
		}

		// With no slot data for the day, the slot check is skipped and isValid stays true.
		if (currentTimeSlot != null) {
			ArrayList<Date> start = currentTimeSlot.getStartTimings();
			ArrayList<Date> end = currentTimeSlot.getEndTimings();
			if (start == null || start.size() == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.time_slot_not_defined), Toast.LENGTH_SHORT)
						.show();
				return false;
			}

			// Each pass appends the slot's text to msg and stops at the first slot that holds the
			// time, so the error lists every slot only when none of them matches.
			for (int i = 0; i < start.size(); i++) {
				isValid = false;

				if (!msg.isEmpty()) {
					msg = msg + " and ";
				}

				Calendar cal = Calendar.getInstance();
				cal.setTime(start.get(i));
				// Calendar.HOUR runs from 0 to 11; a PM start in the noon hour gets 12.
				int hours = cal.get(Calendar.HOUR);
				int mins = cal.get(Calendar.MINUTE);
				String amPm;
				if (cal.get(Calendar.AM_PM) == Calendar.AM) {
					amPm = "AM";
				} else {
					amPm = "PM";
					if (hours == 0)
						hours = 12;
				}

				cal = Calendar.getInstance();
				// Start and end lists are read by the same index, pairing the i-th start with the
				// i-th end.
				cal.setTime(end.get(i));
				int endhours = cal.get(Calendar.HOUR);
				int endmins = cal.get(Calendar.MINUTE);
				String endAmPm;
				if (cal.get(Calendar.AM_PM) == Calendar.AM) {
					endAmPm = "AM";
				} else {
					endAmPm = "PM";
				}
				// An end in the noon or midnight hour reads 12, not 0.
				if (endhours == 0)
					endhours = 12;

				// Minutes below 10 get a leading zero, as in 1:05 PM.
				String timeslot = " from " + hours + ":" + ((Integer.toString(mins).length() == 1) ? "0" + Integer.toString(mins) : Integer.toString(mins)) + " " + amPm + " to " + Integer.toString(endhours) + ":" + ((Integer.toString(endmins).length() == 1) ? "0" + Integer.toString(endmins) : Integer.toString(endmins)) + " " + endAmPm;
				msg = msg + timeslot;

				// The picked hour and minute are placed on the slot start's own date, so slots are
				// compared by time of day, and both ends count as inside. For example, an 11:00 AM
				// to 3:00 PM slot accepts 3:00 PM but not 3:15 PM.
				Date fromTime = start.get(i);
				Date toTime = end.get(i);
				Date dateAndTime = new Date(fromTime.getTime());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateAndTime);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				dateAndTime.setTime(calendar.getTimeInMillis());
				if (dateAndTime.getTime() == fromTime.getTime()) {
					isValid = true;
					break;
				} else if (dateAndTime.getTime() == toTime.getTime()) {
					isValid = true;
					break;
				} else if (dateAndTime.after(fromTime) && dateAndTime.before(toTime)) {
					isValid = true;
					break;
				}
			}
		}

		if (!isValid) {
			msg = "Restaurant is open between " + msg;
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			return false;
		} else {// check if the time entered is not less than the delivery
				// buffer time
			if (DateUtils.isToday(orderForLaterTime.getTimeInMillis())) {
				long deliverybuffertime = (ONE_MINUTE_IN_MILLIS * mBufferTime);
				Calendar currTime = Calendar.getInstance();
				Calendar bufferTime = Calendar.getInstance();
				bufferTime.set(Calendar.SECOND, 0);
				currTime.set(Calendar.SECOND, 0);
				long bufferTimeMillis = currTime.getTimeInMillis() + deliverybuffertime;
				bufferTime.setTimeInMillis(bufferTimeMillis);
				currTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				currTime.set(Calendar.MINUTE, minute);
				Date selectedTime = currTime.getTime();
				Date bufferTimeDate = bufferTime.getTime();
				if (selectedTime.before(bufferTimeDate)) {
					isValid = false;
					Toast.makeText(mContext, "Please provide buffer time of " + mBufferTime + " minutes", Toast.LENGTH_SHORT).show();
				}
			}
			return isValid;
		}

	}

	/**
	 * A TimePickerDialog that keeps its listener; on API 21 and above it sets the shared
	 * TIME_PICKER_INTERVAL to 1.
	 */
	public class CustomTimePickerDialog extends TimePickerDialog {

		private TimePicker timePicker;
		private final OnTimeSetListener callback;

		public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
			callback = callBack;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				TIME_PICKER_INTERVAL = 1;
			}
		}
	}

	/**
	 * Null until inflate runs.
	 */
	public View getView() {
		return mView;
	}
}
