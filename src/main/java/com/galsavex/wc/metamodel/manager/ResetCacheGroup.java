/*
 * Immutable value whose equality needs both the model and the reset count to match, so a client
 * can compare a stored mark with a current one.
 */
package com.galsavex.wc.metamodel.manager;

import java.io.Serializable;

/**
 * Mark of a state of the server metamodel cache: the model and the number of resets the server
 * manager has made. A client whose mark differs from the current one must reset its own caches.
 */
public final class ResetCacheGroup implements Serializable {

  private static final long serialVersionUID = 6036471890718395321L;

  private final String model;
  private final long resetCount;

  /**
   * Package-private, so only code in this package creates marks; model must not be null, since
   * equals and hashCode call methods on it.
   */
  ResetCacheGroup(String model, long resetCount) {
    this.model = model;
    this.resetCount = resetCount;
  }

  public String getModel() {
    return model;
  }

  public long getResetCount() {
    return resetCount;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResetCacheGroup)) {
      return false;
    }
    ResetCacheGroup other = (ResetCacheGroup) o;
    return resetCount == other.resetCount && model.equals(other.model);
  }

  @Override
  public int hashCode() {
    // The cast keeps only the low 32 bits of resetCount, so counts that differ only above bit 31
    // share a hash, though equals still tells them apart.
    return model.hashCode() * 31 + (int) resetCount;
  }
}
