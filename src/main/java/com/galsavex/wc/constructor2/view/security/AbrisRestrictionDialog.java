/*
 * A dialog built on AbrisDialog that edits an object's contours together with a date and time
 * taken from a calendar combo box. The dialog is opened with work(GraphicObject, Object,
 * RestrictionController). The other work overload throws. Each time the inner listener reports a
 * created or changed object, that object is stamped with the calendar date and handed to the
 * controller. isCorrect accepts only objects made entirely of polygons. wasChanged also counts a
 * date edit as a change. ccb is assigned only in initLayoutDataPanel, so every method that reads
 * the calendar depends on that method having run first.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.abris.AbrisDialog;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.interaction.listener.AbrisListener;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class AbrisRestrictionDialog extends AbrisDialog {

    /**
     * Receives the object each time the dialog's listener reports that an object was created or
     * changed.
     */
    public static interface RestrictionController {

        void setRestriction(GraphicObject go);
    }
    private RestrictionController rc;
    /**
     * Calendar holding the restriction time; it is created in initLayoutDataPanel and read by
     * readGO, work, wasChanged and the listener.
     */
    private CalendarComboBox ccb;

    public AbrisRestrictionDialog(Frame parent,
            SessionInstanceInterface ssi,
            ClientManagerFactory mmFactory) {
        super(parent, ssi, null, null);
        setTitle("\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0445 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u0439");

        // The listener stamps each created or changed object with the calendar date and forwards
        // it to rc.
        addAbrisListener(new MyAbrisListener());
        setSize(1000, 600);
        // Applied to the divider on every work(GraphicObject, Object, RestrictionController) call.
        splitLocation = 600;
        setLocationRelativeTo(parent);
        // The watch and script boxes of the base dialog are hidden here.
        watchBox.setVisible(false);
        scriptBox.setVisible(false);
    }

    /**
     * This overload is not supported; open the dialog with work(GraphicObject, Object,
     * RestrictionController).
     */
    public boolean work(int coordType, Object script, int orientation, int nP, boolean watchMode) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the go field with its advanced form and moves the calendar to that object's time
     * stamp; when go is null, it returns null and leaves the calendar alone.
     */
    @Nullable
    protected GraphicObject readGO(int coordType) {
        if (go != null) {
            go = go.toAdvanced();
            ccb.setDate(go.getTimeStamp());
        }
        return go;
    }

    /**
     * Opens the dialog for the given object, or for a new one when go is null, with the coordinate
     * systems of the given bank.
     */
    public void work(GraphicObject go, Object bankId, AbrisRestrictionDialog.RestrictionController rc) {
        // initGO keeps the object passed in, and go is cleared. graphId becomes 0 for a new object
        // and Integer.MAX_VALUE for an existing one.
        this.initGO = go;
        this.go = null;
        graphId = initGO == null ? 0 : Integer.MAX_VALUE;
        // When the dialog is already open, escapeAction runs first and the call repeats with the
        // same arguments. The repeat only gets past this check once escapeAction has hidden the
        // dialog.
        if (isVisible()) {
            escapeAction();
            work(go, bankId, rc);
            return;
        }
        this.bankId = bankId;
        bpi = null;

        // If the coordinate-system box cannot be filled, the dialog is hidden and returns without
        // storing rc.
        if (!initCsBox()) {
            setVisible(false);
            return;
        }
        // The divider is set here and again after setVisible, so that the position still holds
        // once the dialog has been laid out.
        split.setDividerLocation(splitLocation);
        split.setOneTouchExpandable(true);
        this.rc = rc;
        abrisPanel.setObjectScript(null);
        abrisPanel.firstPaint = true;

        canEdit = true;
        bpi = null;

        // A failure while showing the data split is reported in the exception dialog, and opening
        // goes on.
        try {
            dataSplit.setVisible(true);
        } catch (Exception e) {
            getExceptionDialog().work(e);
        }


        setInitCrsId(SC_CrsId.DEFAULT_CRS);
        if (importAction != null) {
            importAction.setEnabled(true);
        }

        contoursBar.setAddRemoveEnabled(true);
        pointsBar.setAddRemoveEnabled(true);

        csBox.setEnabled(true);

        GraphicObject goAbris = super.getGO();

        abrisPanel.setGO(goAbris);
        setContoursTable(goAbris);
        loadWidths();

        switchScript();

        switchPoints();
        resize = true;

        setVisible(true);
        split.setDividerLocation(splitLocation);
        split.setOneTouchExpandable(true);
        split.revalidate();
        split.repaint();
        // Here go is the parameter, not the field cleared above. An existing object puts its time
        // stamp in the calendar, and a new object clears it.
        if (go != null) {
            ccb.setDate(go.getTimeStamp());
        } else {
            ccb.setDate(null);
        }
    }

    /**
     * Hangs go under a new advanced coordinate parent created with argument 2 and given map
     * settings. The object gets fresh settings: coordinate type 2, size 1.5, the base class's
     * color and font, and text that does not resize.
     */
    protected void prepareGo(GraphicObject go) {
        AdvancedCoordinate cr = CoordinateFactory.newAdvancedCoordinate(2);
        ((Coordinate) cr).setSettings(new MapSettings());
        go.setParent(cr);
        go.setSettings(new ObjectSettings());
        go.getSettings(false).setCoordType(2);
        go.getSettings(false).setCoordSize(new Double(1.5));
        go.getSettings(false).setCoordColor(COORD_COLOR);
        go.getSettings(false).getTextSettings(true).setResizableFont(false);
        go.getSettings(false).getTextSettings(true).setTextFont(FONT);
    }

    @Override
    protected void initGui() {
        super.initGui();
        // keep the drawing area from being squeezed by the data panel
        abrisPanel.setMinimumSize(new Dimension(400, 20));
    }

    @Override
    protected JPanel initLayoutDataPanel() {

        JLabel labelCalendar = new JLabel("\u0412\u0440\u0435\u043c\u044f \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0433\u043e \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u044f");
        ccb = CalendarComboBox.getCalendarFieldDateTime();
        JPanel pl = new JPanel(new BorderLayout(0, 2));
        pl.add(labelCalendar, BorderLayout.BEFORE_LINE_BEGINS);
        pl.add(ccb, BorderLayout.CENTER);

        JPanel jp = super.initLayoutDataPanel();
        JPanel jpr = new JPanel(new BorderLayout(2, 2));
        jpr.add(jp, BorderLayout.CENTER);
        jpr.add(pl, BorderLayout.LINE_END);
        return jpr;
    }

    @Override
    protected int isCorrect(GraphicObject go) {
        int result = super.isCorrect(go);
        if (result != 0) {
            return result;
        }

        for (Iterator it = go.iterator(); it.hasNext();) {
            GraphicPrimitive gp = (GraphicPrimitive) it.next();
            if (!(gp instanceof GPPolygon)) {
                int yes = JOptionPane.showConfirmDialog(this,
                        "\u041e\u0431\u044a\u0435\u043a\u0442 \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u0442\u044c \u043a\u043e\u043d\u0442\u0443\u0440\u044b \u0442\u043e\u043b\u044c\u043a\u043e \u0442\u0438\u043f\u0430 '\u043f\u043e\u043b\u0438\u0433\u043e\u043d'. \u0412\u044b\u0439\u0442\u0438 \u0431\u0435\u0437 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f?",
                        "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435!",
                        JOptionPane.YES_NO_OPTION);
                return yes == JOptionPane.YES_OPTION ? 1 : 2;
            }
        }

        return result;
    }

    @Override
    protected boolean wasChanged() {
        Date cDate = ccb.getDate();
        Date aDate = initGO.getTimeStamp();
        // The reference test lets two nulls pass without calling equals.
        if (cDate != aDate) {
            if (cDate == null || aDate == null) {
                return true;
            }
            if (!cDate.equals(aDate)) {
                return true;
            }
        }
        return super.wasChanged();
    }

    /**
     * findObject does nothing. Create and change both stamp the calendar date, pass the object to
     * rc and return that same object, and neither uses the coordinate-system arguments.
     */
    private class MyAbrisListener implements AbrisListener {

        public void findObject(Object script, int coordType, int nP) {
        }

        public GraphicObject createGraphicObject(GraphicObject go, SC_SingleCRS sc) {
            go.setTimeStamp(ccb.getDate());
            rc.setRestriction(go);

            return go;
        }

        public GraphicObject changeGraphicObject(GraphicObject go, SC_SingleCRS sc, SC_SingleCRS sc1) {
            go.setTimeStamp(ccb.getDate());
            rc.setRestriction(go);

            return go;
        }
    }
}
