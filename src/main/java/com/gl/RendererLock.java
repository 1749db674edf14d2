/*
 * A busy-wait flag: lock sets it, unlock clears it, and waitingLock sleeps in 1 ms steps until it
 * is clear.
 */
package com.gl;

public class RendererLock {

    private Boolean lock = false;

    public void lock() {
        lock = true;
    }

    public void unlock() {
        lock = false;
    }

    public void waitingLock() {
        while (lock) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
            }
        }
    }
}
