/*
 * Identifiers placed in Message.what when the model notifies its observers.
 */
package com.fenviza.inrestoc.futurereservation.model;

public interface IFutureReservationUpdateIdentifier {
    int FUTURE_RESERVATION_DATA = 6500;
    int ERROR_RESPONSE = 6501;
    int CANCEL_RESPONSE = 6502;
    int SHOW_PROGRESS = 6503;
}
