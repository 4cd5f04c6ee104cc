/*
 * Builds a parameter form keyed by an enum, with one labelled editor per constant. It checks how
 * values are read back for each editor kind and how correctness tests attached to parameters
 * report failures. form calls addParam for every parameter and only then installPanel.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.jms.messages.ShowDialog;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.listener.correct.RegexCorrectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParamDialogConstructorTest {

	/**
	 * Keys of the form, each given a different editor kind in form.
	 */
	enum P { NAME, INN, PWD, FLAG }

	private static ParamDialogConstructor<P> form() {
		ParamDialogConstructor<P> pdc = new ParamDialogConstructor<P>(P.class);
		pdc.addParam(P.NAME, "Имя", new JTextField());
		pdc.addParam(P.INN, "ИНН", new JTextField());
		pdc.addParam(P.PWD, "Пароль", new JPasswordField());
		pdc.addParam(P.FLAG, "Признак", new JCheckBox());
		pdc.installPanel(new JPanel());
		return pdc;
	}

	@Test
	void valuesByEditorKindAndChanges() {
		ParamDialogConstructor<P> pdc = form();
		// Each editor kind takes and returns its own value type: a String for text fields, a char
		// array for the password field and a Boolean for the check box. A text field that was
		// never set reads as null.
		pdc.setValue(P.NAME, "Иванов");
		pdc.setValue(P.PWD, "secret".toCharArray());
		pdc.setValue(P.FLAG, true);
		Map<P, Object> values = pdc.getValues();
		assertEquals("Иванов", values.get(P.NAME));
		assertNull(values.get(P.INN));
		assertArrayEquals("secret".toCharArray(), (char[]) values.get(P.PWD));
		assertEquals(Boolean.TRUE, values.get(P.FLAG));
		// isChanged compares only the listed keys with the given snapshot. After clearValues(NAME)
		// the name no longer equals the value in the snapshot taken before, so a change is
		// reported.
		assertFalse(pdc.isChanged(values, Arrays.asList(P.NAME, P.FLAG)));
		pdc.clearValues(P.NAME);
		assertTrue(pdc.isChanged(values, Arrays.asList(P.NAME)));
	}

	@Test
	void commonAndOwnTestsReportEveryFailingParameter() {
		ParamDialogConstructor<P> pdc = form();
		// One test can be attached to several parameters at once, and one parameter can carry
		// several tests, as INN does here.
		pdc.addCorrectTest(new RegexCorrectListener("\\d{10}", "10 цифр"), P.INN);
		pdc.addCorrectTest(new NullCorrectListener(), P.NAME, P.INN);
		final List<String> warnings = new ArrayList<String>();
		ShowDialog errors = new ShowDialog() {
			public void showWarning(String message) {
				warnings.add(message);
			}

			public void showMessage(String message) {
			}

			public void showError(Throwable ex) {
			}

			public void showError(Throwable ex, String message) {
			}
		};
		pdc.setValue(P.INN, "12345");
		// All failures are gathered into a single warning. The empty name is reported by its
		// label, and the five-digit INN by its label followed by the regex test's message.
		assertFalse(pdc.isCorrect(errors, P.NAME, P.INN));
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).contains("Имя"));
		assertTrue(warnings.get(0).contains("ИНН: 10 цифр"));
		pdc.setValue(P.NAME, "Иванов");
		pdc.setValue(P.INN, "1234567890");
		// Once the name is set and INN has ten digits, both attached tests pass and isCorrect
		// returns true.
		assertTrue(pdc.isCorrect(errors, P.NAME, P.INN));
		// a test added for no parameter applies to all of them
		pdc.addCorrectTest(new NullCorrectListener());
		// The no-argument isCorrect checks every parameter. The password was never set in this
		// form, so the null test just added for all parameters fails.
		assertFalse(pdc.isCorrect());
	}
}
