package com.obbedex.services.external.hex;

/**
 * Type marker of the encrypted stores; T is the record a store keeps.
 */
public interface CacheStore<T> {
}
