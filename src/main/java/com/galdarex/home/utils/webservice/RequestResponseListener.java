/*
 * Callback contract for one ApiManager request, used by asynchronous callers throughout.
 */
package com.galdarex.home.utils.webservice;

/**
 * Receives the outcome of one ApiManager request: (true, result) for a parsed answer, (null, null)
 * for a failed request.
 */
public interface RequestResponseListener<T> {
    void onResult(Boolean isSuccess, T result);
}
