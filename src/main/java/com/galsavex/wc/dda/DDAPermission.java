/*
 * A BasicPermission identified only by its name, with no actions. It is granted by a policy entry
 * with the same name or with a wildcard name that covers it.
 */
package com.galsavex.wc.dda;

import java.security.BasicPermission;

/**
 * Named permission of the data access layer, checked by the security manager (e.g.
 * "executeIntern").
 */
public final class DDAPermission extends BasicPermission
{
  private static final long serialVersionUID = 2395467618744316504L;

  public DDAPermission(String name)
  {
    super(name);
  }
}
