/*
 * Dispatcher that hands each runnable to a cached thread pool, skipping it once the pool is shut
 * down; stop() returns true without touching the pool.
 */
package com.zallanex.router.dispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AsyncThreadDispatcher implements Dispatcher {

    @Override
    public void dispatch(Runnable runnable) {
        if(!mAsyncExecutor.isShutdown()){
            mAsyncExecutor.execute(runnable);
        }
    }

    @Override
    public boolean stop() {
        return true;
    }

    private  ExecutorService mAsyncExecutor = Executors.newCachedThreadPool();
}
