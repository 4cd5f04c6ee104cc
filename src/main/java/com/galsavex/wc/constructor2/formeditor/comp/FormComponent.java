/*
 * Holds the editor state shared by each form element that owns one: component type, style names,
 * bound field, selection flags and an invalid-field mark. The owner builds it in its constructor,
 * and that step registers the mouse listeners, turns off focus and clears the owner's value
 * through FormInterface.setValue. Owners call paintInvisibleBorder before their own painting and
 * paint afterwards to draw overlays. getProperties turns the state into name/value rows for the
 * property panel, and setProperty accepts the same names back, changing geometry directly, passing
 * other changes to operation objects from FEKernel and then refreshing the editor dialog.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.op.MoveResizeOp;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.swing.CSSHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

public class FormComponent {

	/**
	 * One of FormInterface.TEXT, VALUE or METAMODEL. VALUE adds a status-line row in
	 * getProperties, and TEXT makes an unmatched source come back as a plain string.
	 */
	private int compType;

	/**
	 * Comma-separated style names such as "a,b". prepareCSSStyle parses it and changeCssStyle
	 * rebuilds it.
	 */
	private String cssStyle;

	private String align;

	private String obj;

	/**
	 * Null means the component has no multiline setting, and getProperties then leaves that row
	 * out.
	 */
	private Boolean multiline = null;

	private int tabIndex = 0;

	/**
	 * Ссылка на поле атрибута факта.
	 */
	private String field;

	/** Может ли компонент перемещаться. */
	private boolean movable = true;

	/** Находится ли компонент в выделении. */
	private boolean isSelected;

	/** Зависимо ли выделение. */
	private boolean isLinkedSelected;

	/** Некорректное ли выражение для атрибута */
	private boolean isInvalidField;

	/** Массив встречающихся стилей */
	private ArrayList cssArray;

	/**
	 * The owning component; it must also implement FormInterface, because createGui and
	 * setProperty cast it.
	 */
	private JComponent comp;

	private ComponentBorder cb;

	/**
	 * One instance is reused for every move or resize made through setProperty.
	 */
	private MoveResizeOp mrOp = new MoveResizeOp();

	private ComponentListeners compListeners;

	public FormComponent(JComponent comp) {
		this.comp = comp;
		createGui();
	}

	private void createGui() {
		compListeners = new ComponentListeners();
		// One listener object handles both plain mouse events and motion events.
		getComp().addMouseListener(compListeners);
		getComp().addMouseMotionListener(compListeners);
		// Editor elements do not take keyboard focus by default; FormLabel overrides this.
		getComp().setFocusable(false);
		// The value is cleared while the owner's constructor is still running, before the owner
		// stores this object. setValue implementations therefore must not rely on their form
		// field.
		cb = new ComponentBorder();
		((FormInterface) comp).setValue("");
	}

	public ComponentBorder getComponentBorder() {
		return cb;
	}

	public JComponent getComp() {
		return comp;
	}

	public void paint(Graphics g) {
		// Draws a 2-pixel red frame for an invalid field. The colour and stroke are saved and
		// restored so the caller's Graphics is unchanged afterwards.
		if (isInvalidField) {
			Color prev = g.getColor();
			Stroke preStroke = ((Graphics2D) g).getStroke();
			g.setColor(Color.RED);
			((Graphics2D) g).setStroke(new BasicStroke(2f));
			g.drawRect(2, 1, comp.getWidth() - 3, comp.getHeight() - 2);
			((Graphics2D) g).setStroke(preStroke);
			g.setColor(prev);
		}
		// Selected and linked-selected borders use strengths 0.9 and 0.3; if both flags are set,
		// both borders are drawn.
		if (isSelected)
			cb.paintBorder(comp, g, 0.9f);
		if (isLinkedSelected)
			cb.paintBorder(comp, g, 0.3f);
	}

	public void paintInvisibleBorder(Graphics g) {
		// Draws only when the kernel's viewInvisibleBorder flag is on. The -1 keeps the right and
		// bottom edges inside the component.
		if (FEKernel.getInstance().getParams().viewInvisibleBorder) {
			Color prev = g.getColor();
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, comp.getWidth() - 1, comp.getHeight() - 1);
			g.setColor(prev);
		}
	}

	/**
	 * Grows the container to fit the child and never shrinks it. For example, a 100x50 container
	 * with a 40x20 child at (80, 10) becomes 120x50.
	 */
	public void addFormComponent(Component newComp, boolean addToContainer) {
		if (addToContainer)
			comp.add(newComp);
		Dimension dim = newComp.getSize();
		Point pt = newComp.getLocation();
		if (pt.x + dim.width > comp.getWidth())
			comp.setSize(pt.x + dim.width, comp.getHeight());
		if (pt.y + dim.height > comp.getHeight())
			comp.setSize(comp.getWidth(), pt.y + dim.height);
		// The preferred size follows the grown size so that layouts keep it.
		comp.setPreferredSize(comp.getSize());
	}

	/**
	 * @return the compType
	 */
	public int getCompType() {
		return compType;
	}

	/**
	 * @param compType
	 *            the componentType to set
	 */
	public void setCompType(int compType) {
		this.compType = compType;
	}

	/**
	 * @return the cssStyle
	 */
	public String getCssStyle() {
		return cssStyle;
	}

	/**
	 * @param cssStyle
	 *            the cssStyle to set
	 */
	public void setCssStyle(String cssStyle) {
		this.cssStyle = cssStyle;
	}

	/**
	 * @return the align
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * @param align
	 *            the align to set
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * @return the obj
	 */
	public String getObj() {
		return obj;
	}

	/**
	 * @param obj
	 *            the obj to set
	 */
	public void setObj(String obj) {
		this.obj = obj;
	}

	/**
	 * @return the tabIndex
	 */
	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * @param tabIndex
	 *            the tabIndex to set
	 */
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}

	/**
	 * @param field
	 *            the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * @return the movable
	 */
	public boolean isMovable() {
		return movable;
	}

	/**
	 * @param movable
	 *            the movable to set
	 */
	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected
	 *            the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Each row is a two-element Vector [name, value]. The names are the same keys that setProperty
	 * matches, so renaming one means renaming the other. Rows come in a fixed order; the field,
	 * status line, tab number and multiline rows appear only in their cases.
	 */
	public Vector getProperties() {
		Vector vec = new Vector(5);
		Vector tmp = new Vector(2);
		tmp.add("Позиция, слева");
		tmp.add(new Integer(comp.getX()));
		vec.add(tmp);
		tmp = new Vector(2);
		tmp.add("Позиция, сверху");
		tmp.add(new Integer(comp.getY()));
		vec.add(tmp);
		tmp = new Vector(2);
		tmp.add("Ширина");
		tmp.add(new Integer(comp.getWidth()));
		vec.add(tmp);
		tmp = new Vector(2);
		tmp.add("Высота");
		tmp.add(new Integer(comp.getHeight()));
		vec.add(tmp);
		// Свойство field отображается только если оно задано.
		if (field != null) {
			tmp = new Vector(2);
			tmp.add("Поле");
			tmp.add(getFactAttrCont(field, false));
			vec.add(tmp);
		}
		tmp = new Vector(2);
		tmp.add("Источник");
		// The source is the owner's toString value: the combo box item, the label text or the
		// panel name.
		tmp.add(getFactAttrCont(comp.toString(), true));
		vec.add(tmp);
		if (compType == FormInterface.VALUE) {
			tmp = new Vector(2);
			tmp.add("Строка сост.");
			tmp.add(getFactAttr());
			vec.add(tmp);
		}
		if (comp instanceof FormPanel && comp.getParent() instanceof FormTabbedPane) {
			tmp = new Vector(2);
			tmp.add("Номер");
			// Shown 1-based; setProperty subtracts one before moving the tab.
			tmp.add(new Integer(((FormTabbedPane) comp.getParent()).indexOfComponent(comp) + 1));
			vec.add(tmp);
		}
		if (multiline != null) {
			tmp = new Vector(2);
			tmp.add("Многострочный");
			tmp.add(multiline);
			vec.add(tmp);
		}
		tmp = new Vector(2);
		tmp.add("Стиль");
		// This call also rebuilds cssArray, which a later style change uses as its previous state.
		tmp.add(prepareCSSStyle());
		vec.add(tmp);
		return vec;
	}

	/**
	 * Подготовка массива используемого для формирования выпадающего списка выбора
	 * стиля
	 *
	 * @return массив со стилями
	 */
	private ArrayList prepareCSSStyle() {
		ArrayList tmpAr = new ArrayList();

		// Список стилей в виде массива
		if (cssStyle != null) {
			// nextToken(",") switches the delimiters to the comma alone, so "a,b" yields a and b,
			// and any spaces stay part of the names.
			StringTokenizer tokenizer = new StringTokenizer(cssStyle);
			while (tokenizer.hasMoreTokens()) {
				tmpAr.add(tokenizer.nextToken(","));
			}
		}

		// The list of offered styles depends on the concrete component class.
		CSSHelper helper = FEKernel.getInstance().getCssHelper();
		List allStyles = null;
		if (comp instanceof FormLabel) {
			allStyles = new ArrayList(helper.getLabelUserSyles());
		} else if (comp instanceof FormTextField) {
			allStyles = new ArrayList(helper.getFieldUserSyles());
		} else if (comp instanceof FormTextArea) {
			allStyles = new ArrayList(helper.getTextMemoUserSyles());
		} else if (comp instanceof FormComboBox) {
			allStyles = new ArrayList(helper.getComboBoxUserSyles());
		} else if (comp instanceof FormCheckBox) {
			allStyles = new ArrayList(helper.getCheckBoxUserSyles());
		} else if (comp instanceof FormButton) {
			allStyles = new ArrayList(helper.getClsButtonSyles());
		} else if (comp instanceof FormTabbedPane) {
			allStyles = new ArrayList(helper.getPagesUserSyles());
		} else if (comp instanceof FormPanel) {
			allStyles = new ArrayList(helper.getFormUserSyles());
		}

		// Какие стили из всех можно применить именно для данного компонента
		tmpAr.retainAll(allStyles);

		// Список стилей, которые будет выбраны используя чекбоксы
		cssArray = new ArrayList(allStyles.size());
		// Все выбранные стили используем для чекбоксов
		for (int i = 0; i < allStyles.size(); i++) {
			ArrayList ar = new ArrayList(2);
			ar.add(allStyles.get(i));
			if (tmpAr.contains(allStyles.get(i)))
				ar.add(new Boolean(true));
			else
				ar.add(new Boolean(false));
			cssArray.add(ar);
		}
		return cssArray;
	}

	/**
	 * Применяем выбранные стили
	 *
	 * @param styleArray
	 *            массив стилей
	 */
	public void changeCssStyle(ArrayList styleArray) {
		// Rebuilds cssStyle from the checked pairs in order, joined by commas: [[a, true], [b,
		// false], [c, true]] becomes "a,c".
		cssStyle = "";
		for (int i = 0; i < styleArray.size(); i++) {
			ArrayList nar = (ArrayList) styleArray.get(i);
			if (((Boolean) nar.get(1)).booleanValue()) {
				if (cssStyle.length() > 0)
					cssStyle += ",";
				cssStyle += nar.get(0);
			}
		}
		// Re-applies the look through CSSHelper according to component class. The label looks up
		// its attribute by field and the other data components by their value; buttons, tabbed
		// panes and panels get no attribute.
		CSSHelper helper = FEKernel.getInstance().getCssHelper();
		List attrs = FEKernel.getInstance().getFactAttrs();
		if (comp instanceof FormLabel) {
			FactDscrAttrValue attr = null;
			attr = findAttr(attrs, getField());
			helper.initLabelStyle((FormLabel) comp, cssStyle, attr);
		} else if (comp instanceof FormTextField) {
			FactDscrAttrValue attr = null;
			attr = findAttr(attrs, comp.toString());
			helper.initTextFieldStyle((FormTextField) comp, cssStyle, attr);
		} else if (comp instanceof FormTextArea) {
			FactDscrAttrValue attr = null;
			attr = findAttr(attrs, comp.toString());
			helper.initTextMemoStyle((FormTextArea) comp, cssStyle, attr);
		} else if (comp instanceof FormComboBox) {
			FactDscrAttrValue attr = null;
			attr = findAttr(attrs, comp.toString());
			helper.initComboBoxStyle((FormComboBox) comp, cssStyle, attr);
		} else if (comp instanceof FormCheckBox) {
			FactDscrAttrValue attr = null;
			attr = findAttr(attrs, comp.toString());
			helper.initChecBoxStyle((FormCheckBox) comp, cssStyle, attr);
		} else if (comp instanceof FormButton) {
			helper.initClsButtonStyle((FormButton) comp, cssStyle);
		} else if (comp instanceof FormTabbedPane) {
			helper.initPagesStyle((FormTabbedPane) comp, cssStyle);
		} else if (comp instanceof FormPanel) {
			helper.initFormStyle((FormPanel) comp, cssStyle);
		}
		// Repaints the whole dialog so the new style is shown at once.
		FEKernel.getInstance().getFEDialog().repaint();
	}

	/**
	 * Returns the first attribute whose alias equals alias ignoring case, or null when none does.
	 */
	private FactDscrAttrValue findAttr(List attrs, String alias) {
		FactDscrAttrValue ret = null;
		for (int i = 0; i < attrs.size(); i++) {
			if (((FactDscrAttrValue) attrs.get(i)).getAlias().equalsIgnoreCase(alias)) {
				ret = (FactDscrAttrValue) attrs.get(i);
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the matching attribute object for the status-line row. When no fact is loaded or
	 * nothing matches, it returns the plain value.
	 */
	private Object getFactAttr() {
		if (FEKernel.getInstance().getFact() == null)
			return comp.toString();
		List attrs = FEKernel.getInstance().getFactAttrs();
		for (int i = 0; i < attrs.size(); i++) {
			if (((FactDscrAttrValue) attrs.get(i)).getAlias().toLowerCase().equals(comp.toString()))
				return attrs.get(i);
		}
		return comp.toString();
	}

	/**
	 * Получение контейнера для источника/поля
	 *
	 * @param value
	 *            String
	 * @param isSource
	 *            boolean - флаг того что вызываем для источника
	 * @return Object
	 */
	private Object getFactAttrCont(String value, boolean isSource) {
		// With no fact loaded, the raw value is returned unchanged.
		if (FEKernel.getInstance().getFact() == null)
			return value;
		List attrs = FEKernel.getInstance().getFactAttrs();
		for (int i = 0; i < attrs.size(); i++) {
			if (((FactDscrAttrValue) attrs.get(i)).getAlias().toLowerCase().equals(value))
				return new FactDscrAttrContainer((FactDscrAttrValue) attrs.get(i));
		}

		// Если атрибут не найден, для источника текстового компонента отдаём строку
		if (isSource && getCompType() == FormInterface.TEXT)
			return value;

		// Any other miss gives a container around a new attribute whose alias is empty.
		FactDscrAttrValue attr = new FactDscrAttrValue();
		attr.setAlias("");
		return new FactDscrAttrContainer(attr);
	}

	/**
	 * Задать свойство
	 *
	 * @param name
	 *            String - имя свойства
	 * @param val
	 *            Object - значение свойства
	 */
	public void setProperty(Object name, Object val) {
		// Location and size are captured before any change, so each geometry branch can hand both
		// the old and the new values to mrOp.
		Point oldPos = comp.getLocation();
		Dimension oldSize = comp.getSize();
		if (name.equals("Позиция, слева")) {
			// Each geometry branch changes one coordinate or dimension, then records the change
			// for a one-element list holding this component.
			comp.setLocation(((Integer) val).intValue(), comp.getY());
			ArrayList objs = new ArrayList(1);
			objs.add(comp);
			mrOp.create(objs, oldPos, comp.getLocation(), oldSize, comp.getSize());
		} else if (name.equals("Позиция, сверху")) {
			comp.setLocation(comp.getX(), ((Integer) val).intValue());
			ArrayList objs = new ArrayList(1);
			objs.add(comp);
			mrOp.create(objs, oldPos, comp.getLocation(), oldSize, comp.getSize());
		} else if (name.equals("Ширина")) {
			comp.setSize(((Integer) val).intValue(), comp.getHeight());
			ArrayList objs = new ArrayList(1);
			objs.add(comp);
			mrOp.create(objs, oldPos, comp.getLocation(), oldSize, comp.getSize());
		} else if (name.equals("Высота")) {
			comp.setSize(comp.getWidth(), ((Integer) val).intValue());
			ArrayList objs = new ArrayList(1);
			objs.add(comp);
			mrOp.create(objs, oldPos, comp.getLocation(), oldSize, comp.getSize());
		} else if (name.equals("Поле")) {
			// Acts only when the field actually changes. The operation receives the old field, the
			// new one and the previous invalid flag before that flag is cleared.
			if (!field.equals(val.toString())) {
				String oldSource = field;
				field = val.toString();
				FEKernel.getInstance().getOps().getChangeFieldOp().create((FormInterface) comp, oldSource,
						val.toString(), isInvalidField);
				setInvalidField(false);
				// Rebuilds the property rows so the panel shows the new state.
				FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(getProperties());
			}
		} else if (name.equals("Источник")) {
			// The operation is created before setValue, so comp.toString() still returns the old
			// value.
			if (!comp.toString().equals(val.toString())) {
				FEKernel.getInstance().getOps().getChangeValueOp().create((FormInterface) comp,
						comp.toString(), val.toString(), isInvalidField);
				((FormInterface) comp).setValue(val.toString());
				setInvalidField(false);
				FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(getProperties());
				FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().updateUI();
				FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().revalidate();
				FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().repaint();
			}
		} else if (name.equals("Номер")) {
			// Converts the 1-based number to an index and moves only to a different, existing
			// position. With 3 tabs, an input of 4 gives index 3 and is ignored.
			int pos = ((Integer) val).intValue() - 1;
			if (((FormTabbedPane) comp.getParent()).indexOfComponent(comp) != pos
					&& (pos > -1 && ((FormTabbedPane) comp.getParent()).getTabCount() > pos)) {
				FormTabbedPane pane = (FormTabbedPane) comp.getParent();
				FEKernel.getInstance().getOps().getMoveTabOp().create(pane, comp, pos);
			}
		} else if (name.equals("Многострочный")) {
			FEKernel.getInstance().getOps().getChangeMultilineOp().create((FormInterface) comp,
					(Boolean) val);
		} else if (name.equals("Стиль")) {
			// The previous state passed here is cssArray as last built by getProperties.
			FEKernel.getInstance().getOps().getChangeStyleOp().create((FormInterface) comp, cssArray,
					(ArrayList) val);
		}
		// Focus returns to the structure tree after every call, including names that match no
		// branch.
		FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().requestFocus();
	}

	/**
	 * @return the isLinkedSelected
	 */
	public boolean isLinkedSelected() {
		return isLinkedSelected;
	}

	/**
	 * @param isLinkedSelected
	 *            the isLinkedSelected to set
	 */
	public void setLinkedSelected(boolean isLinkedSelected) {
		this.isLinkedSelected = isLinkedSelected;
	}

	public ComponentListeners getComponentListeners() {
		return compListeners;
	}

	public boolean isInvalidField() {
		return isInvalidField;
	}

	public void setInvalidField(boolean isInvalidField) {
		this.isInvalidField = isInvalidField;
	}

	/**
	 * @return the multiline
	 */
	public Boolean getMultiline() {
		return multiline;
	}

	/**
	 * @param multiline
	 *            the multiline to set
	 */
	public void setMultiline(Boolean multiline) {
		this.multiline = multiline;
	}

}
