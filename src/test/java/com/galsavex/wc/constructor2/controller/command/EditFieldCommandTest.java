/*
 * Tests that undoing a field edit whose old value was an empty link cell writes 0 into the meta
 * object's field. It builds a meta object over a proxy manager and installs a freshly constructed
 * Kernel as the singleton through reflection. Then it runs EditFieldCommand.undo on a hand-made
 * UndoOp and clears the singleton afterwards.
 */
package com.galsavex.wc.constructor2.controller.command;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.GraphicParamValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.component.table.container.LinkContainer;
import com.galsavex.wc.util.undo.UndoOp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EditFieldCommandTest {

	/** Undo of a link set on a field that had none: the empty cell's "" link restores id 0. */
	@Test
	void undoToAnEmptyLinkStoresZero() throws Exception {
		GraphicParamValue stored = new GraphicParamValue("p", "v", Integer.valueOf(7));
		stored.setMetaObjectFieldValue(0, Integer.valueOf(5));
		// The proxy answers every get with the prepared value and returns null from every other
		// method.
		MetaModelManager mmm = (MetaModelManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MetaModelManager.class},
				(proxy, method, args) -> method.getName().equals("get") ? stored : null);
		MetaObject mo = MetaObject.getMetaObject(26, Integer.valueOf(5), mmm);

		Field instance = Kernel.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Constructor<Kernel> constructor = Kernel.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Kernel kernel = constructor.newInstance();
		Field changeCenter = Kernel.class.getDeclaredField("changeCenter");
		changeCenter.setAccessible(true);
		// The change center is set by hand on the new kernel before that kernel is published as
		// the instance.
		changeCenter.set(kernel, new PropertyChangeCenter(kernel));
		instance.set(null, kernel);
		try {
			// The undo data is the object, the field index 3 and the old cell value, which is a
			// link container holding an empty string.
			UndoOp op = new UndoOp(new EditFieldCommand(), ConstrUndoOp.EDIT_METAOBJECT_FIELD,
					new ArrayList<Object>(Arrays.asList(mo, Integer.valueOf(3), new LinkContainer("", 25))), null);
			assertTrue(new EditFieldCommand().undo(op));
			assertEquals(Integer.valueOf(0), mo.getMetaObjectFieldValue(3));
		} finally {
			// Resetting the static instance keeps this kernel from leaking into other tests.
			instance.set(null, null);
		}
	}
}
