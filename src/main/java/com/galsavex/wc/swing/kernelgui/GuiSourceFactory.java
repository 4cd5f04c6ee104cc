/*
 * Builds a dynamic proxy that implements the source class's directly declared interfaces plus
 * GuiSourceInterface, with every call routed through a GuiSourceHandler wrapping the source.
 */
package com.galsavex.wc.swing.kernelgui;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuiSourceFactory {
   private GuiSourceFactory() {
      super();
   }

   public static Object getProxy(Object source) {
      ClassLoader cl = source.getClass().getClassLoader();
      Class[] inter = source.getClass().getInterfaces();
      // The interfaces are copied into a growable list so that GuiSourceInterface can be appended
      // to the fixed-size array.
      List<Class> li = new ArrayList<Class>(Arrays.asList(inter));
      li.add(GuiSourceInterface.class);
      inter = li.toArray(new Class[li.size()]);
      return Proxy.newProxyInstance(cl, inter, new GuiSourceHandler(source));
   }
}
