/*
 * Keeps a registry of report elements keyed first by runtime class and then by lower-cased name,
 * so lookups ignore case and two classes can use the same name. put registers an element and then
 * each of its children through the element's addToElementManager; remove does the reverse,
 * children first. When createNames is set, a missing or clashing name is replaced by one built
 * from the class name without a Model suffix plus a counter kept per class. A lazily created
 * untyped map is also available through getGsMap.
 */
package com.galsavex.wc.report.element;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all elements of report, from each {@link AbstractElement} instance
 */
public final class ElementManager implements Serializable
{
  private static final long serialVersionUID = -6726170705298523506L;

  private Map<Class<? extends Element>, Map<String, Element>> elementsByClass;    //elements indexed by class
  /**
   * Next number to try for each class; it moves past each name generateName hands out once the
   * class already has a name map.
   */
  private Map<Class<? extends Element>, Integer> nextNumByClass;
  private boolean createNames;
  private Map gsMap;

  public ElementManager(boolean createNames)
  {
    elementsByClass = new HashMap<Class<? extends Element>, Map<String, Element>>();
    nextNumByClass = new HashMap<Class<? extends Element>, Integer>();
    this.createNames = createNames;
  }

  public ElementManager()
  {
    this(true);
  }

  //checks for name uniqueness
  public void put(@NotNull Element e)
  {
    Map<String, Element> m = elementsByClass.get(e.getClass());

    if (m == null)
    {
      m = new HashMap<String, Element>();
      elementsByClass.put(e.getClass(), m);
    }
    // Without createNames, a clashing name replaces the earlier entry and a null name leaves the
    // element unregistered, although its children are still visited.
    if ((e.getName() == null) || (m.get(e.getName().toLowerCase()) != null))
    {
      if (createNames)
      {
        generateName(e);
      }
    }
    if (e.getName() != null)
    {
      m.put(e.getName().toLowerCase(), e);
    }

    // Each child is registered through the parent's addToElementManager.
    for (Element element : e)
    {
      ((AbstractElement) e).addToElementManager(element);
    }
  }

  public boolean contains(@NotNull Class<? extends Element> c, @NotNull String elementName)
  {
    Map m = elementsByClass.get(c);

    if (m == null)
    {
      return false;
    }
    return m.containsKey(elementName.toLowerCase());
  }

  public boolean containsLike(@NotNull Element e)
  {
    return contains(e.getClass(), e.getName());
  }

  public @Nullable Element get(@NotNull Class<? extends Element> c, @NotNull String elementName)
  {
    Map m = elementsByClass.get(c);

    if (m == null)
    {
      return null;
    }
    return (Element) m.get(elementName.toLowerCase());
  }

  /**
   * Searches every class map in HashMap order, so when two classes share a name, which element
   * comes back is not fixed.
   */
  public @Nullable Element get(@NotNull String elementName)
  {
    Map.Entry map;
    String eName = elementName.toLowerCase();

    for (Object aElementsByClass : elementsByClass.entrySet())
    {
      map = (Map.Entry) aElementsByClass;
      Map m = (Map) map.getValue();
      if (m.containsKey(eName))
      {
        return (Element) m.get(eName);
      }
    }
    return null;
  }

  /**
   * Returns null instead of an empty map when the class has no elements; the view is read-only but
   * shows later puts.
   */
  public @Nullable Map<String, Element> getAll(@NotNull Class<? extends Element> c)
  {
    Map m = elementsByClass.get(c);

    return (m == null || m.size() == 0 ? null : Collections.unmodifiableMap(m));
  }

  public void remove(@NotNull Element e)
  {
    // Children are removed first, even when this element has no name or its class was never
    // registered.
    for (Element element : e)
    {
      ((AbstractElement) e).removeFromElementManager(element);
    }
    Map<String, Element> m = elementsByClass.get(e.getClass());

    if ((m == null) || (e.getName() == null))
    {
      return;
    }
    m.remove(e.getName().toLowerCase());
  }

  /**
   * Only registrations are cleared; the counters stay, so generated names continue from where they
   * stopped.
   */
  public void removeAll()
  {
    elementsByClass.clear();
  }

  /**
   * With no map for the class, prefix plus the counter is returned and the counter is left
   * unchanged. Otherwise taken names are skipped: with Control1 and Control2 taken, the result is
   * Control3 and the counter becomes 4.
   */
  public @NotNull String generateName(@NotNull Class<? extends Element> c)
  {
    String prefix = getElementTypeName(c);
    Integer n = nextNumByClass.get(c);

    if (n == null)
    {
      n = new Integer(1);
      nextNumByClass.put(c, n);
    }
    Map<String, Element> m = elementsByClass.get(c);

    if (m == null)
    {
      return prefix + n;
    }

    int i = n;
    String name;
    do
    {
      name = prefix + i++;
    }
    while (m.containsKey(name.toLowerCase()));
    nextNumByClass.put(c, new Integer(i));
    return name;
  }

  public @NotNull String generateName(@NotNull Element e)
  {
    e.setName(generateName(e.getClass()));
    return e.getName();
  }

  /**
   * Strips the package and a trailing Model, e.g. BookmarkPaneModel in this package becomes
   * BookmarkPane; a nested class keeps its Outer$ prefix.
   */
  public @NotNull String getElementTypeName(@NotNull Class<? extends Element> c)
  {
    String n = c.getName();
    int idx = c.getPackage().getName().length() + 1;

    n = n.substring(idx);
    if (n.endsWith("Model"))
    {
      n = n.substring(0, n.length() - 5);
    }
    return n;
  }

  /**
   * Created on first request and kept for the manager's lifetime.
   */
  public @NotNull Map getGsMap()
  {
    if (gsMap == null)
    {
      gsMap = new HashMap();
    }
    return gsMap;
  }
}
