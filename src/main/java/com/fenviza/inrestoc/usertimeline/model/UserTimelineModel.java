/*
 * Groups timeline entries by year and hands them to observers as one flat list. sortData reads
 * each entry's reserved time and files the entry under its calendar year. Years are kept in the
 * order they first occur in the input, and each year's entries are sorted newest first. It then
 * writes each year followed by its entries into one list and passes that list to notifyObservers.
 * Observers run on the calling thread, inside the sortData call.
 */
package com.fenviza.inrestoc.usertimeline.model;

import android.content.Context;
import android.os.Message;

import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

public class UserTimelineModel extends Observable implements IUserTimelineUpdateIdentifier {
    private Context mContext;

    public UserTimelineModel(Context mContext) {
        this.mContext = mContext;
    }



    /**
     * Example: times 2019-03-01T…, 2020-01-05T… and 2019-12-20T…, in that order, give the list
     * [2019, December entry, March entry, 2020, January entry]. Only the entries within a year are
     * sorted, not the years themselves. The bucket lists hold the input's own objects.
     */
    public void sortData(ArrayList<UserTimeline> userTimelineArrayList){

        SimpleDateFormat dateFormat;
        ArrayList<Object> yearsList = new ArrayList<>();
        ArrayList<UserTimeline> timelineArray;

        //Maintaining the insertion order of the list of objects using LinkedHashMap to reterieve its storing order later
        LinkedHashMap<Integer,ArrayList<UserTimeline>> reservationHashMap =
            new LinkedHashMap<>();
        for(int index=0;index<userTimelineArrayList.size();index++){
            UserTimeline usrRsrv = userTimelineArrayList.get(index);
            // The quoted T and Z are literal text, so the Z suffix is not read as a zone. Setting
            // GMT makes the parser treat the time as UTC.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date resvDate = null;
            try {
                resvDate = dateFormat.parse(userTimelineArrayList.get(index).getReservedTime());
            } catch (ParseException e) {
            }
            // A time that does not parse leaves the calendar at now, so the entry comes under
            // the current year.
            Calendar cal = Calendar.getInstance();
            if (resvDate != null)
                cal.setTime(resvDate);
            // Calendar.getInstance() uses the device's default time zone, so the year is taken in
            // local time. For example, 2019-12-31T23:30:00.000Z is filed under 2020 on a device
            // ahead of UTC.
            if(reservationHashMap.containsKey(cal.get(Calendar.YEAR))){
                timelineArray = reservationHashMap.get(cal.get(Calendar.YEAR));
                timelineArray.add(usrRsrv);
                reservationHashMap.put(cal.get(Calendar.YEAR),timelineArray);
            }else{
                timelineArray = new ArrayList<>();
                timelineArray.add(usrRsrv);
                reservationHashMap.put(cal.get(Calendar.YEAR),timelineArray);
            }
        }

        //Copying the entries into a new linked hash map, keeping the insertion order of the years
        List<Map.Entry<Integer, ArrayList<UserTimeline>>> reservationHashMapEntries =
            new ArrayList<>(reservationHashMap.entrySet());
        LinkedHashMap<Integer,ArrayList<UserTimeline>> reservationHashMapCopy =
            new LinkedHashMap<>();
        for(Map.Entry<Integer,ArrayList<UserTimeline>> entry : reservationHashMapEntries){
            reservationHashMapCopy.put(entry.getKey(),entry.getValue());
        }

        // Each year goes in as an Integer just before its entries, and the adapter tells a header
        // from a row by this type.
        for(Integer year:reservationHashMapCopy.keySet()){
            yearsList.add(year);
            ArrayList<UserTimeline> userReservationsList = reservationHashMapCopy.get(year);
            Collections.sort(userReservationsList, new Comparator<UserTimeline>()
            {
                @Override
                public int compare(UserTimeline o1, UserTimeline o2)
                {
                    // compare two reservations to sort them in descending order date/time
                    if( (o1.getReservedTime() != null) && (o2.getReservedTime() != null) ){
                        // This is a plain string comparison, reversed so the newest comes first.
                        // For strings in the one fixed-width format, string order matches time
                        // order.
                        return o2.getReservedTime().compareTo(o1.getReservedTime());
                    }else{
                        // An entry with a null time goes after those with one; two such entries
                        // keep their order.
                        return o1.getReservedTime() == null ? (o2.getReservedTime() == null ? 0 : 1) : -1;
                    }
                }
            });
            for(UserTimeline usrRsrv:userReservationsList){
                yearsList.add(usrRsrv);
            }
        }
        notifyObservers(IUserTimelineUpdateIdentifier.USER_TIMELINE_DATA, yearsList);

    }

    /**
     * setChanged must come first, because Observable skips notifying while the changed flag is
     * clear. Each observer gets the Message as its argument.
     */
    public void notifyObservers(int responseCode, Object oResponse) {
        setChanged();
        Message uiMessage = new Message();
        uiMessage.what = responseCode;
        uiMessage.obj = oResponse;
        notifyObservers(uiMessage);
    }


}
