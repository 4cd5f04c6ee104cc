/*
 * Builds captions for graphic objects from fact data and draws them. getScriptObject lazily
 * resolves a layer's base fact description and its readable extension fact descriptions into a
 * ScriptObject. readScripts and internalReadScripts then query fact attribute values in batches of
 * graphic ids. prepareScriptForFacts substitutes those values into the template and stores the
 * result through putCommonScript and putNameScript. drawScript reads those stored strings and
 * either builds editable Script contours on the object or paints the text straight onto a
 * Graphics. Remote fact sources are cached per bank and fact description in fsiCache until
 * clearResources closes them.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.ScriptContour;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.math.caption.LineInfo;
import com.galsavex.wc.graphicmodel.math.caption.PointInfo;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.util.collections.DataIterator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

public class MetaModelScriptValue extends AbstractScriptValue {

    private static final long serialVersionUID = 5183156256248138919L;

    /**
     * Opens fact sources in getFactSource and closes them in clearResources.
     */
    private SessionInstanceInterface sessionInstance;

    /**
     * Gives the metamodel manager for a bank id; getScriptObject uses it for layer lookup and
     * rights checks.
     */
    private ClientManagerFactory cmf;

    /**
     * Maps bank id to fact description id to an open fact source. It is transient, so it is not
     * serialized; getFactSource rebuilds it lazily, and it is null again after clearResources.
     */
    private transient Map<Integer, Map<Integer, FactSourceInterface>> fsiCache;

    /**
     * Only stores the ids and services, with no remote calls; the script object is built later by
     * initScriptValue or by the first lookup.
     */
    public MetaModelScriptValue(SessionInstanceInterface sessionInstance, ClientManagerFactory cmf, int dmId,
            Object bankId, int layerId) {
        this.sessionInstance = sessionInstance;
        this.cmf = cmf;
        this.modelId = dmId;
        this.bankId = bankId;
        this.layerId = layerId;
    }

    public void initScriptValue() {
        // Resolves the script object for the bank given to the constructor, doing the remote
        // lookups up front.
        scriptObject = getScriptObject(bankId);
    }

    /**
     * Builds the script object only while the field is null; later calls return the same instance,
     * whatever bank id they pass.
     */
    private ScriptObject getScriptObject(Object tBankId) {
        if (scriptObject == null) {
            try {
                MetaModelClientManager cm = this.cmf.getManager(tBankId);
                // A negative layer id is looked up by its absolute value, so -7 and 7 name the
                // same layer.
                LayerValue layer = LayerValue.getLayer(layerId < 0 ? -layerId : layerId, cm);
                List factDscrs = layer.getFactDscrs(modelId);
                // Only the first mapped fact description becomes the base fact; any others are not
                // used here.
                if (factDscrs.size() > 0) {    // layer is mapped to base facts
                    FactDscrValue factDscr = (FactDscrValue) factDscrs.get(0);
                    if (cm.hasAccessOnFactDscr(1, factDscr.getObjectId())) { // if user have read
                                                                             // rights on base fact
                                                                             // dscr
                        List layerFs = layer.getLayerScriptFactDscrs(modelId);
                        if (layerFs.size() > 0) {
                            // remove invisible (restricted by fact resctrictions) extensions from layers extensions
                            Object[] exts = new Object[layerFs.size()];
                            for (int i = 0; i < layerFs.size(); i++) {
                                exts[i] = ((FactDscrValue) layerFs.get(i)).getObjectId();
                            }
                            // The rights array is read in the same order as exts. A zero entry
                            // drops the matching extension, and indx tracks the position in the
                            // shrinking list. For rights [5,0,3]: i=0 keeps it (indx=1), i=1
                            // removes the item now at index 1, and i=2 keeps it (indx=2), so two
                            // extensions remain.
                            int[] rights = cm.getRightsOnFactDscrs(1, exts);
                            int indx = 0;

                            for (int i = 0; i < rights.length; i++) {
                                if (rights[i] == 0) {
                                    layerFs.remove(indx);
                                } else {
                                    indx++;
                                }
                            }
                        }
                        scriptObject = new ScriptObject(factDscr, layerFs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (scriptObject == null) {
                    scriptObject = new ScriptObject(null, null);
                }
            }
            // if any data remains, then try decode
            if (selectionTemp != null && selectionTemp.length() != 0) {
                scriptObject.scriptFromString(selectionTemp);
            }
        }
        return scriptObject;
    }

    /**
     * Has two modes chosen by createScriptObject: building Script contours on gObj, or painting
     * the caption directly. The result is true when something was created or drawn. When gObj
     * already has contours, the result is instead the fit test.
     */
    public boolean drawScript(SC_SingleCRS crs, GraphicObject gObj, Graphics g, int centerX, int centerY, Coordinate c,
            double ratio, boolean force) {
        // An object bank id below 1 falls back to this value's bank id. With no stored caption,
        // nothing happens and false is returned.
        String commonScriptString = getCommonScript(gObj.bankId < 1 ? bankId : gObj.bankId, gObj.getGraphId());

        boolean scriptDrawed = false;
        if (commonScriptString != null) {
            if (createScriptObject) {
                // need to create script
                if (gObj.getScript().getNumContours() != 0) {
                    // script already exists: only check whether the text fits
                    StringTokenizer st = new StringTokenizer(commonScriptString);
                    String maxStr = "";
                    while (st.hasMoreTokens()) {
                        // Passing "\n" to nextToken switches the delimiters before the first
                        // token, so lines split only on newlines and spaces stay inside a line.
                        String s = st.nextToken("\n");
                        if (s.length() > maxStr.length()) {
                            maxStr = s;
                        }
                    }
                    double textW = gObj.getSettings(true).getTextSettings(true).getTextFont(true)
                            .getStringBounds(maxStr, ((Graphics2D) g).getFontRenderContext()).getWidth();
                    double minFactor = gObj.getSettings(true).getTextSettings(true).getTextGeneralization(true);
                    return gObj.getBoundWithoutTexts().getWidth() * ratio / textW > minFactor;
                }

                // A fresh Script replaces any existing one, and one ScriptContour is added per
                // script coordinate, whether or not it was placed.
                if (gObj.getScriptCoords() != null && gObj.getScriptCoords().size() > 0) {
                    Script script = new Script(false);
                    gObj.setScript(script);
                    for (int sc = 0; sc < gObj.getScriptCoords().size(); sc++) {
                        // This reference serves the line branch; the point branch replaces it with
                        // its own instance.
                        GFReference gfRef = new GFReference();
                        gfRef.setText(commonScriptString);

                        // find max str in text
                        StringTokenizer st = new StringTokenizer(commonScriptString);
                        List strings = new ArrayList();
                        String maxStr = "";
                        while (st.hasMoreTokens()) {
                            String s = st.nextToken("\n");
                            if (s.length() > maxStr.length()) {
                                maxStr = s;
                            }
                            strings.add(s);
                        }

                        // ************ calculate if text fit and create script
                        // *******

                        Object obj = gObj.getScriptCoords().get(sc);
                        Rectangle2D stringBounds = gObj.getSettings(true).getTextSettings(true).getTextFont(true)
                                .getStringBounds(maxStr, ((Graphics2D) g).getFontRenderContext());
                        double minFactor = gObj.getSettings(true).getTextSettings(true).getTextGeneralization(true);
                        double textW = stringBounds.getWidth();
                        // textH is the height of the whole block of lines; scH is the height of
                        // one line.
                        double textH = stringBounds.getHeight() * strings.size();
                        double scH = stringBounds.getHeight();
                        if (obj instanceof LineInfo) {
                            // line
                            double x1 = ((LineInfo) obj).getStart().getX();
                            double y1 = ((LineInfo) obj).getStart().getY();
                            double x2 = ((LineInfo) obj).getEnd().getX();
                            double y2 = ((LineInfo) obj).getEnd().getY();

                            // If neither forced nor long enough, the reference keeps only its text
                            // and is still added below as a contour with no points.
                            if (force || ((LineInfo) obj).getLen() / textW > minFactor) {
                                double a = x2 - x1;
                                double b = y2 - y1;
                                double c1 = Math.sqrt(a * a + b * b);
                                // acos yields 0..π. It is negated when b<0 and turned by π when
                                // a<0, so the text on a segment pointing left still reads left to
                                // right. For a=-1 and b=-1: acos gives 3π/4, then -3π/4, then π/4.
                                double angle = Math.acos(a / c1);
                                if (b < 0) {
                                    angle = -angle;
                                }
                                if (a < 0) {
                                    angle = Math.PI + angle;
                                }

                                // text dx = textW * cos(a) - sh * sin(a) // sh = 8
                                double dx = textW * Math.cos(angle) - 8 * Math.sin(angle);
                                // text dy = textW * sin(a) + sh * cos(a) // sh = 8
                                double dy = textW * Math.sin(angle) + 8 * Math.cos(angle);

                                // one 'point' for line
                                double x = x1 + (x2 - dx - x1) / 2;
                                double y = y1 + (y2 - dy - y1) / 2;

                                // Converts the screen pixel back to a model coordinate. The cast
                                // truncates toward zero.
                                Coordinate cMark = ProjectionTransform.convertPointToCoord(crs, new Point(
                                        (int) (float) x, (int) (float) y),
                                        centerX, centerY, c, ratio);
                                cMark.setEditable(true);
                                // Contour 0 holds the hidden mark point, and contour 1 holds the
                                // coordinate returned by getScriptCoord.
                                gfRef.addPoint(cMark); // first contour containts mark info

                                cMark = getScriptCoord(gObj, null);
                                gfRef.addPoint(cMark);
                                cMark.setEditable(true);
                                gfRef.getContoursList().get(0).setVisible(false);
                                gfRef.setEditable(true);
                                gfRef.setVisible(true);
                                // The text settings take the angle in degrees, while the
                                // computation above is in radians.
                                gfRef.getTextSettings().setAngle(Math.toDegrees(angle));
                            }

                        } else {
                            // simple point
                            gfRef = new GFReference();
                            gfRef.setText(commonScriptString);
                            double len = ((PointInfo) obj).getLen();
                            double x = ((PointInfo) obj).getDot().getX();
                            double y = ((PointInfo) obj).getDot().getY();
                            // A NaN length means no size limit. A point that fails the test ends
                            // the whole method with false, and gObj keeps the Script set above
                            // with the contours added so far.
                            if (!force && !Double.isNaN(len)) {
                                if (!(len / textW > minFactor)) {
                                    return false;
                                } else {
                                    // normal ref
                                    x = x - textW / 2;
                                    // Centres the text horizontally and shifts it by the number of
                                    // lines. One line adds textH/2, two lines add 0, and n lines
                                    // add -(textH-2·scH)/2. With scH=10 and 3 lines the shift is
                                    // -(30-20)/2 = -5.
                                    y = y
                                    + (strings.size() == 1 ? textH / 2
                                            : (strings.size() == 2 ? 0
                                                    : -(textH - 2 * scH) / 2));
                                }
                            } else {
                                // force to 'middle-right'
                                y = y
                                + (strings.size() == 1 ? textH / 2 : (strings.size() == 2 ? 0
                                        : -(textH - 2 * scH) / 2))
                                        - (scH / 2 + 2);
                                x = x + 2;
                            }

                            Coordinate cMark = ProjectionTransform.convertPointToCoord(crs,
                                    new Point((int) x, (int) y),
                                    centerX, centerY, c, ratio);
                            cMark.setEditable(true);
                            gfRef.addPoint(cMark); // first contour containts mark info

                            cMark = getScriptCoord(gObj, null);
                            gfRef.addPoint(cMark);
                            cMark.setEditable(true);
                            gfRef.getContoursList().get(0).setVisible(false);
                            gfRef.setEditable(true);
                            gfRef.setVisible(true);
                        }

                        // add new script cont
                        script.addScriptContour(new ScriptContour(obj, gfRef));
                    }
                    // Bounds are recomputed because the new script contours change the object's
                    // extent.
                    gObj.resetBound();

                    scriptDrawed = true;
                }
            } else {
                // draw script
                Font initFont = g.getFont();

                {
                    Font textFont = gObj.getSettings(true).getTextSettings(true).getTextFont(true);

                    g.setFont(textFont);
                    Color initColor = g.getColor();
                    // The configured text colour applies only when the object is neither selected
                    // nor active; otherwise the colour already on g is kept.
                    if (!gObj.isSelected(false) && !gObj.isActive(false)) {
                        g.setColor(new Color(gObj.getSettings(true).getTextSettings(true).getTextColor(true)
                                .intValue()));
                    }

                    StringTokenizer st = new StringTokenizer(commonScriptString);
                    List strings = new ArrayList();
                    String maxStr = "";
                    while (st.hasMoreTokens()) {
                        String s = st.nextToken("\n");
                        if (s.length() > maxStr.length()) {
                            maxStr = s;
                        }
                        strings.add(s);
                    }

                    Rectangle2D stringBounds = textFont.getStringBounds(maxStr, ((Graphics2D) g).getFontRenderContext());
                    double textW = stringBounds.getWidth();
                    double textH = stringBounds.getHeight() * strings.size();
                    double scH = stringBounds.getHeight();
                    double minFactor = gObj.getSettings(true).getTextSettings(true).getTextGeneralization(true);
                    if (gObj.getScriptCoords() != null) {
                        for (int sc = 0; sc < gObj.getScriptCoords().size(); sc++) {
                            Object obj = gObj.getScriptCoords().get(sc);

                            if (obj instanceof LineInfo) {

                                // line
                                double x1 = ((LineInfo) obj).getStart().getX();
                                double y1 = ((LineInfo) obj).getStart().getY();
                                double x2 = ((LineInfo) obj).getEnd().getX();
                                double y2 = ((LineInfo) obj).getEnd().getY();

                                // Lines too short for the text are skipped unless forced; other
                                // coordinates are still tried.
                                if (!force && !(((LineInfo) obj).getLen() / textW > minFactor)) {
                                    continue;
                                }

                                {
                                    double a = x2 - x1;
                                    double b = y2 - y1;
                                    double c1 = Math.sqrt(a * a + b * b);
                                    double angle = Math.acos(a / c1);
                                    if (b < 0) {
                                        angle = -angle;
                                    }
                                    if (a < 0) {
                                        angle = Math.PI + angle;
                                    }

                                    // text dx = textW * cos(a) - sh * sin(a) // sh = 8
                                    double dx = textW * Math.cos(angle) - 8 * Math.sin(angle);
                                    // text dy = textW * sin(a) + sh * cos(a) // sh = 8
                                    double dy = textW * Math.sin(angle) + 8 * Math.cos(angle);

                                    // one 'point' for line
                                    float x = (float) (x1 + (x2 - dx - x1) / 2);
                                    float y = (float) (y1 + (y2 - dy - y1) / 2);

                                    Font f = g.getFont();
                                    // A rotated derived font turns the glyphs; the previous font
                                    // is put back after the lines are drawn.
                                    Font rotatedFont = textFont.deriveFont(AffineTransform.getRotateInstance(angle));
                                    g.setFont(rotatedFont);
                                    // Line k is drawn scH·k lower. In forced mode every line is
                                    // also moved 4 right and 2 up.
                                    for (int k = 0; k < strings.size(); k++) {
                                        if (force) {
                                            g.drawString((String) strings.get(k), ((int) x + 4),
                                                    ((int) y + ((int) scH) * k - 2));
                                        } else {
                                            g.drawString((String) strings.get(k), (int) x,
                                                    (int) y + (int) scH * k);
                                        }
                                    }
                                    g.setFont(f);
                                    scriptDrawed = true;
                                }

                            } else {
                                // simple point
                                double len = ((PointInfo) obj).getLen();
                                // A point is drawn when forced, when it has no length limit, or
                                // when length divided by text width beats the factor.
                                if (force || Double.isNaN(len) || len / textW > minFactor) {
                                    double x = ((PointInfo) obj).getDot().getX();
                                    double y = ((PointInfo) obj).getDot().getY();

                                    if (!force && !Double.isNaN(len)) {
                                        // len / textW > minFactor
                                        x = x - textW / 2;
                                        y = y
                                        + (strings.size() == 1 ? textH / 2
                                                : (strings.size() == 2 ? 0
                                                        : -(textH - 2 * scH) / 2));
                                        for (int k = 0; k < strings.size(); k++) {
                                            g.drawString((String) strings.get(k), (int) x,
                                                    (int) y + (int) scH * k);
                                        }
                                    } else {
                                        // In forced or unlimited mode the block is raised by an
                                        // extra half line and drawn 4 right and 2 up.
                                        y = y
                                        + (strings.size() == 1 ? textH / 2 : (strings.size() == 2 ? 0
                                                : -(textH - 2 * scH) / 2)) - scH / 2;
                                        for (int k = 0; k < strings.size(); k++) {
                                            g.drawString((String) strings.get(k), ((int) x + 4),
                                                    ((int) y + ((int) scH) * k - 2));
                                        }
                                    }

                                    scriptDrawed = true;
                                }
                            }
                        }
                    }
                    g.setColor(initColor);
                }
                g.setFont(initFont);
            }
        }

        return scriptDrawed;
    }

    /**
     * bankId_ must be an Integer, because it is cast directly. Values below 1 are replaced by this
     * value's bank id.
     */
    public void readScripts(List<GraphicObject> g, Object bankId_) {
        if (g == null || g.size() == 0) {
            return;
        }

        if ((Integer) bankId_ < 1) {
            bankId_ = bankId;
        }
        ScriptObject scr = getScriptObject();

        // If the base fact id is 0 or less, the method returns before any object receives a
        // Script.
        int factDescrId = scr.getFact().getId();

        if (factDescrId <= 0) {
            return;
        }

        List nonScr = new ArrayList();
        for (int i = 0; i < g.size(); i++) {
            GraphicObject gObj = g.get(i);
            // Only objects without a stored caption are queried, so captions already read are not
            // fetched again.
            if (getCommonScript(bankId_, gObj.getGraphId()) == null) {
                nonScr.add(Integer.valueOf(gObj.getGraphId()));
            }
            // Every object in the list gets an empty Script(true) when it has none, including
            // objects that already have a caption.
            if (gObj.getScript() == null) {
                gObj.setScript(new Script(true));
            }
        }
        // The same read-only id list is passed to every pass, so one pass cannot change the ids
        // seen by the next.
        nonScr = Collections.unmodifiableList(nonScr);

        // for base facts
        internalReadScripts(factDescrId, nonScr, scr, (Integer) bankId_);

        // for extenstions
        for (int j = 0; j < scr.getExtFacts().size(); j++) {
            factDescrId = scr.getExtFacts().get(j).getId();
            internalReadScripts(factDescrId, nonScr, scr, (Integer) bankId_);
        }
    }

    /**
     * read scripts for graphic object
     * 
     * @param exceptGFs
     *            ids of graphic objects to read scripts for
     */
    private boolean internalReadScripts(int factDescrId, List<Integer> exceptGFs, ScriptObject scr, Integer bankId_) {
        if (exceptGFs == null || exceptGFs.isEmpty()) {
            return false;
        }
        FactSourceInterface fs = null;
        AddSqlValue addSql = null;
        int graphicAttrId = scr.getGraphicAttr(factDescrId);
        int nameAttrId = scr.getNameAttr();

        boolean isSomethingToProceed = false;
        try {
            addSql = new AddSqlValue();
            ScriptElement scrElement;
            // Collects every attribute id of this fact description that the template uses.
            for (int i = 0; i < scr.scriptElements.size(); i++) {
                scrElement = scr.scriptElements.get(i);
                if (scrElement.getFactDescrId() == factDescrId) {
                    addSql.addFactDscrAttrId(scrElement.getFactDescrAttrId());
                    isSomethingToProceed = true;
                }
            }
            // An extension that the template never mentions is not queried at all.
            if (addSql.getFactDscrAttrIds() == null && factDescrId != scr.getFact().getFactDscrId()) {
                return false;
            }
            // The base fact description also loads the name attribute. The graphic attribute is
            // always loaded so facts can be grouped by graphic id.
            if (factDescrId == scr.getFact().getFactDscrId()) {
                if (addSql.getFactDscrAttrIds() == null || !addSql.getFactDscrAttrIds().contains(nameAttrId)) {
                    addSql.addFactDscrAttrId(nameAttrId);
                }
            }
            if (!addSql.getFactDscrAttrIds().contains(graphicAttrId)) {
                addSql.addFactDscrAttrId(graphicAttrId);
            }

            fs = getFactSource(bankId_, factDescrId);

            // Ids are queried 100 at a time. For 250 ids the sublists are [0,100), [100,200) and
            // [200,250).
            int batch = 100;
            Set<Integer> toProcess = new HashSet<Integer>(exceptGFs);
            Integer gCurrid = null;

            // process every fact
            List<Fact> res = new ArrayList<Fact>();
            for (int i = 0; i < exceptGFs.size(); i = i + batch) {
                ArrayList<Object> toGet = new ArrayList<Object>(exceptGFs.subList(i, ((i + batch) < exceptGFs.size())
                        ? (i + batch) : exceptGFs.size()));
                addSql.setWherePart(new WherePartIn(graphicAttrId, toGet));
                fs.readFacts(addSql);
                DataIterator iter = new DataIterator(fs);
                // Grouping assumes facts for one graphic id arrive consecutively; a change of id
                // closes the previous group. gCurrid and res carry over between batches, so a run
                // that continues across a batch boundary stays one group.
                while (iter.hasNext()) {
                    Fact f = (Fact) iter.next();
                    Integer fid = (Integer) f.getFactAttrValue(graphicAttrId);
                    if (gCurrid == null) {
                        gCurrid = fid;
                    } else if (!fid.equals(gCurrid)) {
                        // all parts of this id collected
                        prepareScriptForFacts(scr, gCurrid, nameAttrId, factDescrId, res, bankId_, isSomethingToProceed);
                        toProcess.remove(gCurrid);
                        res.clear();
                        gCurrid = fid;
                    }
                    res.add(f);
                }
            }
            // The loop closes a group only when the id changes, so the final group is processed
            // here.
            if (gCurrid != null) {
                // process last entry
                prepareScriptForFacts(scr, gCurrid, nameAttrId, factDescrId, res, bankId_, isSomethingToProceed);
                toProcess.remove(gCurrid);
            }
            // Ids that returned no facts get empty strings through putScripts, but only when the
            // template has elements.
            if (scr.scriptElements.size() > 0) {
                Iterator iter = toProcess.iterator();
                while (iter.hasNext()) {
                    // objects for which db facts not exists
                    putScripts(bankId_, (Integer) iter.next(), "", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSomethingToProceed;
    }

    /**
     * Uses the stored caption when there is one, or else the template. Extension passes therefore
     * substitute into the string left by the base pass. Every occurrence of a placeholder is
     * replaced.
     */
    private void prepareScriptForFacts(ScriptObject scr, Integer gid, int nameAttrId, int factDescrId,
            List<Fact> fList, Object bankId_, boolean isSomethingToProceed) {
        String baseScript = null;
        if (isSomethingToProceed) {
            ScriptElement scrElement;
            baseScript = scr.template;
            String sCommon = getCommonScript(bankId_, gid);
            if (sCommon == null) {
                sCommon = baseScript;
            }
            for (int i = 0; i < scr.scriptElements.size(); i++) {
                scrElement = scr.scriptElements.get(i);
                if (scrElement.getFactDescrId() == factDescrId) {
                    sCommon = sCommon.replace(scrElement.getReplaceString(),
                            getStringForFacts(fList, scrElement.getFactDescrAttrId()));
                }
            }
            putCommonScript(bankId_, gid, sCommon);
        }
        // The name string is stored only on the base fact description's pass.
        if (factDescrId == scr.getFact().getFactDscrId()) {
            String sName = getStringForFacts(fList, nameAttrId);
            putNameScript(bankId_, gid, sName);
        }
    }

    /**
     * Joins the non-null values with a plain comma, not the element's delimeter. The values "A",
     * null and "B" give "A,B". An empty list or all nulls gives "".
     */
    private String getStringForFacts(List<Fact> fList, int attrId) {
        Object scrData;
        String sCommon = "";
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < fList.size(); i++) {
            Fact f = fList.get(i);
            scrData = f.getFactAttrValue(attrId);
            if (scrData != null) {
                str.append(scrData.toString());
                str.append(',');
            }
        }
        if (str.length() > 0) {
            sCommon = str.substring(0, str.length() - 1);
        }
        return sCommon;
    }

    /**
     * A missing name triggers a read for just this object. If it is still missing, null is stored
     * and "" is returned.
     */
    public String getNameScript(GraphicObject gObj) {
        Object tBankId = gObj.bankId < 1 ? bankId : gObj.bankId;
        String s = getNameScript(tBankId, gObj.getGraphId());
        if (s == null) {
            List g = new ArrayList(1);
            g.add(gObj);
            readScripts(g, tBankId);
            s = getNameScript(tBankId, gObj.getGraphId());
            if (s == null) {
                putNameScript(tBankId, gObj.getGraphId(), s);
                s = "";
            }
        }
        return s;
    }

    public void setNameScript(GraphicObject gObj, String s) {
        putNameScript(gObj.bankId < 1 ? bankId : gObj.bankId, gObj.getGraphId(), s);
    }

    public void setCommonScript(GraphicObject gObj, String s) {
        putCommonScript(gObj.bankId < 1 ? bankId : gObj.bankId, gObj.getGraphId(), s);
    }

    /**
     * Sources are created lazily per bank and fact description. A CreateException stores null,
     * which the next call treats as a miss and retries.
     */
    public FactSourceInterface getFactSource(Integer bankId, int factdescrId) {
        if (fsiCache == null) {
            fsiCache = new HashMap();
        }
        Map map = fsiCache.get(bankId);
        if (map == null) {
            map = new HashMap();
            fsiCache.put(bankId, map);
        }
        FactSourceInterface fsi = (FactSourceInterface) map.get(factdescrId);
        if (fsi == null) {
            try {
                fsi = sessionInstance.getFactSourceRemote(bankId, factdescrId);
            } catch (CreateException e) {
                e.printStackTrace();
            }
            map.put(factdescrId, fsi);
        }
        return fsi;
    }

    /**
     * Closes all services and srources that are used by class when it finishes to work
     */
    @Override
    public void clearResources() {
        if (fsiCache != null) {
            Iterator iterFsi;
            for (Iterator iter = fsiCache.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Map map = (Map) entry.getValue();
                for (iterFsi = map.entrySet().iterator(); iterFsi.hasNext();) {
                    Map.Entry entryFsi = (Map.Entry) iterFsi.next();
                    FactSourceInterface fsi = (FactSourceInterface) entryFsi.getValue();
                    try {
                        sessionInstance.closeFactSource(fsi);
                    } catch (RemoveException e) {
                        e.printStackTrace();
                    }
                }
                map.clear();
            }
            fsiCache = null;
        }
    }
}
