/*
 * Builds the Swing actions for a report map panel's menus, toolbars and shortcuts, and keeps each
 * one for reuse. Each getter creates its action on the first call, configures it through
 * setupAction and returns the same instance after that. The drawing-mode tools coordinate through
 * the shared PropertyChangeCenter. A click fires a "mode" event carrying a number, and every mode
 * action that hears it marks itself pressed only when the number is its own. The text, paint,
 * buffer and numbering tools act on the list built by getSelectedObjects, whose scope comes from
 * the script-source popup's current action. init must run before any getter, because the actions
 * read rgp and changeCenter and some register with changeCenter when they are built.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.CustomCursor;
import com.galsavex.wc.graphic2.manager.visual.LegendBar;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.graphic2.model.change.PropertyPressedAction;
import com.galsavex.wc.graphic2.model.selection.event.SelectEvent;
import com.galsavex.wc.graphic2.model.selection.viewer.SelectionViewer;
import com.galsavex.wc.graphic2.report.actions.command.ScriptDecimationCommand;
import com.galsavex.wc.graphic2.report.model.BufferParams;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphic2.report.panel.BufferParamsDialog;
import com.galsavex.wc.graphic2.report.panel.CoordRefTypeDialog;
import com.galsavex.wc.graphic2.report.panel.CutLineLengthParamsDialog;
import com.galsavex.wc.graphic2.report.panel.NumerationDialog;
import com.galsavex.wc.graphic2.report.panel.TextBindDialog;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GPAreasRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.report.RGraphicPane;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.UndoOp;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.component.PopupButton;
import com.galsavex.wc.swing.component.PopupPressedButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Настройка действий режима отчёта
 */
public class MenuActions extends com.galsavex.wc.graphic2.model.change.actions.ActionSet {

    // Режимы курсора
    private static final Cursor SCALE_IN_CUR = Toolkit.getDefaultToolkit().
            createCustomCursor(new ImageIcon(CustomCursor.class.getResource("/pictures/cursor/zoomin.gif")).getImage(), new Point(8, 8), "SCALE_IN_CUR");
    /**
     * Both zoom cursors are built once, when the class loads, from classpath GIFs with the hotspot
     * at (8,8). The scale-in and scale-out mode actions install them when their own mode number
     * arrives.
     */
    private static final Cursor SCALE_OUT_CUR = Toolkit.getDefaultToolkit().
            createCustomCursor(new ImageIcon(CustomCursor.class.getResource("/pictures/cursor/zoomout.gif")).getImage(), new Point(8, 8), "SCALE_OUT_CUR");

    // выбрать графический объект
    private PressedAction selectAction;
    // перемещение карты
    private PressedAction navAction;
    // перемещение закладки
    private PressedAction moveBookmarkAction;
    // создать линию
    private PressedAction createLineAction;
    // создать полигон
    private PressedAction createPolygonAction;
    // создать точку
    private PressedAction createPointAction;
    // создать экспликацию
    private PressedAction createReferenceAction;
    // создать текст
    private PressedAction createScriptAction;
    // скопировать стиль объекта
    private PressedAction copyStyleAction;
    // панель легенды
    private PressedAction legendAction;
    // панель структуры карты
    private PressedAction selectionTreeAction;
    // переместить текст
    private PressedAction moveTextAction;
    // разрешить разбивку/склейку текста выноски
    private PressedAction forScriptAction;
    // разрешить перемещение точек с выноской
    private PressedAction forPointsAction;
    // масштабирование выбором области
    private PressedAction scaleInAction;
    // масштабирование выбором области
    private PressedAction scaleOutAction;
    // скопировать текст
    private PressedAction copyTextAction;
    // обновить экран
    private AbstractAction refreshAction;
    // перепривязать
    private AbstractAction bindAction;
    // начальное положение
    private AbstractAction startPosAction;
    // настройка объекта
    private AbstractAction objectSettingsAction;
    // настройка источника
    private AbstractAction viewSourceAction;
    // разбивка текста
    private AbstractAction scriptDecimationAction;
    // расставить выноски
    private AbstractAction scriptPositionAction;
    // включить выноску
    private AbstractAction scriptOnAction;
    // снять все выноски
    private AbstractAction scriptOffAction;
    // обратить все выноски
    private AbstractAction scriptInvertAction;
    // включить для объекта
    private AbstractAction forObjectAction;
    // включить для выбранных
    private AbstractAction forSelectedAction;
    // включить для слоя
    private AbstractAction forLayerAction;
    // включить для карты
    private AbstractAction forMapAction;
    // загрузить цветовую схему
    private AbstractAction loadColorSchemeAction;
    // выбор яркости заливок
    private AbstractAction selectBrightnessAction;
    // сохранить цветовую схему
    private AbstractAction saveColorSchemeAction;
    // перекрасить заливки объектов
    private AbstractAction paintObjectsAction;
    // вернуться к прежней заливке
    private AbstractAction unpaintObjectsAction;
    // нанести длину линий
    private AbstractAction cutLineLenAction;
    // экспорт/импорт
    private AbstractAction exportImportAction;
    // полный масштаб
    private AbstractAction viewAllAction;
    // создать экспликацию
    private AbstractAction createPointsCoordsAction;
    // создать объект буфера
    private AbstractAction createBufferObjectAction;
    // настройка нумерации
    private AbstractAction numerationAction;
    // перейти на закладку
    private AbstractAction jumpToBookmarkAction;
    // расставить выноску
    private AbstractAction scriptAutoPlaceAction;

    // включить для...
    private com.galsavex.wc.swing.action.PopupAction bindPopupAction;
    // включить для...
    private com.galsavex.wc.swing.action.PopupAction scriptSourceAction;
    // раскрашивание объектов
    private com.galsavex.wc.swing.action.PopupAction objectPainterAction;
    // инструменты с текстом
    private com.galsavex.wc.swing.action.PopupAction textAction;
    // скопировать/переместить
    private com.galsavex.wc.swing.action.PopupAction moveCopyAction;
    // создавать закладки
    private java.util.List<javax.swing.AbstractAction> createBookmarkAction;
    // выбирать закладки
    private java.util.List<javax.swing.AbstractAction> gotoBookmarkAction;


    /**
     * Shared event hub. Every PropertyPressedAction created below receives it in its constructor
     * and so stays bound to the instance present at that moment. The anonymous bodies also fire
     * events through this field, which they read at run time.
     */
    private PropertyChangeCenter changeCenter;

    /**
     * The panel every action works on. Anonymous actions read this field when they run, not when
     * they are created.
     */
    private AbstractSpecificRGP rgp;

    /**
     * The constructor leaves every field null. A getter called before init builds actions around a
     * null panel and a null change center.
     */
    public MenuActions() {
    }

    /**
     * Must be called before the first getter. Calling it again later changes the panel the
     * existing actions use, since they read the field. The PropertyPressedActions stay registered
     * with whichever center they were built with.
     */
    public void init(AbstractSpecificRGP rgp, PropertyChangeCenter changeCenter) {
        this.rgp = rgp;
        this.changeCenter = changeCenter;
    }
    /**
     * Выбор графического объекта
     * @return AbstractAction
     */
    public PressedAction getSelectAction() {
        // Lazy creation. Later calls return the same instance, so its listener is registered with
        // the change center only once.
        if(selectAction == null) {
            // Listens only to "mode" events. The new value is expected to be an Integer.
            selectAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    // This tool and navigation write their own panelMode, 100 and 101. Most other
                    // mode tools below write 100 whatever mode number they fire.
                    rgp.actionManager.panelMode = 100;
                    rgp.setEditMode(true);
                    // The click does not press the button itself. The state changes only when the
                    // fired event comes back to this action's propertyChange, together with every
                    // other mode action.
                    changeCenter.firePropertyChange("mode", null, new Integer(100));
                }

                // Every mode action receives every "mode" event. Each one presses itself on its
                // own number and releases on any other, so only one mode button stays pressed.
                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        // Mode 100 selects this tool. It resets the cursor to the default and sets
                        // the manager's mode to 0, because selection has no mode number of its own
                        // in actionManager.
                        if(((Integer)event.getNewValue()).intValue() == 100) {
                            rgp.setCurrentCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            rgp.actionManager.setMode(0);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            // Registers the action with the panel without an accelerator. It passes the icon path
            // and the resource keys used for the name and the description.
            setupAction(selectAction, rgp, null,
                    "/pictures/select.gif",
                    "report.popup.mode.select",
                    "report.popup.mode.select_descr",
                    true);
        }
        return selectAction;
    }
    /**
     * Перемещение карты
     * @return AbstractAction
     */
    public PressedAction getNavAction() {
        if(navAction == null) {
            // Same pattern as selection, but with mode 101 and a move cursor.
            navAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    // Navigation is the only tool here that stores 101 in panelMode instead of
                    // 100.
                    rgp.actionManager.panelMode = 101;
                    rgp.setEditMode(true);
                    changeCenter.firePropertyChange("mode", null, new Integer(101));
                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        // On mode 101 it installs MOVE_CURSOR and sets actionManager mode 0, the
                        // same manager mode as selection. The two tools differ only in panelMode
                        // and cursor.
                        if(((Integer)event.getNewValue()).intValue() == 101) {
                            rgp.setCurrentCursor(new Cursor(Cursor.MOVE_CURSOR));
                            rgp.actionManager.setMode(0);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            setupAction(navAction, rgp, null,
                    "/pictures/hand.gif",
                    "report.popup.mode.move",
                    "report.popup.mode.move_descr",
                    true);
        }
        return navAction;
    }
    /**
     * Перемещение закладки
     * @return AbstractAction
     */
    public PressedAction getMoveBookmarkAction() {
        if(moveBookmarkAction == null) {
            // Bookmark moving uses event value 6. The value 6 also goes to actionManager.setMode
            // when the event returns.
            moveBookmarkAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    // panelMode stays 100 even though the fired mode is 6. The actual behaviour is
                    // chosen later by setMode(6) in the listener.
                    rgp.actionManager.panelMode = 100;
                    rgp.setEditMode(true);
                    changeCenter.firePropertyChange("mode", null, new Integer(6));
                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 6) {
                            rgp.setCurrentCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            rgp.actionManager.setMode(6);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            setupAction(moveBookmarkAction, rgp, null,
                    "/pictures/move_bookmark.gif",
                    "report.popup.mode.move_bookmark",
                    "report.popup.mode.move_bookmark_descr",
                    true);
        }
        return moveBookmarkAction;
    }

    // скопировать стиль
    public PressedAction getCopyStyleAction() {
        if(copyStyleAction == null) {
            // Copy-style mode, number 7. Entering it stores a style, and leaving it clears that
            // style.
            copyStyleAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    // Starts from the selection model's active feature. This can be a contour or a
                    // whole object.
                    Settingsable feature = rgp.getSelectionCenter().stm.getActiveFeature();
                    // если выбран контур - взять его объект
                    if(feature instanceof GPPolygon) {
                        // A polygon contour is replaced by its parent, so the copied style comes
                        // from the owning object and not from the contour alone.
                        feature = feature.getParent();
                    }
                    if(feature != null) {
                        // The style is stored in the map's copy-style manager before the mode
                        // event is fired. So when mode 7 is entered, a style is already in place.
                        rgp.getMap().getCopyStyleManager().setStyle(feature.getSettings(false));
                        rgp.actionManager.panelMode = 100;
                        rgp.setEditMode(true);
                        changeCenter.firePropertyChange("mode", null, new Integer(7));
                    }
                    else {
                        // With nothing selected no event is fired. The listener therefore cannot
                        // reset the button, so its pressed state is cleared here directly before
                        // the message appears.
                        setPressed(false);
                        JOptionPane.showMessageDialog(rgp, "Нет выбранных объектов");
                    }
                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 7) {
                            rgp.setCurrentCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            rgp.actionManager.setMode(7);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                            // Any other mode number both releases the button and clears the stored
                            // style, so switching tools discards the copied style.
                            rgp.getMap().getCopyStyleManager().resetStyle();
                        }
                    }
                }
            };
            setupAction(copyStyleAction, rgp, null,
                    "/pictures/copy_style.gif",
                    "report.popup.mode.copy_style",
                    "report.popup.mode.copy_style_descr",
                    true);
        }
        return copyStyleAction;
    }

    // начальное положение
    public AbstractAction getStartPosAction() {
        if(startPosAction == null) {
            startPosAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // With no stored initial center the action does nothing at all. It does not
                    // even switch the panel to edit mode.
                    Coordinate c = rgp.getInitCenter();
                    if(c != null) {
                        rgp.setCenter(c);
                        rgp.setEditMode(true);
                        // Repaints with argument 3. The lighter calls elsewhere in this class use
                        // 2.
                        rgp.paint(3);
                    }
                }
            };
            setupAction(startPosAction, rgp, null,
                    "/pictures/navigate.gif",
                    "report.popup.position.init",
                    "report.popup.position.init_descr",
                    true);
        }
        return startPosAction;
    }

    // настройка текущего графического объекта
    public AbstractAction getObjectSettingsAction() {
        if(objectSettingsAction == null) {
            objectSettingsAction = new AbstractAction() {
                // The scope popup's current action sets the flag. Only the for-selected action
                // gives true. Object, layer, map or any other action gives false.
                public void actionPerformed(ActionEvent e) {
                    // если режим - для выбранных объектов
                    if(rgp.getScriptSourcePopup().getAction().equals(getForSelectedAction()))
                        // то все свойства одновременно
                        rgp.showSelectionSettings(true);
                    else
                        // иначе каждое свойство индивидуально
                        rgp.showSelectionSettings(false);
                    // Edit mode is set after the settings dialog call returns, whatever the user
                    // chose there.
                    rgp.setEditMode(true);
                }
            };
            // Ctrl+U opens the settings of the current selection.
            setupAction(objectSettingsAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK),
                    "/pictures/graphic_property.gif",
                    "report.popup.view_settings",
                    "report.popup.view_settings_descr",
                    true);
        }
        return objectSettingsAction;
    }

    // настройка источника данных
    public AbstractAction getViewSourceAction() {
        if(viewSourceAction == null) {
            viewSourceAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // The source dialog receives the current parameters, the map source, the
                    // constant 1 and the current CRS. It returns new parameters, or null when
                    // nothing is to be applied.
                    RGPParams params = rgp.getRGPParamsFrame().work(rgp.getRGPParams(),
                            rgp.getGsMap(),
                            1,
                            rgp.getMap().getCurrentCRS());
                    if(params != null) {
                        // The map is rebuilt only when parameters came back. The null and false
                        // arguments are passed as they stand.
                        rgp.initMap(params, null, false);
                    }
                    // Edit mode is set even when the dialog returned null.
                    rgp.setEditMode(true);
                }
            };
            setupAction(viewSourceAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK),
                    "/pictures/layers.gif",
                    "report.popup.view_source",
                    "report.popup.view_source_descr",
                    true);
        }
        return viewSourceAction;
    }

    // полный масштаб
    public AbstractAction getViewAllAction() {
        if(viewAllAction == null) {
            viewAllAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // expand is called on the object getBound returns, adding the margin before
                    // the center and scale are worked out.
                    BoundRect bound = rgp.getMap().getBound();
                    bound.expand(0.2); //Чтобы по краям был небольшой отступ.
                    // The view is centred on the middle of the expanded bound before the scale is
                    // chosen.
                    rgp.getMap().setCenter(bound.getCenter());
                    //Если по высоте не влезет, скейлим по высоте.
                    if(rgp.getMap().getHeight() / bound.getWidth() <
                            rgp.getMap().getWidth() / bound.getHeight()) {
                        // The smaller of the two ratios becomes the scale. Example: map 800 wide
                        // and 600 high, bound 400 wide and 200 high. Height over bound width is
                        // 600/400 = 1.5 and width over bound height is 800/200 = 4. Since 1.5 < 4,
                        // the scale becomes 1.5.
                        rgp.getMap().setScale(rgp.getMap().getHeight() / bound.getWidth());
                    } else { //Иначе - по ширине.
                        // Reached when the height ratio is not smaller, including when the two
                        // ratios are equal.
                        rgp.getMap().setScale(rgp.getMap().getWidth() / bound.getHeight());
                    }
                    // запомнить тип масштабирования карты
                    rgp.getRGPParams().getSettings(false).setScaleType(new Integer(ScaleValue.USER_SCALE));
                    // обновить вид
                    rgp.paint(3);
                }
            };
            setupAction(viewAllAction, rgp, null,
                    "/pictures/zoom_all.gif",
                    "report.popup.zoom_all",
                    "report.popup.zoom_all_descr",
                    true);
        }
        // The scale type is stored as USER_SCALE, so the report parameters record that the scale
        // was set by hand and not picked from a preset.
        return viewAllAction;
    }

    // масштабирование выбором области
    public PressedAction getScaleInAction() {
        if(scaleInAction == null) {
            scaleInAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    // Zoom-in mode uses number 9. On the event it installs the custom SCALE_IN_CUR
                    // and not a standard cursor.
                    rgp.actionManager.panelMode = 100;
                    rgp.setEditMode(true);
                    changeCenter.firePropertyChange("mode", null, new Integer(9));
                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 9) {
                            // The cursor is replaced only when mode 9 arrives. Releasing the
                            // button leaves the cursor to whichever mode comes next.
                            rgp.setCurrentCursor(SCALE_IN_CUR);
                            rgp.actionManager.setMode(9);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            setupAction(scaleInAction, rgp, null,
                    "/pictures/zoom_in.gif",
                    "report.popup.mode.scale_in",
                    "report.popup.mode.scale_in_descr",
                    true);
        }
        return scaleInAction;
    }

    /**
     * Mirrors scale-in with mode 10 and SCALE_OUT_CUR. Both write panelMode 100.
     */
    public PressedAction getScaleOutAction() {
        if(scaleOutAction == null) {
            scaleOutAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    rgp.actionManager.panelMode = 100;
                    rgp.setEditMode(true);
                    // Only the mode event is fired here. The cursor and actionManager mode change
                    // in the listener below.
                    changeCenter.firePropertyChange("mode", null, new Integer(10));

                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 10) {
                            rgp.setCurrentCursor(SCALE_OUT_CUR);
                            rgp.actionManager.setMode(10);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            setupAction(scaleOutAction, rgp, null,
                    "/pictures/zoom_out.gif",
                    "report.popup.mode.scale_out",
                    "report.popup.mode.scale_out_descr",
                    true);
        }
        return scaleOutAction;
    }

    // действие инструмента скопировать/переместить
    public AbstractAction getMoveCopyAction() {
        if(moveCopyAction == null) {
            // A PopupAction whose actionPerformed is empty. Its view is the split button that
            // move-text and copy-text cast to PopupPressedButton and update, so the button shows
            // the last of the two used.
            moveCopyAction = new com.galsavex.wc.swing.action.PopupAction() {

                public void actionPerformed(ActionEvent event) {}
            };
            // Uses the move-text icon but the rebind resource keys.
            setupAction(moveCopyAction, rgp, null,
                    "/pictures/move_text.gif",
                    "report.popup.procedure.rebind",
                    "report.popup.procedure.rebind_descr",
                    true);
        }
        return moveCopyAction;
    }

    // действие инструмента перепривязать
    public AbstractAction getBindPopupAction() {
        if(bindPopupAction == null) {
            // Another PopupAction with an empty body. It exists to carry an icon and a view for a
            // popup button.
            bindPopupAction = new com.galsavex.wc.swing.action.PopupAction() {
                public void actionPerformed(ActionEvent event) {}
            };
            setupAction(bindPopupAction, rgp, null,
                    "/pictures/attach.gif",
                    "report.popup.procedure.rebind",
                    "report.popup.procedure.rebind_descr",
                    true);
        }
        return bindPopupAction;
    }

    // переместить текст
    public PressedAction getMoveTextAction() {
        if(moveTextAction == null) {
            moveTextAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    // если выбран объект
                    if(rgp.getSelectionCenter().stm.getActiveFeature() != null) {
                        // Move-text mode, number 8, starts only when an active feature exists.
                        // Without one the button is released and a message is shown, and no event
                        // is fired.
                        rgp.actionManager.panelMode = 100;
                        rgp.setEditMode(true);
                        changeCenter.firePropertyChange("mode", null, new Integer(8));
                        ((PopupPressedButton)((com.galsavex.wc.swing.action.PopupAction)getMoveCopyAction()).getView()).setDefaultAction(moveTextAction);
                    }
                    else {
                        // No mode event is fired on this path, so the pressed state is cleared
                        // directly.
                        setPressed(false);
                        JOptionPane.showMessageDialog(rgp, "Нет выбранных объектов");
                    }
                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        // The default action of the move/copy button is set both on the click and
                        // when mode 8 arrives. So any source of mode 8 makes move-text the
                        // button's default.
                        if(((Integer)event.getNewValue()).intValue() == 8) {
                            rgp.setCurrentCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            rgp.actionManager.setMode(8);
                            ((PopupPressedButton)((com.galsavex.wc.swing.action.PopupAction)getMoveCopyAction()).getView()).setDefaultAction(moveTextAction);
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            // Ctrl+T. Copy text uses Alt+T.
            setupAction(moveTextAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK),
                    "/pictures/move_text.gif",
                    "report.popup.move_text",
                    "report.popup.move_text_descr",
                    true);
        }
        return moveTextAction;
    }
    // скопировать текст
    public PressedAction getCopyTextAction() {
        if(copyTextAction == null) {
            copyTextAction = new PropertyPressedAction(new String[] {"mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                  // если выбран объект
                  if(rgp.getSelectionCenter().stm.getActiveFeature() != null) {
                      rgp.actionManager.panelMode = 100;
                      rgp.setEditMode(true);
                      // Copy-text mode is number 11. Apart from that number and its accelerator,
                      // it follows the same path as move-text.
                      changeCenter.firePropertyChange("mode", null, new Integer(11));
                      ((PopupPressedButton)((com.galsavex.wc.swing.action.PopupAction)getMoveCopyAction()).getView()).setDefaultAction(copyTextAction);
                  }
                  else {
                      setPressed(false);
                      JOptionPane.showMessageDialog(rgp, "Нет выбранных объектов");
                  }
                }
                public void propertyChange(PropertyChangeEvent event) {
                  if(event.getPropertyName() == "mode") {
                      // On mode 11 it also makes itself the default of the move/copy popup button,
                      // as move-text does for mode 8.
                      if(((Integer)event.getNewValue()).intValue() == 11) {
                          rgp.setCurrentCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                          rgp.actionManager.setMode(11);
                          ((PopupPressedButton)((com.galsavex.wc.swing.action.PopupAction)getMoveCopyAction()).getView()).setDefaultAction(copyTextAction);
                          setPressed(true);
                      }
                      else {
                          setPressed(false);
                      }
                  }
                }
            };
            // Alt+T, the counterpart of move-text's Ctrl+T.
            setupAction(copyTextAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK),
                    "/pictures/copy_text.gif",
                    "report.popup.copy_text",
                    "report.popup.copy_text_descr",
                    true);
        }
        return copyTextAction;
    }

    // создать точку (координаты + номер)
    public AbstractAction getCreatePointsCoordsAction() {
        if(createPointsCoordsAction == null) {
            createPointsCoordsAction = new AbstractAction() {
                // The dialog is created on the first use and then kept inside this action
                // instance, so its fields carry over from one use to the next.
                private CoordRefTypeDialog dialog;
                public void actionPerformed(ActionEvent event) {
                    // When the scope yields null, because nothing is active or the confirmation
                    // was cancelled, the dialog is skipped. The text-tools button still takes this
                    // action as its default.
                    List<GraphicObject> list = getSelectedObjects();
                    if(list != null) {
                        if(dialog == null) {
                            dialog = new CoordRefTypeDialog(JOptionPane.getFrameForComponent(rgp));
                        }
                        java.util.List<ClientLayerValue> layers = rgp.getMap().getLayers();
                        // indexOf gives -1 when the active layer is not in the list. The dialog
                        // receives that index as the preselected layer.
                        int currentLayer = layers.indexOf(rgp.getMap().getActiveLayer());
                        // A result above -1 means the dialog was confirmed with a
                        // coordinate-reference type. -1 or any lower value skips creation.
                        int type = dialog.work(layers, currentLayer);
                        if(type > -1) {
                            // dialog.layer() is an index into the same layers list, turned here
                            // into that layer's id.
                            int layerId = layers.get(dialog.layer()).getId();
                            // Creates the coordinate texts for every listed object, using the
                            // dialog's type, fix flag, target layer, all flag and the prefix and
                            // postfix strings.
                            rgp.createPointsCoords(list, type, dialog.getFix(), layerId, dialog.getAll(), dialog.getPrefix(), dialog.getPostfix());
                            rgp.paint(3);
                        }
                    }
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(createPointsCoordsAction);
                }
            };
            // Bound to the bare C key, with no modifier.
            setupAction(createPointsCoordsAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_C, 0),
                    "/pictures/point_coords.gif",
                    "report.popup.create_ref",
                    "report.popup.create_ref_descr",
                    true);
        }
        return createPointsCoordsAction;
    }

    // перепривязать тексты выбранных объектов
    public AbstractAction getBindAction() {
        if(bindAction == null) {
            bindAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // A null scope, meaning nothing active or the confirmation was cancelled,
                    // exits before the selection is touched.
                    List<GraphicObject> features = getSelectedObjects();
                    if(features == null) {
                        return;
                    }
                    // The current selection is cleared before rebinding and rebuilt afterwards
                    // from the last selection rectangle, so the selection tree reflects the
                    // rebound texts.
                    rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);
                    // обновить привязку текста
                    rgp.getMap().reBindPointsTexts(features, rgp.isForScript(), rgp.isForPoints());
                    // обновить все тексты в активном слое
                    rgp.getMap().updateAllTextsInActiveLayer();
                    // переобновить выделение
                    if(rgp.getSelectionCenter().listener.getLastSelectBound() != null) {
                        // Selection is redone by replaying a SelectEvent over the last selected
                        // rectangle with false as the flag. It runs only when such a rectangle was
                        // recorded.
                        rgp.getSelectionCenter().selectManager.
                        select(new SelectEvent(rgp,
                                               rgp.getSelectionCenter().listener.getLastSelectBound(),
                                               false));
                    }
                    // показать активный объект
                    if(rgp.selectionCenter.stm.getActiveFeatureRoot() != null)
                        rgp.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
                    // Sets edit mode, then makes this the default of the text-tools button before
                    // the final repaint.
                    rgp.setEditMode(true);
                    // запоминаем используемое действие инструмента
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(getBindAction());
                    // Full repaint with argument 3, since both the rebinding and the text update
                    // can change any text in the active layer.
                    rgp.paint(3);
                }
            };
            setupAction(bindAction, rgp, null,
                    "/pictures/attach.gif",
                    "report.popup.procedure.rebind",
                    "report.popup.procedure.rebind_descr",
                    true);
        }
        return bindAction;
    }

    // расставить выноску
    public AbstractAction getScriptAutoPlaceAction() {
        if(scriptAutoPlaceAction == null) {
            scriptAutoPlaceAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    List<GraphicObject> features = getSelectedObjects();
                    if(features == null) {
                        return;
                    }
                    rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);
                    // удалить все скрипты у графических объектов
                    Script script;
                    // Only features that already have a script are changed. Each one has its
                    // callout contours cleared and gets a fresh Script built with true. Features
                    // without a script are left as they are.
                    for(GraphicObject feature: features) {
                        script = feature.getScript();
                        if(script != null) {
                            script.clearScriptContours();
                            // The old script is cleared before it is replaced, so any contours it
                            // still references are emptied too.
                            feature.setScript(new Script(true));
                        }
                    }
                    // переобновить выделение
                    if(rgp.getSelectionCenter().listener.getLastSelectBound() != null) {
                        // Rebuilds the selection from the last selected rectangle, in the same way
                        // as the rebind action.
                        rgp.getSelectionCenter().selectManager.
                        select(new SelectEvent(rgp,
                                               rgp.getSelectionCenter().listener.getLastSelectBound(),
                                               false));
                    }
                    // показать активный объект
                    if(rgp.selectionCenter.stm.getActiveFeatureRoot() != null)
                        rgp.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
                    rgp.setEditMode(true);
                    // запоминаем используемое действие инструмента
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(getScriptAutoPlaceAction());
                    rgp.paint(3);
                }
            };
            setupAction(scriptAutoPlaceAction, rgp, null,
                    "/pictures/edit_txt_1.gif",
                    "report.popup.procedure.script_auto_place",
                    "report.popup.procedure.script_auto_place_descr",
                    true);
        }
        return scriptAutoPlaceAction;
    }

    // расставить выноску по заданному углу
    public AbstractAction getScriptPositionAction() {
        if(scriptPositionAction == null) {
            scriptPositionAction = new AbstractAction() {
                // Cached dialog, created on the first use and kept with this action.
                private TextBindDialog dialog;
                public void actionPerformed(ActionEvent e) {
                    if(dialog == null) {
                        dialog = new TextBindDialog(JOptionPane.getFrameForComponent(rgp));
                    }
                    // A null result means the dialog was cancelled. Otherwise the list holds a
                    // Coordinate, an Integer and a Double, in that order, and the casts below rely
                    // on that.
                    java.util.ArrayList result = dialog.workDialog();
                    if(result != null) {
                        Coordinate bindP = (Coordinate)result.get(0);
                        int point = ((Integer)result.get(1)).intValue();
                        double angle = ((Double)result.get(2)).doubleValue();
                        // The scope is resolved only after the angle dialog. So in layer or map
                        // scope the confirmation appears second, and cancelling it returns without
                        // repainting.
                        List<GraphicObject> features = getSelectedObjects();
                        if(features == null) {
                            return;
                        }
                        // Passes the bind point, point index and angle, together with the panel's
                        // two current flags for splitting callout text and moving points.
                        rgp.getMap().scriptPosition(features, bindP, point, angle, rgp.isForScript(), rgp.isForPoints());
                        // Texts in the active layer are refreshed before the default action is set
                        // and the view repaints.
                        rgp.getMap().updateAllTextsInActiveLayer();
                        ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(getScriptPositionAction());
                        rgp.paint(3);
                    }
                }
            };
            setupAction(scriptPositionAction, rgp, null,
                    "/pictures/script_position.gif",
                    "report.popup.script_position_descr",
                    "report.popup.script_position_descr",
                    true);
        }
        return scriptPositionAction;
    }

    // разбивка текста
    public AbstractAction getScriptDecimationAction() {
        if(scriptDecimationAction == null) {
            scriptDecimationAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Resolves the scope first. A null scope leaves the map and the undo history
                    // unchanged.
                    List<GraphicObject> features = getSelectedObjects();
                    if(features == null) {
                        return;
                    }
                    // обновить контур выноски в объекте карты
                    ScriptDecimationCommand.updateScriptBound(rgp.getMap(), rgp.getGraphics());
                    // The rebuild returns a list that is kept in both undo parameter lists.
                    List fstores = ScriptDecimationCommand.reBuildInActiveLayer(rgp.getMap(), features);
                    // параметры повтора и отмены действия
                    RGraphicPane graphicPane = (RGraphicPane)(Object)rgp.getParent();
                    // Both lists hold the same four items in the same order: the rebuilt list, the
                    // panel, the map center and the scale as a Double.
                    ArrayList params = new ArrayList(4);
                    // данные
                    params.add(fstores);
                    params.add(rgp);
                    // A clone() of the center is stored rather than the map's own coordinate
                    // object.
                    params.add(rgp.mmap.getCenter().clone());
                    params.add(new Double(rgp.mmap.getScale()));
                    // prevParams is filled at the same moment as params, after the rebuild, so the
                    // two hold equal values.
                    ArrayList prevParams = new ArrayList(4);
                    prevParams.add(fstores);
                    prevParams.add(rgp);
                    prevParams.add(rgp.mmap.getCenter().clone());
                    prevParams.add(new Double(rgp.mmap.getScale()));
                    // The operation is tagged GraphicScriptDecimation. Undo and redo choose their
                    // handling by this code.
                    UndoOp op = new UndoOp(graphicPane.getModel(), UndoOp.Code.GraphicScriptDecimation, params, prevParams);
                    // The operation is recorded after the change has already been applied to the
                    // map.
                    graphicPane.getModel().getUndoManager().addOp(op);
                    rgp.setEditMode(true);
                    // запоминаем используемое действие инструмента
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(getScriptDecimationAction());
                    rgp.paint(3);
                }
            };
            setupAction(scriptDecimationAction, rgp, null,
                    "/pictures/decimation.gif",
                    "report.popup.procedure.decimation",
                    "report.popup.procedure.decimation_descr",
                    true);
        }
        return scriptDecimationAction;
    }
    // включить выноску
    public AbstractAction getScriptOnAction() {
        if(scriptOnAction == null) {
            scriptOnAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    List<GraphicObject> features = getSelectedObjects();
                    if(features == null) {
                        return;
                    }
                    // scriptOn receives 0 here. Script-off passes 1 and invert passes 2, with the
                    // same features and the same two panel flags.
                    rgp.getMap().scriptOn(features, 0, rgp.isForScript(), rgp.isForPoints());
                    rgp.setEditMode(true);
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(scriptOnAction);
                    rgp.paint(3);
                }
            };
            setupAction(scriptOnAction, rgp, null,
                    "/pictures/script_on.gif",
                    "report.popup.script_on",
                    "report.popup.script_on_descr",
                    true);
        }
        return scriptOnAction;
    }


    // действие инструмента включить/отключить выноску
    public AbstractAction getScriptSourceAction() {
        if(scriptSourceAction == null) {
            // Popup holder with no icon path and an empty body. It carries the script_on resource
            // keys.
            scriptSourceAction = new com.galsavex.wc.swing.action.PopupAction() {

                public void actionPerformed(ActionEvent event) {}
            };
            setupAction(scriptSourceAction, rgp, null,
                    null,
                    "report.popup.script_on",
                    "report.popup.script_on_descr",
                    true);
        }
        return scriptSourceAction;
    }

    // включить для объекта
    public AbstractAction getForObjectAction() {
        if(forObjectAction == null) {
            forObjectAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    // Each click loads the icon from the classpath root, because of the leading
                    // slash. If the resource is missing, neither the icon nor the default action
                    // changes, and the scope stays as it was.
                    URL url = this.getClass().getResource("/pictures/for_object.gif");
                    if (url != null) {
                        rgp.getScriptSourcePopup().setIcon(new ImageIcon(url));
                        // Stores this exact instance as the popup's action. getSelectedObjects
                        // matches the scope by comparing the popup's action with the instance this
                        // getter returns.
                        rgp.getScriptSourcePopup().setDefaultAction(this);
                    }
                }
            };
            setupAction(forObjectAction, rgp, null,
            "/pictures/for_object.gif",
            "report.bind.current",
            "report.bind.current",
            true);
        }
        return forObjectAction;
    }

    // включить для выбранных
    public AbstractAction getForSelectedAction() {
        if(forSelectedAction == null) {
            forSelectedAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    // Same as object scope, but with the for_selected icon. After this,
                    // getSelectedObjects returns the selection model's selected features.
                    URL url = this.getClass().getResource("/pictures/for_selected.gif");
                    if (url != null) {
                        rgp.getScriptSourcePopup().setIcon(new ImageIcon(url));
                        rgp.getScriptSourcePopup().setDefaultAction(this);
                    }
                }
            };
            setupAction(forSelectedAction, rgp, null,
            "/pictures/for_selected.gif",
            "report.bind.selected",
            "report.bind.selected",
            true);
        }
        return forSelectedAction;
    }

    // включить для слоя
    public AbstractAction getForLayerAction() {
        if(forLayerAction == null) {
            forLayerAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    // Layer scope. getSelectedObjects will then ask for confirmation and take
                    // every graphic object of the active layer.
                    URL url = this.getClass().getResource("/pictures/for_layer.gif");
                    if (url != null) {
                        rgp.getScriptSourcePopup().setIcon(new ImageIcon(url));
                        rgp.getScriptSourcePopup().setDefaultAction(this);
                    }
                }
            };
            setupAction(forLayerAction, rgp, null,
            "/pictures/for_layer.gif",
            "report.bind.active_layer",
            "report.bind.active_layer",
            true);
        }
        return forLayerAction;
    }

    // включить для карты
    public AbstractAction getForMapAction() {
        if(forMapAction == null) {
            forMapAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    // Map scope. getSelectedObjects will then ask for confirmation and merge the
                    // objects of every layer. The paint action also checks for this scope to
                    // choose the heavier repaint.
                    URL url = this.getClass().getResource("/pictures/for_map.gif");
                    if (url != null) {
                        rgp.getScriptSourcePopup().setIcon(new ImageIcon(url));
                        rgp.getScriptSourcePopup().setDefaultAction(this);
                    }
                }
            };
            setupAction(forMapAction, rgp, null,
            "/pictures/for_map.gif",
            "report.bind.all",
            "report.bind.all",
            true);
        }
        return forMapAction;
    }

    // снять все выноски с текущего объекта
    public AbstractAction getScriptOffAction() {
        if(scriptOffAction == null) {
            scriptOffAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    List<GraphicObject> features = getSelectedObjects();
                    if(features == null) {
                        return;
                    }
                    // Value 1 is passed to scriptOn, with the same arguments as script-on
                    // otherwise.
                    rgp.getMap().scriptOn(features, 1, rgp.isForScript(), rgp.isForPoints());
                    rgp.setEditMode(true);
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(scriptOffAction);
                    rgp.paint(3);
                }
            };
            setupAction(scriptOffAction, rgp, null,
                    "/pictures/script_off.gif",
                    "report.popup.script_off",
                    "report.popup.script_off_descr",
                    true);
        }
        return scriptOffAction;
    }

    // обратить все выноски
    public AbstractAction getScriptInvertAction() {
        if(scriptInvertAction == null) {
            scriptInvertAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    List<GraphicObject> features = getSelectedObjects();
                    if(features == null) {
                        return;
                    }
                    // Value 2 is passed to scriptOn, with the same arguments as script-on
                    // otherwise.
                    rgp.getMap().scriptOn(features, 2, rgp.isForScript(), rgp.isForPoints());
                    rgp.setEditMode(true);
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(scriptInvertAction);
                    rgp.paint(3);
                }
            };
            setupAction(scriptInvertAction, rgp, null,
                    "/pictures/script_invert.gif",
                    "report.popup.script_invert",
                    "report.popup.script_invert_descr",
                    true);
        }
        return scriptInvertAction;
    }
    // обновить экран
    public AbstractAction getRefreshAction() {
        if(refreshAction == null) {
            refreshAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Texts are updated and the static area cache of GPAreasRenderer is cleared
                    // before the repaint, so the repaint cannot reuse areas cached before the
                    // refresh.
                    rgp.getMap().updateAllTextsInActiveLayer();
                    // очистить кеш отрисовки областей
                    GPAreasRenderer.areasCache.clear();
                    rgp.paint(3);
                    rgp.setEditMode(true);
                }
            };
            // Bound to F5 with no modifier. The name and description use the same resource key.
            setupAction(refreshAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "/pictures/refresh.gif", "report.popup.mode.refresh", "report.popup.mode.refresh", true);
        }
        return refreshAction;
    }
    // создать точку
    public PressedAction getCreatePointAction() {
        if(createPointAction == null) {
            // Listens to two properties. "create" with value 4 builds the point, and "mode" only
            // toggles the button.
            createPointAction = new PropertyPressedAction(new String[] {"create", "mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    rgp.actionManager.panelMode = 100;
                    // Unlike the selection tools, the creation tools set actionManager's mode
                    // directly on click, here 4. The mode event below then only updates the
                    // buttons.
                    rgp.actionManager.setMode(4);
                    rgp.setEditMode(true);
                    rgp.setCurrentCursor(CustomCursor.getCursor(CustomCursor.CREATE));
                    // отключить выделение
                    rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                    // Uses the lighter repaint argument 2 after the selection is cleared.
                    rgp.paint(2);
                    changeCenter.firePropertyChange("mode", null, new Integer(4));
                }
                public void propertyChange(PropertyChangeEvent event) {
                    // A "create" event with 4 is what actually adds a point. The code that fires
                    // it is not in this class. Other values are ignored here.
                    if(event.getPropertyName() == "create") {
                        int val = ((Integer)event.getNewValue()).intValue();
                        if(val == 4) {
                            Coordinate c;
                            Point point = rgp.actionManager.menuPoint;
                            // With no remembered menu point, the new point is placed at the map
                            // center.
                            if(point == null) {
                                c = CoordinateFactory.newAdvancedCoordinate(rgp.getMap().getCenter().getX(), rgp.getMap().getCenter().getY());
                            }
                            else {
                                // The remembered point is divided by the zoom in place. For
                                // example, zoom 2 turns (300,200) into (150,100). The shared
                                // menuPoint itself is changed, and convertPointToCoord then reads
                                // the divided values.
                                point.x = (int)(point.x/rgp.getZoom());
                                point.y = (int)(point.y/rgp.getZoom());
                                c = rgp.convertPointToCoord(rgp.actionManager.menuPoint);
                            }

                            // Округление вр. координаты
                            if(rgp.getMap().isRoundCoords()) {
                                // When the map rounds coordinates, the new coordinate is rounded
                                // to the draw parameters' coordPrec before it is used.
                                c.roundCoords(rgp.getMap().getDrawParameters().coordPrec);
                            }
                            // создать объект типа ГП - ТОЧКИ
                            GPPoints p = new GPPoints();
                            // добавить точку
                            p.addPoint(c);
                            // Both the coordinate and its GPPoints contour are marked editable, so
                            // the new point can be dragged straight away.
                            c.setEditable(true);
                            // определить формат отображения координата по умолчанию
                            CoordinateSettings cs = new CoordinateSettings();
                            // The coordinate display type is taken from the active layer's
                            // settings, read with getSettings(true), and placed in a fresh
                            // CoordinateSettings.
                            cs.setCoordType(((LayerSettings)
                                rgp.getMap().getActiveLayer().getSettings(true)).getCoordType(true));
                            // задать формат
                            c.setSettings(cs);
                            p.setEditable(true);
                            // создать новый графический объект
                            GraphicObject gobject = new GraphicObject();
                            // The new object gets fresh ObjectSettings with symbol mode turned
                            // off, so only the point contour is drawn.
                            gobject.setEditable(true);
                            // задать настройки граф. объекту по умолчанию
                            gobject.setSettings(new ObjectSettings());
                            // скрыть символ
                            gobject.getSettings(false).setEnableSymbolMode(Boolean.FALSE);
                            // The contour is attached before the object is added to the map and
                            // before numbering, which works on the whole object.
                            gobject.addContour(p, true);
                            // добавить в карту
                            rgp.addFeature(gobject);
                            // запомнить добавленный контур
                            rgp.actionManager.currentFeature = p;

                            // применить настройки новому объекту
                            rgp.getPaintSettingsViewer().work(null, c);
                            // расчитать и добавить номер точке
                            GraphicUtils.calculateCoordNums(rgp.getMap(), gobject, -1, true);

                            // A one-element list, so the selection tree is built around just the
                            // new object.
                            java.util.List<GraphicObject> gobjects = new ArrayList<GraphicObject>(1);
                            gobjects.add(gobject);
                            // отключить выделение предыдущего исходящего графического объекта
                            rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                            // создать модель выделения (единственный выбраный граф. объект)
                            rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap,
                                                                              gobjects,
                                                                              gobject.getBound(),
                                                                              rgp.selectionCenter.stm,
                                                                              10);
                            // The selection model is rebuilt around the new object with its bound
                            // and depth argument 10. Then the mode is reset to 0.
                            rgp.setEditMode(true);
                            // сбросить режим панели
                            rgp.actionManager.setMode(0);
                            // видимость корневой моделью выделения
                            if(rgp.selectionCenter.stm.getActiveFeatureRoot() != null)
                                rgp.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
                            // Repaints, then fires mode 100. That presses the selection tool and
                            // releases this button, so the tool ends after one point.
                            rgp.paint(2);
                            // A "mode" event with 100 reaches every mode action, including this
                            // one through its own "mode" branch, which releases it.
                            changeCenter.firePropertyChange("mode", null, new Integer(100));
                        }
                    }
                    // Handled as a separate if and not an else, so a single event is checked
                    // against both property names.
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 4) {
                                setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            // Ctrl+Shift+N. Adding the two mask constants equals OR-ing them, since they are
            // separate bits.
            setupAction(createPointAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),
                    "/pictures/point.gif",
                    "report.popup.create.point",
                    "report.popup.create.point_descr",
                    true);
        }
        return createPointAction;
    }

    // создать линию
    public PressedAction getCreateLineAction() {
        if(createLineAction == null) {
            createLineAction = new PropertyPressedAction(new String[] {"create", "mode"}, changeCenter) {
            public void actionPerformed(ActionEvent e) {
                rgp.actionManager.panelMode = 100;
                // Line drawing uses actionManager mode 2. This action ignores "create" events even
                // though it is registered for them.
                rgp.actionManager.setMode(2);
                rgp.setEditMode(true);
                rgp.setCurrentCursor(CustomCursor.getCursor(CustomCursor.CREATE));
                // отключить выделение
                rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                rgp.paint(2);
                // Fired after the cursor and selection changes, so the line button becomes the
                // only pressed mode button.
                changeCenter.firePropertyChange("mode", null, new Integer(2));
            }

            public void propertyChange(PropertyChangeEvent event) {
                if(event.getPropertyName() == "mode") {
                    if(((Integer)event.getNewValue()).intValue() == 2) {
                        setPressed(true);
                    }
                    else {
                        setPressed(false);
                    }
                }
            }
        };
        // Ctrl+Shift+K.
        setupAction(createLineAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),
                "/pictures/polyline.gif",
                "report.popup.create.line",
                "report.popup.create.line_descr",
                true);
        }
        return createLineAction;
    }

    // создать полигон

    public PressedAction getCreatePolygonAction() {
        if(createPolygonAction == null) {
            createPolygonAction = new PropertyPressedAction(new String[] {"create", "mode"}, changeCenter) {

            public void actionPerformed(ActionEvent e) {
                rgp.actionManager.panelMode = 100;
                // Polygon drawing uses mode 5. It is entered the same way as line drawing.
                rgp.actionManager.setMode(5);
                rgp.setEditMode(true);
                rgp.setCurrentCursor(CustomCursor.getCursor(CustomCursor.CREATE));
                // отключить выделение
                rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                rgp.paint(2);
                changeCenter.firePropertyChange("mode", null, new Integer(5));
            }


            public void propertyChange(PropertyChangeEvent event) {
                if(event.getPropertyName() == "mode") {
                    if(((Integer)event.getNewValue()).intValue() == 5) {
                        setPressed(true);
                    }
                    else {
                        setPressed(false);
                    }
                }
            }
        };
        // Ctrl+Shift+G.
        setupAction(createPolygonAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),
                    "/pictures/polygon.gif",
                    "report.popup.create.polygon",
                    "report.popup.create.polygon_descr",
                    true);
        }
        return createPolygonAction;
    }

    // создать экспликацию
    public PressedAction getCreateReferenceAction() {
        if(createReferenceAction == null) {
            createReferenceAction = new PropertyPressedAction(new String[] {"create", "mode"}, changeCenter) {
                public void actionPerformed(ActionEvent e) {
                    rgp.actionManager.panelMode = 100;
                    // Reference creation uses mode 1. Like the line and polygon tools, it only
                    // toggles on "mode" events.
                    rgp.actionManager.setMode(1);
                    rgp.setEditMode(true);
                    rgp.setCurrentCursor(CustomCursor.getCursor(CustomCursor.CREATE));
                    // отключить выделение
                    rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                    rgp.paint(2);
                    changeCenter.firePropertyChange("mode", null, new Integer(1));
                }
                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 1) {
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            // Ctrl+Shift+D.
            setupAction(createReferenceAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),
                    "/pictures/reference.gif",
                    "report.popup.create.reference",
                    "report.popup.create.reference_descr",
                    true);
        }
        return createReferenceAction;
    }

    // создать текст
    public PressedAction getCreateScriptAction() {
        if(createScriptAction == null) {
            createScriptAction = new PropertyPressedAction(new String[] {"create", "mode"}, changeCenter) {

                public void actionPerformed(ActionEvent e) {
                    rgp.actionManager.panelMode = 100;
                    // Text creation uses mode 3. The text itself is built when a "create" event
                    // with 3 arrives.
                    rgp.actionManager.setMode(3);
                    rgp.setEditMode(true);
                    rgp.setCurrentCursor(CustomCursor.getCursor(CustomCursor.CREATE));
                    // отключить выделение
                    rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                    rgp.paint(2);
                    changeCenter.firePropertyChange("mode", null, new Integer(3));
                }

                public void propertyChange(PropertyChangeEvent event) {
                    if(event.getPropertyName() == "create") {
                        int val = ((Integer)event.getNewValue()).intValue();
                        // Only the value 3 builds a text. The first anchor comes from the menu
                        // point or the map center, exactly as in point creation.
                        if(val == 3) {
                            Coordinate c;
                            Point point = rgp.actionManager.menuPoint;
                            if(point == null) {
                                c = CoordinateFactory.newAdvancedCoordinate(rgp.getMap().getCenter().getX(), rgp.getMap().getCenter().getY());
                            }
                            else {
                                // The menu point is divided by the zoom in place before it is
                                // converted, as in point creation.
                                point.x = (int)(point.x/rgp.getZoom());
                                point.y = (int)(point.y/rgp.getZoom());
                                c = rgp.convertPointToCoord(rgp.actionManager.menuPoint);
                            }
                            // создать объект типа ГП - ТЕКСТ
                            GPText text = new GPText();
                            // задать текст
                            text.setText(LocaleResources.getString("report.script.new"));
                            // добавить точку
                            text.addPoint(c);
                            c.setEditable(true);
                            // параметры отрисовки для расчёта второй точки текста
                            DrawParameters drawParameters = new DrawParameters((Graphics2D)rgp.getGraphics(),
                                                     rgp.getMap().getWidth(),
                                                     rgp.getMap().getHeight(),
                                                     rgp.getMap().getCenter(),
                                                     rgp.getMap().getScale(), false);
                            // Fresh LayerSettings are placed in the draw parameters before the
                            // renderer uses them.
                            drawParameters.settings = new LayerSettings();
                            text.setEditable(true);
                            // создать новый графический объект
                            GraphicObject gobject = new GraphicObject();
                            // The contour is attached and the parent set to the active layer
                            // before the renderer works out the second point and the bound.
                            gobject.addContour(text, true);
                            gobject.setEditable(true);
                            // задать графическому объекту текущий слой
                            gobject.setParent(rgp.getMap().getActiveLayer());

                            // The renderer obtained with getRenderer(1) works out the second
                            // anchor from the first one. The text then holds two points.
                            Coordinate c2 = ((GPTextRenderer)(Object)text.getRenderer(1)).
                                calculateSecondCoord(drawParameters, c);
                            text.addPoint(c2);
                            c2.setEditable(true);
                            // вычислить границы текста
                            ((GPTextRenderer)(Object)text.getRenderer(1)).calculateBound(drawParameters);
                            // применить настройки новому тексту
                            rgp.getPaintSettingsViewer().work(null, text);
                            // пересчитать bound
                            gobject.recalculateBound();
                            // добавить в карту
                            rgp.addFeature(gobject);

                            // отключить выделение предыдущего исходящего графического объекта
                            List<GraphicObject> gobjects = new ArrayList(1);
                            gobjects.add(gobject);
                            // The previous selection is cleared, then a selection model is built
                            // around only the new text, with depth argument 1.
                            rgp.selectionCenter.listener.unSelectObjects(rgp.selectionCenter.stm);
                            // создать модель выделения (единственный выбраный граф. объект)
                            rgp.selectionCenter.listener.createSelectionTreeModel(rgp.mmap,
                                                                              gobjects,
                                                                              gobject.getBound(),
                                                                              rgp.selectionCenter.stm,
                                                                              1);
                            rgp.setEditMode(true);
                            // сбросить режим панели
                            rgp.actionManager.setMode(0);
                            // показать активный объект
                            if(rgp.selectionCenter.stm.getActiveFeatureRoot() != null)
                                rgp.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
                            rgp.paint(2);
                            // As with points, fires mode 100 so the tool ends after one text.
                            changeCenter.firePropertyChange("mode", null, new Integer(100));
                        }
                    }
                    if(event.getPropertyName() == "mode") {
                        if(((Integer)event.getNewValue()).intValue() == 3) {
                            setPressed(true);
                        }
                        else {
                            setPressed(false);
                        }
                    }
                }
            };
            // Ctrl+Shift+Y.
            setupAction(createScriptAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),
                    "/pictures/text.gif",
                    "report.popup.create.script",
                    "report.popup.create.script_descr",
                    true);
        }
        return createScriptAction;
    }

    public PressedAction getLegendAction() {
        if(legendAction == null) {
            legendAction = new PressedAction() {
                // Set only when this action creates the bar itself. After that, the panel's stored
                // toolbar is the one that is toggled.
                LegendBar legendBar;
                public void actionPerformed(ActionEvent e) {
                    // The bar is created and handed to the panel only when the panel has none yet.
                    if(rgp.getLegendToolBar() == null) {
                        legendBar = new LegendBar(true);
                        legendBar.init(rgp);
                        rgp.setLegendToolBar(legendBar);
                    }
                    // The added flag tracks whether the bar is in the frame's content pane. Each
                    // click flips it and the pressed state together.
                    if(rgp.getLegendToolBar().added) {
                        // Assumes the panel's frame is a JFrame, as the cast requires.
                        rgp.getLegendToolBar().removeMeFromContainer(((JFrame)JOptionPane.getFrameForComponent(rgp)).getContentPane());
                        rgp.getLegendToolBar().added = false;
                        setPressed(false);
                    }
                    else {
                        // Docks the bar on the east side of the frame's content pane.
                        rgp.getLegendToolBar().addMeToContainer(((JFrame)JOptionPane.getFrameForComponent(rgp)).getContentPane(), BorderLayout.EAST);
                        rgp.getLegendToolBar().added = true;
                        setPressed(true);
                    }
                    rgp.setEditMode(true);
                }
            };
            // Bound to the bare K key.
            setupAction(legendAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_K, 0),
                    "/pictures/legend.gif",
                    "menu.legend",
                    "menu.legend",
                    true
                    );
        }
        return legendAction;
    }

    public PressedAction getSelectionTreeAction() {
        if(selectionTreeAction == null) {
            selectionTreeAction = new PressedAction() {
                public void actionPerformed(ActionEvent e) {
                    rgp.setEditMode(true);
                    // The selection viewer is fetched for the panel's frame. Its visibility
                    // decides whether this click hides it or opens it with work(rgp).
                    SelectionViewer v = rgp.getSelectionCenter().getSelectionViewer(JOptionPane.getFrameForComponent(rgp));
                    if(v.isVisible()) {
                        v.hide();
                        setPressed(false);
                    }
                    else {
                        v.work(rgp);
                        setPressed(true);
                    }
                }
            };
            // Ctrl+J.
            setupAction(selectionTreeAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_J, ActionEvent.CTRL_MASK),
                    "/pictures/wcticon.gif",
                    "report.popup.selection_tree",
                    "report.popup.selection_tree_descr",
                    true);
        }
        return selectionTreeAction;
    }

    // инструменты с текстом
    public AbstractAction getTextAction() {
        if(textAction == null) {
            // Holder for the text-tools split button. Rebind, auto-place, position, decimation,
            // script on, off and invert, coordinates, line length and numbering cast its view to
            // PopupButton and set themselves as its default.
            textAction = new com.galsavex.wc.swing.action.PopupAction() {
                public void actionPerformed(ActionEvent event) {}
            };
            // Registered with the attach icon and the rebind keys. Rebind is also one of the tools
            // that set themselves as this button's default.
            setupAction(textAction, rgp, null,
                    "/pictures/attach.gif",
                    "report.popup.procedure.rebind",
                    "report.popup.procedure.rebind_descr",
                    true);
        }
        return textAction;
    }

    // раскрашивание объектов
    public AbstractAction getObjectPainterAction() {
        if(objectPainterAction == null) {
            // Holder for the object-painter popup button. Its body is empty, and Ctrl+O is
            // attached.
            objectPainterAction = new com.galsavex.wc.swing.action.PopupAction() {

                public void actionPerformed(ActionEvent event) {}
            };
            setupAction(objectPainterAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK),
                    "/pictures/painter.gif",
                    "report.popup.object_painter",
                    "report.popup.object_painter_descr",
                    true);
        }
        return objectPainterAction;
    }

    // загрузить цветовую схему
    public AbstractAction getLoadColorSchemeAction() {
        if(loadColorSchemeAction == null) {
            loadColorSchemeAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // After loading the palette, the scope popup is switched to map scope, the
                    // paint action is run with a synthetic event and the old scope is restored.
                    // The map-scope confirmation therefore appears here as well, and declining it
                    // leaves the colours unpainted.
                    rgp.loadPalette();
                    // запомнить режим
                    Action oldAction = rgp.getScriptSourcePopup().getAction();
                    // на всю карту
                    rgp.getScriptSourcePopup().setAction(getForMapAction());
                    // раскрасить
                    getPaintObjectsAction().actionPerformed(new ActionEvent(rgp, -1, ""));
                    // восстановить режим
                    rgp.getScriptSourcePopup().setAction(oldAction);
                }
            };
            setupAction(loadColorSchemeAction, rgp, null,
                    null,
                    "report.popup.load_color",
                    "report.popup.load_color_descr",
                    true);
        }
        return loadColorSchemeAction;
    }

    // сохранить цветовую схему
    public AbstractAction getSaveColorSchemeAction() {
        if(saveColorSchemeAction == null) {
            saveColorSchemeAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Delegates entirely to the panel's palette saving.
                    rgp.savePalette();
                }
            };
            setupAction(saveColorSchemeAction, rgp, null,
                    null,
                    "report.popup.save_color",
                    "report.popup.save_color_descr",
                    true);
        }
        return saveColorSchemeAction;
    }

    // выбор яркости заливок
    public AbstractAction getSelectBrightnessAction() {
        if(selectBrightnessAction == null) {
            selectBrightnessAction = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    // Opens the brightness dialog. Its getResult is what the paint action later
                    // passes to doObjectsPainter.
                    rgp.getColorBrightnessDialog().work();
                }
            };
            setupAction(selectBrightnessAction, rgp, null,
                    null,
                    "report.popup.select_brightness",
                    "report.popup.select_brightness_descr",
                    true);
        }
        return selectBrightnessAction;
    }

    // перекрасить заливки объектов
    public AbstractAction getPaintObjectsAction() {
        if(paintObjectsAction == null) {
            paintObjectsAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    java.util.List<GraphicObject> features = getSelectedObjects();
                    if(features != null) {
                        // The brightness dialog's current result is applied to the listed objects.
                        // Map scope then repaints with 3, and any other scope with 2.
                        rgp.doObjectsPainter(rgp.getColorBrightnessDialog().getResult(), features);
                        // если режим - для всей карты
                        if(rgp.getScriptSourcePopup().getAction().equals(getForMapAction()))
                            rgp.paint(3);
                        else
                            rgp.paint(2);
                    }
                }
            };
            setupAction(paintObjectsAction, rgp, null,
                    null,
                    "report.popup.paint_objects",
                    "report.popup.paint_objects_descr",
                    true);
        }
        return paintObjectsAction;
    }

    // вернуться к прежней заливке
    public AbstractAction getUnpaintObjectsAction() {
        if(unpaintObjectsAction == null) {
            unpaintObjectsAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                }
            };
            setupAction(unpaintObjectsAction, rgp, null,
                    null,
                    "report.popup.unpaint_objects",
                    "report.popup.unpaint_objects_descr",
                    true);
        }
        return unpaintObjectsAction;
    }

    // написать длину линии
    public AbstractAction getCutLineLen() {
        if(cutLineLenAction == null) {
            cutLineLenAction = new AbstractAction() {
                // Cached dialog, created on the first use.
                private CutLineLengthParamsDialog paramsDialog;
                public void actionPerformed(ActionEvent e) {
                    if(paramsDialog == null) {
                        paramsDialog = new CutLineLengthParamsDialog(JOptionPane.getFrameForComponent(rgp));
                    }
                    // The dialog is shown before the scope is resolved. A layer or map
                    // confirmation therefore follows it.
                    paramsDialog.work();
                    List<GraphicObject> features = getSelectedObjects();
                    if(features != null) {
                        // Passes the dialog's union, hide and sum settings for the listed objects.
                        rgp.cutLineLen(features, paramsDialog.getUnion(), paramsDialog.getHide(), paramsDialog.getSum());
                        rgp.paint(2);
                    }
                    // запоминаем используемое действие инструмента
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(cutLineLenAction);
                }
            };
            // Bound to the bare L key.
            setupAction(cutLineLenAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_L, 0),
                    "/pictures/line_len.gif",
                    "report.popup.line_len",
                    "report.popup.line_len_descr",
                    true);
        }
        return cutLineLenAction;
    }

    // Правка параметров буфера
    public AbstractAction getCreateBufferObjectAction() {
        if(createBufferObjectAction == null) {
            createBufferObjectAction = new AbstractAction() {
                // Cached buffer dialog, kept with this action.
                private BufferParamsDialog bufferParamsDialog;

                public void actionPerformed(ActionEvent e) {
                    if(bufferParamsDialog == null) {
                        bufferParamsDialog = new BufferParamsDialog(JOptionPane.getFrameForComponent(rgp));
                    }
                    // The dialog receives the layer list and the current map scale. A null result,
                    // meaning nothing to apply, skips creation without asking for the scope.
                    BufferParams params = bufferParamsDialog.work(rgp.getMap().getLayers(), rgp.getMap().getScale());
                    if(params != null) {
                        List<GraphicObject> features = getSelectedObjects();
                        if(features != null) {
                            // создать объекты буфера
                            rgp.createBufferObjects(features, params);
                            // Repaints with argument 3 after the buffer objects are created.
                            rgp.paint(3);
                        }
                    }
                }
            };
            setupAction(createBufferObjectAction, rgp, null,
                    "/pictures/create_buffer.gif",
                    "report.popup.create_buffer",
                    "report.popup.create_buffer_descr",
                    true);
        }
        return createBufferObjectAction;
    }

    // Нанести номера точек
    public AbstractAction getNumerationAction() {
        if(numerationAction == null) {
            numerationAction = new AbstractAction() {
                private NumerationDialog dialog;
                public void actionPerformed(ActionEvent e) {
                    List<GraphicObject> features = getSelectedObjects();
                    if(features != null) {
                        if(dialog == null) {
                            // Created on the first use with a fixed Russian title and true as the
                            // third argument.
                            dialog = new NumerationDialog(JOptionPane.getFrameForComponent(rgp),
                                                          "Автонумерация точек",
                                                          true
                                                         );
                        }
                        // work() returning false leaves numbering unchanged. The text-tools button
                        // still takes this action as its default.
                        if(dialog.work()) {
                            // The active layer id is stored as the numbering base. Every listed
                            // object's calculated flag is cleared so calculateCoordNums renumbers
                            // all of them with the chosen style.
                            int style = dialog.getResult();
                            // запомнить текущий слой для нумерации ( нумерация от него )
                            rgp.getMap().numeration.setCurrentLayerId(rgp.getMap().getActiveLayer().getId());
                            // убрать кеш посчитанной нумерации
                            for(GraphicObject feature: features)
                                feature.setCalculatedCoordsNum(false);
                            // нумеруем
                            GraphicUtils.calculateCoordNums(rgp.getMap(), features, style);
                            // нанести на экран
                            rgp.paint(3);
                        }
                    }
                    // запоминаем используемое действие инструмента
                    ((PopupButton)((com.galsavex.wc.swing.action.PopupAction)getTextAction()).getView()).setDefaultAction(numerationAction);
                }
            };
            setupAction(numerationAction, rgp, null,
                    "/pictures/autonum.gif",
                    "report.popup.numeration",
                    "report.popup.numeration_descr",
                    true);
        }
        return numerationAction;
    }

    // Разрешить разбивку текста выноски
    public PressedAction getForScriptAction() {
        if(forScriptAction == null) {
            forScriptAction = new PressedAction() {

                public void actionPerformed(ActionEvent e) {
                    // Pushes the button's current pressed state into the panel. The script actions
                    // read it back through isForScript.
                    rgp.setForScript(isPressed());
                }
            };
            setupAction(forScriptAction, rgp,
                    null,
                    null,
                    "report.popup.mode.for_script",
                    "report.popup.mode.for_script_descr",
                    true);
            // Starts pressed, set after setupAction. The for-points toggle has no such call.
            forScriptAction.setPressed(true);
        }
        return forScriptAction;
    }

    // Разрешить перемещение точек с выноской
    public PressedAction getForPointsAction() {
        if(forPointsAction == null) {
            forPointsAction = new PressedAction() {

                public void actionPerformed(ActionEvent e) {
                    // Mirrors the for-script toggle for isForPoints, which the script actions also
                    // pass on.
                    rgp.setForPoints(isPressed());
                }
            };
            setupAction(forPointsAction, rgp,
                    null,
                    null,
                    "report.popup.mode.for_points",
                    "report.popup.mode.for_points_descr",
                    true);
        }
        return forPointsAction;
    }

    // экспорт/импорт
    public AbstractAction getExportImportAction() {
        if(exportImportAction == null) {
            exportImportAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Opens the export/import dialog with all layers, the current selection, the
                    // active root feature and 0 as the last argument.
                    rgp.getEiDialog().work(rgp.getMap().getLayers(), rgp.getSelectionCenter().stm.getSelectedFeatures(), rgp.getSelectionCenter().stm.getActiveFeatureRoot(), 0);
                }
            };
            setupAction(exportImportAction, rgp, null,
                    "/pictures/exp_imp.gif",
                    "report.popup.export_import",
                    "report.popup.export_import_descr",
                    true);
        }
        return exportImportAction;
    }

    // создание закладки
    public AbstractAction getCreateBookmarkAction(int index) {
       // Both lists are created together on first use, nine entries each, by initBookmarks.
       if(createBookmarkAction == null || gotoBookmarkAction == null) {
          initBookmarks();
       }
       // When index reaches the list size, one goto/create pair is added at the end. get(index)
       // below therefore succeeds only if index was at most the old size. Example: with 9 entries,
       // index 9 appends and returns entry 9.
       if(index >= createBookmarkAction.size()) {
           // Goto actions receive both command names, while create actions receive only
           // "create_bookmark".
           GotoBookmarkAction action = new GotoBookmarkAction(rgp, index, new String[] {
              "create_bookmark",
              "goto_bookmark"
           });
           gotoBookmarkAction.add(action);
           // Each new action's accelerator is mapped to its NAME in the focused-window input map,
           // and the NAME to the action in the action map. The key then works wherever focus is
           // within the window.
           rgp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke)action.getValue(AbstractAction.
              ACCELERATOR_KEY), action.getValue(AbstractAction.NAME));
           rgp.getActionMap().put(action.getValue(AbstractAction.NAME), action);
           // Appended to the panel's bookmark popups only when they exist. initBookmarks does not
           // touch the popups.
           if(rgp.getGotoBPopup() != null)
             rgp.getGotoBPopup().add(action);

           CreateBookmarkAction action1 = new CreateBookmarkAction(rgp, index,
              new String[] {
              "create_bookmark"});
           createBookmarkAction.add(action1);
           rgp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke)action1.getValue(AbstractAction.
              ACCELERATOR_KEY), action1.getValue(AbstractAction.NAME));
           rgp.getActionMap().put(action1.getValue(AbstractAction.NAME), action1);
           if(rgp.getCreateBPopup() != null)
             rgp.getCreateBPopup().add(action1);
       }
       return createBookmarkAction.get(index);
    }
    // выбор закладки
    public AbstractAction getGotoBookmarkAction(int index) {
       if(createBookmarkAction == null || gotoBookmarkAction == null) {
          initBookmarks();
       }
       // Never grows the list. The index must lie below the current size.
       return gotoBookmarkAction.get(index);
    }

    // Переход на закладку по номеру
    public AbstractAction getJumpToBookmarkAction() {
        if(jumpToBookmarkAction == null) {
            jumpToBookmarkAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // A null answer means the dialog was dismissed, and nothing happens.
                    String num = JOptionPane.showInputDialog(rgp,
                            "Укажите номер закладки.",
                            "Переход на закладку",
                            JOptionPane.WARNING_MESSAGE);
                    if(num != null) {
                        int position = -1;
                        try {
                            // User numbers start at 1. For example, "3" becomes position 2. A
                            // parse failure and "0" both give -1 and are skipped.
                            position  = Integer.parseInt(num) - 1;
                        }
                        catch(Exception ex) {position = -1;}
                        if(position > -1) {
                            // Nothing happens unless the map reports bookmark creation as enabled.
                            if(!rgp.getMap().isCreateBookmark()) {
                                return;
                            }
                            rgp.getMap().gotoBookmark(position);
                            java.util.List<Bookmark> bookmarks = rgp.getMap().getBookmarks();
                            // Searches forward from the next position, wrapping to 0 at the end,
                            // for the first non-empty bookmark. Example: 5 bookmarks, position 3,
                            // slot 4 empty and slot 0 filled gives next = 0. If every other slot
                            // is empty, the loop ends back at position.
                            int next = position + 1;
                            while(next != position) {
                                if(next >= bookmarks.size())
                                    next = 0;
                                if(!bookmarks.get(next).isEmpty())
                                    break;
                                next++;
                            }
                            // следующий переход на закладку
                            rgp.setGotoBButtonAction(next);
                            rgp.paint(3);
                        }
                    }
                }
            };
            // Ctrl+M.
            setupAction(jumpToBookmarkAction, rgp, KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK),
                    null,
                    "report.popup.jump_bookmark",
                    "report.popup.jump_bookmark_descr",
                    true);
        }
        return jumpToBookmarkAction;
    }

    /**
     * Turns the current action of the script-source popup into the list that the text and paint
     * tools act on. Object mode gives a one-element list, or null when no feature is
     * active. Selected mode returns the selection model's list. Layer and map modes ask for
     * confirmation first and return null unless confirmed. Null is also returned when the popup holds
     * none of the four actions, and map mode returns null when the map has no layers.
     */
    private java.util.List<GraphicObject> getSelectedObjects() {
        java.util.List<GraphicObject> features = null;
        // если режим - включить для объекта
        javax.swing.Action action = rgp.getScriptSourcePopup().getAction();
        // Each scope getter is called here, so the four scope actions are created if needed.
        // Comparison is against those exact instances, which the scope actions store in the popup.
        if(action.equals(getForObjectAction())) {
            if(rgp.getSelectionCenter().stm.getActiveFeatureRoot() != null) {
                features = new ArrayList(1);
                features.add(rgp.getSelectionCenter().stm.getActiveFeatureRoot());
            }
        }
        // если режим - включить для выбранных объектов
        else if(action.equals(getForSelectedAction())) {
            // Returns whatever list the selection model gives.
            features = rgp.getSelectionCenter().stm.getSelectedFeatures();
        }
        else if(action.equals(getForLayerAction())) {
            if(JOptionPane.showConfirmDialog(
               JOptionPane.getFrameForComponent(rgp),
               LocaleResources.getString("report.message.layer_script"),
               LocaleResources.getString("report.message.caution"),
               JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return null;
            }
            // Takes every graphic object of the active layer after confirmation.
            java.util.List<GraphicObject> alayer = rgp.getMap().getActiveLayer().getAllGraphicObjects();
            features = alayer;
        }
        else if(action.equals(getForMapAction())) {
            if(JOptionPane.showConfirmDialog(
               JOptionPane.getFrameForComponent(rgp),
               LocaleResources.getString("report.message.all_script"),
               LocaleResources.getString("report.message.caution"),
               JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return null;
            }
            java.util.List<ClientLayerValue> layers = rgp.getMap().getLayers();
            // The first layer's list becomes the accumulator, and the objects of the later layers
            // are appended to it.
            for(ClientLayerValue layer: layers) {
                if(features == null)
                    features = layer.getAllGraphicObjects();
                else
                    features.addAll(layer.getAllGraphicObjects());
            }
        }
        return features;
    }

    private void initBookmarks() {
        // Builds nine goto/create pairs for indices 0 to 8 and registers each one's accelerator
        // and name in the panel's input and action maps.
        gotoBookmarkAction = new ArrayList(9);
        createBookmarkAction = new ArrayList(9);
        // The count 9 matches the initial capacity of both lists. Later growth happens only
        // through getCreateBookmarkAction.
        for(int i=0;i < 9; i++) {
            GotoBookmarkAction action = new GotoBookmarkAction(rgp, i, new String[] {
               "create_bookmark",
               "goto_bookmark"
            });
            gotoBookmarkAction.add(action);
            rgp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke)action.getValue(AbstractAction.
               ACCELERATOR_KEY), action.getValue(AbstractAction.NAME));
            rgp.getActionMap().put(action.getValue(AbstractAction.NAME), action);

            CreateBookmarkAction action1 = new CreateBookmarkAction(rgp, i,
               new String[] {
               "create_bookmark"});
            createBookmarkAction.add(action1);
            rgp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke)action1.getValue(AbstractAction.
               ACCELERATOR_KEY), action1.getValue(AbstractAction.NAME));
            rgp.getActionMap().put(action1.getValue(AbstractAction.NAME), action1);
        }
    }
}
