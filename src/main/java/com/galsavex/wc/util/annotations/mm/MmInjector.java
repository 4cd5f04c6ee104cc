/*
 * Fills annotated fields of an object with metamodel objects looked up through a MetaModelManager.
 * injectClass walks the target's class and each superclass, takes the first matching annotation on
 * each declared field, resolves a table, table field, fact description or attribute, and writes it
 * reflectively. A lookup that yields null aborts with an exception, and fields already written
 * stay set.
 */
package com.galsavex.wc.util.annotations.mm;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import org.jetbrains.annotations.NotNull;

/**
 * Заполняет поля объекта, помеченные {@link Table}, {@link Field}, {@link FactDscr} и
 * {@link Attr}, объектами метамодели модели.
 */
public final class MmInjector {
	private MmInjector() { }

	/**
	 * @param modelId id модели (число)
	 * @throws IllegalArgumentException если объекта метамодели, названного в аннотации, нет
	 */
	public static void injectClass(@NotNull MetaModelManager mmm, @NotNull Object modelId, @NotNull Object target)
			throws IllegalAccessException {
		// modelId must be a Number or this cast throws ClassCastException; only the
		// fact-description lookups use it.
		int model = ((Number) modelId).intValue();
		// Stops before Object, so inherited fields are filled too, subclass fields first.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				Object value;
				String name;
				// Checked in this order, so a field with several of these annotations gets only
				// the first match.
				if (f.isAnnotationPresent(Table.class)) {
					name = f.getAnnotation(Table.class).value();
					value = TableValue.getTableByPkName(name, mmm);
				} else if (f.isAnnotationPresent(Field.class)) {
					Field a = f.getAnnotation(Field.class);
					name = a.pktable() + "." + a.field();
					TableValue table = TableValue.getTableByPkName(a.pktable(), mmm);
					// An unknown table yields null rather than a NullPointerException, so the
					// error below reports the full pktable.field name.
					value = table == null ? null : table.getTableFieldByName(a.field());
				} else if (f.isAnnotationPresent(FactDscr.class)) {
					name = f.getAnnotation(FactDscr.class).value();
					value = FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(name, model, mmm);
				} else if (f.isAnnotationPresent(Attr.class)) {
					Attr a = f.getAnnotation(Attr.class);
					name = a.fdkey() + "." + a.alias();
					FactDscrValue fd = FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(a.fdkey(), model, mmm);
					value = fd == null ? null : fd.getFactDscrAttrByAlias(a.alias());
				} else {
					continue;
				}
				if (value == null)
					throw new IllegalArgumentException("Not found in the metamodel: " + name + " (" + c.getName() + "." + f.getName() + ")");
				f.setAccessible(true);
				f.set(target, value);
			}
		}
	}
}
