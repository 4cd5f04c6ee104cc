/*
 * Builds form components from stored form XML with FEBuilder and checks which component class each
 * field becomes. First it installs a fresh FEKernel with default FEParams into the static kernel
 * field by reflection.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.formeditor.comp.FormPanel;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextArea;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextField;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class FEBuilderTest {

	/**
	 * A form's stored fields come back as a text area when multiline and as a text field otherwise.
	 * Needs a display (the styles read the screen resolution).
	 */
	@Test
	void multilineFieldsBuildAsTextAreas() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		FEKernel kernel = new FEKernel();
		Field params = FEKernel.class.getDeclaredField("params");
		params.setAccessible(true);
		params.set(kernel, new FEParams());
		Field instance = FEKernel.class.getDeclaredField("kernel");
		instance.setAccessible(true);
		instance.set(null, kernel);
		try {
			FormPanel form = new FormPanel(null);
			// Every field gets the same bounds, so only the type and the multiline attribute
			// differ between them.
			String at = " x=\"0\" y=\"0\" width=\"90\" height=\"20\"";
			// Components are added in the order of the field elements. Text and value fields with
			// multiline="true" are expected as text areas; a field without the attribute and one
			// with "false" are expected as text fields.
			new FEBuilder(form).build("<form>"
					+ "<field type=\"text\" multiline=\"true\"" + at + ">a</field>"
					+ "<field type=\"value\" multiline=\"true\"" + at + ">b</field>"
					+ "<field type=\"text\"" + at + ">c</field>"
					+ "<field type=\"value\" multiline=\"false\"" + at + ">d</field></form>",
					new FactDscrValue() {
						// The fact description knows no alias, so no field is tied to an
						// attribute.
						@Override
						public FactDscrAttrValue getFactDscrAttrByAlias(String alias) {
							return null;
						}
					});
			assertInstanceOf(FormTextArea.class, form.getComponent(0));
			assertInstanceOf(FormTextArea.class, form.getComponent(1));
			assertInstanceOf(FormTextField.class, form.getComponent(2));
			assertInstanceOf(FormTextField.class, form.getComponent(3));
		} finally {
			// Resetting the static field keeps this kernel out of later tests.
			instance.set(null, null);
		}
	}
}
