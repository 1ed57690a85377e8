/*
 * Extends DataCallback with a failure report: connectivity flag and message.
 */
package com.pritalia.datas.callback;

/**
 * A load's callback that is also told when the load fails.
 */
public interface DataAndErrorCallback<T> extends DataCallback<T> {

    void dataLoadingFailed(boolean isInternetConnected, String errorMessage);
}
