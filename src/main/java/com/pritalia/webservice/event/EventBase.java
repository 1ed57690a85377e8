/*
 * Holds the outcome of a web-service call, either an error or a result, to be posted on the shared
 * Otto bus through ServiceBase.postEvent. The no-argument constructor leaves both fields null
 * until the setters fill them.
 */
package com.pritalia.webservice.event;

/**
 * Event for Otto Bus
 */
public class EventBase<T> {

    Exception error;
    T result;

    public EventBase(Exception error, T result) {
        this.error = error;
        this.result = result;
    }

    public EventBase() {
    }

    public Exception getError() {
        return error;
    }

    public T getResult() {
        return result;
    }

    public void setError(final Exception pError) {
        error = pError;
    }

    public void setResult(final T pResult) {
        result = pResult;
    }

}
