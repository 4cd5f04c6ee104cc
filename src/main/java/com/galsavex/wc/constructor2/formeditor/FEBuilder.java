/*
 * Turns form-layout XML into Swing components placed at absolute positions on a FormPanel. build
 * parses the string and passes the root element to buildForm, which styles the panel from the
 * root's class attribute and sends each child element to buildElement; that picks a builder by tag
 * name and registers the result with the panel's form component, while pages elements go to
 * buildPages, which fills one tab per child through the two-argument buildElement. Each builder
 * reads its attributes, looks up an attribute descriptor in the fact stored by build, styles the
 * component through the CSS helper and places it with setBounds. Errors at every level go to
 * Kernel's showError, and the failing element is skipped or yields null while building continues.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormButton;
import com.galsavex.wc.constructor2.formeditor.comp.FormCheckBox;
import com.galsavex.wc.constructor2.formeditor.comp.FormComboBox;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.constructor2.formeditor.comp.FormLabel;
import com.galsavex.wc.constructor2.formeditor.comp.FormPanel;
import com.galsavex.wc.constructor2.formeditor.comp.FormTabbedPane;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextArea;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextField;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.swing.CSSHelper;
import com.galsavex.wc.util.format.DoubleFormat;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Построитель формы.
 * 
 */
public class FEBuilder {

	/** Панель редактора */
	private FormPanel factForm;

	/** Помощник для работы со стилями */
	private CSSHelper cssHelper;

	/** Базовый класс формы */
	private FactDscrValue fact;

	/** Форматер для численных значений */
	private DoubleFormat format;

	/**
	 * Конструктор класса.
	 * @param factForm - панель для построения формы
	 */
	public FEBuilder(FormPanel factForm) {
		this.factForm = factForm;
		initialize();
	}

	/**
	 * Процедура инициализации.
	 */
	private void initialize() {
		// Null layout leaves placement entirely to setBounds, which gives each component explicit
		// pixel bounds.
		factForm.setLayout(null);
		factForm.removeAll();
		cssHelper = FEKernel.getInstance().getCssHelper();
		// Coordinates are parsed with the default locale's number format, so the decimal separator
		// follows the locale; grouping is turned off for this format.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		format = new DoubleFormat(nf);
	}

	/**
	 * Создаем форму построения.
	 * @param xml        XML, настраиваемый на собираемую форму
	 * @param fact       базовый класс формы
	 */
	public void build(String xml, FactDscrValue fact) {
		// Stored before parsing because every component builder looks attributes up in this fact.
		this.fact = fact;
		try {
			// An empty string clears the panel and applies the default form style (style name
			// null); a null xml throws here and is reported by the catch below.
			if (xml.equals("")) {
				factForm.removeAll();
				cssHelper.initFormStyle(factForm, null);
			} else {
				// внешние сущности и DTD не загружаются
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				// Malformed XML throws before buildForm runs, so the panel keeps whatever it
				// showed before.
				Document doc = dbf.newDocumentBuilder().parse(new InputSource(
						new StringReader(xml)));
				buildForm(doc.getDocumentElement());
			}
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
	}

	/**
	 * Построение формы.
	 * @param root       корневой элемент XML для построения формы
	 */
	private void buildForm(Node root) {
		try {
			factForm.removeAll();
			NamedNodeMap attrs = root.getAttributes();
			String styleName = null;
			// The root's class attribute names the form style; without it null is passed and the
			// helper's default applies.
			Node attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			cssHelper.initFormStyle(factForm, styleName);
			NodeList children = root.getChildNodes();
			// Only element children are built; whitespace text, comments and other node types
			// between elements are skipped.
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					buildElement(root.getChildNodes().item(i));
				}
			}
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
	}

	/**
	 * Построение элемента формы.
	 * @param node - узел элемента XML
	 */
	private void buildElement(Node node) {
		try {
			// Tags are matched in lower case, so Label and LABEL both work; unknown tags add
			// nothing.
			String tagName = node.getNodeName().toLowerCase();
			if ("label".equals(tagName)) {
				factForm.getFormComponent().addFormComponent(buildLabel(node), true);
			} else if ("clsbutton".equals(tagName)) {
				factForm.getFormComponent().addFormComponent(buildClsButton(node), true);
			} else if ("field".equals(tagName)) {
				factForm.getFormComponent().addFormComponent(buildField(node), true);
			} else if ("combobox".equals(tagName)) {
				factForm.getFormComponent().addFormComponent(buildComboBox(node), true);
			} else if ("checkbox".equals(tagName)) {
				factForm.getFormComponent().addFormComponent(buildCheckBox(node), true);
			} else if ("pages".equals(tagName)) {
				buildPages(node);
			}
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
	}

	/**
	 * Построение элемента формы.
	 * @param node - узел элемента XML
	 * @param page - страница формы - контейнер
	 */
	private void buildElement(Node node, JPanel page) {
		try {
			Component comp = null;
			String tagName = node.getNodeName().toLowerCase();
			if ("label".equals(tagName)) {
				comp = buildLabel(node);
			} else if ("clsbutton".equals(tagName)) {
				comp = buildClsButton(node);
			} else if ("field".equals(tagName)) {
				comp = buildField(node);
			} else if ("combobox".equals(tagName)) {
				comp = buildComboBox(node);
			} else if ("checkbox".equals(tagName)) {
				comp = buildCheckBox(node);
			}
			// A builder that failed returns null, so nothing is registered or added for it.
			if (comp != null) {
				factForm.getFormComponent().addFormComponent(comp, false);
				// Inside pages the component goes onto the page panel, not directly onto the form
				// panel, and is registered with false instead of true.
				page.add(comp);
			}
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
	}

	/**
	 * Строим поле-надпись, на основе XML-метки.
	 * @param node - узел элемента XML
	 * @return Компонент формы
	 */
	private Component buildLabel(Node node) {
		try {
			NamedNodeMap attrs = node.getAttributes();
			String typeName = null;
			Node attr = attrs.getNamedItem("type");
			if (attr != null) {
				// The type is required and compared case-insensitively. "text" gives TEXT and "value"
				// gives VALUE. Anything else, or a missing type, makes this method return null.
				typeName = attr.getNodeValue().toLowerCase();
			}
			int compType;
			if ("text".equals(typeName)) {
				compType = FormInterface.TEXT;
			} else if ("value".equals(typeName)) {
				compType = FormInterface.VALUE;
			} else {
				throw new IllegalArgumentException("Illegal component type: " + typeName);
			}
			String fieldName = null;
			attr = attrs.getNamedItem("field");
			if (attr != null)
				fieldName = attr.getNodeValue().toLowerCase();
			// The field name is lower-cased before use, so field="Name" is looked up as "name".
			FormLabel fLabel = new FormLabel(fieldName);
			fLabel.getFormComponent().setField(fieldName);
			// Only the first child node supplies the text; for <label>Total</label> that is
			// "Total".
			if (node.getChildNodes().getLength() > 0)
				fLabel.setText(node.getChildNodes().item(0).getNodeValue());
			fLabel.getFormComponent().setCompType(compType);
			attr = attrs.getNamedItem("multiline");
			// Only the exact lower-case value "true" turns multiline on; "True" leaves it off.
			if (attr != null && attr.getNodeValue().equals("true")) {
				fLabel.getFormComponent().setMultiline(true);
			} else {
				fLabel.getFormComponent().setMultiline(false);
			}
			String styleName = null;
			attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			fLabel.getFormComponent().setCssStyle(styleName);
			// The lookup uses the field alias set above; when nothing matches, the label is still
			// built and placed but flagged as an invalid field.
			FactDscrAttrValue fdav = fact.getFactDscrAttrByAlias(fLabel.getFormComponent().getField());
			cssHelper.initLabelStyle(fLabel, styleName, fdav);
			if (fdav == null) {
				fLabel.getFormComponent().setInvalidField(true);
			}
			// A missing x, y, width or height attribute throws here, so the whole label is
			// dropped.
			setBounds(fLabel, attrs);
			return fLabel;
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return null;
		}
	}

	/**
	 * Строим кнопку, на основе XML-кнопки.
	 * @param node - узел элемента XML
	 * @return Компонент формы
	 */
	private Component buildClsButton(Node node) {
		try {
			NamedNodeMap attrs = node.getAttributes();
			// A button always has component type TEXT; no type attribute is read.
			int compType = FormInterface.TEXT;
			String fieldName = null;
			Node attr = attrs.getNamedItem("field");
			if (attr != null) {
				fieldName = attr.getNodeValue().toLowerCase();
			}
			// The button takes no text from the node's children and is never looked up in the
			// fact, so it is never flagged invalid.
			FormButton fButton = new FormButton();
			fButton.getFormComponent().setField(fieldName);
			fButton.getFormComponent().setCompType(compType);
			String styleName = null;
			attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			fButton.getFormComponent().setCssStyle(styleName);
			cssHelper.initClsButtonStyle(fButton, styleName);
			attr = attrs.getNamedItem("tabIndex");
			if (attr != null) {
				// A non-numeric tabIndex throws NumberFormatException and the button is dropped.
				Integer tabIndex = new Integer(attr.getNodeValue());
				fButton.getFormComponent().setTabIndex(tabIndex);
			}
			setBounds(fButton, attrs);
			return fButton;
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return null;
		}
	}

	/**
	 * Строим поле ввода, на основе XML-поля.
	 * @param node - узел элемента XML
	 * @return Компонент формы
	 */
	private Component buildField(Node node) {
		try {
			JComponent component = null;
			NamedNodeMap attrs = node.getAttributes();
			String typeName = null;
			Node attr = attrs.getNamedItem("type");
			if (attr != null) {
				typeName = attr.getNodeValue();
			}
			int compType;
			// Unlike labels, the type is case-sensitive here, and "metamodel" (METAMODEL) is also
			// accepted.
			if ("text".equals(typeName)) {
				compType = FormInterface.TEXT;
			} else if ("value".equals(typeName)) {
				compType = FormInterface.VALUE;
			} else if ("metamodel".equals(typeName)) {
				compType = FormInterface.METAMODEL;
			} else {
				throw new IllegalArgumentException("Illegal component type: " + typeName);
			}
			boolean multilined = false;
			attr = attrs.getNamedItem("multiline");
			if (attr != null) {
				// parseBoolean accepts "true" in any letter case, while the flag below needs the
				// exact "true"; with multiline="True" a text area is built but its multiline flag
				// stays false.
				multilined = Boolean.parseBoolean(attr.getNodeValue());
			}
			// VALUE and TEXT pick the component the same way: a text area when multiline,
			// otherwise a one-line text field.
			if (compType == FormInterface.VALUE) {
				if (multilined) {
					component = new FormTextArea("");
				} else {
					component = new FormTextField("");
				}
			} else if (compType == FormInterface.TEXT) {
				if (multilined) {
					component = new FormTextArea("");
				} else {
					component = new FormTextField("");
				}
			} else if (compType == FormInterface.METAMODEL) {
				attr = attrs.getNamedItem("object");
				String objectName = attr == null ? null : attr.getNodeValue();
				component = new FormTextField(objectName);
			}
			((FormInterface) component).getFormComponent().setCompType(compType);
			if (node.getChildNodes().getLength() > 0)
				((FormInterface) component).setValue(node.getChildNodes().item(0).getNodeValue());
			attr = attrs.getNamedItem("tabIndex");
			if (attr != null) {
				Integer tabIndex = new Integer(attr.getNodeValue());
				((FormInterface) component).getFormComponent().setTabIndex(tabIndex);
			}
			attr = attrs.getNamedItem("multiline");
			if (attr != null && attr.getNodeValue().equals("true")) {
				((FormInterface) component).getFormComponent().setMultiline(true);
			} else {
				((FormInterface) component).getFormComponent().setMultiline(false);
			}
			String styleName = null;
			attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			((FormInterface) component).getFormComponent().setCssStyle(styleName);
			// The descriptor is looked up by the component's toString() result rather than by a
			// field attribute.
			FactDscrAttrValue fdav = fact.getFactDscrAttrByAlias(component.toString());
			// Only a one-line field is a FormTextField; multiline VALUE and TEXT components are
			// FormTextArea, so the cast in the else branch holds.
			if (component instanceof FormTextField) {
				cssHelper.initTextFieldStyle((FormTextField) component, styleName, fdav);
			} else {
				cssHelper.initTextMemoStyle((FormTextArea) component, styleName, fdav);
			}
			if (fdav == null) {
				((FormInterface) component).getFormComponent().setInvalidField(true);
			}
			setBounds(component, attrs);
			return component;
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return null;
		}
	}

	/**
	 * Строим валидную комбо-бокс, на основе XML-комбобокса.
	 * @param node - узел элемента XML
	 * @return Компонент формы
	 */
	private Component buildComboBox(Node node) {
		try {
			NamedNodeMap attrs = node.getAttributes();
			String typeName = null;
			Node attr = attrs.getNamedItem("type");
			if (attr != null) {
				typeName = attr.getNodeValue();
			}
			int compType;
			// Only value and metamodel are accepted, so type="text" makes the combo box fail.
			if ("value".equals(typeName)) {
				compType = FormInterface.VALUE;
			} else if ("metamodel".equals(typeName)) {
				compType = FormInterface.METAMODEL;
			} else {
				throw new IllegalArgumentException("Illegal component type: " + typeName);
			}
			String objName;
			if (compType == FormInterface.VALUE) {
				// A missing showField (VALUE) or object (METAMODEL) attribute throws, and the combo
				// box is dropped.
				objName = attrs.getNamedItem("showField").getNodeValue().toLowerCase();
			} else {
				objName = attrs.getNamedItem("object").getNodeValue().toLowerCase();
			}
			FormComboBox fComboBox = new FormComboBox();
			// The list is emptied before the optional single item from the first child node is
			// added.
			fComboBox.removeAllItems();
			fComboBox.getFormComponent().setObj(objName);
			fComboBox.getFormComponent().setCompType(compType);
			if (node.getChildNodes().getLength() > 0)
				fComboBox.addItem(node.getChildNodes().item(0).getNodeValue());
			attr = attrs.getNamedItem("multiline");
			if (attr != null && attr.getNodeValue().equals("true")) {
				fComboBox.getFormComponent().setMultiline(true);
			} else {
				fComboBox.getFormComponent().setMultiline(false);
			}
			String styleName = null;
			attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			fComboBox.getFormComponent().setCssStyle(styleName);
			// The descriptor lookup uses the combo box's toString() result.
			FactDscrAttrValue fdav = fact.getFactDscrAttrByAlias(fComboBox.toString());
			cssHelper.initComboBoxStyle(fComboBox, styleName, fdav);
			if (fdav == null) {
				fComboBox.getFormComponent().setInvalidField(true);
			}
			attr = attrs.getNamedItem("tabIndex");
			if (attr != null) {
				Integer tabIndex = new Integer(attr.getNodeValue());
				fComboBox.getFormComponent().setTabIndex(tabIndex);
			}
			setBounds(fComboBox, attrs);
			return fComboBox;
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return null;
		}
	}

	/**
	 * Строим валидную чек-бокс, на основе XML-чекбокса.
	 * @param node - узел элемента XML
	 * @return Компонент формы
	 */
	private Component buildCheckBox(Node node) {
		try {
			NamedNodeMap attrs = node.getAttributes();
			//для чекбоксов дефолтным является тип компонента = 2
			int compType = FormInterface.VALUE;
			// No type, field or multiline attribute is read; the text comes from the first child
			// node only.
			FormCheckBox fCheckBox = new FormCheckBox();
			if (node.getChildNodes().getLength() > 0)
				fCheckBox.setText(node.getChildNodes().item(0).getNodeValue());
			fCheckBox.getFormComponent().setCompType(compType);
			Node attr = attrs.getNamedItem("tabIndex");
			if (attr != null) {
				Integer tabIndex = new Integer(attr.getNodeValue());
				fCheckBox.getFormComponent().setTabIndex(tabIndex);
			}
			String styleName = null;
			attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			fCheckBox.getFormComponent().setCssStyle(styleName);
			// The descriptor lookup uses the check box's toString() result.
			FactDscrAttrValue fdav = fact.getFactDscrAttrByAlias(fCheckBox.toString());
			cssHelper.initChecBoxStyle(fCheckBox, styleName, fdav);
			if (fdav == null) {
				fCheckBox.getFormComponent().setInvalidField(true);
			}
			setBounds(fCheckBox, attrs);
			return fCheckBox;
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return null;
		}
	}

	/**
	 * Строим страницы формы.
	 * @param node - узел элемента XML
	 */
	private void buildPages(Node node) {
		try {
			// Tabs run along the top edge.
			FormTabbedPane tabPane = new FormTabbedPane(JTabbedPane.NORTH);
			NamedNodeMap attrs = node.getAttributes();
			String styleName = null;
			Node attr = attrs.getNamedItem("class");
			if (attr != null) {
				styleName = attr.getNodeValue();
			}
			tabPane.getFormComponent().setCssStyle(styleName);
			// The same class style is applied to the tab pane and, below, to every page.
			cssHelper.initPagesStyle(tabPane, styleName);
			// The tab pane is sized before its pages are built, so missing coordinates abort the
			// whole pages element.
			setBounds(tabPane, attrs);
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
					// Every element child becomes a page whatever its tag name, and only its own
					// element children are built; nested pages are ignored.
					FormPanel page = new FormPanel(null);
					cssHelper.initPageStyle(page, styleName);
					NodeList children2 = children.item(i).getChildNodes();
					for (int j = 0; j < children2.getLength(); j++) {
						if (children2.item(j).getNodeType() == Node.ELEMENT_NODE) {
							buildElement(children2.item(j), page);
						}
					}
					// The title is the first line of the page's first child node: for text "\n
					// General\n  " the leading newline is skipped and "  General" is returned with
					// its spaces. If the first child is an element or the text holds only
					// newlines, this throws and the tab pane is never added.
					String title = new StringTokenizer(children.item(i).getFirstChild().getNodeValue()).nextToken("\n");
					tabPane.addTab(title, page);
					page.setName(title);
					// The tab takes the background that initPageStyle gave its page.
					tabPane.setBackgroundAt(tabPane.getTabCount() - 1, page.getBackground());
				}
			}
			// The tab pane is added only after all pages are built, and unlike other components it
			// is not registered with addFormComponent.
			factForm.add(tabPane);
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
	}

	/**
	 * Метод установки границ.
	 * @param component - компонент
	 * @param attrs     - атрибуты узла xml.
	 */
	private void setBounds(JComponent component, NamedNodeMap attrs) throws ParseException {
		// Attribute values are treated as 1/72-inch units; dpix is units per pixel, e.g. 0.75 at
		// 96 dpi, and delta is half a pixel.
		double dpix = 72. / Toolkit.getDefaultToolkit().getScreenResolution();
		double delta = dpix / 2;

		double x = format.parseDouble(attrs.getNamedItem("x").getNodeValue());
		double y = format.parseDouble(attrs.getNamedItem("y").getNodeValue());
		double width = format.parseDouble(attrs.getNamedItem("width").getNodeValue());
		double height = format.parseDouble(attrs.getNamedItem("height").getNodeValue());

		double tWidth;
		// A positive x is moved left by half a pixel and its width grows by a full pixel; at x = 0
		// only half a pixel is added. With x = 10 and width = 100 at 96 dpi, x becomes 9.625 and
		// width 100.75.
		if (x > 0) {
			x -= delta;
			tWidth = width + dpix;
		} else {
			tWidth = width + delta;
		}
		double tHeight;
		if (y > 0) {
			y -= delta;
			tHeight = height + dpix;
		} else {
			tHeight = height + delta;
		}
		// Adding 0.5 before the cast rounds non-negative values to the nearest pixel: 9.625 / 0.75
		// = 12.83 gives 13 and 100.75 / 0.75 = 134.33 gives 134.
		component.setBounds((int) (x / dpix + 0.5), (int) (y / dpix + 0.5), (int) (tWidth / dpix + 0.5), (int) (tHeight / dpix + 0.5));
	}
}
