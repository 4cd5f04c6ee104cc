/*
 * Static helpers that map field type codes to java.text.Format objects and turn user text back
 * into typed values. getFormatForRenderer returns integer and double number formats, the latter
 * with fraction digits from bank parameters for SQUARE and BORDER, a date-time format, a localized
 * yes/no boolean format and a NullFormat for text; other types get null. parseObject validates
 * text per type. On bad input it shows an error dialog and returns null, which callers such as
 * FormJTextField.commitChanges take as a signal to abort.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.format.DateTimeFormat;
import com.galsavex.wc.util.format.DoubleFormat;
import com.galsavex.wc.util.format.NullFormat;

import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JOptionPane;

public class FormatFactory {
    /**
     * Only static methods are used, so no instances are created.
     */
    private FormatFactory() {
    }
    
    /**
     * Возвращает формат для клеточного рендерера.
     * @param type Тип поля/колонки
     * @param locale Локаль для форматирования чисел
     * @return Объект-форматтер.
     */
    public static Format getFormatForRenderer(int type, FieldLogicalType logicalType, FactBuildModel fbm, Locale locale) {
        if (type == FieldTypes.INTEGER) {
            NumberFormat nf = NumberFormat.getIntegerInstance(locale);
            // Grouping is off, so 12345 prints as "12345", which parses back as the same number.
            nf.setGroupingUsed(false);
            return nf;
        }
        if (type == FieldTypes.DOUBLE) {
        	NumberFormat nf = NumberFormat.getInstance(locale);
        	nf.setGroupingUsed(false);
        	// If fbm is null or the logical type is neither SQUARE nor BORDER, the locale instance
        	// keeps its default fraction digits.
        	String s = "14";
        	if (fbm != null) {
	        	// Число знаков после запятой берётся из параметров банка
	        	switch (logicalType) {
	        	case SQUARE:
	        		s = fbm.getBankParam(BankParamConstant.CpsBankSqDecimal);
	        		if (s == null || s.length() == 0) {
	        			s = "14";
	        		}
	        		// Minimum and maximum are both set, so the count is fixed: with a parameter of
	        		// "2", 2.5 prints as 2.50 in the locale's notation.
	        		nf.setMaximumFractionDigits(Integer.parseInt(s));
	        		nf.setMinimumFractionDigits(Integer.parseInt(s));
	        		break;
	        	case BORDER:
	        		s = fbm.getBankParam(BankParamConstant.CpsBankBrDecimal);
	        		if (s == null || s.length() == 0) {
	        			s = "14";
	        		}
	        		nf.setMaximumFractionDigits(Integer.parseInt(s));
	        		nf.setMinimumFractionDigits(Integer.parseInt(s));
	        		break;
	        	}
        	}
            return new DoubleFormat(nf);
        }
        if (type == FieldTypes.DATETIME) {
        	return new DateTimeFormat(locale);
        }
        if (type == FieldTypes.BOOLEAN) {
            return new Format() {
                public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                    boolean b = false;
                    // Boolean values and any non-zero number count as true; null and other objects
                    // print as the localized "no".
                    if(obj instanceof Boolean) {
                        b = ((Boolean)obj).booleanValue();
                    } else if(obj instanceof Number) {
                        b = ((Number)obj).doubleValue() != 0.0;
                    }
                    toAppendTo.append(b ? LocaleResource.getString("boolean.yes") : LocaleResource.getString("boolean.no"));
                    return toAppendTo;
                }
                public Object parseObject(String source, ParsePosition pos) {
                    // Matching ignores case and checks prefixes, localized words first, then
                    // English "true"/"false". For example "trueish" matches "true" and leaves the
                    // index at 4, which parseObject then rejects because it is not at the end of
                    // the string.
                    String fTrue = LocaleResource.getString("boolean.yes").toLowerCase(locale);
                    String fFalse = LocaleResource.getString("boolean.no").toLowerCase(locale);
                    String src = source.substring(pos.getIndex()).toLowerCase(locale);
                    String fbTrue = "true";
                    String fbFalse = "false";
                    if (src.startsWith(fTrue)) {
                    	pos.setIndex(pos.getIndex()+fTrue.length());
                    	return Boolean.TRUE;
                    }
                    if (src.startsWith(fFalse)) {
                    	pos.setIndex(pos.getIndex()+fFalse.length());
                    	return Boolean.FALSE;
                    }
                    if (src.startsWith(fbTrue)) {
                    	pos.setIndex(pos.getIndex()+fbTrue.length());
                    	return Boolean.TRUE;
                    }
                    if (src.startsWith(fbFalse)) {
                    	pos.setIndex(pos.getIndex()+fbFalse.length());
                    	return Boolean.FALSE;
                    }
                    // Ничего не подошло - ошибка разбора
            	    pos.setErrorIndex(pos.getIndex());
                    return null;
                }
            };
        }
        if (type == FieldTypes.STRING || type == FieldTypes.CLOB) {
            // Text types pass through NullFormat.
            return new NullFormat();
        }
        return null;
    }

    /**
     * Перегруженный вариант getFormatForRenderer
     */
    public static Format getFormatForRenderer(FactDscrAttrValue fda, FactBuildModel fbm, Locale locale) {
        // Convenience overload that reads the type and logical type from the attribute.
        return getFormatForRenderer(fda.getType(), fda.getLogicalType(), fbm, locale);
    }

    /**
     * Преобразует из строки в объект.
     * Используется DoubleFormat для чисел с плавающей точкой.
     * @param text Строка.
     * @param type Тип поля.
     * @param fmt Объект для форматирования.
     * @return Объект-значение.
     */
    public static Object parseObject(String text, int type, Format fmt) {
    	switch (type) {
    	case FieldTypes.STRING: case FieldTypes.CLOB:
    		// Only trailing ASCII spaces are removed: "ab  " gives "ab", "   " gives "", while
    		// leading spaces and tabs are kept.
    		for (int i = text.length()-1; i >= 0; i--) { // Удаление пробелов
    			if (text.charAt(i) != 0x20) {
    				return text.substring(0, i+1);
    			}
    		}
    		return "";
    	case FieldTypes.BOOLEAN: case FieldTypes.INTEGER: case FieldTypes.DATETIME: {
    		ParsePosition pos = new ParsePosition(0);
    		String str = text.trim();
			Object obj = fmt.parseObject(str, pos);
			// The whole trimmed string must be consumed. "12x" parses 12 but stops at index 2 of
			// 3, so it fails and shows the dialog.
			if (pos.getIndex() == str.length()) {
				return FieldTypes.conformTypeNotNull(obj, type);
			}
    		JOptionPane.showMessageDialog(
        			Kernel.getInstance().getMainForm(),
                    type == FieldTypes.DATETIME ? MessageFormat.format(LocaleResource.getString("dialogText.errorInputDateFormat"), ((DateTimeFormat)fmt).getCorrectFormat()) : LocaleResource.getString("dialogText.errorInputNumberFormat"),
                    LocaleResource.getString("dialogTitle.errorInput"),
                    JOptionPane.ERROR_MESSAGE);
    		return null;
    	}
    	case FieldTypes.DOUBLE:
    		try {
				// Doubles go through DoubleFormat.parseDouble, so fmt must be the DoubleFormat
				// that getFormatForRenderer builds for DOUBLE.
				return ((DoubleFormat)fmt).parseDouble(text.trim());
			} catch (ParseException e) { // Плохой формат
	    		JOptionPane.showMessageDialog(
	        			Kernel.getInstance().getMainForm(),
	                    LocaleResource.getString("dialogText.errorInputNumberFormat"),
	                    LocaleResource.getString("dialogTitle.errorInput"),
	                    JOptionPane.ERROR_MESSAGE);
				return null;
			}
    	case FieldTypes.OBJECT: case FieldTypes.SPATIAL:
    		// OBJECT and SPATIAL values cannot be typed in, and always yield an empty string
    		// whatever the text.
    		return "";
    	default:
    		throw new IllegalArgumentException("type=" + type);
    	}
    }
}
