package com.selvilio.todaysracing.service;

/**
 * Callback through which the request tasks hand their result back on the main thread. A null
 * result means the request failed.
 */
public interface ServerResponse<T> {

    void serverResponse(T result);
}
