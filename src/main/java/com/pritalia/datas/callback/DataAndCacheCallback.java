/*
 * Extends DataCallback with notInCache, a signal sent when the cache has nothing.
 */
package com.pritalia.datas.callback;

/**
 * A load's callback that is told first when nothing is in the cache yet.
 */
public interface DataAndCacheCallback<T> extends DataCallback<T> {

    void notInCache();
}
