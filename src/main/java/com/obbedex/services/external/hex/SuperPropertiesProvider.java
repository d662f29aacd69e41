/*
 * A one-method callback interface: an implementation supplies a fresh JSON object of properties
 * each time it is asked.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

/**
 * Gives the properties that are added to every tracked event and may change between events
 * (current user, vip level, device id). A null result adds nothing.
 */
public interface SuperPropertiesProvider {
    JSONObject getDynamicSuperProperties();
}
