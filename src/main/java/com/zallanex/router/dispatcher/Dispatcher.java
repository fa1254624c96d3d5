package com.zallanex.router.dispatcher;

/** Runs the router's deliveries somewhere (a thread pool, the main thread, ...). */
public interface Dispatcher {

    void dispatch(Runnable runnable);

    /** Stops taking deliveries; true when it stopped. */
    boolean stop();
}
