/*
 * Analytics.uploadGameEvent sends each constant's name, in lower case, as the event name.
 */
package com.obbedex.services.external;

/**
 * Kinds of game event the game reports through uploadGameEvent.
 */
public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    ROLE_REPORT
}
