// Stand-in for the host's optional shared library (com.obbedex.shared): its game event types.
package com.obbedex.shared.services.external;

public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    ROLE_REPORT
}
