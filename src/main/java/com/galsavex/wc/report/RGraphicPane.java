/*
 * Hosts a report graphic inside a report pane. The constructor reads parameters from the model's
 * XML; only in Data state does it build a ReportGraphicPanel through a factory, initialise it with
 * the pane size, shared graphic-source map, session and factories from the applet, and place it
 * filling the pane, otherwise a labelled placeholder is shown. Model property changes are passed
 * on: size changes trigger a relayout, and edit mode and zoom go to the inner panel. Without a
 * panel, entering edit mode in Constructor draw mode opens a parameter frame and then switches
 * edit mode off.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.graphic2.report.panel.RGPParamsFrame;
import com.galsavex.wc.graphic2.report.panel.ReportGraphicPanelFactory;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportGraphicPanel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class RGraphicPane extends RPane {

    /**
     * Either the ReportGraphicPanel or a FakePanel placeholder; set to null by releaseLinks.
     */
    private JComponent insider;
    /**
     * Created lazily on the first request and reused afterwards.
     */
    private RGPParamsFrame rpf;
    private Logger log = Log.getLogger();

//=================================================================
//= Построение
//=================================================================

    public RGraphicPane(GraphicPaneModel model) {
        // RPane's constructor already sends a "sch" change to the override below; at that moment
        // insider is still null, so that call takes the no-panel branch.
        super(model);
        log.log(Level.FINER, "ENTRY model="+model);
        setLayout(new BorderLayout());
        insider = null;
        RGPParams params = model.getSourceFromXml();
        // Null parameters or any state other than Data fall through to the placeholder.
        if (params!=null && params.state==RGPParams.State.Data) {
            ReportGraphicPanelFactory reportGraphicPanelFactory = new ReportGraphicPanelFactory();
            ReportGraphicPanel reportGraphicPanel = reportGraphicPanelFactory.getReportGraphicPanel(model.getMode());
            Map gsMap = null;
            // The element manager's map is shared only for common parameters; otherwise init
            // receives null.
            if (params.isCommon()) {
                gsMap = model.getElementManager().getGsMap();
            }
            // The GraphCreateCoords flag is consumed: it is read and then reset to FALSE, so a
            // later panel built from this model passes false unless the style is set again.
            boolean createCoords = Boolean.TRUE.equals(model.getStyle(Style.GraphCreateCoords));
            if (createCoords) {
                model.setStyle(Style.GraphCreateCoords, Boolean.FALSE);
            }
            // Chooses MetaModel when the applet runs in system mode, Standalone otherwise.
            LayerSourceType lst = ReportApplet.getInstance().getMode().isSystem()
                    ? LayerSourceType.MetaModel
                    : LayerSourceType.Standalone;
            // Model width and height are truncated to int pixels for init.
            reportGraphicPanel.init(lst, params, (int)model.getWidth(), (int)model.getHeight(),
                gsMap, ReportApplet.getInstance().getSessionInstance(), ReportApplet.getInstance().getClientManagerFactory(),
                ReportApplet.getInstance().getCacheGraphicSourceFactory(), createCoords);
            insider = (JComponent) reportGraphicPanel;
            model.setView(reportGraphicPanel);
            // A synthetic scale event makes the base class recompute bounds and makes the override
            // push the current zoom into the new panel.
            propertyChange(new PropertyChangeEvent(this, Style.ReportViewScale.getName(), null, null));
        } else {
            insider = new FakePanel("Graphic pane");
        }
        add(insider);
        validate();
        log.log(Level.FINER, "RETURN");
    }

    /**
     * The cast holds because the only constructor takes a GraphicPaneModel.
     */
    public GraphicPaneModel getModel() {
        return (GraphicPaneModel)getBaseModel();
    }

//=================================================================
//= Утилизация
//=================================================================

    public void releaseLinks() {
        super.releaseLinks();
        // Only a real graphic panel is closed and removed; a placeholder simply stays as a child
        // until the reference is dropped.
        if (insider instanceof ReportGraphicPanel) {
            ((ReportGraphicPanel)insider).onCloseWindow();
            remove(insider);
        }
        insider = null;
    }

//=================================================================
//= Работа с компонентами
//=================================================================

    public void requestFocus() {
        // Focus goes to the inner panel only while editing, so outside edit mode the pane itself
        // handles keys and selection.
        if (insider instanceof ReportGraphicPanel && getModel().isEditMode()) {
            insider.requestFocus();
        } else {
            super.requestFocus();
        }
    }

//=================================================================
//= Работа с событиями
//=================================================================

    public void fireMouseEvent(MouseEvent me) {
        // Exposes the protected Swing dispatch so other code can route a mouse event through this
        // pane's registered listeners.
        processMouseEvent(me);
    }

    public void fireMouseMotionEvent(MouseEvent me) {
        processMouseMotionEvent(me);
    }

//=================================================================
//= Работа со слушателями
//=================================================================

    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        String pn = evt.getPropertyName();

        // При изменении размеров, переупорядочивании контейнеров
        // пересчитываем размеры
        if (pn.equals("sch") || pn.equals("bounds") || pn.equals("resize")) {
            // Relays out the BorderLayout so the inner component follows the pane's new bounds and
            // border insets.
            revalidate();
        }

        // Панель отчета
        if (insider instanceof ReportGraphicPanel) {
            ReportGraphicPanel reportGraphicPanel = (ReportGraphicPanel)insider;
            // Edit mode is synchronised both on full refresh ("sch") and on explicit edit-mode
            // changes.
            if (pn.equals("sch") || pn.equals("edit-mode")) {
                reportGraphicPanel.setEditMode(getModel().isEditMode());
            }
            // Zoom is view scale times DPI factor, e.g. 1.25 × 2.0 gives 2.5.
            if (pn.equals(Style.ReportViewScale.getName())) {
                reportGraphicPanel.setZoom(
                        (Double) getModel().getStyle(Style.ReportViewScale) *
                        Math2.screenDpiScale());
            }
        // Параметры построения
        } else {
            // Only in Constructor draw mode and only when the pane is actually in edit mode; the
            // isEditMode condition keeps an edit-mode change to false from reopening the frame.
            if (getModel().getStyle(Style.DrawMode).equals(Style.DrawModeList.Constructor)
                && (pn.equals("sch") || pn.equals("edit-mode")) && getModel().isEditMode()
            ) {
                if (rpf == null) {
                    rpf = new RGPParamsFrame(ReportApplet.getInstance().getFrame(),
                            ReportApplet.getInstance().getClientManagerFactory(),
                            ReportApplet.getInstance().getSessionInstance());
                }
                // The frame is given the parameters freshly parsed from the model's XML.
                rpf.work(getModel().getSourceFromXml(), null, 0, null);
                // Leaving edit mode right away means the pane never stays in editing while the
                // parameter frame is used.
                getModel().setEditMode(false);
            }
        }
    }
}
