/*
 * Polls a condition. Each round advances the main looper's clock by 10 ms, running the tasks due,
 * then sleeps 10 ms of real time so background threads can progress. The timeout is wall-clock.
 */
package com.garsanor.dropp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for async work in PAUSED looper mode: moves the main looper's clock until the condition holds. */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The timeout is checked only while the condition is false, so a condition that
            // already holds returns without idling.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void until(BooleanSupplier condition) {
        // Default timeout of 15 seconds.
        until(condition, 15000);
    }
}
