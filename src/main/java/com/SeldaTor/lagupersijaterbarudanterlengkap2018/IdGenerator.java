package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, a new one on each call, so that no two of the app's
 * PendingIntents match each other.
 */
public class IdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    public static int next() {
        return lastId.incrementAndGet();
    }
}
