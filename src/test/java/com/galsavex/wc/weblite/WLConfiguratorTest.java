/*
 * Drives WLConfigurator without a server. By reflection, the Kernel singleton is replaced with one
 * whose client manager factory holds a proxied metamodel manager. The proxy keeps every object
 * passed to create or update in a list. The configurator's private fields are then set to show one
 * fact, one selected user and one table row. Unticking that row must store exactly one
 * UserLightFormValue for user 9, disabled, while the shared light form lf stays enabled. The
 * finally block clears the static Kernel instance so it does not outlive the test.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LightFormValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.UserLightFormValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WLConfiguratorTest {

	/** A user with no record of his own gets one when his flag is toggled; the default form stays. */
	@Test
	void aUsersFlagMakesHisOwnRecordAndLeavesTheDefaultForm() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		// Built with id 5 and enabled; every get call returns this same object, so the assertion
		// below can see whether it was changed.
		LightFormValue lf = new LightFormValue(5, null, null, null, null, Boolean.TRUE);
		List<MetaObject> stored = new ArrayList<MetaObject>();
		MetaModelClientManager mm = (MetaModelClientManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MetaModelClientManager.class}, (proxy, method, args) -> {
					switch (method.getName()) {
						case "findIdsByFieldValues":
							// Gives [1] only when the first argument is 41, otherwise an empty
							// list.
							return args[0].equals(41) ? Arrays.asList((Object) 1) : Collections.emptyList();
						case "get":
							return lf;
						case "create":
						case "update":
							// create and update both record their first argument and return 1.
							stored.add((MetaObject) args[0]);
							return 1;
						default:
							return null;
					}
				});
		// The proxy is stored in the factory's private map under the null key, inside a
		// SoftReference.
		ClientManagerFactory cmf = new ClientManagerFactory(null, false, false);
		((Map<Object, Object>) get(cmf, ClientManagerFactory.class, "map")).put(null, new SoftReference<Object>(mm));
		// Kernel's declared no-argument constructor is made accessible so an instance can be built
		// directly.
		Constructor<Kernel> constructor = Kernel.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Kernel kernel = constructor.newInstance();
		set(kernel, Kernel.class, "cmf", cmf);
		set(null, Kernel.class, "instance", kernel);
		// The static instance is set back to null in finally, even when an assertion fails.
		try {
			WLConfigurator wlc = new WLConfigurator((Frame) null);
			FactDscrValue fact = new FactDscrValue();
			// Field 0 of the fact is set to 5, the same number lf was built with.
			fact.setMetaObjectFieldValue(0, 5);
			UserValue user = new UserValue();
			// Field 0 of the user is 9, the user id the stored record is expected to carry.
			user.setMetaObjectFieldValue(0, 9);
			set(wlc, WLConfigurator.class, "facts", new ArrayList<Object>(Arrays.asList(fact)));
			set(wlc, WLConfigurator.class, "init", true);
			// While init is true, the combo box is filled: a plain text entry first, then the
			// user, which is selected.
			JComboBox users = (JComboBox) get(wlc, WLConfigurator.class, "usersBox");
			users.addItem("По умолчанию");
			users.addItem(user);
			users.setSelectedItem(user);
			CustomCellTableModel table = (CustomCellTableModel) get(wlc, WLConfigurator.class, "factsTableModel");
			// One row, named "f", with its flag set; the column names are the configurator's own.
			// init is set back to false before the edit under test.
			table.setDataVector(new Vector<Object>(Arrays.asList(new Vector<Object>(Arrays.asList("f", true)))),
					(Vector) get(wlc, WLConfigurator.class, "columnNames"));
			set(wlc, WLConfigurator.class, "init", false);

			// Unticks the flag in column 1 of row 0.
			table.setValueAt(false, 0, 1);

			assertTrue(lf.isEnabled());
			assertEquals(1, stored.size());
			UserLightFormValue ulf = (UserLightFormValue) stored.get(0);
			assertEquals(9, ulf.getUserId());
			// lf is still enabled; the single stored object is a user record for user 9 with
			// enabled false.
			assertEquals(Boolean.FALSE, ulf.isEnabled());
		} finally {
			set(null, Kernel.class, "instance", null);
		}
	}

	/**
	 * Reads a declared field of class c, even a private one; target is null for a static field.
	 */
	private static Object get(Object target, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/**
	 * Writes a declared field of class c, even a private one; target is null for a static field.
	 */
	private static void set(Object target, Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
