/*
 * Hands out one MetaModelClientManager per key, built on first request from the session's remote
 * or local meta source, optionally passed through a static proxy method found by reflection, and
 * wrapped in a caching manager. Managers are held by soft references, so the garbage collector may
 * drop them under memory pressure and getManager then rebuilds them; reset clears the caches of
 * those still alive.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.kernel.meta.MetaSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;

public class ClientManagerFactory {

  /**
   * Key to a softly held manager; an entry whose referent was collected stays here until the same
   * key is requested again and overwritten.
   */
  private Map<Object, Reference<MetaModelClientManager>> map;

  private SessionInstanceInterface si;

  private boolean remote;

  /** GetProxy method in GuiSourceFactory, used to wrap the meta source */
  private Method getProxy;

  public ClientManagerFactory(SessionInstanceInterface si, boolean remote, boolean useProxy) {
    this.si = si;
    this.remote = remote;
    if (useProxy) {
      try {
        Class<?> clas = Class.forName("com.galsavex.wc.swing.kernelgui.GuiSourceFactory");
        getProxy = clas.getMethod("getProxy", Object.class);
      } catch (Exception e) {
        // On any lookup failure getProxy stays null and meta sources are used without the proxy;
        // the error is only printed.
        System.out.println(e);
      }
    }
    map = new HashMap<Object, Reference<MetaModelClientManager>>();

  }

  public MetaModelClientManager getManager(Object keyForMap) throws CreateException {
    MetaModelClientManager mm = null;
    if (map.containsKey(keyForMap)) {
      // The reference may already be cleared, which gives null and falls into the rebuild below.
      mm = map.get(keyForMap).get();
    }
    if (mm == null) {
      MetaSourceInterface msi;
      if (remote) {
        msi = si.getMetaSourceRemote(keyForMap);
      } else {
        msi = si.getMetaSourceLocal(keyForMap);
      }
      if (getProxy != null) {
        try {
          // The proxy method is static, hence the null target.
          msi = (MetaSourceInterface)getProxy.invoke(null, msi);
        } catch (Exception e) {
          CreateException exception = new CreateException();
          exception.initCause(e);
          throw exception;
        }
      }
      mm = new MetaModelClientCacheManager(new MetaModelClientManagerImpl(msi));
      map.put(keyForMap, new SoftReference<MetaModelClientManager>(mm));
    }
    return mm;
  }

  /**
   * Reset all caches
   */
  public void reset() {
    for (Map.Entry<Object, Reference<MetaModelClientManager>> entry : map.entrySet()) {
      MetaModelClientManager mm = entry.getValue().get();
      if (mm != null) {
        mm.reset();
      }
    }
  }
}
