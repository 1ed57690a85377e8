/*
 * Single-method callback that receives a loaded value of type T.
 */
package com.pritalia.datas.callback;

/**
 * Receives the result of a load.
 */
public interface DataCallback<T> {

    void dataLoaded(T data);
}
