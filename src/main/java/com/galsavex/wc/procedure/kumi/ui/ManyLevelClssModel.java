/*
 * Supplies one level's items below a parent item, or the top level when null.
 */
package com.galsavex.wc.procedure.kumi.ui;

import java.util.Vector;

import org.jetbrains.annotations.Nullable;

public interface ManyLevelClssModel {

  Vector<ManyLevelClssItem> getLevelObjects(@Nullable ManyLevelClssItem parent);

}
