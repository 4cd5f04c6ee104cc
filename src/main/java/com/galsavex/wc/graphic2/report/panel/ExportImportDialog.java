/*
 * Modal dialog that exports graphic objects to a file, or imports them from one, in a format the
 * user picks from a list. work() stores the caller's layers and objects, fills the format and
 * layer lists for the chosen mode, and then blocks on the modal dialog. On OK, okAction runs
 * saveFile or loadFile, and work returns the OK result. The path lives in fileField, filled by the
 * "..." chooser and cleared whenever the format changes. After an import the caller reads the
 * getters, which hold only the last run's values because work resets them first.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.dxf.AutoCadDxfFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.geocadtxt.GalsavexTxtFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinforaster.MapInfoRasterFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.shapefile.ArcInfoShapeFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.temp.GeeXmlFormat;
import com.galsavex.wc.jdbc.mapinfo.MapInfoRasterGraphicDAO;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.dialog.GalsavexTxtParamDialog;
import com.galsavex.wc.swing.dialog.ListSelectorDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExportImportDialog extends EscapeDialogExt {
    //Форматы файлов
    public static final String galsavexTxtFormat = "Galsavex TXT";
    public static final String geeXmlFormat = "GEE XML";
    public static final String mapInfoTabFormat = "MapInfo TAB";
    public static final String mapInfoMifFormat = "MapInfo MIF";
    public static final String mapInfoRasterFormat = "MapInfo Растр";
    public static final String arcInfoShapefileFormat = "ArcInfo SHP";
    public static final String autoCadDxfFormat = "Autocad DXF";


    /**
     * Mode values passed to work; any value other than LOAD_MODE sets the dialog up and opens the
     * chooser as for an export.
     */
    public static final int SAVE_MODE = 0;
    public static final int LOAD_MODE = 1;
    private int mode;

    private List<ClientLayerValue> layers;
    /**
     * First layer whose isActive() is true, found in work; null when no layer is active.
     */
    private ClientLayerValue activeLayer;

    /**
     * Caller's selected objects, written when the "selected objects" radio button is chosen.
     */
    private List<GraphicObject> writedObjects;
    private GraphicObject activeObject;

    /**
     * Objects produced by the last import; work sets this back to null, and only the load methods
     * assign it.
     */
    private List<GraphicObject> readedObjects = null;
    /**
     * Name typed for the new layer in okAction; stays null when an existing layer is chosen.
     */
    private String newLayerName;

    private JRadioButton layerCheck;
    private JRadioButton selectedCheck;
    private JRadioButton activeCheck;

    private JList layersList;
    private JList fileFormatList;

    /**
     * Backing vector for the format list, cleared and refilled by initLoad and initSave on each
     * run.
     */
    private Vector<String> fileFormats;

    /**
     * Kept so initLoad and initSave can retitle the layer panel for import or export.
     */
    private TitledBorder border;

    private JTextField fileField;

    /**
     * The dialog itself, used as the parent of child dialogs inside anonymous listeners, where
     * `this` would be the listener; listeners read it only on events, after the constructor has
     * set it.
     */
    private ExportImportDialog it;

    private ListSelectorDialog selectDialog;

    /**
     * Path picked when a MapInfo raster is imported; for that format the chooser selects
     * directories.
     */
    private String openDir;

    /**
     * Parameter dialog for TXT import, created on first use and reused afterwards.
     */
    private GalsavexTxtParamDialog txtDialog;

    public ExportImportDialog(Frame frame) {
        super(frame);
        createGui();
        it = this;
    }

    public ExportImportDialog(Dialog dialog) {
        super(dialog);
        createGui();
        it = this;
    }

    private void createGui() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel objectsPanel = new JPanel(new BorderLayout());
        objectsPanel.setBorder(BorderFactory.createTitledBorder("Объекты для обработки"));
        layerCheck = new JRadioButton("Все объекты выбранного слоя");
        selectedCheck = new JRadioButton("Выбранные объекты");
        activeCheck = new JRadioButton("Только активный объект");
        ButtonGroup group = new ButtonGroup();
        group.add(layerCheck);
        group.add(selectedCheck);
        group.add(activeCheck);
        // Whole-layer processing is the default and the only choice available during import.
        layerCheck.setSelected(true);

        //Слушатель выбора радиокнопки
        ActionListener layerCheckListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setCheck();
            }
        };
        layerCheck.addActionListener(layerCheckListener);
        selectedCheck.addActionListener(layerCheckListener);
        activeCheck.addActionListener(layerCheckListener);

        objectsPanel.add(layerCheck, BorderLayout.NORTH);
        objectsPanel.add(selectedCheck, BorderLayout.CENTER);
        objectsPanel.add(activeCheck, BorderLayout.SOUTH);


        mainPanel.add(objectsPanel, BorderLayout.NORTH);

        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.setBorder(BorderFactory.createTitledBorder("Файл"));
        fileField = new JTextField();

        //кнопка выбора файла
        JButton select = new JButton("...");
        select.addActionListener(new ActionListener() {

            // Chooser and filters are created on the first click and kept, so the chooser reopens
            // in the folder last used.
            private JFileChooser fc;

            private FileFilters.ExtensionFileFilter txtFF;
            private FileFilters.ExtensionFileFilter xmlFF;
            private FileFilters.ExtensionFileFilter tabFF;
            private FileFilters.ExtensionFileFilter mifFF;
            private FileFilters.ExtensionFileFilter shpFF;
            private FileFilters.ExtensionFileFilter dxfFF;
            private FileFilters.ExtensionFileFilter tabRasterFF;

            public void actionPerformed(ActionEvent actionEvent) {
                if (fc == null) {
                    fc = new JFileChooser();

                    txtFF = new FileFilters.ExtensionFileFilter("Формат Galsavex TXT", new String[] {"txt"});

                    xmlFF = new FileFilters.ExtensionFileFilter("Формат GEE XML", new String[] {"gee"});

                    tabFF = new FileFilters.ExtensionFileFilter("Формат MapInfo TAB", new String[] {"tab"});

                    mifFF = new FileFilters.ExtensionFileFilter("Формат MapInfo MIF", new String[] {"mif"});

                    shpFF = new FileFilters.ExtensionFileFilter("Формат ArcInfo SHP", new String[] {"shp"});
                    dxfFF = new FileFilters.ExtensionFileFilter("Формат Autocad DXF", new String[] {"dxf"});

                    
                    // Both MapInfo filters use the "tab" extension and differ only in their
                    // description.
                    tabRasterFF = new FileFilters.ExtensionFileFilter("Формат MapInfo Растр", new String[] {"tab"});

                }
                // Every filter is removed before the one for the current format is added, so
                // filters do not pile up when the user switches formats between clicks; removing a
                // filter the chooser does not hold has no effect.
                fc.removeChoosableFileFilter(txtFF);
                fc.removeChoosableFileFilter(xmlFF);
                fc.removeChoosableFileFilter(tabFF);
                fc.removeChoosableFileFilter(mifFF);
                fc.removeChoosableFileFilter(shpFF);
                fc.removeChoosableFileFilter(dxfFF);
                fc.removeChoosableFileFilter(tabRasterFF);
                // Reset on every click because the raster branch below switches the reused chooser
                // to directories.
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // Each file format adds a single filter; the raster format adds none and asks for
                // a directory instead.
                if (fileFormatList.getSelectedValue().equals(geeXmlFormat)) {
                        fc.addChoosableFileFilter(xmlFF);
                } else if (fileFormatList.getSelectedValue().equals(galsavexTxtFormat)) {
                        fc.addChoosableFileFilter(txtFF);
                }else if (fileFormatList.getSelectedValue().equals(mapInfoTabFormat)) {
                        fc.addChoosableFileFilter(tabFF);
                }else if (fileFormatList.getSelectedValue().equals(mapInfoMifFormat)) {
                        fc.addChoosableFileFilter(mifFF);
                }else if (fileFormatList.getSelectedValue().equals(arcInfoShapefileFormat)) {
                        fc.addChoosableFileFilter(shpFF);
                }else if (fileFormatList.getSelectedValue().equals(autoCadDxfFormat)) {
                        fc.addChoosableFileFilter(dxfFF);
                }else if (fileFormatList.getSelectedValue().equals(mapInfoRasterFormat)) {
                        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }

                int result;
                // Open dialog for import, save dialog otherwise.
                if (mode == LOAD_MODE) {
                    result = fc.showOpenDialog(it);
                } else {
                    result = fc.showSaveDialog(it);
                }
                if (result == JFileChooser.APPROVE_OPTION) {
                    String path = fc.getSelectedFile().getPath();

                    //необходимо сделать необходимое расширение файла
                    if (fileFormatList.getSelectedValue().equals(geeXmlFormat)) {
                        if (!path.substring(path.length() - 4).equalsIgnoreCase(".gee")) {
                            path = path + ".gee";
                        }
                    } else if (fileFormatList.getSelectedValue().equals(galsavexTxtFormat)) {
                        if (!path.substring(path.length() - 4).equalsIgnoreCase(".txt")) {
                            path = path + ".txt";
                        }
                    } else if (fileFormatList.getSelectedValue().equals(mapInfoTabFormat)) {
                        if (!path.substring(path.length() - 4).equalsIgnoreCase(".tab")) {
                            path = path + ".tab";
                        }
                    } else if (fileFormatList.getSelectedValue().equals(mapInfoMifFormat)) {
                        if (!path.substring(path.length() - 4).equalsIgnoreCase(".mif")) {
                            path = path + ".mif";
                        }
                    } else if (fileFormatList.getSelectedValue().equals(arcInfoShapefileFormat)) {
                        if (!path.substring(path.length() - 4).equalsIgnoreCase(".shp")) {
                            path = path + ".shp";
                        }
                    } else if (fileFormatList.getSelectedValue().equals(autoCadDxfFormat)) {
                        if (!path.substring(path.length() - 4).equalsIgnoreCase(".dxf")) {
                            path = path + ".dxf";
                        }
                    }
                    
                    fileField.setText(path);
                }

            }
        });
        filePanel.add(fileField, BorderLayout.CENTER);
        filePanel.add(select, BorderLayout.EAST);
        mainPanel.add(filePanel, BorderLayout.SOUTH);

        JPanel ffPanel = new JPanel(new BorderLayout());
        ffPanel.setBorder(BorderFactory.createTitledBorder("Формат файла"));
        //добавление форматов файлов
        fileFormats = new Vector<String>(7);
        fileFormatList = new JList(fileFormats);
        // Any change of format empties the path, so a path chosen for one format is never kept for
        // another.
        fileFormatList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                //очистка имени файла
                fileField.setText("");
            }
        });
        ffPanel.add(new JScrollPane(fileFormatList));
        mainPanel.add(ffPanel, BorderLayout.CENTER);

        // Options go on the right and the layer list fills the centre.
        add(mainPanel, BorderLayout.EAST);

        JPanel layersPanel = new JPanel(new BorderLayout());
        // Empty title for now; initLoad and initSave set it for the current mode.
        border = BorderFactory.createTitledBorder("");
        layersPanel.setBorder(border);
        layersList = new JList();
        layersPanel.add(new JScrollPane(layersList), BorderLayout.CENTER);

        add(layersPanel, BorderLayout.CENTER);


        this.setSize(420, 375);
        // Modal, so setVisible(true) in work blocks until the dialog closes.
        this.setModal(true);
        this.setLocationRelativeTo(this.getParent());

    }

    /**
     * Запуск диалога
     * @param layers слои для выбора куда записать
     * @param writedObjects объекты которые мы хотим экспорт
     * @param activeObject активный объект
     * @param mode режим (экспорт импорт)
     * @return успешность завершения
     */
    public boolean work(List<ClientLayerValue> layers, List<GraphicObject> writedObjects, GraphicObject activeObject, int mode) {
        // Previous results are cleared so the getters never return values from an earlier run.
        this.layers = layers;
        this.mode = mode;
        this.writedObjects = writedObjects;
        this.activeObject = activeObject;
        readedObjects = null;
        newLayerName = null;
        openDir = null;
        activeLayer = null;

        // Only the first active layer is taken. When no layer is active, activeLayer stays
        // null.
        for (ClientLayerValue layer : layers) {
            if (layer.isActive()) {
                activeLayer = layer;
                break;
            }
        }

        // Both init methods fill the lists before the dialog is shown.
        if (mode == LOAD_MODE) {
            initLoad();
        } else {
            initSave();
        }
        // Returns only after the dialog closes; the load or save has already run inside okAction
        // by then.
        setVisible(true);
        return getOkResult();
    }

    /**
     * Включение формата для загрузки
     */
    private void initLoad() {
        this.setTitle("Импорт объектов");
        border.setTitle("Слой для импорта");

        // Import offers five formats, including DXF, which export does not list.
        fileFormats.clear();
        fileFormats.add(galsavexTxtFormat);
        fileFormats.add(mapInfoMifFormat);
        fileFormats.add(arcInfoShapefileFormat);
        fileFormats.add(autoCadDxfFormat);
        fileFormats.add(mapInfoRasterFormat);
        fileFormatList.setListData(fileFormats);

        fileFormatList.setSelectedIndex(0);

        // Import always works on a whole layer, so the other two object choices are disabled.
        selectedCheck.setEnabled(false);
        activeCheck.setEnabled(false);
        layerCheck.setSelected(true);

        //добавление нового слоя
        layers.add(0, new ClientLayerValue(-1, "<<Новый слой>>"));
        layersList.setListData(layers.toArray());
        // The new-layer row is preselected.
        layersList.setSelectedIndex(0);

        fileFormatList.setSelectedIndex(0);
    }

    /**
     * Включение формата для экспорта
     */
    private void initSave() {
        this.setTitle("Экспорт объектов");
        border.setTitle("Слой для экспорта");

        // Export offers four formats.
        fileFormats.clear();
        fileFormats.add(galsavexTxtFormat);
        fileFormats.add(mapInfoMifFormat);
        fileFormats.add(arcInfoShapefileFormat);
        fileFormats.add(mapInfoRasterFormat);
        fileFormatList.setListData(fileFormats);
        fileFormatList.setSelectedIndex(0);

        // Both narrower options start disabled. "Selected objects" is enabled only with an active
        // layer and a non-empty selection, and "active object" also needs activeObject. Example:
        // active layer present, 3 selected objects, activeObject null gives whole layer and
        // selected enabled, active disabled.
        selectedCheck.setEnabled(false);
        activeCheck.setEnabled(false);
        if (activeLayer == null || writedObjects == null || writedObjects.size() <= 0) {
            layerCheck.setSelected(true);
        } else {
            selectedCheck.setEnabled(true);
            if (activeObject != null) {
                activeCheck.setEnabled(true);
            }
        }

        // Fills the layer list to match the current radio choice.
        setCheck();
    }

    /**
     * In save mode, whole-layer export lists every layer. The narrower choices list only the
     * active layer, unless there is none, in which case every layer is listed. Example: 4 layers
     * and "selected objects" with an active layer shows one row. In load mode the list set by
     * initLoad is left alone.
     */
    private void setCheck() {
        if (mode == SAVE_MODE) {
            Object[] objs;
            if (layerCheck.isSelected() || activeLayer == null) {
                objs = layers.toArray();
            } else {
                objs = new Object[1];
                objs[0] = activeLayer;
            }
            layersList.setListData(objs);
            // First row preselected so saveFile always gets a layer from getSelectedValue.
            layersList.setSelectedIndex(0);
        }
    }

    /**
     * Builds a FileGraphicDAO for the selected format, sets the path and writes the chosen
     * objects. A GraphicException is shown in a message box, and the method still returns true, so
     * okAction closes the dialog after any export attempt.
     */
    private boolean saveFile() {
        FileGraphicDAO fileGDAO = null;
        // With no DAO built, fileGDAO stays null and nothing is written.
        if (!fileFormatList.getSelectedValue().equals(geeXmlFormat)) {
            if (fileFormatList.getSelectedValue().equals(galsavexTxtFormat)) {
                fileGDAO = new GalsavexTxtFileGraphicDAO();
            } else if (fileFormatList.getSelectedValue().equals(mapInfoMifFormat)) {
                fileGDAO = new MapInfoMifFileGraphicDAO();
            } else if (fileFormatList.getSelectedValue().equals(arcInfoShapefileFormat)) {
                fileGDAO = new ArcInfoShapeFileGraphicDAO();
            } else if (fileFormatList.getSelectedValue().equals(autoCadDxfFormat)) {
                //DXF не сохраняется
            } else if (fileFormatList.getSelectedValue().equals(mapInfoRasterFormat)) {
                //Его особенность в том, что мы изначально должны знать точки и путь того, что мы экспортируем

                ClientLayerValue clv;
                // For the raster format the layer comes from the list for whole-layer export,
                // otherwise from activeLayer. Its graphic source and image file path are passed to
                // the raster DAO before saving.
                if (layerCheck.isSelected()) {
                    clv = (ClientLayerValue) layersList.getSelectedValue();
                } else {
                    clv = activeLayer;
                }
                LayerSettings lSet = (LayerSettings) clv.getSettings(true);
                ImageSettings iSet = lSet.getImageSettings(true);

                fileGDAO = new MapInfoRasterFileGraphicDAO();
                ((MapInfoRasterFileGraphicDAO)fileGDAO).setGsi(clv.getGraphicSource(-1, true, null));
                //Устанавливаем путь к файлу изображения
                ((MapInfoRasterFileGraphicDAO)fileGDAO).setImagePath(iSet.getImageFilePath(true));
            }
        }
        if (fileGDAO != null) {
            // Objects to write: all objects of the listed layer, the caller's selection, or a
            // one-element list holding the active object.
            ClientLayerValue clv = (ClientLayerValue) layersList.getSelectedValue();
            List<GraphicObject> gos;

            if (layerCheck.isSelected()) {
                gos = clv.getAllGraphicObjects();
            } else if (selectedCheck.isSelected()) {
                gos = writedObjects;
            } else {
                gos = new ArrayList<GraphicObject>(1);
                gos.add(activeObject);
            }

            // The path must be set on the DAO before saveObjects.
            fileGDAO.setPath(fileField.getText());
            try {
                fileGDAO.saveObjects(gos);
            } catch (GraphicException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(it, "Ошибка во время сохранения объектов! Обратитесь к разработчикам!", "Внимание!", JOptionPane.ERROR_MESSAGE);
            }
        }

        return true;
    }

    /**
     * Collects objects by the same three-way rule as saveFile and writes them with GeeXmlFormat.
     * Any exception is shown in a message box and gives false.
     */
    private boolean saveGML() {
        ClientLayerValue clv = (ClientLayerValue) layersList.getSelectedValue();
        List<GraphicObject> gos;

        if (layerCheck.isSelected()) {
            gos = clv.getAllGraphicObjects();
        } else if (selectedCheck.isSelected()) {
            gos = writedObjects;
        } else {
            gos = new ArrayList<GraphicObject>(1);
            gos.add(activeObject);
        }

        try {
            GeeXmlFormat gc = new GeeXmlFormat();
            gc.writeGraphicObjects(fileField.getText(), gos);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(it, "Ошибка во время сохранения объектов! Обратитесь к разработчикам!", "Внимание!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Reads objects from the path with GeeXmlFormat into readedObjects. Any exception is shown in
     * a message box and gives false.
     */
    private boolean loadGML() {
        try {
            GeeXmlFormat gc = new GeeXmlFormat();
            readedObjects = gc.readGraphicObjects(fileField.getText());
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(it, "Ошибка во время загрузки объектов! Обратитесь к разработчикам!", "Внимание!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Chooses a DAO for the format, reads all objects and their field values, asks which field
     * should label the objects, then attaches that value as a text label to each object. If the
     * TXT parameter dialog is cancelled no DAO is made, and the method returns true with
     * readedObjects still null.
     */
    private boolean loadFile() {
        FileGraphicDAO fileGDAO = null;
        if (!fileFormatList.getSelectedValue().equals(geeXmlFormat)) {

            if (fileFormatList.getSelectedValue().equals(galsavexTxtFormat)) {
                // Created on first use and reused, so the user's TXT settings stay between
                // imports.
                if (txtDialog == null) {
                    txtDialog = new GalsavexTxtParamDialog(this);
                }
                if (txtDialog.work()) {
                    fileGDAO = new GalsavexTxtFileGraphicDAO();
                    ((GalsavexTxtFileGraphicDAO)fileGDAO).setNumPoints(txtDialog.getNumPoints());
                    ((GalsavexTxtFileGraphicDAO)fileGDAO).setZCoord(txtDialog.getZCoord());
                }
            } else if (fileFormatList.getSelectedValue().equals(mapInfoMifFormat)) {
                fileGDAO = new MapInfoMifFileGraphicDAO();
            } else if (fileFormatList.getSelectedValue().equals(arcInfoShapefileFormat)) {
                fileGDAO = new ArcInfoShapeFileGraphicDAO();
            } else if (fileFormatList.getSelectedValue().equals(autoCadDxfFormat)) {
                fileGDAO = new AutoCadDxfFileGraphicDAO();
            } else if (fileFormatList.getSelectedValue().equals(mapInfoRasterFormat)) {
                fileGDAO = new MapInfoRasterFileGraphicDAO();
                // For rasters the chosen directory is also kept for getOpenDir.
                openDir = fileField.getText();
            }
        }
        if (fileGDAO != null) {
            //Можно регулировать импортируемые настройки
            fileGDAO.setResetSettings(false);

            //Чтение базовых объектов и полей
            try {
                // The path must be set before getAllObjects and the field and script reads.
                fileGDAO.setPath(fileField.getText());
                readedObjects = fileGDAO.getAllObjects();

                //Чтение полей и их сопоставление с входящими данными
                List fields = fileGDAO.getFields();

                // Selector created once, with its title and message set at that point.
                if (selectDialog == null) {
                    selectDialog = new ListSelectorDialog(it);
                    selectDialog.setTitle("Выбор поля подписи");
                    selectDialog.setMessage("<html>Выберите поле значение которого будет использовано для подписи объектов.</html>");
                }
                selectDialog.work(fields);
                // A negative index means no field was chosen, and the objects are left without
                // labels.
                int selIndex = selectDialog.getSelectedIndex();

                //Если они были найдены проходим по всему списку
                if (readedObjects != null && readedObjects.size() > 0) {
                    // Map from each object's graph id to a list of its field values, read by the
                    // same index as the field list.
                    HashMap cells = fileGDAO.getScripts();

                    Script cacheScript = null;
                    GFReference refCacheScript = null;
                    for (GraphicObject go : readedObjects) {
                        //Если вернулось поле о значении которого мы спрашивали мы его используем
                        if (selIndex>-1) {
                            String value = null;
                            List ss = (List) cells.get(go.getGraphId());
                            // A missing row, a row too short or a null cell leaves value null.
                            // Example: selIndex 2 against a row of 2 values gives no label.
                            if (ss != null && ss.size() > selIndex && ss.get(selIndex) != null) {
                                value = ss.get(selIndex).toString();
                            }
                            // Empty strings are skipped as well. A new Script and GFReference are
                            // built for each object, so no two objects share a label.
                            if (value != null && value.length() > 0) {
                                cacheScript = new Script(false);

                                refCacheScript = new GFReference();
                                // The label reference is anchored at the fixed points (0,0) and
                                // (10,10) and carries the field text.
                                refCacheScript.addPoint(CoordinateFactory.newAdvancedCoordinate(0.0, 0.0));
                                refCacheScript.addPoint(CoordinateFactory.newAdvancedCoordinate(10.0, 10.0));
                                refCacheScript.setEditable(true);
                                refCacheScript.setText(value);
                                cacheScript.setPrimitive(refCacheScript);
                                go.setScript(cacheScript);
                            }
                        }
                        //Перевод объекта в расширенный вид и запрет редактирования
                        go.toAdvanced();
                        go.setEditableWithChilds(false);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(it, "Ошибка во время загрузки объектов! Обратитесь к разработчикам!", "Внимание!", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads raster objects from the path, records the path in openDir and stores it as the active
     * layer's image file path. Any exception is shown in a message box and gives false.
     */
    private boolean loadTabRaster() {
        MapInfoRasterGraphicDAO fileDAO = new MapInfoRasterGraphicDAO();
        fileDAO.setPath(fileField.getText());
        try {
            readedObjects = fileDAO.getAllObjects();
            openDir = fileField.getText();
            LayerSettings ls = (LayerSettings) activeLayer.getSettings(true);
            ImageSettings is = ls.getImageSettings(true);
            is.setImageFilePath(openDir);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(it, "Ошибка во время загрузки объектов! Обратитесь к разработчикам!", "Внимание!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    /**
     * Сохранение данных экспорта в растр MapInfo
     */
    private boolean saveTabRaster() {
        MapInfoRasterGraphicDAO fileDAO = new MapInfoRasterGraphicDAO();
        fileDAO.setPath(fileField.getText());

        // Objects chosen by the same three-way rule as saveFile.
        ClientLayerValue clv = (ClientLayerValue) layersList.getSelectedValue();
        List<GraphicObject> gos;

        if (layerCheck.isSelected()) {
            gos = clv.getAllGraphicObjects();
        } else if (selectedCheck.isSelected()) {
            gos = writedObjects;
        } else {
            gos = new ArrayList<GraphicObject>(1);
            gos.add(activeObject);
        }

        try {
            fileDAO.saveObjects(gos);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(it, "Ошибка во время сохранения объектов! Обратитесь к разработчикам!", "Внимание!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Export runs saveFile. Import first asks for a name when the new-layer row is selected;
     * cancelling the prompt returns at once and leaves the dialog open, while an empty name is
     * accepted. The dialog closes through super.okAction only when the load or save reports
     * success.
     */
    @Override
    protected void okAction(ActionEvent actionEvent) {
        boolean ok = true;
        if (mode == SAVE_MODE) {
            ok = saveFile();
        } else if (mode == LOAD_MODE) {
            if (layersList.getSelectedIndex() == 0) {
                newLayerName = JOptionPane.showInputDialog(it, LocaleResources.getString("message.layer_name"), LocaleResources.getString("message.caution"), JOptionPane.QUESTION_MESSAGE);
                if (newLayerName == null) {
                    return;
                }
            }
            ok = loadFile();
        }

        if (ok) {
            super.okAction(actionEvent);
        }
    }

    /**
     * Null until an import has read objects during the current run.
     */
    public List<GraphicObject> getReadedObjects() {
        return readedObjects;
    }

    /**
     * Non-null only after an import into the new-layer row.
     */
    public String getNewLayerName() {
        return newLayerName;
    }

    /**
     * Индекс выбранного слоя без учёта строки нового слоя
     * @return -1 для нового слоя
     */
    public int getSelectedLayer() {
        // Example: rows [new layer, A, B] with B selected give 1, B's index among the real layers;
        // the new-layer row gives -1.
        return layersList.getSelectedIndex() - 1;
    }

    /**
     * Set only when a MapInfo raster is imported; null otherwise.
     */
    public String getOpenDir() {
        return openDir;
    }
}
