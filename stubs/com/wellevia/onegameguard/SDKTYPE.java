// Stand-in for the anti-cheat SDK's SDKTYPE enum (com.wellevia.onegameguard); the SDK itself is not here.
package com.wellevia.onegameguard;

public enum SDKTYPE {
    MAIN_LAND
}
