/*
 * SAX handler that rebuilds GraphicObject trees from XML. startElement creates a model object for
 * each structural tag and pushes it onto a shared stack. The *_SETTINGS tags change the feature
 * currently on top of that stack. endElement pops the finished object and attaches it to whatever
 * is now on top: a point to its primitive, a contour to its object, a text or reference to a
 * Script or Coordinate. Each closed GR_OBJECT is appended to the result list. The oldVersion flag
 * is set by a SETTINGS tag and decides how every later settings tag is applied.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.WCStack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser для графических объектов
 */
public class GraphicObjectHandler extends DefaultHandler {
    /** Используется обобщенно для разбора. */
    private WCStack stack = new WCStack();
    /** Пришли старые данные, которые помечены атрибутом use_specific;
     * старые данные отражают тот факт что настройки не могли быть переопределены. */
    private boolean oldVersion = false;

    /**
     * Top-level objects in the order their GR_OBJECT tags close. The getter returns this same
     * list, so reusing the handler for another document appends to the earlier results.
     */
    private List<GraphicObject> res = new ArrayList<GraphicObject>();

    @NotNull
    public List<GraphicObject> getGraphicObjects() {
        return res;
    }

    /**
     * При вызове на различных тегах выполняется создание объектов, привязка их к стеку.
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Tag names are compared case-insensitively. Almost every branch returns, so only one
        // branch handles a given tag.
        if (qName.equalsIgnoreCase("COORDINATE")) {
            //обрабатываем точку
            Coordinate coord = parseCoordinate(atts);
            // Pushed so that nested SCRIPT, GP_TEXT and TEXT_SETTINGS tags find the point on top;
            // endElement pops it and adds it to the primitive below.
            stack.push(coord);
            return;
        }

        if (qName.equalsIgnoreCase("GP_TEXT")) {
            //обрабатываем текст
            GPText text = new GPText();
            stack.push(text);
            parseContour(text, atts);
            return;
        }

        if (qName.equalsIgnoreCase("SCRIPT")) {
            //присоединяем к объекту либо точке скрипт
            Script script = new Script(false);
            stack.push(script);
            return;
        }

        // Only reads use_specific. Its mere presence marks the data as old format. For example,
        // use_specific="false" sets oldVersion but creates no settings, while "true" in any letter
        // case also gives the feature new settings.
        if (qName.equalsIgnoreCase("SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            String r = atts.getValue("use_specific");
            // пришли старые данные, если атрибут задан
            oldVersion = r != null;
            if (r != null && Boolean.valueOf(r).booleanValue() == true) {
                // одно только это и учитывалось...
                feature.newSettings();
            }
            return;
        }

        // In the new format, each settings tag first replaces the feature's settings with a fresh
        // object seeded from the previous values and then applies its attributes. The old format
        // writes straight into whatever settings already exist.
        if (qName.equalsIgnoreCase("COORDINATE_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            if (oldVersion == false) {
                PaintSettings old = feature.getSettings(false);
                feature.newSettings();
                if (old != null) {
                    feature.getSettings(false).copySettings(old);
                }
            }
            // иногда бывает такое что settings - нет в планах...
            if (feature.getSettings(false) != null) {
                SettingsXmlRW.parseCoordinateSettings(feature.getSettings(false), atts);
                feature.getSettings(false).setOwner(feature);
            }
            return;
        }

        // The target depends on the type of the feature on top: a GPText gets its own settings
        // replaced as for other tags; a GraphicObject gets the nested text settings of its
        // CoordinateSettings; a Coordinate gets its point script's settings. Any other type
        // ignores the tag.
        if (qName.equalsIgnoreCase("TEXT_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            if (feature instanceof GPText) {
                // КОГДА ТЕКСТОВЫЕ ПРИМИТИВЫ НЕ БУДУТ ХРАНИТЬСЯ ОТДЕЛЬНО - ВОЗМОЖНО ЭТОТ ГРЯЗНЫЙ ХАК УЙДЕТ
                if (oldVersion == false) {
                    PaintSettings old = feature.getSettings(false);
                    feature.newSettings();
                    if (old != null) {
                        feature.getSettings(false).copySettings(old);
                    }
                }
                if (feature.getSettings(false) != null) {
                    SettingsXmlRW.parseTextSettings(feature.getSettings(false), atts);
                    feature.getSettings(false).setOwner(feature);
                }
            } else {
                if (feature instanceof GraphicObject) {
                    if (feature.getSettings(false) != null) {
                        // Assumes the object's settings are CoordinateSettings.
                        // getTextSettings(true) is called for both parsing and setting the owner,
                        // so both calls are meant to reach the same nested text settings.
                        SettingsXmlRW.parseTextSettings(((CoordinateSettings)
                                                                feature.getSettings(false)).getTextSettings(true),
                                                        atts);
                        ((CoordinateSettings) feature.getSettings(false)).getTextSettings(true)
                                .setOwner(feature);
                    }
                } else if (feature instanceof Coordinate) {
                    // A point has a script only if one was attached earlier, for example from the
                    // sc attribute of its COORDINATE tag.
                    if (((Coordinate) feature).getPointScript() != null) {
                        SettingsXmlRW.parseTextSettings(((Coordinate)
                                                                 feature).getPointScript().getSettings(false),
                                                        atts);
                        ((Coordinate) feature).getPointScript().getSettings(false)
                                .setOwner(((Coordinate) feature)
                                                  .getPointScript());
                    }
                }
            }
            return;
        }

        if (qName.equalsIgnoreCase("OBJECT_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            // когда были только общие настройки для объекта - нельзя
            // было учитывать настройки для контуров...
            if (oldVersion == false) {
                PaintSettings old = feature.getSettings(false);
                feature.newSettings();
                if (old != null) {
                    feature.getSettings(false).copySettings(old);
                }
            }
            if (feature.getSettings(false) != null) {
                SettingsXmlRW.parseObjectSettings(feature.getSettings(false), atts);
                feature.getSettings(false).setOwner(feature);
            }
            return;
        }

        if (qName.equalsIgnoreCase("AREA_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            if (oldVersion == false) {
                // когда были только общие настройки для объекта - нельзя было учитывать настройки для контуров...
                PaintSettings old = feature.getSettings(false);
                feature.newSettings();
                if (old != null) {
                    feature.getSettings(false).copySettings(old);
                }
            }
            if (feature.getSettings(false) != null) {
                SettingsXmlRW.parseAreaSettings(feature.getSettings(false), atts);
                feature.getSettings(false).setOwner(feature);
            }
            return;
        }

        if (qName.equalsIgnoreCase("LINE_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            if (oldVersion == false) {
                // когда были только общие настройки для объекта - нельзя
                // было учитывать настройки для контуров...
                PaintSettings old = feature.getSettings(false);
                feature.newSettings();
                if (old != null) {
                    feature.getSettings(false).copySettings(old);
                }
            }
            if (feature.getSettings(false) != null) {
                SettingsXmlRW.parseLineSettings(feature.getSettings(false), atts);
                feature.getSettings(false).setOwner(feature);
            }
            return;
        }

        if (qName.equalsIgnoreCase("IMAGE_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();

            if (oldVersion == false) {
                // когда были только общие настройки для объекта - нельзя был учитывать
                // настройки для контуров...
                PaintSettings old = feature.getSettings(false);
                feature.newSettings();
                if (old != null) {
                    feature.getSettings(false).copySettings(old);
                }
            }
            if (feature.getSettings(false) != null) {
                SettingsXmlRW.parseImageSettings(feature.getSettings(false), atts);
                feature.getSettings(false).setOwner(feature);
            }
            return;
        }

        if (qName.equalsIgnoreCase("REFERENCE_SETTINGS")) {
            GraphicFeature feature = (GraphicFeature) stack.peek();
            if (oldVersion == false) {
                PaintSettings old = feature.getSettings(false);
                feature.newSettings();
                if (old != null) {
                    feature.getSettings(false).copySettings(old);
                }
            }
            if (feature.getSettings(false) != null) {
                SettingsXmlRW.parseReferenceSettings(feature.getSettings(false), atts);
                feature.getSettings(false).setOwner(feature);
            }
            return;
        }

        // Has no return, so control falls through the remaining tag tests, none of which match.
        // Requires a Coordinate with a point script on top, and nothing is pushed, so there is no
        // matching end branch.
        if (qName.equalsIgnoreCase("T_SETTINGS")) {
            //Редактор скриптов, переделать
            TextSettings settings = new TextSettings();
            ((Coordinate) stack.peek()).getPointScript().setSettings(settings);
        }

        // The object is pushed before its attributes are parsed; child contours close onto it, and
        // endElement adds it to the results.
        if (qName.equalsIgnoreCase("GR_OBJECT")) {
            //обрабатываем gr_object
            GraphicObject object = new GraphicObject();
            stack.push(object);
            parseObject(object, atts);
            return;
        }

        // Each contour tag pushes its primitive and then reads the shared contour attributes and
        // flags.
        if (qName.equalsIgnoreCase("GP_POINTS")) {
            //обрабатываем точки
            GPPoints points = new GPPoints();
            stack.push(points);
            parseContour(points, atts);
            return;
        }

        if (qName.equalsIgnoreCase("GP_POLYGON")) {
            //обрабатываем полигон
            GPPolygon polygon = new GPPolygon();
            stack.push(polygon);
            parseContour(polygon, atts);
            return;
        }

        if (qName.equalsIgnoreCase("GP_LINE")) {
            //обрабатываем линию
            GPLineString line = new GPLineString();
            stack.push(line);
            parseContour(line, atts);
            return;
        }

        // A reference is pushed like a contour; a nested GP_LINE closing onto it extends it
        // instead of becoming a contour of the object.
        if (qName.equalsIgnoreCase("GP_REFERENCE")) {
            //обрабатываем линию-подпись
            GFReference reference = new GFReference();
            stack.push(reference);
            parseContour(reference, atts);
            return;
        }

        if (qName.equalsIgnoreCase("GP_IMAGE")) {
            //обрабатываем картинку
            GPImage image = new GPImage();
            stack.push(image);
            parseContour(image, atts);
            return;
        }
    }

    /**
     * Для каждого тега вызывается метод для проведения парсинга из стека
     */
    public void endElement(String uri, String localName, String fullName) throws SAXException {
        // The primitive under the point must be a GraphicPrimitive, which holds for the contour
        // tags.
        if (fullName.equalsIgnoreCase("COORDINATE")) {
            //обрабатываем точку
            Coordinate coord = (Coordinate) stack.pop();
            ((GraphicPrimitive) stack.peek()).addPoint(coord);
            return;
        }

        // A closed text goes to one of three parents: an object takes it as a contour, a Script
        // takes it as its primitive, and a Coordinate takes it as its point script.
        if (fullName.equalsIgnoreCase("GP_TEXT")) {
            //обрабатываем GP_TEXT
            // текст может быть в точке объекта, может быть контуром
            GPText text = (GPText) stack.pop();
            Object obj = stack.peek();
            if (obj instanceof GraphicObject) {
                ((GraphicObject) stack.peek()).addContour(text);
            }

            // Inside a Script, the entry returned by peek(1) decides the case: a Coordinate means
            // a plain point label, and anything else is treated as the owning GraphicObject, for
            // which a reference line is synthesized.
            if (obj instanceof Script) {
                // ссылка не создавалась - свяжем точку и контур
                if (stack.peek(1) instanceof Coordinate) {
                    // это был, все таки текст
                    ((Script) obj).setPrimitive(text);
                } else {
                    // это была подпись, сделаем синтетическую подпись...
                    GFReference reference = new GFReference();
                    // нужно скопировать настройки и постороить линию
                    reference.getSettings(false).copySettings(text.getSettings(false));
                    reference.setText(text.getText());
                    Coordinate one = text.getPoint(0).clone();
                    one.setEditable(true);
                    reference.addPoint(one);
                    // The reference runs from a clone of the text's first point to the centre of
                    // the object's bound without texts. The second point gets coordinate type 0,
                    // the first contour is hidden, and the reference style is set to 3.
                    Coordinate two = ((GraphicObject) stack.peek(1)).getBoundWithoutTexts().getCenter().clone();
                    reference.addPoint(two);
                    ((CoordinateSettings) two.getSettings(false)).setCoordType(new Integer(0));
                    two.setEditable(true);
                    reference.getContoursList().get(0).setVisible(false);
                    reference.setEditable(true);
                    reference.setVisible(true);
                    ((ReferenceSettings) reference.getSettings(false)).setRefStyle(new Integer(3));
                    ((Script) obj).setPrimitive(reference);
                }
            }

            if (obj instanceof Coordinate) {
                ((Coordinate) obj).setPointScript(text);
            }
            return;
        }

        // Nothing is popped unless a Script is on top. For a Coordinate parent, the first
        // primitive of the script becomes the point script, so the script must hold at least one
        // primitive.
        if (fullName.equalsIgnoreCase("SCRIPT")) {
            //присоединяем к объекту либо точке скрипт
            if (stack.peek() instanceof Script) {
                Script script = (Script) stack.pop();
                Object obj = stack.peek();
                if (obj instanceof GraphicObject) {
                    ((GraphicObject) obj).setScript(script);
                }

                if (obj instanceof Coordinate) {
                    ((Coordinate) obj).setPointScript(script.getPrimitives().get(0));
                }
            }
            return;
        }

        // Holes are resolved and the editable flag is pushed down only after all contours are
        // attached, so every child receives the object's final flag.
        if (fullName.equalsIgnoreCase("GR_OBJECT")) {
            //обрабатываем gr_object
            GraphicObject object = (GraphicObject) stack.pop();
            GraphicObject.setHoles(object, false);

            // после установки всех флагов, осуществим их передачу дочерним объектам
            object.setEditableWithChilds(object.isEditable());

            res.add(object);
            return;
        }

        if (fullName.equalsIgnoreCase("GP_POINTS")) {
            //обрабатываем точки
            GPPoints points = (GPPoints) stack.pop();
            ((GraphicObject) stack.peek()).addContour(points);
            return;
        }

        if (fullName.equalsIgnoreCase("GP_POLYGON")) {
            //обрабатываем полигон
            GPPolygon polygon = (GPPolygon) stack.pop();
            ((GraphicObject) stack.peek()).addContour(polygon);
            return;
        }

        // A line inside an object becomes a contour. A line inside a reference only supplies its
        // second point, which is appended to the reference; its settings then go to the
        // reference's last contour.
        if (fullName.equalsIgnoreCase("GP_LINE")) {
            //обрабатываем линию
            GPLineString line = (GPLineString) stack.pop();
            Object obj = stack.peek();
            if (obj instanceof GraphicObject) {
                ((GraphicObject) stack.peek()).addContour(line);
            }

            if (obj instanceof GFReference) {
                // косвенным образом к нам может придти линия
                CoordinateSettings coordSet = null;
                // The point's settings are cloned before the point is handed to the reference, so
                // the last contour's second point receives its own copy. If the point has no
                // settings or cloning fails, null is set instead.
                try {
                    if (line.getPoint(1).getSettings(false) != null) {
                        coordSet = (CoordinateSettings) line.getPoint(1).getSettings(false).clone();
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                ((GFReference) obj).addPoint(line.getPoint(1));
                // The reference's last contour is cast to GPLineString and receives the line's
                // settings and the cloned point settings.
                List contours = ((GFReference) obj).getContoursList();
                // нужно заменить по полученным данным
                ((GPLineString) contours.get(contours.size() - 1)).setSettings(line.getSettings(false));
                ((GPLineString) contours.get(contours.size() - 1)).getPoint(1).setSettings(coordSet);
            }

            return;
        }

        // Inside a Script the reference becomes its primitive; otherwise the parent must be a
        // GraphicObject.
        if (fullName.equalsIgnoreCase("GP_REFERENCE")) {
            //обрабатываем подпись-линию
            GFReference reference = (GFReference) stack.pop();
            Object obj = stack.peek();
            if (obj instanceof Script) {
                ((Script) obj).setPrimitive(reference);
            } else {
                ((GraphicObject) stack.peek()).addContour(reference);
            }

            return;
        }

        if (fullName.equalsIgnoreCase("GP_IMAGE")) {
            //обрабатываем картинку
            GPImage image = (GPImage) stack.pop();
            ((GraphicObject) stack.peek()).addContour(image);
            return;
        }
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    /**
     * Character data is ignored, so all parsed values come from attributes.
     */
    public void characters(char[] text, int arg1, int arg2) throws SAXException {
    }

    /**
     * Every attribute is optional. graphId must be an integer, and timeStamp must be milliseconds
     * since the epoch; a malformed number throws NumberFormatException.
     */
    private void parseObject(GraphicObject object, Attributes atts) {
        // получим данные из строки
        String data = atts.getValue("graphId");
        if (data != null) {
            object.setGraphId(Integer.valueOf(data));
        }
        data = atts.getValue("calcCNum");
        if (data != null) {
            object.setCalculatedCoordsNum(Boolean.valueOf(data));
        }
        data = atts.getValue("crsId");
        if (data != null) {
            object.setCrsId(new SC_CrsId(data));
        }
        data = atts.getValue("timeStamp");
        if (data != null) {
            object.setTimeStamp(new Date(Long.parseLong(data)));
        }
        parseFlags(object, atts);
    }

    /**
     * hole is read only for polygon tags and url only for image tags, because each cast fails on
     * any other contour type.
     */
    private void parseContour(GraphicPrimitive cont, Attributes atts) {
        // получим данные из строки
        String data = atts.getValue("hole");
        if (data != null) {
            ((GPPolygon) cont).setHole(Boolean.valueOf(data));
        }
        data = atts.getValue("url");
        if (data != null) {
            ((GPImage) cont).setURL(data);
        }
        parseFlags(cont, atts);
    }

    /**
     * Метод вызывается при разборе точки (тэг <COORDINATE>):<br>
     * 1. Читается координата и на основании этого заносится соответствующее значение в точку.<br>
     * 2. Считывание CNUM.<br>
     * 3. Считываем сам tScript для точек.<br>
     * 4. Считывание ST.<br>
     * 5. Проверяем и устанавливаем флаги.<br>
     * @param atts
     * @return
     */
    private Coordinate parseCoordinate(Attributes atts) {
        // получим данные из строки
        String data = atts.getValue("value");
        // Without a value attribute the point stays at (0, 0). A value of "12.5;NaN" gives (12.5,
        // 0), because a NaN part is replaced by 0. Both tokens are required; a value with a single
        // part throws NoSuchElementException.
        double[] coord = new double[2];
        // нужно разобрать число...
        if (data != null) {
            StringTokenizer st = new StringTokenizer(data, ";");
            String crd = st.nextToken(";");
            String crd1 = st.nextToken(";");
            if (crd.equalsIgnoreCase("NaN")) {
                coord[0] = 0;
            } else {
                coord[0] = Double.parseDouble(crd);
            }
            if (crd1.equalsIgnoreCase("NaN")) {
                coord[1] = 0;
            } else {
                coord[1] = Double.parseDouble(crd1);
            }
        }
        Coordinate res = CoordinateFactory.newAdvancedCoordinate(coord);
        data = atts.getValue("cnum");
        if (data != null) {
            res.setCoordNum(Integer.parseInt(data));
        }
        // скрипт для точки...
        data = atts.getValue("sc");
        // sc holds four semicolon-separated numbers forming the two corners of a GPText set as the
        // point script. For example, "1;2;3;4" gives bound_min (1, 2) and bound_max (3, 4). Unlike
        // value, NaN is not replaced here.
        if (data != null) {
            // Это координаты в которых будет прорисовано название точки.
            StringTokenizer st = new StringTokenizer(data, ";");
            String crd = st.nextToken(";");
            coord[0] = Double.parseDouble(crd);
            crd = st.nextToken(";");
            coord[1] = Double.parseDouble(crd);
            Coordinate bound_min = CoordinateFactory.newAdvancedCoordinate(coord);
            crd = st.nextToken(";");
            coord[0] = Double.parseDouble(crd);
            crd = st.nextToken(";");
            coord[1] = Double.parseDouble(crd);
            Coordinate bound_max = CoordinateFactory.newAdvancedCoordinate(coord);
            // тут такая история что к скрипту нужно приписать graphicfeature
            GPText text = new GPText();
            text.addPoint(bound_min);
            text.addPoint(bound_max);
            bound_min.setEditable(true);
            bound_max.setEditable(true);
            text.setEditable(true);
            res.setPointScript(text);

            bound_min.setEditable(true);
            bound_max.setEditable(true);
            text.setEditable(true);
        }
        // st needs a point script, so it only works when sc appears on the same tag.
        data = atts.getValue("st");
        if (data != null) {
            res.getPointScript().getTextSettings().setAlias(data);
        }
        parseFlags(res, atts);
        return res;
    }

    /** Парсинг на предмет флагов - один метод для потдержки разбора разных тегов. */
    private void parseFlags(GraphicFeature cont, Attributes atts) {
        String data;
        // получим данные из строки
        data = atts.getValue("visible");
        if (data != null) {
            cont.setVisible(Boolean.valueOf(data));
        }

        data = atts.getValue("editable");
        if (data != null) {
            cont.setEditable(Boolean.valueOf(data));
        }

        data = atts.getValue("selected");
        if (data != null) {
            cont.setSelected(Boolean.valueOf(data), false);
        }

        data = atts.getValue("active");
        if (data != null) {
            cont.setActive(Boolean.valueOf(data), false);
        }
    }
}
