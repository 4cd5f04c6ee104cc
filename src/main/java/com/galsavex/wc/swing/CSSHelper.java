/*
 * Parses a CSS style sheet from a Reader into a map from lower-cased selector text to its
 * declarations, then styles Swing form widgets from that map. Each public init method first resets
 * some component state and then applies layers of classes in a fixed order: a built-in base class,
 * sometimes a class picked from the field's logical type, and then the whitespace-separated
 * classes in uiClass. Each layer sets only the properties its rule declares, so a later layer
 * overrides an earlier one property by property. Borders are merged side by side into a CSSBorder
 * that starts from the component's current border. The getters expose the class names found in the
 * sheet that are not built-in, with "div." names used for forms, pages and labels and "input."
 * names used for fields, memos, combo boxes and buttons.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.util.FieldTypes;
import com.steadystate.css.parser.CSSOMParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.RGBColor;

public class CSSHelper {

    /**
     * Maps each selector, lower-cased, such as "div.label" or "input.dfield", to its declaration.
     * Lookups build keys as "div." or "input." plus the uiClass token without lower-casing it, so
     * a token with upper-case letters never matches a rule.
     */
    private Map<String, CSSStyleDeclaration> cssRuleMap;
    /**
     * Built-in "div." and "input." class names that the init methods apply themselves. They are
     * kept out of the user lists.
     */
    private static Set<String> systemDivSet;
    private static Set<String> systemInputSet;
    /**
     * Class names from "div." and "input." selectors that are not built-in, in sheet order. A name
     * repeated in the sheet appears more than once. The getters return these same list instances,
     * not copies.
     */
    private List<String> userDivList;
    private List<String> userInputList;

    /**
     * Client-property keys that carry state between layers. UNDERLINE_SET marks a label as
     * underlined; ALIGN_SET records that a text field got an explicit text-align.
     */
    private static final String UNDERLINE_SET = "underline-set";
    private static final String ALIGN_SET = "align-set";

    static {
        // Both sets are wrapped as unmodifiable once filled, so the constructor's membership
        // checks see a fixed set of names.
        systemDivSet = new HashSet<String>();
        systemDivSet.add("dform");
        systemDivSet.add("dpage");
        systemDivSet.add("label");
        systemDivSet.add("lfield");
        systemDivSet.add("lpk");
        systemDivSet.add("lfk");
        systemDivSet.add("lrel");
        systemDivSet.add("larch");
        systemDivSet = Collections.unmodifiableSet(systemDivSet);
        systemInputSet = new HashSet<String>();
        systemInputSet.add("dfield");
        systemInputSet.add("ddata");
        systemInputSet.add("dpk");
        systemInputSet.add("dfk");
        systemInputSet.add("darch");
        systemInputSet.add("dgraphid");
        systemInputSet.add("dedit");
        systemInputSet.add("dnoedit");
        systemInputSet.add("frmcheckbox");
        systemInputSet.add("clssbtn");
        systemInputSet = Collections.unmodifiableSet(systemInputSet);
    }

    /**
     * Parses the whole sheet once. Only style rules are kept; any other rule type is skipped. A
     * selector list like "div.a, input.b" stores the same declaration under each selector.
     */
    public CSSHelper(Reader reader) throws IOException {
        CSSOMParser psr = new CSSOMParser();
        CSSStyleSheet sts = psr.parseStyleSheet(new InputSource(reader), null, null);
        // The reader is closed here after a successful parse, so the caller must not reuse it.
        reader.close();
        CSSRuleList srl = sts.getCssRules();
        cssRuleMap = new HashMap<String, CSSStyleDeclaration>(srl.getLength());
        userDivList = new ArrayList<String>();
        userInputList = new ArrayList<String>();
        for (int iRule = 0; iRule < srl.getLength(); iRule++) {
            CSSRule cssRule = srl.item(iRule);
            if (cssRule.getType() == CSSRule.STYLE_RULE) {
                CSSStyleRule styleRule = (CSSStyleRule) cssRule;
                // Lower-cases the selector and splits it on commas followed by optional
                // whitespace. For example, "DIV.Title, input.Big" becomes "div.title" and
                // "input.big".
                String[] keys = styleRule.getSelectorText().toLowerCase().split(",\\s*");
                for (int i = 0; i < keys.length; i++) {
                    // A selector that appears in several rules keeps only the declaration of the
                    // last one, because declarations are not merged.
                    cssRuleMap.put(keys[i], styleRule.getStyle());
                    // Strips the "div." (4 chars) or "input." (6 chars) prefix before the built-in
                    // check, so "div.lpk" is skipped and "div.header" adds "header".
                    if (keys[i].startsWith("div.") && !systemDivSet.contains(keys[i].substring(4))) {
                        userDivList.add(keys[i].substring(4));
                    } else if (keys[i].startsWith("input.") && !systemInputSet.contains(keys[i].substring(6))) {
                        userInputList.add(keys[i].substring(6));
                    }
                }
            }
        }
        // After construction the map is read-only, which leaves the instance with no further
        // writes to the map.
        cssRuleMap = Collections.unmodifiableMap(cssRuleMap);
    }

    private Color getColor(CSSStyleDeclaration style) {
        return getColor(style, "color");
    }

    /**
     * Tries background-color first and falls back to the background property only when the first
     * is absent or yields no color.
     */
    private Color getBackgroundColor(CSSStyleDeclaration style) {
        Color color = getColor(style, "background-color");
        if (color == null) {
            color = getColor(style, "background");
        }
        return color;
    }

    /**
     * Returns null when the property is missing, so callers can leave the component's current
     * value alone.
     */
    private Color getColor(CSSStyleDeclaration style, String propertyName) {
        CSSValue value = style.getPropertyCSSValue(propertyName);
        if (value != null) {
            return getColor(value);
        }
        return null;
    }

    /**
     * Only an rgb color value or the identifier "transparent" yields a Color. Any other kind of
     * value returns null and is ignored by the callers.
     */
    private Color getColor(CSSValue value) {
        if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            CSSPrimitiveValue primitiveValue = (CSSPrimitiveValue) value;
            if (primitiveValue.getPrimitiveType() == CSSPrimitiveValue.CSS_RGBCOLOR) {
                RGBColor rgb = primitiveValue.getRGBColorValue();
                // Each channel is read as a number and truncated to an int, so rgb(10.7, 0, 0)
                // gives a red of 10.
                return new Color(
                    getColorBand(rgb.getRed()),
                    getColorBand(rgb.getGreen()),
                    getColorBand(rgb.getBlue()));
            } else if (primitiveValue.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT &&
                        primitiveValue.getStringValue().equalsIgnoreCase("transparent")) {
                // "transparent" becomes white with alpha 0. The callers check for alpha 0 and then
                // make the component non-opaque instead of painting white.
                return new Color(255, 255, 255, 0);
            }
        }
        return null;
    }

    private int getColorBand(CSSPrimitiveValue band) {
        return (int) band.getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
    }

    /**
     * Starts from defaultFont, usually the component's current font, and changes only what the
     * declaration sets: family, then size, then bold, then italic. Each step keeps the style and
     * size reached by the earlier steps.
     */
    private Font getFont(CSSStyleDeclaration style, Font defaultFont) {
        Font font = defaultFont;
        CSSValue fontCssValue = style.getPropertyCSSValue("font-family");
        if (fontCssValue != null) {
            String[] names = getFontFamily(fontCssValue);
            if (names != null) {
                // Tries the family names in order and stops at the first one that is "dialog"
                // itself or whose created font does not report the name "dialog". If no name stops
                // the loop, the font built from the last name is kept.
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    font = new Font(name, font.getStyle(), font.getSize());
                    if (name.equalsIgnoreCase("dialog") || !font.getName().equalsIgnoreCase("dialog")) {
                        break;
                    }
                }
            }
        }
        // A size that getSize cannot convert (NaN) leaves the size unchanged.
        CSSValue sizeCssValue = style.getPropertyCSSValue("font-size");
        if (sizeCssValue != null) {
            float size = getSize(sizeCssValue);
            if (!Float.isNaN(size)) {
                font = font.deriveFont(size);
            }
        }
        CSSValue boldCssValue = style.getPropertyCSSValue("font-weight");
        // Only identifier values count, so a numeric weight such as 700 is ignored. Any identifier
        // except "normal" or "lighter" turns bold on, including "bolder".
        if (boldCssValue != null && boldCssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
                && ((CSSPrimitiveValue) boldCssValue).getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
            String bold = ((CSSPrimitiveValue) boldCssValue).getStringValue();
            boolean isBold = !bold.equalsIgnoreCase("normal") && !bold.equalsIgnoreCase("lighter");
            int style2 = font.getStyle();
            if (isBold) {
                style2 = style2 | Font.BOLD;
            } else {
                style2 = style2 & ~Font.BOLD;
            }
            if (style2 != font.getStyle()) {
                font = font.deriveFont(style2);
            }
        }
        CSSValue fontStyleCssValue = style.getPropertyCSSValue("font-style");
        // Only "italic" sets italic. Any other primitive value, such as "normal" or "oblique",
        // clears it.
        if (fontStyleCssValue != null && fontStyleCssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            boolean isItalic = ((CSSPrimitiveValue) fontStyleCssValue).getStringValue().equalsIgnoreCase("italic");
            int style2 = font.getStyle();
            if (isItalic) {
                style2 = style2 | Font.ITALIC;
            } else {
                style2 = style2 & ~Font.ITALIC;
            }
            if (style2 != font.getStyle()) {
                font = font.deriveFont(style2);
            }
        }
        return font;
    }

    /**
     * Returns one name for a single value and every name for a list, in order. Any other value
     * type returns null, which getFont treats as no family.
     */
    private String[] getFontFamily(CSSValue value) {
        if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            CSSPrimitiveValue primitiveValue = (CSSPrimitiveValue) value;
            return new String[] {primitiveValue.getStringValue()};
        } else if (value.getCssValueType() == CSSValue.CSS_VALUE_LIST) {
            CSSValueList valueList = (CSSValueList) value;
            String[] names = new String[valueList.getLength()];
            for (int i = 0; i < valueList.getLength(); i++) {
                names[i] = (((CSSPrimitiveValue) valueList.item(i)).getStringValue());
            }
            return names;
        }
        return null;
    }

    /**
     * Only a text-decoration of exactly "underline" returns true. "none" or any other primitive
     * value returns false, and a missing property keeps the default passed in.
     */
    private boolean isUnderline(CSSStyleDeclaration style, boolean defaultIsUnderline) {
        CSSValue underlineCssValue =  style.getPropertyCSSValue("text-decoration");
        if (underlineCssValue != null && underlineCssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            return ((CSSPrimitiveValue) underlineCssValue).getStringValue().equalsIgnoreCase("underline");
        }
        return defaultIsUnderline;
    }

    /**
     * Returns a size in pixels, or NaN when the value cannot be converted; callers use NaN to mean
     * "not set".
     */
    private float getSize(CSSValue sizeCssValue) {
        if (sizeCssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            CSSPrimitiveValue size = (CSSPrimitiveValue) sizeCssValue;
            switch (size.getPrimitiveType()) {
                case CSSPrimitiveValue.CSS_NUMBER:
                case CSSPrimitiveValue.CSS_PX:
                    return size.getFloatValue(size.getPrimitiveType());
                case CSSPrimitiveValue.CSS_PERCENTAGE:
                    // Percentage of a fixed default font size of 12
                    return 12 * size.getFloatValue(size.getPrimitiveType()) / 100;
                // Absolute units are converted to points and then to pixels at the screen
                // resolution. For example, 12pt at 96 dpi gives 12 * 96 / 72 = 16.
                case CSSPrimitiveValue.CSS_CM:
                case CSSPrimitiveValue.CSS_MM:
                case CSSPrimitiveValue.CSS_IN:
                case CSSPrimitiveValue.CSS_PT:
                case CSSPrimitiveValue.CSS_PC:
                    return size.getFloatValue(CSSPrimitiveValue.CSS_PT)
                      * Toolkit.getDefaultToolkit().getScreenResolution() / 72;
                // Units such as em or ex are not converted and give NaN, so the caller keeps its
                // current size or width.
                default:
                    return Float.NaN;
            }
        }
        return Float.NaN;
    }

    /**
     * Maps CSS text-align onto SwingConstants. Both "center" and "justify" map to CENTER.
     */
    private int getTextAlign(CSSStyleDeclaration style) {
        CSSValue alignCssValue =  style.getPropertyCSSValue("text-align");
        if (alignCssValue != null && alignCssValue.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
            String align = ((CSSPrimitiveValue) alignCssValue).getStringValue();
            if (align.equalsIgnoreCase("left")) {
                return SwingConstants.LEADING;
            } else if (align.equalsIgnoreCase("right")) {
                return SwingConstants.TRAILING;
            } else if (align.equalsIgnoreCase("center")) {
                return SwingConstants.CENTER;
            } else if (align.equalsIgnoreCase("justify")) {
                return SwingConstants.CENTER;
            }
        }
        // Integer.MIN_VALUE is the sentinel for "no usable text-align", which every caller tests
        // before setting an alignment.
        return Integer.MIN_VALUE;
    }

    /**
     * Merges this declaration's border properties into the component's current border and returns
     * a new CSSBorder. It returns null when no side ends up with a style, in which case the caller
     * keeps its border.
     */
    private Border getBorder(CSSStyleDeclaration style, Border defaultBorder) {
        // Precondition: the current border must be null or a CSSBorder, which is why several init
        // methods set the border to null before the first layer.
        if (defaultBorder != null && !(defaultBorder instanceof CSSBorder)) {
            throw new IllegalArgumentException("border is not CSSBorder");
        }
        CSSBorder border = (CSSBorder) defaultBorder;
        BorderStyle left = null;
        BorderStyle right = null;
        BorderStyle top = null;
        BorderStyle bottom = null;
        if (border != null) {
            left = border.left;
            right = border.right;
            top = border.top;
            bottom = border.bottom;
        }
        // Shorthand properties are applied to all four sides first. The side-specific ones below
        // are read afterwards, so "border-left-color" overrides "border-color" on the left side.
        left = getBorderStyle(style, null, left);
        right = getBorderStyle(style, null, right);
        top = getBorderStyle(style, null, top);
        bottom = getBorderStyle(style, null, bottom);
        left = getBorderStyle(style, "left", left);
        right = getBorderStyle(style, "right", right);
        top = getBorderStyle(style, "top", top);
        bottom = getBorderStyle(style, "bottom", bottom);
        // No side was set by this declaration or by the previous border.
        if (left == null && right == null && top == null && bottom == null) {
            return null;
        }
        return new CSSBorder(left, right, top, bottom);
    }

    /**
     * Builds or updates one side from "border-[side-]color" and "border-[side-]width". When side
     * is null, the unprefixed shorthand names are read instead.
     */
    private BorderStyle getBorderStyle(CSSStyleDeclaration style, String side, BorderStyle defaultBorderStyle) {
        // When a previous style is passed in, it is updated in place rather than copied, so the
        // CSSBorder it came from shares the change.
        BorderStyle borderStyle = defaultBorderStyle;
        CSSValue colorCssValue = style.getPropertyCSSValue("border-" + (side == null ? "" : side + '-') + "color");
        if (colorCssValue != null) {
            if (borderStyle == null) {
                borderStyle = new BorderStyle();
            }
            borderStyle.color = getColor(colorCssValue);
        }
        CSSValue widthCssValue = style.getPropertyCSSValue("border-" + (side == null ? "" : side + '-') + "width");
        // Falls back to the "border" or "border-<side>" property. This yields a width only when
        // that value is a single length; for example, "border: 2px" gives 2, while a list like
        // "1px solid" gives NaN and is ignored.
        if (widthCssValue == null) {
            widthCssValue = style.getPropertyCSSValue("border" + (side == null ? "" : '-' + side));
        }
        if (widthCssValue != null) {
            float width = getSize(widthCssValue);
            if (!Float.isNaN(width)) {
                if (borderStyle == null) {
                    borderStyle = new BorderStyle();
                }
                borderStyle.width = width;
            }
        }
        if (borderStyle == null) {
            return null;
        }
        // A color without a width defaults to a 1-pixel line.
        if (borderStyle.color != null) {
            if (Float.isNaN(borderStyle.width)) borderStyle.width = 1;
        }
        // The stroke is rebuilt on every call so that it matches the width settled above.
        borderStyle.stroke = new BasicStroke(borderStyle.width);
        return borderStyle;
    }

    /**
     * A new BorderStyle starts with no width (NaN) and no color; a color alone gives a width of 1.
     * A side without color or with a width of 0 is never painted.
     */
    private static class BorderStyle implements Cloneable {
        private Color color;
        private float width = Float.NaN;
        private Stroke stroke;
    }

    /**
     * Paints each side as a single line in its own color and width. The insets reserve room for
     * the lines plus optional padding.
     */
    private static class CSSBorder implements Border {

        private BorderStyle left = null;
        private BorderStyle right = null;
        private BorderStyle top = null;
        private BorderStyle bottom = null;
        /**
         * Extra padding added to the computed line insets. It is null until setInsets is called.
         */
        private Insets insets = null;

        private CSSBorder(BorderStyle l, BorderStyle r, BorderStyle t, BorderStyle b) {
            bottom = b;
            left = l;
            right = r;
            top = t;
        }

        /**
         * Used after all layers are applied, for example to add 1 pixel of horizontal padding
         * inside text fields.
         */
        public void setInsets(Insets insets) {
            this.insets = insets;
        }

        public Insets getBorderInsets(Component c) {
            // Each side's inset is its width rounded to the nearest int plus its padding. For
            // example, a left width of 1.5 with padding 1 gives (int) 2.0 + 1 = 3. A null side
            // counts as 0.
            return new Insets(
                (top == null ? 0 : (int) (top.width + 0.5)) + (insets == null ? 0 : insets.top),
                (left == null ? 0 : (int) (left.width + 0.5)) + (insets == null ? 0 : insets.left),
                (bottom == null ? 0 : (int) (bottom.width + 0.5)) + (insets == null ? 0 : insets.bottom),
                (right == null ? 0 : (int) (right.width + 0.5)) + (insets == null ? 0 : insets.right));
        }

        /**
         * Not opaque, because gaps and sides without a color show what lies underneath.
         */
        public boolean isBorderOpaque() {
            return false;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            {
                // A side is drawn only when it has a color and a positive width; a NaN width fails
                // the > 0 test. The Graphics must be a Graphics2D for setStroke.
                if (left != null && left.color != null && left.width > 0) {
                    g.setColor(left.color);
                    ((Graphics2D) g).setStroke(left.stroke);
                    // The line is centered half its width in from the edge so the stroke stays
                    // inside the bounds. For example, width 2 gives offset 1 and a line at x + 1.
                    int offset = (int) (left.width / 2);
                    g.drawLine(x + offset, y, x + offset, y + height);
                }
                if (right != null && right.color != null && right.width > 0) {
                    g.setColor(right.color);
                    ((Graphics2D) g).setStroke(right.stroke);
                    // Uses (width + 1) / 2 because the right edge's last pixel is at x + width -
                    // 1. For example, width 1 gives offset 1 and a line at x + width - 1, and
                    // width 2 gives offset (int) 1.5 = 1.
                    int offset = (int) ((right.width + 1) / 2);
                    g.drawLine(x + width - offset, y, x + width - offset, y + height);
                }
                if (top != null && top.color != null && top.width > 0) {
                    g.setColor(top.color);
                    ((Graphics2D) g).setStroke(top.stroke);
                    // Same centering rule as the left side, applied vertically.
                    int offset = (int) (top.width / 2);
                    g.drawLine(x, y + offset, x + width, y + offset);
                }
                if (bottom != null && bottom.color != null && bottom.width > 0) {
                    g.setColor(bottom.color);
                    ((Graphics2D) g).setStroke(bottom.stroke);
                    // Same rounding rule as the right side, so a 1-pixel bottom line lands on row
                    // y + height - 1.
                    int offset = (int) ((bottom.width + 1) / 2);
                    g.drawLine(x, y + height - offset, x + width, y + height - offset);
                }
            }
        }
    }

    //////// Form

    public void initFormStyle(JComponent component, String uiClass) {
        // Clears bold and italic first. getFont changes those flags only when a layer declares
        // them, so styling left over from an earlier call would otherwise survive.
        removeFontStyles(component);
        buildFormCss(component, "dform");
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildFormCss(component, tokenizer.nextToken());
            }
        }
    }

    /**
     * Forms take only background and border from their "div." rule.
     */
    private void buildFormCss(JComponent component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("div." + uiClass);
        if (style != null) {
            Color background = getBackgroundColor(style);
            if (background != null) {
                component.setBackground(background);
            }
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

    /**
     * Returns the same list as the page and label getters.
     */
    public List<String> getFormUserSyles() {
        return userDivList;
    }

    //////// Pages

    public void initPagesStyle(JTabbedPane component, String uiClass) {
        // Tabs scroll instead of wrapping, and the pane is transparent so its parent shows
        // through. The uiClass argument does not take part here.
        removeFontStyles(component);
        component.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        component.setOpaque(false);
    }

    /**
     * Styles a single page: "dpage" first, then the user classes in order. The page's current
     * border must be null or a CSSBorder, or getBorder throws.
     */
    public void initPageStyle(JComponent component, String uiClass) {
        buildTabCss(component, "dpage");
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildTabCss(component, tokenizer.nextToken());
            }
        }
    }

    /**
     * Pages take foreground, background, font and border from their "div." rule.
     */
    private void buildTabCss(JComponent component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("div." + uiClass);
        if (style != null) {
            Color foreground = getColor(style);
            if (foreground != null) {
                component.setForeground(foreground);
            }
            Color background = getBackgroundColor(style);
            if (background != null) {
                // A transparent background (alpha 0) makes the component non-opaque, so the parent
                // shows through. Any other alpha makes it opaque.
                component.setOpaque(background.getAlpha() != 0);
                component.setBackground(background);
            }
            Font font = getFont(style, component.getFont());
            component.setFont(font);
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

    public List<String> getPagesUserSyles() {
        return userDivList;
    }

    //////// Label

    public void initLabelStyle(JLabel component, String uiClass, FactDscrAttrValue field) {
        // Installs UnderLabelUI only once, so calling this again on the same label keeps the
        // existing UI instance.
        if (!(component.getUI() instanceof UnderLabelUI)) {
            component.setUI(new UnderLabelUI());
        }

        removeFontStyles(component);
        // Layers for labels are "label", then one class chosen from the logical type, then the
        // user classes. With no field, "lfield" is used.
        buildLabelCss(component, "label");
        if (field != null) {
            // Primary keys use "lpk", foreign keys use "lfk" and the ZIP_ types use "larch". Any
            // other type uses "lrel" for relations and "lfield" otherwise.
            switch (field.getLogicalType()) {
                case PK_AUTO:
                case PK_NOAUTO:
                    buildLabelCss(component, "lpk");
                    break;
                case FK:
                case CLS_FK:
                    buildLabelCss(component, "lfk");
                    break;
                case ZIP_DATE:
                case ZIP_OPER:
                case ZIP_USER:
                case ZIP_VERSION:
                case ZIP_LAST_DATE:
                case ZIP_LAST_USER:
                    buildLabelCss(component, "larch");
                    break;
                default:
                    if (field.isRelation()) {
                        buildLabelCss(component, "lrel");
                    } else {
                        buildLabelCss(component, "lfield");
                    }
            }
        } else {
            buildLabelCss(component, "lfield");
        }
        // After the user classes, the final underline flag, held in UNDERLINE_SET across the
        // layers, is passed to the UI.
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildLabelCss(component, tokenizer.nextToken());
            }
        }
        ((UnderLabelUI) component.getUI()).setUnderline(component.getClientProperty(UNDERLINE_SET) != null);
    }

    /**
     * Labels take foreground, background, font, alignment, border and underline from their "div."
     * rule.
     */
    private void buildLabelCss(JLabel component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("div." + uiClass);
        if (style != null) {
            Color foreground = getColor(style);
            if (foreground != null) {
                component.setForeground(foreground);
            }
            Color background = getBackgroundColor(style);
            if (background != null) {
                component.setOpaque(background.getAlpha() != 0);
                component.setBackground(background);
            }
            Font font = getFont(style, component.getFont());
            component.setFont(font);
            int align = getTextAlign(style);
            if (align != Integer.MIN_VALUE) {
                component.setHorizontalAlignment(align);
            }
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
            // The current flag is the default, so a layer without text-decoration keeps whatever
            // an earlier layer decided.
            boolean underline = isUnderline(style, component.getClientProperty(UNDERLINE_SET) != null);
            // Putting null removes the client property, which the code reads as "not underlined".
            component.putClientProperty(UNDERLINE_SET, underline ? Boolean.TRUE : null);
        }
    }

    public List<String> getLabelUserSyles() {
        return userDivList;
    }

    //////// TextField

    public void initTextFieldStyle(JTextField component, String uiClass, FactDscrAttrValue field) {
        // Resets border, alignment and ALIGN_SET so a field that is styled again starts fresh
        // rather than from its last styling. The null border also satisfies getBorder's
        // precondition.
        removeFontStyles(component);
        component.setBorder(null);
        component.setHorizontalAlignment(SwingConstants.LEADING);
        component.putClientProperty(ALIGN_SET, null);
        buildFieldCss(component, "dfield");
        if (field != null) {
            switch (field.getLogicalType()) {
                case PK_AUTO:
                case PK_NOAUTO:
                    buildFieldCss(component, "dpk");
                    break;
                case FK:
                case CLS_FK:
                    buildFieldCss(component, "dfk");
                    break;
                case ZIP_DATE:
                case ZIP_OPER:
                case ZIP_USER:
                case ZIP_VERSION:
                case ZIP_LAST_DATE:
                case ZIP_LAST_USER:
                    buildFieldCss(component, "darch");
                    break;
                case GRAPHIC_ID:
                    buildFieldCss(component, "dgraphid");
                    break;
                default:
                    buildFieldCss(component, "ddata");
                    // Ordinary data fields get "ddata", and also "dnoedit" when they are read-only
                    // or a relation. Both are applied before the user classes, so those classes
                    // can override them.
                    if (!field.isEditable() || field.isRelation()) {
                        buildFieldCss(component, "dnoedit");
                    }
            }
        }
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildFieldCss(component, tokenizer.nextToken());
            }
        }
        // without an explicit text-align, integer, double and datetime values are right-aligned
        if (!Boolean.TRUE.equals(component.getClientProperty(ALIGN_SET)) && field != null) {
            int type = field.getType();
            if (type == FieldTypes.INTEGER
                    || type == FieldTypes.DOUBLE
                    || type == FieldTypes.DATETIME) {
                component.setHorizontalAlignment(SwingConstants.TRAILING);
            }
        }
        if (component.getBorder() instanceof CSSBorder) {
            ((CSSBorder) component.getBorder()).setInsets(new Insets(0, 1, 0, 1));
        }
    }

    /**
     * Text fields take foreground, background, font, alignment and border from their "input."
     * rule.
     */
    private void buildFieldCss(JTextField component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("input." + uiClass);
        if (style != null) {
            Color foreground = getColor(style);
            if (foreground != null) {
                component.setForeground(foreground);
            }
            // The disabled text color copies the current foreground even when this layer sets no
            // color, so disabled fields read like enabled ones.
            component.setDisabledTextColor(component.getForeground());
            Color background = getBackgroundColor(style);
            if (background != null) {
                component.setOpaque(background.getAlpha() != 0);
                component.setBackground(background);
            }
            Font font = getFont(style, component.getFont());
            component.setFont(font);
            int align = getTextAlign(style);
            if (align != Integer.MIN_VALUE) {
                component.setHorizontalAlignment(align);
                // Records that CSS chose the alignment, so the type-based default in
                // initTextFieldStyle is skipped.
                component.putClientProperty(ALIGN_SET, Boolean.TRUE);
            }
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

    /**
     * Returns the same list as the memo, combo box and button getters.
     */
    public List<String> getFieldUserSyles() {
        return userInputList;
    }

    //////// TextMemo

    public void initTextMemoStyle(JScrollPane component, String uiClass, FactDscrAttrValue field) {
        // The scroll pane's view must be a JTextArea, or the cast fails. Text and colors go on the
        // area, while the border goes on the scroll pane.
        JTextArea tf = (JTextArea) component.getViewport().getView();
        removeFontStyles(tf);
        tf.setTabSize(0);
        // Word wrapping together with no horizontal scroll bar keeps all text within the pane's
        // width.
        tf.setLineWrap(true);
        tf.setWrapStyleWord(true);
        component.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        component.setBorder(null);
        component.setOpaque(false);
        component.getViewport().setOpaque(false);
        // Memos always get "dfield" and "ddata" first, whatever the field.
        buildTextMemoCss(component, "dfield");
        buildTextMemoCss(component, "ddata");
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildTextMemoCss(component, tokenizer.nextToken());
            }
        }
        // "dnoedit" is applied after the user classes here, so for read-only or relation fields it
        // overrides them. Text fields apply it before their user classes.
        if (field != null) {
            if (!field.isEditable() || field.isRelation()) {
                buildTextMemoCss(component, "dnoedit");
            }
        }
        if (component.getBorder() instanceof CSSBorder) {
            ((CSSBorder) component.getBorder()).setInsets(new Insets(0, 1, 0, 0));
        }
    }

    /**
     * Memos take foreground, background and font from the rule on the text area, and the border on
     * the scroll pane.
     */
    private void buildTextMemoCss(JScrollPane component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("input." + uiClass);
        if (style != null) {
            JTextArea tf = (JTextArea) component.getViewport().getView();
            Color foreground = getColor(style);
            if (foreground != null) {
                tf.setForeground(foreground);
            }
            tf.setDisabledTextColor(tf.getForeground());
            Color background = getBackgroundColor(style);
            if (background != null) {
                tf.setOpaque(background.getAlpha() != 0);
                tf.setBackground(background);
            }
            Font font = getFont(style, tf.getFont());
            tf.setFont(font);
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

    public List<String> getTextMemoUserSyles() {
        return userInputList;
    }

    //////// ComboBox

    public void initComboBoxStyle(JComboBox component, String uiClass, FactDscrAttrValue field) {
        // Sets the border to null for getBorder's precondition. The combo box is also made
        // non-editable, while its editor component is still used for the disabled color and
        // alignment.
        removeFontStyles(component);
        component.setBorder(null);
        component.setEditable(false);
        buildComboBoxCss(component, "dfield");
        buildComboBoxCss(component, "ddata");
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildComboBoxCss(component, tokenizer.nextToken());
            }
        }
        // As with memos, "dnoedit" comes after the user classes and overrides them.
        if (field != null &&
                (!field.isEditable() || field.isRelation())) {
            buildComboBoxCss(component, "dnoedit");
        }
    }

    private void buildComboBoxCss(JComboBox component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("input." + uiClass);
        if (style != null) {
            // The editor component must be a JTextField, or the cast fails.
            JTextField tf = (JTextField) component.getEditor().getEditorComponent();
            Color foreground = getColor(style);
            if (foreground != null) {
                component.setForeground(foreground);
            }
            // The disabled color follows the combo box's foreground, which may have just been set
            // above.
            tf.setDisabledTextColor(component.getForeground());
            Color background = getBackgroundColor(style);
            if (background != null) {
                component.setOpaque(background.getAlpha() != 0);
                component.setBackground(background);
            }
            Font font = getFont(style, component.getFont());
            component.setFont(font);
            int align = getTextAlign(style);
            if (align != Integer.MIN_VALUE) {
                // Alignment is set on the editor text field, not on the combo box.
                tf.setHorizontalAlignment(align);
            }
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

    public List<String> getComboBoxUserSyles() {
        return userInputList;
    }

    //////// CheckBox

    public void initChecBoxStyle(JCheckBox component, String uiClass, FactDscrAttrValue field) {
        // Check boxes take no CSS; they get a plain font, no background and a flat border.
        removeFontStyles(component);
        component.setOpaque(false);
        component.setBorderPaintedFlat(true);
    }

    public List<String> getCheckBoxUserSyles() {
        // Returns a new empty list on each call, since no classes apply to check boxes.
        return new ArrayList<String>(0);
    }

    //////// Button

    public void initClsButtonStyle(JButton component, String uiClass) {
        // Buttons apply "clssbtn" and then the user classes, taking only background and border.
        // The border is set to null first for getBorder's precondition.
        removeFontStyles(component);
        component.setBorder(null);
        buildClsButtonCss(component, "clssbtn");
        if (uiClass != null) {
            StringTokenizer tokenizer = new StringTokenizer(uiClass);
            while (tokenizer.hasMoreTokens()) {
                buildClsButtonCss(component, tokenizer.nextToken());
            }
        }
    }

    private void buildClsButtonCss(JButton component, String uiClass) {
        CSSStyleDeclaration style = cssRuleMap.get("input." + uiClass);
        if (style != null) {
            Color background = getBackgroundColor(style);
            if (background != null) {
                component.setOpaque(background.getAlpha() != 0);
                component.setBackground(background);
            }
            Border border = getBorder(style, component.getBorder());
            if (border != null) {
                component.setBorder(border);
            }
        }
    }

    public List<String> getClsButtonSyles() {
        return userInputList;
    }

    //////// Utils

    private void removeFontStyles(Component component) {
        // deriveFont(Font.PLAIN) keeps the family and size and clears bold and italic.
        component.setFont(component.getFont().deriveFont(Font.PLAIN));
    }

}
