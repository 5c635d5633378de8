/*
 * A one-slot holder: setResult stores a value and clears the error flag, while setError only
 * raises the flag and leaves any earlier result in place.
 */
package com.lormevio.nets;

/**
 * Hands a value, or the fact of an error, from a callback to the thread waiting on this object.
 */
public class ResponseWaiter<T> {
    private T result;
    private boolean error;

    public void setResult(T result) {
        this.result = result;
        error = false;
    }

    public void setError(int errorCode) {
        error = true;
    }

    public boolean isError() {
        return error;
    }

    public T getResult() {
        return result;
    }
}
