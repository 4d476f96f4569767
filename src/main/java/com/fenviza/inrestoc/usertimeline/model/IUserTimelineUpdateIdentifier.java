/*
 * Codes the timeline model puts in the what field of the messages it sends to observers.
 */
package com.fenviza.inrestoc.usertimeline.model;

public interface IUserTimelineUpdateIdentifier {
    int USER_TIMELINE_DATA = 5500;
    int ERROR_RESPONSE = 5501;
}
