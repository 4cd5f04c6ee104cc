package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.FillTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Стиль площадки
 *
 */
public class AreaSettings extends LineSettings {
	private static final long serialVersionUID = -4869943825013968872L;
	/**
	 * тип заливки площадки
	 */
	protected Integer fillType = null;
	/**
	 * цвет 1 площадки
	 */
	protected Integer fillColor1 = null;
	/**
	 * цвет 2 площадки
	 */
	protected Integer fillColor2 = null;
	/**
	 * степень прозрачности площадки
	 */
	protected Double alpha = null;

	/**
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings#clone()
	 */
    public Object clone() throws CloneNotSupportedException {
        // A new instance is filled with copySettings rather than super.clone(). The owner is set
        // afterwards because copySettings never changes ownership.
        AreaSettings nw = new AreaSettings();
        nw.copySettings(this);
        nw.setOwner(getOwner());
        return nw;
    }

	/**
	 * Сбрасывает все установки у данного объекта на значения по умолчанию (null)
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings#resetAllSettings()
	 */
	public void resetAllSettings() {
		super.resetAllSettings();
		fillType = null;
		fillColor1 = null;
		fillColor2 = null;
		alpha = null;
	}

	/**
	 * Копирует значения полей из другого объекта и не меняет принадлежность к модели
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings#copySettings(PaintSettings)
	 */
	public void copySettings(PaintSettings settings) {
		super.copySettings(settings);

		// If the source is not an AreaSettings, only the inherited line settings are copied. The
		// four fill fields keep their current values.
		if (!(settings instanceof AreaSettings))
			return;

		fillType = ((AreaSettings)settings).fillType;
		fillColor1 = ((AreaSettings)settings).fillColor1;
		fillColor2 = ((AreaSettings)settings).fillColor2;
		alpha = ((AreaSettings)settings).alpha;
	}

	// устанавливает null поля в актуальные значения по умолчанию
	/**
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings#setNotNullSettings()
	 */
	public void setNotNullSettings() {
		super.setNotNullSettings();
		// Each getter is called with cascade on, so a null field takes the first non-null value
		// found up the owner's parent chain.
		fillType = getFillType(true);
		fillColor1 = getFillColor1(true);
		fillColor2 = getFillColor2(true);
		alpha = getAlpha(true);
	}

	/**
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings#resetByNum(int)
	 */
	public void resetByNum(int i) {
		// Indices 0 to 3 follow the row order used by toVector and fromVector. Any other index
		// changes nothing.
		switch(i) {
			case 0:
				fillType = null;
				break;
			case 1:
				fillColor1 = null;
				break;
			case 2:
				fillColor2 = null;
				break;
			case 3:
				alpha = null;
				break;
			default:
		}
	}

	/**
	 * Заполняет данный объект из вектора. Возвращает номер элемента вектора, следующего за последним использованным
	 * @param vect вектор для заполнения
	 * @param full признак полного заполнения от super.fromVector
	 */
	public int fromVector(Vector vect, boolean full) {
		// add is the index of this class's first row. When full is set, the rows before it belong
		// to the superclasses. For example, if super uses rows 0 to 4, the fill rows are 5 to 8
		// and 9 is returned.
		int add = 0;
		if (full)
			add = super.fromVector(vect, true);
		// Each row is a two-element Vector of label and value, and only the value at index 1 is
		// read. A null value leaves the field unchanged instead of clearing it.
		Object tmp = ((Vector)vect.get(0 + add)).get(1);
		if (tmp != null)
			fillType = ((FillTypeContainer)tmp).getValue();
		tmp = ((Vector)vect.get(1 + add)).get(1);
		// Colors are stored as the packed int from getRGB, alpha byte included.
		if (tmp != null)
			fillColor1 = new Integer(((Color)tmp).getRGB());
		tmp = ((Vector)vect.get(2 + add)).get(1);
		if (tmp != null)
			fillColor2 = new Integer(((Color)tmp).getRGB());
		tmp = ((Vector)vect.get(3 + add)).get(1);
		if (tmp != null)
			alpha = (Double)tmp;

		return 4 + add;
	}

	/**
	 * Заполняет вектор из данного объекта
	 * @param full если true - заполняет вектор с учетом всех параметров, иначе - только собственных параметров
	 */
	public Vector toVector(boolean full) {
		Vector vect;
		if (full)
			vect = super.toVector(true);
		else
			vect = new Vector();

		Vector tmp = new Vector(2);
		StringContainer name = new StringContainer(LocaleResources.getString("report.go.fill"));
		// A highlighted label marks a value set on this object rather than inherited.
		if (fillType != null)
			name.setBColor(SPECIFIC_COLOR);
		tmp.add(name);
		// The value shown is the effective one, taken from the owner chain when the field is null.
		tmp.add(new FillTypeContainer(getFillType(true).intValue()));
		vect.add(tmp);
		tmp = new Vector(2);
		name = new StringContainer(LocaleResources.getString("lnavigator.color1"));
		if (fillColor1 != null)
			name.setBColor(SPECIFIC_COLOR);
		tmp.add(name);
		tmp.add(new Color(getFillColor1(true).intValue()));
		vect.add(tmp);
		tmp = new Vector(2);
		name = new StringContainer(LocaleResources.getString("lnavigator.color2"));
		if (fillColor2 != null)
			name.setBColor(SPECIFIC_COLOR);
		tmp.add(name);
		tmp.add(new Color(getFillColor2(true).intValue()));
		vect.add(tmp);
		tmp = new Vector(2);
		name = new StringContainer(LocaleResources.getString("report.image.alpha"));
		if (alpha != null)
			name.setBColor(SPECIFIC_COLOR);
		tmp.add(name);
		tmp.add(getAlpha(true));
		vect.add(tmp);

		return vect;
	}

	/**
	 * Выводит данный объект в XML Serializer
	 * @param handler
	 * @throws org.xml.sax.SAXException
	 */
	public void toXML(TransformerHandler handler) throws SAXException {
		super.toXML(handler);
		AttributesImpl attr = new AttributesImpl();
		// Only values set locally are written, so inherited values are resolved again after
		// reading. Alpha is written under the name fill_alpha.
		if (fillType != null)
			attr.addAttribute("", "", "fillType", "CDATA", fillType.toString());
		if (fillColor1 != null)
			attr.addAttribute("", "", "fillColor1", "CDATA", fillColor1.toString());
		if (fillColor2 != null)
			attr.addAttribute("", "", "fillColor2", "CDATA", fillColor2.toString());
		if (alpha != null)
			attr.addAttribute("", "", "fill_alpha", "CDATA", alpha.toString());

		// The element has no content; all data is carried in its attributes.
		handler.startElement("", "", "AREA_SETTINGS", attr);
		handler.endElement("", "", "AREA_SETTINGS");
	}

	// оболочка для каскадного возврата значений
	/**
	 * Возвращает тип заливки площадки
	 * @param cascadeFlag при значении true вместо null возвращает значение
	 * от владельца
	 */
	public Integer getFillType(boolean cascadeFlag) {
		// Recurses through the parent's settings, which must be an AreaSettings, until a non-null
		// value is found.
		if (fillType == null && cascadeFlag)
			return ((AreaSettings)getOwner().getParent().getSettings(true)).getFillType(true);
		return fillType;
	}

	/**
	 * Устанавливает значение типа заливки площадки
	 * @param flag
	 */
	public void setFillType(Integer flag) {
		fillType = flag;
	}

	/**
	 * Возвращает значение цвета 1 площадки
	 * @param cascadeFlag при значении true вместо null возвращает значение
	 * от владельца
	 */
	public Integer getFillColor1(boolean cascadeFlag) {
		if (fillColor1 == null && cascadeFlag){
			return ((AreaSettings)getOwner().getParent().getSettings(true)).getFillColor1(true);
		}
		return fillColor1;
	}

	/**
	 * Устанавливает значение цвета 1 площадки
	 */
	public void setFillColor1(Integer flag) {
		fillColor1 = flag;
	}

	/**
	 * Возвращает значение цвета 2
	 * @param cascadeFlag при значении true вместо null возвращает значение
	 * от владельца
	 */
	public Integer getFillColor2(boolean cascadeFlag) {
		if (fillColor2 == null && cascadeFlag) {
			return ((AreaSettings)getOwner().getParent().getSettings(true)).getFillColor2(true);
		}
		return fillColor2;
	}

	/**
	 * Устанавливает значение цвета 2
	 */
	public void setFillColor2(Integer flag) {
		fillColor2 = flag;
	}

	/**
	 * Возвращает прозрачность площадки
	 * @param cascadeFlag при значении true вместо null возвращает значение
	 * от владельца
	 */
	public Double getAlpha(boolean cascadeFlag) {
		if (alpha == null && cascadeFlag) {
			return ((AreaSettings)getOwner().getParent().getSettings(true)).getAlpha(true);
		}
		return alpha;
	}

	/**
	 * Устанавливает значение прозрачности площадки
	 */
	public void setAlpha(Double flag) {
		alpha = flag;
	}
}
