package com.zallanex.router;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps the objects (screens) that take part in routing: BaseActivity registers each screen when it
 * is created and unregisters it when it is destroyed.
 */
public class Router {

    private static final Router INSTANCE = new Router();

    private final Set<Object> mReceivers = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    private Router() {
    }

    public static Router instance() {
        return INSTANCE;
    }

    public void register(Object receiver) {
        if (receiver != null) {
            mReceivers.add(receiver);
        }
    }

    public void unregister(Object receiver) {
        mReceivers.remove(receiver);
    }
}
