/*
 * Turns raw cached response text back into the typed result T.
 */
package com.pritalia.webservice.cache;

public interface CacheTransformer<T> {
    T transform(String data);
}
