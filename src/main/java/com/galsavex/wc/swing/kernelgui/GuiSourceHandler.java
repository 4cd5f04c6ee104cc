/*
 * Wraps calls on a source object so that the active window shows a wait cursor while a proxied
 * method runs. invoke answers GuiSourceInterface calls from this handler's own flag. It passes
 * every other call to the source by reflection, calling setWaitCursor before it and returnCursor
 * in a finally block. A static map shared by all handlers counts overlapping calls per component.
 * Only the first call swaps the wait cursor in, and only the last one puts the saved cursor back.
 */
package com.galsavex.wc.swing.kernelgui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

final class GuiSourceHandler implements InvocationHandler, GuiSourceInterface {
   private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
   private Object source;
   private boolean enableWaitCursor = true;
   /**
    * Keys are weak, so an unreachable component loses its entry. Access is guarded by
    * synchronized(counters) because the count change and the cursor change must happen together.
    */
   private static final Map<java.awt.Component, MutableInteger> counters = new WeakHashMap<java.awt.Component, MutableInteger>();

   GuiSourceHandler(Object source) {
      super();
      this.source = source;
   }

   @Override
   public Object invoke(Object instance, Method method, Object[] args) throws Throwable {
      // These calls set or read this handler's flag, not the source. enableWaitCursor unboxes its
      // argument and, like any other method here, returns null.
      if(method.getDeclaringClass() == GuiSourceInterface.class) {
         if("enableWaitCursor".equals(method.getName())) {
            enableWaitCursor((Boolean) args[0]);
         }
         else if("isWaitCursorEnabled".equals(method.getName())) {
            return isWaitCursorEnabled();
         }
         return null;
      }

      CursorInfo ci = null;

      if(isWaitCursorEnabled()) {
         Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

         // With no active window, nothing is changed and ci stays null, so the finally block
         // restores nothing.
         if(active != null) {
            ci = setWaitCursor(active);
         }
      }

      Object result;

      try {
         result = method.invoke(source, args);
      }
      catch(InvocationTargetException e) {
         // Rethrowing the cause gives callers the source's own exception instead of the reflection
         // wrapper.
         throw e.getCause();
      }
      finally {
         // Whatever this call set is restored, even if the call switched waiting off meanwhile.
         if(ci != null) {
            returnCursor(ci);
         }
      }

      return result;
   }

   /**
    * Only on the step from 0 to 1 does this install the wait cursor and return what to restore:
    * the explicitly set cursor, or null when none was set, so that restoring lets the component
    * inherit again. Nested calls get null back.
    */
   private static Cursor inc(Component comp) {
      MutableInteger counter = counters.get(comp);

      if(counter == null) {
         counter = new MutableInteger(1);
         counters.put(comp, counter);
      }
      else {
         counter.setValue(counter.getValue() + 1);
      }

      if(counter.getValue() == 1) {
         Cursor current = null;

         if(comp.isCursorSet()) {
            current = comp.getCursor();
         }

         comp.setCursor(waitCursor);
         return current;
      }

      return null;
   }

   /**
    * Never drops below zero, and restores only when the count reaches 0. For example, two
    * overlapping calls count 1, 2, then 1, 0, and only the last dec applies the cursor saved by
    * the first inc.
    */
   private static void dec(Component comp, Cursor saved) {
      MutableInteger counter = counters.get(comp);

      if(counter != null) {
         if(counter.getValue() > 0) {
            counter.setValue(counter.getValue() - 1);

            if(counter.getValue() == 0) {
               comp.setCursor(saved);
            }
         }
      }
   }

   private static CursorInfo setWaitCursor(Component win) {
      CursorInfo ci = new CursorInfo();
      ci.window = win;

      if(win instanceof GuiSourceWindow) {
         ci.moreComps = ((GuiSourceWindow) win).getOverridedComponents();
      }

      synchronized(counters) {
         ci.cursor = inc(win);

         // moreCursors lines up by index with moreComps, so returnCursor can pair each component
         // with its own saved cursor.
         if(ci.moreComps != null && ci.moreComps.length > 0) {
            ci.moreCursors = new Cursor[ci.moreComps.length];

            for(int i = 0; i < ci.moreComps.length; i++) {
               ci.moreCursors[i] = inc(ci.moreComps[i]);
            }
         }
      }

      return ci;
   }

   private static void returnCursor(CursorInfo ci) {
      synchronized(counters) {
         dec(ci.window, ci.cursor);

         if(ci.moreComps != null && ci.moreComps.length > 0 && ci.moreCursors != null) {
            for(int i = 0; i < ci.moreComps.length; i++) {
               dec(ci.moreComps[i], ci.moreCursors[i]);
            }
         }
      }
   }

   private static class CursorInfo {
      private Component window = null;
      private Component[] moreComps = null;
      private Cursor cursor = null;
      private Cursor[] moreCursors = null;
   }

   private static class MutableInteger {
      private int value;

      private MutableInteger(int value) {
         this.value = value;
      }

      public int getValue() {
         return value;
      }

      public void setValue(int value) {
         this.value = value;
      }

      public String toString() {
         return String.valueOf(value);
      }
   }

   @Override
   public void enableWaitCursor(boolean enable) {
      enableWaitCursor = enable;
   }

   @Override
   public boolean isWaitCursorEnabled() {
      return enableWaitCursor;
   }
}
