/*
 * Handles commands from the report panel's popup menu by comparing each action command with
 * localized menu labels and acting on the panel set through setSource. Depending on the label, it
 * may switch the action manager's creation mode or panel mode. It may also create a new text or
 * point object where the menu opened and select it, restore the initial view center, or run the
 * bind action. Each branch is a separate check, so a command matching no label does nothing.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.util.FontManager;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class PopupAction implements ActionListener {
    AbstractSpecificRGP rgp = null;

    /**
     * Must be called before any command arrives, since every branch dereferences rgp.
     */
    public void setSource(AbstractSpecificRGP rgp) {
        this.rgp = rgp;
    }

    public void actionPerformed(ActionEvent e) {
        String com = e.getActionCommand();
        if (com.equals(LocaleResources.getString("report.popup.create.reference"))) {
            // Reference and line commands only set the action manager's mode and put the panel in
            // edit mode.
            rgp.actionManager.setMode(1);
            rgp.setEditMode(true);
        }
        if (com.equals(LocaleResources.getString("report.popup.create.line"))) {
            rgp.actionManager.setMode(2);
            rgp.setEditMode(true);
        }
        if (com.equals(LocaleResources.getString("report.popup.create.script"))) {
            Point mp = rgp.actionManager.menuPoint;
            // The menu point is divided by the zoom in place, so actionManager.menuPoint itself
            // holds the unzoomed position afterwards. At zoom 2, a click at (100,60) becomes
            // (50,30).
            mp.x = (int)(mp.x / rgp.getZoom());
            mp.y = (int)(mp.y / rgp.getZoom());
            Coordinate P1 = rgp.convertPointToCoord(mp);
            GPText gpt = new GPText();
            gpt.setText(LocaleResources.getString("report.script.new"));
            gpt.addPoint(P1);
            // New text starts with a fixed-size, plain 10 point Serif font and no text border.
            gpt.getTextSettings().setResizableFont(new Boolean(false));
            gpt.getTextSettings().setDrawTextBorder(new Boolean(false));
            gpt.setFont(FontManager.getFont("Serif", Font.PLAIN, 10), false, false, 1);
            // Drawing parameters are built from the panel's Graphics and the map's size, center
            // and scale, with fresh layer settings. The text renderer uses them below.
            DrawParameters dp = new DrawParameters((Graphics2D)rgp.getGraphics(),
                                                   rgp.getMap().getWidth(), rgp.getMap().getHeight(),
                                                   rgp.getMap().getCenter(), rgp.getMap().getScale(), false);
            dp.settings = new LayerSettings();
            gpt.getTextSettings().setAlias(null);
            gpt.setEditable(true);
            // The text's settings are copied from the map's upper layer and passed to the settings
            // viewer. The renderer calls come only after text, font and settings are all set.
            gpt.getSettings(false).copySettings(rgp.getMap().getUpLayer().getSettings(false));
            rgp.getPaintSettingsViewer().work(null, gpt);
            // The renderer derives the second coordinate from the first, and the bound is
            // calculated only once both points exist.
            gpt.addPoint(((GPTextRenderer)gpt.getRenderer(1)).calculateSecondCoord(dp, P1));
            ((GPTextRenderer)gpt.getRenderer(1)).calculateBound(dp);
            GraphicObject go = new GraphicObject();
            go.addContour(gpt, true);
            rgp.addFeature(go);
            ArrayList obs = new ArrayList(1);
            obs.add(go);
            // The current selection is cleared, then a selection model holding only the new
            // object, limited by its bound, is built so the object appears selected.
            rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
            rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap, obs, go.getBound(), rgp.selectionCenter.stm, 10);
            rgp.setEditMode(true);
            rgp.setCreateBackground(false);
        }
        if (com.equals(LocaleResources.getString("report.popup.create.point"))) {
            Point mp = rgp.actionManager.menuPoint;
            mp.x = (int)(mp.x / rgp.getZoom());
            mp.y = (int)(mp.y / rgp.getZoom());
            Coordinate P1 = rgp.convertPointToCoord(mp);
            GPPoints gpp = new GPPoints();
            // The point object gets a single editable coordinate and becomes the action manager's
            // current feature. The settings viewer is given that coordinate rather than the
            // object.
            gpp.addPoint(P1);
            P1.setEditable(true);
            gpp.setEditable(true);
            GraphicObject go = new GraphicObject();
            go.addContour(gpp, true);
            rgp.addFeature(go);
            rgp.actionManager.currentFeature = gpp;
            rgp.getPaintSettingsViewer().work(null, P1);
            ArrayList obs = new ArrayList(1);
            obs.add(go);
            rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
            rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap, obs, go.getBound(), rgp.selectionCenter.stm, 10);
            rgp.setEditMode(true);
            rgp.setCreateBackground(false);
        }
        if (com.equals(LocaleResources.getString("report.popup.mode.select"))) {
            // Select mode re-enables the create submenu and shows the default cursor; move mode
            // below disables it and shows the move cursor.
            rgp.actionManager.panelMode = 100;
            rgp.actionManager.getMenu(rgp).getCreateMenu().setEnabled(true);
            rgp.setEditMode(true);
            rgp.setCurrentCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        if (com.equals(LocaleResources.getString("report.popup.mode.move"))) {
            rgp.actionManager.panelMode = 101;
            rgp.actionManager.getMenu(rgp).getCreateMenu().setEnabled(false);
            rgp.setEditMode(true);
            rgp.setCurrentCursor(new Cursor(Cursor.MOVE_CURSOR));
        }
        if (com.equals(LocaleResources.getString("report.popup.position.init"))) {
            // Restores the center the panel reports as its initial one.
            rgp.setCenter(rgp.getInitCenter());
            rgp.setEditMode(true);
        }
        if (com.equals(LocaleResources.getString("report.popup.procedure.rebind"))) {
            // The bind action runs with a null event, then the panel repaints.
            rgp.getMenuActions().getBindAction().actionPerformed(null);
            rgp.setEditMode(true);
            rgp.paint(3);
        }
    }
}
