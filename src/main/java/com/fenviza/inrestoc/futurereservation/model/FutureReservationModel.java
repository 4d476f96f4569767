package com.fenviza.inrestoc.futurereservation.model;

import android.content.Context;
import android.os.Message;

import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

/**
 * Publishes sorted reservation lists to observers as a Message whose what is an
 * IFutureReservationUpdateIdentifier value.
 */
public class FutureReservationModel extends Observable implements IFutureReservationUpdateIdentifier {

    private Context mContext;

    public FutureReservationModel(Context context) {
        mContext = context;
    }

    /**
     * Sorts the data by reserved time
     * @param obj the data to be sorted
     */
    public void sortData(final ArrayList<FutureReservationItem> obj) {
        // The list is sorted in place by reserved time, earliest first, so the caller's list is
        // reordered too.
        Collections.sort(obj, new Comparator<FutureReservationItem>() {
            @Override
            public int compare(FutureReservationItem firstObject, FutureReservationItem secondObject) {
                // An item with a null reserved time goes after those with one; two such items keep
                // their order.
                return ((firstObject.getReservedTime() != null && secondObject.getReservedTime() != null)
                        ? firstObject.getReservedTime().compareTo(secondObject.getReservedTime())
                        : firstObject.getReservedTime() == null ? (secondObject.getReservedTime() == null ? 0 : 1) : -1);
            }
        });
        notifyObservers(FUTURE_RESERVATION_DATA, obj);
    }

    /*
     * Observer logic
     * Sends the identifier and data to the observers as a Message
     */
    public void notifyObservers(int identifier, Object obj) {
        // Observable.notifyObservers does nothing unless setChanged is called first.
        setChanged();
        Message message = new Message();
        message.what = identifier;
        message.obj = obj;
        notifyObservers(message);
    }


}
