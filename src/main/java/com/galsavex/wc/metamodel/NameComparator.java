/*
 * Orders objects of any class by the result of its public no-argument getName, ignoring case, with
 * null names sorted as empty strings.
 */
package com.galsavex.wc.metamodel;

import com.galsavex.wc.util.RetainException;

import java.lang.reflect.Method;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class NameComparator<T> implements Comparator<T> {
    private Method method;

    public NameComparator(@NotNull Class<T> classT) {
        try {
            // getName is looked up once, here; a class without a public getName fails at
            // construction, wrapped in RetainException.
            method = classT.getMethod("getName");
        } catch (NoSuchMethodException e) {
            throw new RetainException(e);
        }
    }

    public int compare(T o1, T o2) {
        try {
            // A getName that does not return a String fails the cast; that and any invocation
            // error surface as RetainException.
            String name1 = (String) method.invoke(o1);
            String name2 = (String) method.invoke(o2);
            // For example, null and "b" compare as "" and "B", so the null-named object sorts
            // first.
            name1 = (name1 == null) ? "" : name1.toUpperCase();
            name2 = (name2 == null) ? "" : name2.toUpperCase();
            return name1.compareTo(name2);
        } catch (Exception e) {
            throw new RetainException(e);
        }
    }
}
