/*
 * Caches FactInternalFacade objects so repeated requests for the same bank and fact description
 * reuse one facade. getFactInternalFacade picks the archive or the non-archive cache and looks the
 * facade up by the two object ids. It either builds a new facade with the next sequence number, or
 * refreshes the cached one with the new filter and parent and rereads its first facts.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.ParentInternalObject;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Фабрика методов закэширована FactInternalFacade.
 * Закэширована '+' архив.
 * 
 */
public class InternalFactory {
  /**
   * Counter for facade numbers. It is incremented before use, so the first facade gets 1.
   */
  private int sequenceInternal = 0;
  private int getSequenceInternal() {
    sequenceInternal++;
    return sequenceInternal;
  }

  /**
   * The outer key is the bank's object id and the inner key is the fact description's id. Values
   * are soft references, so the garbage collector may clear them.
   */
  private Map<Object, Map<Object, Reference<FactInternalFacade>>> facades;
    private Map<Object, Map<Object, Reference<FactInternalFacade>>> facadesArch;

  public InternalFactory() {
      facades = new HashMap<Object, Map<Object, Reference<FactInternalFacade>>>();
      facadesArch = new HashMap<Object, Map<Object, Reference<FactInternalFacade>>>();
  }

  public FactInternalFacade getFactInternalFacade(@NotNull String tabTile,  @NotNull BankValue bankValue, @NotNull FactDscrValue factDscrValue, boolean archive, @Nullable Filter filter, 
          @Nullable ParentInternalObject parentInternalObject) throws FactException {
      FactInternalFacade factInternalFacade = null;

      // Archive and non-archive facades are kept apart, so the same ids with archive true and then
      // false give two facades, numbered for example 1 and 2.
      Map<Object, Map<Object, Reference<FactInternalFacade>>> currFacades = archive ? facadesArch : facades;

      Map<Object, Reference<FactInternalFacade>> bankFacades = currFacades.get(bankValue.getObjectId());
      if (bankFacades == null) {
          bankFacades = new HashMap<Object, Reference<FactInternalFacade>>();
          currFacades.put(bankValue.getObjectId(), bankFacades);
      }

      Reference<FactInternalFacade> reference = bankFacades.get(factDscrValue.getObjectId());
      // A cleared soft reference gives null just like a missing entry, so in both cases a new
      // facade is built and stored under the same key.
      if (reference == null)
          factInternalFacade = null;
      else
          factInternalFacade = reference.get();

      if (factInternalFacade == null) {
        factInternalFacade = new FactInternalFacade(getSequenceInternal(), tabTile, bankValue, factDscrValue, archive, filter, parentInternalObject);
        bankFacades.put(factDscrValue.getObjectId(), new SoftReference<FactInternalFacade>(factInternalFacade));
      } else {
        // On a cache hit tabTile is not applied again. Only the filter and parent are replaced,
        // then the model is reset and its first facts are reread.
        factInternalFacade.setFilter(filter);
        factInternalFacade.setParentInternalObject(parentInternalObject);
        factInternalFacade.getBuildModel().initFactSource();
        factInternalFacade.getBuildModel().initReading();
        factInternalFacade.getBuildModel().readFirstFacts();
      }

      return factInternalFacade;
  }

}
