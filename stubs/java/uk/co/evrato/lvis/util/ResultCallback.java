/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: the outcome of one
 * LViS call, delivered on the main thread.
 */
package uk.co.evrato.lvis.util;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailed(String reason);
}
