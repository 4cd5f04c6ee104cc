/*
 * Gives each new key the next value of a process-wide counter and bases equality, hash and text on
 * that value alone. Deserialization restores the field instead of running its initializer, so a
 * copy sent and returned equals its source.
 */
package com.galsavex.wc.kernel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Key of a connection source opened by a session. It travels to the client and back, so two
 * copies of one key are equal.
 */
public final class ConnectionSourceId implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final AtomicLong NEXT = new AtomicLong();

    private final long id = NEXT.incrementAndGet();

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectionSourceId && ((ConnectionSourceId) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "ConnectionSource#" + id; // NON-NLS
    }
}
