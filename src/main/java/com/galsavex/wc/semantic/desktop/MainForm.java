/*
 * Builds the application's main window: a dock-layout content pane with a shared toolbar on the
 * north and the kernel's desktop pane in the center, plus a menu bar whose entries mostly wrap
 * actions taken from the kernel's ActionController. The constructor assembles all of this in one
 * try block and fills the procedures menu recursively from a named tree of common procedures. It
 * also puts the six table-position check items in one button group, so only one layout is selected
 * at a time. Other code then calls addInternal to place internal frames on the desktop with the
 * window-menu builder as their listener. It calls setCurrentInternal and
 * setEnabledTablePositionsItem to keep the position items in step with the active internal form,
 * and activate to restore the frame from the iconified state. Closing goes through a window
 * listener that asks the kernel to close child windows first, and only then shuts the kernel down
 * and exits.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.semantic.actions.CommonProcedureAction;
import com.galsavex.wc.semantic.internal.FactInternalForm;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.ExitAction;
import com.galsavex.wc.swing.WindowMenuBuilder;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.action.PressedCheckBoxMenuItem;
import com.galsavex.wc.util.collections.NamedTree;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

/**
 * Главная форма. Содержит панель инструментов
 * и меню. Является основным родительским окном.
 */
public final class MainForm extends JFrame
{
    /**
     * пункт меню
     */
    private final PressedCheckBoxMenuItem onlyFormItem =
            new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getOnlyFormAction());
    /**
     * пункт меню
     */
    private final PressedCheckBoxMenuItem onlyTableItem =
            new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getOnlyTableAction());
    /**
     * пункт меню
     */
    private final PressedCheckBoxMenuItem northTableItem =
            new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getNorthTableAction());
    /**
     * пункт меню
     */
    private final PressedCheckBoxMenuItem southTableItem =
            new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getSouthTableAction());
    /**
     * пункт меню
     */
    private final PressedCheckBoxMenuItem westTableItem =
            new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getWestTableAction());
    /**
     * пункт меню
     */
    private final PressedCheckBoxMenuItem eastTableItem =
            new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getEastTableAction());

    /**
     * построитель меню окон
     */
    private WindowMenuBuilder wmb;

    /**
     * Key that links the hidden keystroke in the root pane's input map to its one-shot action in
     * the action map; both maps must use this same string for the binding to resolve.
     */
    private static final String DEBUG_MODE = "debugMode";


    /**
     * конструктор главной формы
     * @param aKernel ядро объектной модели
     */
    public MainForm(Kernel aKernel)
    {
        // Field initializers have already run by this point and fetched their actions through
        // Kernel.getInstance(), not through the aKernel argument.
        setLocale(LocaleResource.getLocale());
        setTitle(LocaleResource.getString("mainForm.title"));
        // This runs before the try below; if the icon resource is absent, getResource yields null
        // and the ImageIcon constructor throws, so the exception leaves the constructor instead of
        // reaching showError.
        setIconImage(new ImageIcon(getClass().getResource("/pictures/semanticicon.gif")).getImage());

        // Local shortcut to the controller; the procedures and help items use it, while most other
        // items fetch the controller again through Kernel.getInstance().
        ActionController actionController = aKernel.getActionController();
        // Everything up to the close-operation setting is in one block, so any failure stops
        // building at that point and is reported through showError; the menu bar is only installed
        // near the end, so an early failure leaves the frame without one.
        try
        {
            ((ExitAction)aKernel.getActionController().getExitAction()).setFrame(this);
            // устанавливаем расположение компонентов на форме
            getContentPane().setLayout(new AKDockLayout());
            // добавляем панель инструментов
            getContentPane().add(GeneralToolBar.getInstance(aKernel.getActionController()), "North");
            // добавляем пул внутренних окон
            getContentPane().add(aKernel.getDesktopPane(), "Center");


            // наполняем меню

            List additions =   aKernel.getExtensionLoader().getActions();

            // Menus appear on the bar in the order they are added here: file, edit, view, service,
            // data, graphic, procedures, the optional extensions menu, window, help.
            JMenuBar menuBar = new JMenuBar();

            // пункт меню "Объект"
            JMenu file = new JMenu(LocaleResource.getString("menu.file"));
            // setMnemonic picks the key and by default underlines its first occurrence in the
            // label; the next call then overrides which character is underlined, so swapping the
            // two calls would discard the resource's index.
            file.setMnemonic(LocaleResource.getInt("menu.file.mnemonic"));
            // Swing rejects a displayed index outside the label text (other than -1) with
            // IllegalArgumentException, which would abort the remaining menu building through the
            // catch at the end.
            file.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.dispMnemonic"));
            menuBar.add(file);

            // пункт меню "Правка"
            JMenu edit = new JMenu(LocaleResource.getString("menu.edit"));
            edit.setMnemonic(LocaleResource.getInt("menu.edit.mnemonic"));
            edit.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.dispMnemonic"));
            menuBar.add(edit);

            // пункт меню "Вид"
            JMenu view = new JMenu(LocaleResource.getString("menu.view"));
            view.setMnemonic(LocaleResource.getInt("menu.view.mnemonic"));
            view.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.dispMnemonic"));

            menuBar.add(view);

            // пункт меню "Сервис"
            final JMenu service = new JMenu(LocaleResource.getString("menu.service"));
            // service is declared final because the debug-mode action further down captures it to
            // add an item after construction.
            service.setMnemonic(LocaleResource.getInt("menu.service.mnemonic"));
            service.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.dispMnemonic"));

            menuBar.add(service);

            // пункт меню "Данные"
            JMenu dataMenu = new JMenu(LocaleResource.getString("menu.data"));
            dataMenu.setMnemonic(LocaleResource.getInt("menu.data.mnemonic"));
            dataMenu.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.dispMnemonic"));

            menuBar.add(dataMenu);

            // пункт меню "Графика"
            JMenu graphic = new JMenu(LocaleResource.getString("menu.graphic"));
            graphic.setMnemonic(LocaleResource.getInt("menu.graphic.mnemonic"));
            graphic.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.dispMnemonic"));

            menuBar.add(graphic);

            // пункт меню "Процедуры"
            JMenu proceduresMenu = new JMenu(LocaleResource.getString("menu.proc"));
            proceduresMenu.setMnemonic(LocaleResource.getInt("menu.proc.mnemonic"));
            proceduresMenu.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.proc.dispMnemonic"));
            menuBar.add(proceduresMenu);

            JMenu addedMenu = null;
            if (additions != null)
            {
                // The label is a fixed literal rather than a LocaleResource string; a non-null but
                // empty extensions list still produces this menu, just without items.
                addedMenu = new JMenu("Дополнительно");

                // Added at this point so the extensions menu sits between procedures and window.
                menuBar.add(addedMenu);
            }
            // пункт меню "Окно"
            JMenu window = new JMenu(LocaleResource.getString("menu.window"));
            // The window menu is left empty here; it is handed to WindowMenuBuilder further down.
            window.setMnemonic(LocaleResource.getInt("menu.window.mnemonic"));
            window.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.window.dispMnemonic"));

            menuBar.add(window);

            // пункт меню "Помощь"
            JMenu help = new JMenu(LocaleResource.getString("menu.help"));
            help.setMnemonic(LocaleResource.getInt("menu.help.mnemonic"));
            help.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.help.dispMnemonic"));
            menuBar.add(help);

            // подпункт меню "Сессия.Новая
            JMenuItem newSession = new JMenuItem(Kernel.getInstance().getActionController().getNavigateMMDialogAction());
            file.add(newSession);
            // The displayed index applies to the label taken from the action's name, so the
            // resource value has to fit that text, not the menu key's own string.
            newSession.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.open.dispMnemonic"));

            // подпункт меню "Запись.Закрыть"
            JMenuItem close = new JMenuItem(Kernel.getInstance().getActionController().getCloseAction());
            file.add(close);
            close.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.close.dispMnemonic"));

            // подпункт меню "Запись.Закрыть все"
            JMenuItem closeAll = new JMenuItem(Kernel.getInstance().getActionController().getCloseAllAction());
            file.add(closeAll);
            closeAll.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.closeAll.dispMnemonic"));

            // подпункт меню "Запись.Закрыть все кроме текущего"
            JMenuItem closeAllExceptCurrent = new JMenuItem(Kernel.getInstance().getActionController().getCloseAllActionExceptCurrent());
            file.add(closeAllExceptCurrent);
            closeAllExceptCurrent.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.closeAllExceptCurrent.dispMnemonic"));

            // разделитель
            file.addSeparator();

            // подпункт меню "Сессия.Открыть из дистрибутива"
            JMenuItem connectNew = new JMenuItem(Kernel.getInstance().getActionController().getReConnectionAction());
            file.add(connectNew);
            connectNew.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.newRemoteConnection.dispMnemonic"));

            // подпункт меню "Сессия.Выход"
            JMenuItem exit = new JMenuItem(Kernel.getInstance().getActionController().getExitAction());
            file.add(exit);
            // This is the same exit action whose frame was set to this form at the start of the
            // try.
            exit.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.file.exit.dispMnemonic"));

            // подпункт меню "Правка.Копировать"
            JMenuItem copy = new JMenuItem(Kernel.getInstance().getActionController().getCopyAction());
            edit.add(copy);
            copy.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.copy.dispMnemonic"));

            // подпункт меню "Правка.Вырезать"
            JMenuItem cut = new JMenuItem(Kernel.getInstance().getActionController().getCutAction());
            edit.add(cut);
            cut.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.cut.dispMnemonic"));

            // подпункт меню "Правка.Вставить"
            JMenuItem paste = new JMenuItem(Kernel.getInstance().getActionController().getPasteAction());
            edit.add(paste);
            paste.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.paste.dispMnemonic"));

            // разделитель
            edit.addSeparator();

            // подпункт меню "Правка.Редактировать"
            PressedCheckBoxMenuItem edited = new PressedCheckBoxMenuItem(Kernel.getInstance().getActionController().getEditAction());
            // Unlike its neighbours this entry is a check-box item, and it is not part of the
            // table-position button group.
            edit.add(edited);
            edited.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.edit.dispMnemonic"));

            // разделитель
            edit.addSeparator();

            // подпункт меню "Правка.Сохранить"
            JMenuItem save = new JMenuItem(Kernel.getInstance().getActionController().getSaveAction());
            edit.add(save);
            save.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.save.dispMnemonic"));


            // подпункт меню ".Создать"
            JMenuItem create = new JMenuItem(Kernel.getInstance().getActionController().getCreateFactAction());
            edit.add(create);
            create.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.create.dispMnemonic"));


            // подпункт меню ".Создать скопировав"
            JMenuItem createCopy = new JMenuItem(Kernel.getInstance().getActionController().getCreateCopyFactAction());
            edit.add(createCopy);
            createCopy.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.createCopy.dispMnemonic"));

            // подпункт меню ".Удалить"
            JMenuItem delete = new JMenuItem(Kernel.getInstance().getActionController().getDeleteAction());
            edit.add(delete);
            delete.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.remove.dispMnemonic"));

            // подпункт меню "Аннулировать"
            JMenuItem annul = new JMenuItem(Kernel.getInstance().getActionController().getAnnulAction());
            edit.add(annul);
            annul.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.edit.annul.dispMnemonic"));

            // подпункт меню "Только форма"
            view.add(onlyFormItem);
            // The view items are the fields created during field initialization; they join their
            // ButtonGroup only at the end of the constructor.
            onlyFormItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.onlyForm.dispMnemonic"));
            // подпункт меню "Только таблица"
            view.add(onlyTableItem);
            onlyTableItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.onlyTable.dispMnemonic"));
            // разделитель
            view.addSeparator();
            // подпункт меню "Таблица сверху"
            view.add(northTableItem);
            northTableItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.tableTop.dispMnemonic"));
            // подпункт меню "Таблица снизу"
            view.add(southTableItem);
            southTableItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.tableBottom.dispMnemonic"));
            // подпункт меню "Таблица слева"
            view.add(westTableItem);
            westTableItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.tableLeft.dispMnemonic"));
            // подпункт меню "Таблица справа"
            view.add(eastTableItem);
            eastTableItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.view.tableRight.dispMnemonic"));

            // подпункт меню "Вывод отчета"
            JMenuItem genReport = new JMenuItem(Kernel.getInstance().getActionController().getReportAction());
            service.add(genReport);
            genReport.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.report.dispMnemonic"));

            // подпункт меню "Вывод отчета из алгоритма"
            JMenuItem genReportAlg = new JMenuItem(Kernel.getInstance().getActionController().getReportFromFileAction());
            service.add(genReportAlg);
            genReportAlg.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.reportFromFile.dispMnemonic"));

            service.addSeparator();

            // подпункт SQL
            JMenuItem sql = new JMenuItem(Kernel.getInstance().getActionController().getSqlEditorAction());
            service.add(sql);
            sql.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.sql.dispMnemonic"));

            service.addSeparator();

            // подпункт меню Параметры
            JMenuItem options = new JMenuItem(Kernel.getInstance().getActionController().getUserParametersAction());
            service.add(options);
            options.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.usersParameters.dispMnemonic"));


            // подпункт меню "Задать пароль"
            JMenuItem setPwd = new JMenuItem(Kernel.getInstance().getActionController().getPasswordAction());
            service.add(setPwd);
            setPwd.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.setPassword.dispMnemonic"));



            // подпункт меню "Перегрузить классы" в случае применения
            JMenuItem loadCLSS = new JMenuItem(Kernel.getInstance().getActionController().getReloadClssAction());
            service.add(loadCLSS);
            loadCLSS.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.service.reloadClss.dispMnemonic"));

            //Если   пользователь обладает правилом  RIGHT_SERVER_MANAGER_READ то он видит пункт меню
            if (Kernel.getInstance().getSessionInstance().hasAccessOnRoleRight("RIGHT_SERVER_MANAGER_READ"))
            {

                // Shown only when the session holds the server-manager read right at construction
                // time; the check is not repeated later, and no displayed mnemonic index is set
                // for this item.
                service.add(new JMenuItem(Kernel.getInstance().getActionController().getServerManagerAction()));
            }

            //Отладочная кнопка
            getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK + InputEvent.ALT_MASK), DEBUG_MODE);
            getRootPane().getActionMap().put(DEBUG_MODE, new AbstractAction()
            {
                // On first use this adds the kernel-reset item to the service menu;
                // removeMenuToolTips has already run by then, so this late item keeps any tooltip
                // its action carries.
                public void actionPerformed(ActionEvent e)
                {

                    // подпункт меню "Перезагрузить ОМ" в случае применения
                    JMenuItem restartKernel = new JMenuItem(Kernel.getInstance().getActionController().getResetMMAction());
                    // After adding the item, the action removes itself from the action map. A
                    // second press then finds no action for the key, so the item is added once;
                    // the input-map entry stays, pointing at a name with nothing behind it.
                    service.add(restartKernel);


                    // пункт добавляется только один раз
                    getRootPane().getActionMap().remove(DEBUG_MODE);
                }
            });


            // подпункт "Данные.Найти"
            JMenuItem find = new JMenuItem(Kernel.getInstance().getActionController().getFindAction());
            dataMenu.add(find);
            find.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.find.dispMnemonic"));

            // подпункт "Данные.Найти далее"
            JMenuItem findNext = new JMenuItem(Kernel.getInstance().getActionController().getFindNextAction());
            dataMenu.add(findNext);
            findNext.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.findnext.dispMnemonic"));

            // подпункт "Данные.Фильтр"
            JMenuItem filter = new JMenuItem(Kernel.getInstance().getActionController().getFilterAction());
            dataMenu.add(filter);
            filter.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.filter.dispMnemonic"));

            // подпункт "Данные.Удалить фильтр"
            JMenuItem filterRemove = new JMenuItem(Kernel.getInstance().getActionController().getFilterRemoveAction());
            dataMenu.add(filterRemove);
            filterRemove.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.filterRemove.dispMnemonic"));
            // подпункт "Данные.Перечитать текущее окно"
            JMenuItem reload = new JMenuItem(Kernel.getInstance().getActionController().getReloadAction());
            dataMenu.add(reload);
            reload.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.reloadAction.dispMnemonic"));

            // разделитель
            dataMenu.addSeparator();

            // подпункт "Данные.Сортировать по возрастанию"
            JMenuItem up = new JMenuItem(Kernel.getInstance().getActionController().getAscSortAction());
            dataMenu.add(up);
            up.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.ascSort.dispMnemonic"));


            // подпункт "Данные.Сортировать по убыванию"
            JMenuItem down = new JMenuItem(Kernel.getInstance().getActionController().getDescSortAction());
            dataMenu.add(down);
            down.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.descSort.dispMnemonic"));

            // разделитель
            dataMenu.addSeparator();

            // подпункт "Данные.Связи прямые"
            JMenuItem directLink = new JMenuItem(Kernel.getInstance().getActionController().getRelationDownAction());
            dataMenu.add(directLink);
            directLink.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.relationDown.dispMnemonic"));


            // подпункт "Данные.Связи обратные"
            JMenuItem backLink = new JMenuItem(Kernel.getInstance().getActionController().getRelationUpAction());
            dataMenu.add(backLink);
            backLink.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.relationUp.dispMnemonic"));

            // пункт меню "Данные.Все Обратные связи"
            JMenuItem allBackReference = new JMenuItem(Kernel.getInstance().getActionController().getRelationUpAllAction());
            dataMenu.add(allBackReference);
            allBackReference.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.relationUpAll.dispMnemonic"));

            // Added without a comment label in the source, but treated like the other data items:
            // action-based text plus a resource-defined underline index.
            JMenuItem saveKeyItem = new JMenuItem(Kernel.getInstance().getActionController().getSaveKeyValueAction());
            dataMenu.add(saveKeyItem);
            saveKeyItem.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.saveKey.dispMnemonic"));

            dataMenu.addSeparator();
            // архивировать
            JMenuItem archiv = new JMenuItem(Kernel.getInstance().getActionController().getArchiveAction());
            dataMenu.add(archiv);
            archiv.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.archive.dispMnemonic"));

            // удалить в архив
            JMenuItem delInArchiv = new JMenuItem(Kernel.getInstance().getActionController().getAbrisArchiveAction());
            dataMenu.add(delInArchiv);
            delInArchiv.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.data.archivegraph.dispMnemonic"));
            dataMenu.addSeparator();
            // These three entries set no displayed mnemonic index, so Swing's default underline
            // for the action's mnemonic, if it has one, applies.
            dataMenu.add(new JMenuItem(Kernel.getInstance().getActionController().getXFilesDialogAction()));
            dataMenu.add(new JMenuItem(Kernel.getInstance().getActionController().getXFilesAddAction()));
            dataMenu.add(new JMenuItem(Kernel.getInstance().getActionController().getXFilesOpenAction()));

            //подпункт Графика.Отобразить
            JMenuItem graphicView = new JMenuItem(Kernel.getInstance().getActionController().getShowGraphicObjectAction());
            graphic.add(graphicView);
            graphicView.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.graphicView.dispMnemonic"));

            //подпункт Графика.Отобразить на текущем фоне
            JMenuItem graphicsView = new JMenuItem(Kernel.getInstance().getActionController().getShowGraphicObjectsAction());
            graphic.add(graphicsView);
            graphicsView.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.graphicsView.dispMnemonic"));

            // подпункт Графика.Каталог координат
            JMenuItem coordsCatalog = new JMenuItem(Kernel.getInstance().getActionController().getAbrisAction());
            graphic.add(coordsCatalog);
            coordsCatalog.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.coordCatalog.dispMnemonic"));

            JMenuItem deleteGraphic = new JMenuItem(Kernel.getInstance().getActionController().getDeleteGraphicAction());
            graphic.add(deleteGraphic);
            deleteGraphic.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.remove.dispMnemonic"));

            graphic.addSeparator();

            //подпункт Графика.Редактор
            JMenuItem graphicEdit = new JMenuItem(Kernel.getInstance().getActionController().getStartGraphicAction());
            graphic.add(graphicEdit);
            graphicEdit.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.editor.dispMnemonic"));

            //подпункт Графика.Редактор нового обьекта
            JMenuItem graphicEditNewObject = new JMenuItem(Kernel.getInstance().getActionController().getStartGraphicNewAction());
            graphic.add(graphicEditNewObject);
            graphicEditNewObject.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.graphic.editorNew.dispMnemonic"));

            // подпункт Процедуры.Выполнить
            JMenuItem execProcAction = new JMenuItem(actionController.getProceduresAction());
            // Here the index is set before the item is added; the order of those two calls does
            // not matter, only that the item already has its text.
            execProcAction.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.proc.exec.dispMnemonic"));
            proceduresMenu.add(execProcAction);

            // A plain check-box item built from the action; its initial checked state comes from
            // the stored user property, not from the action.
            JCheckBoxMenuItem onAll = new JCheckBoxMenuItem(actionController.getForAllAction());
            onAll.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.proc.forall.dispMnemonic"));
            // Boolean.parseBoolean yields true only for "true" in any letter case: a stored "TRUE"
            // checks the item, while "yes" or an absent property (default "false") leaves it
            // unchecked.
            onAll.setSelected(Boolean.parseBoolean(aKernel.getSessionInstance().getUserProperty("procForAll", "false")));
            proceduresMenu.add(onAll);

            proceduresMenu.addSeparator();

            // Загрузить общие процедуры
            NamedTree<List<ReportValue>> procTree = aKernel.getMetaModelManager(null).getCommonProcedures(ReportLogicalType.Procedure, null);

            // A null tree leaves the procedures menu with only the execute item, the for-all check
            // item and the separator.
            if (procTree != null)
                createProcMenu(proceduresMenu, procTree);

            // addedMenu is non-null exactly when additions is non-null, so this test also guards
            // the iteration over additions.
            if (addedMenu != null)
            {
                // Each element is cast to Action; an element of another type throws
                // ClassCastException, which the catch reports and which skips the rest of
                // construction.
                for (Iterator i = additions.iterator(); i.hasNext();)
                    addedMenu.add(new JMenuItem((Action)i.next()));
            }

            // менеджер меню окон
            wmb = new WindowMenuBuilder(window, aKernel.getDesktopPane(),
                    aKernel.getActionController().getCloseAllActionExceptCurrent(),
                    aKernel.getActionController().getCloseAllAction())
                {
                    /**
                     * при потере фокуса окном
                     * @param evt событие внутреннего окна
                     */
                    @Override
                    public void internalFrameDeactivated(InternalFrameEvent evt)
                    {
                        // super runs first so the builder's inherited handling is kept, then any
                        // running search is stopped whenever an internal frame loses activation.
                        super.internalFrameDeactivated(evt);

                        Kernel.getInstance().stopFind();
                    }
                };

            // подпункт меню "О программе" выводится всегда
            HelpBroker broker = aKernel.getHelpBroker();
            // Without a help broker the help menu gets no content item and no help key; the about
            // item below is added in both cases.
            if (broker != null)
            {
                // подпункт меню "Справка"
                JMenuItem helpContent = new JMenuItem(LocaleResource.getString("menu.help.content"));
                helpContent.setMnemonic(LocaleResource.getInt("menu.help.content.mnemonic"));
                helpContent.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.help.content.dispMnemonic"));
                // enableHelpOnButton makes the item open the help viewer at the given topic ID
                // when it is clicked.
                broker.enableHelpOnButton(helpContent, "about_doc", null);
                // enableHelpKey then binds the help key on the root pane to a second topic ID,
                // giving a window-wide help shortcut.
                help.add(helpContent);
                // Переключение справки на контекстную
                broker.enableHelpKey(getRootPane(), "info_window", null);
            }

            // подпункт меню "О программе"
            JMenuItem about = new JMenuItem(actionController.getAboutAction());
            about.setDisplayedMnemonicIndex(LocaleResource.getInt("menu.help.about.dispMnemonic"));
            help.add(about);

            // отключаем пункты положения таблицы
            setEnabledTablePositionsItem(false);

            // Runs after the table-position items were just disabled and cleared, and after every
            // item created in this constructor is attached, so all of them lose their tooltips.
            // Items added later, such as the debug restart item, are not processed.
            removeMenuToolTips(menuBar);

            // устанавливаем созданное дерево меню на главную форму
            setJMenuBar(menuBar);

            // обработка события закрытия окна
            addWindowListener(new WindowPositionSaver("semantic", "mainform", new Dimension(640, 480))
            {
                @Override
                public void windowClosing(WindowEvent evt)
                {
                    // A false result cancels the whole close; the frame stays open because its
                    // default close operation is DO_NOTHING_ON_CLOSE, so Swing never hides it on
                    // its own.
                    if (!Kernel.getInstance().closeChildren(false))
                        return;

                    // хранение геометрии окна
                    super.windowClosing(evt);

                    // Shutdown order is: the superclass saves geometry while the frame still
                    // exists, then dispose, then the two kernel close calls, and finally the exit.
                    MainForm.this.dispose();
                    // закрываем сессиия CGSF
                    Kernel.getInstance().closeCgsf();

                    // закрываем ядро
                    Kernel.getInstance().closeKernel();

                    // завершаем приложение
                    SwingUtilities.invokeLater(
                        new Runnable()
                        {
                            public void run()
                            {
                                // The exit is queued with invokeLater so it runs after the current
                                // window-closing event and anything already waiting on the event
                                // thread has been handled.
                                System.exit(0);
                            }
                        }
                    );
                }
            });

        /**
         * Группируем меню режимов отображения,чтобы был доступен лишь один на один момент времени
         */
        ButtonGroup group = new ButtonGroup();
        // One ButtonGroup holds all six position items, so selecting any one of them deselects the
        // others; setCurrentInternal relies on this when it selects a single item.
        group.add(northTableItem);
        group.add(southTableItem);
        group.add(westTableItem);
        group.add(eastTableItem);
        group.add(onlyFormItem);
        group.add(onlyTableItem);


        // Set inside the try, so if construction fails earlier the frame keeps JFrame's default of
        // hiding on close; with this setting only the listener above decides what closing does.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
        catch (Exception e)
        {
            // The error is reported and swallowed, so the constructor still returns a frame built
            // only up to the failing step.
            aKernel.showError(e);
        }

    }
    /**
     * Сформировать дерево процедур
     * @param menuItem родительский элемент
     * @param tree дерево процедур
     */
    private void createProcMenu(final JMenu menuItem, final NamedTree<List<ReportValue>> tree)
    {
        // Добавляем дочерние деревья
        for (Iterator t = tree.iterator(); t.hasNext();)
        {
            // Iterating a tree yields its child nodes; each becomes a submenu named after the node
            // and is filled by recursion before this level's procedures, so subfolders come first
            // in every menu. Example: a root with one child holding two procedures, plus one
            // procedure of its own, gives a submenu with two items followed by one item.
            NamedTree<List<ReportValue>> node = (NamedTree<List<ReportValue>>)t.next();

            JMenu item = new JMenu(node.getName());
            menuItem.add(item);

            // Recursion depth equals the tree depth; a child with neither children nor data still
            // leaves an empty submenu behind.
            createProcMenu(item, node);
        }

        // A node without a data list contributes only its submenus.
        if (tree.getData() == null) return;

        ActionController actionControl = Kernel.getInstance().getActionController();

        // Добавляем ResultSet-процедуры
        for (Iterator r = tree.getData().iterator(); r.hasNext();)
        {
            ReportValue repVal = (ReportValue)r.next();

            // Each ReportValue gets its own action object, which is both placed in the menu and
            // registered with the controller.
            CommonProcedureAction procAction = new CommonProcedureAction(repVal);

            byte icon[] = repVal.getIcon();

            // ImageIcon decodes the byte array as image data; a null array leaves the item with
            // text only.
            if (icon != null)
                procAction.putValue(Action.SMALL_ICON, new ImageIcon(icon));

            // Each action is disabled right after being registered, so every procedure item starts
            // greyed out.
            menuItem.add(new JMenuItem(procAction));

            // The metric flag decides which of the controller's two lists receives the action.
            if (repVal.isMetric())
                actionControl.addMetricProc(procAction);
            else
                actionControl.addNonMetricProc(procAction);

            // по умолчанию отключаем
            procAction.setEnabled(false);
        }
    }
    /**
     * удаляем все up-text у меню
     * @param mBar главное меню
     */
    private void removeMenuToolTips(JMenuBar mBar)
    {
        // Walks every top-level menu of the bar; the top-level menus themselves are not passed to
        // the item overload, only their entries.
        for (int i = 0; i < mBar.getMenuCount(); i++)
        {
            JMenu m = mBar.getMenu(i);

            for (int j = 0; j < m.getItemCount(); j++)
            {
                // JMenu.getItem returns null for entries that are not JMenuItems, such as
                // separators, so those are skipped.
                if (m.getItem(j) != null)
                    removeMenuToolTips(m.getItem(j));
            }
        }
    }

    /**
     * удаляем для контрола его всплывающий текст и рекурсивно повторяем действия для всех включенных контролов
     * @param item контрол
     */
    private void removeMenuToolTips(JMenuItem item)
    {
        // Passing null removes the tooltip rather than setting an empty one.
        item.setToolTipText(null);

        // Recurses only through child components that are JMenuItems; child components of any
        // other type are left alone.
        for (int i = 0; i < item.getComponentCount(); i++)
        {
            if (item.getComponent(i) instanceof JMenuItem)
                removeMenuToolTips((JMenuItem)item.getComponent(i));
        }
    }
    /**
     * Добавление внутреннего окна.
     * @param frame добавляемое внутреннее окно
     */
    public void addInternal(JInternalFrame frame)
    {
        // добавляем в список
        DesktopPane desktop = Kernel.getInstance().getDesktopPane();
        // wmb is assigned in the constructor; registering it here gives the window-menu builder,
        // including the stopFind override, this frame's activation events.
        frame.addInternalFrameListener(wmb);
        // The frame is placed at the desktop's top-left corner at the desktop's current size; a
        // desktop of 800 by 600 gives bounds 0, 0, 800, 600, and a desktop not yet laid out gives
        // a 0 by 0 frame.
        frame.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());

        // добавлем на desktop
        desktop.add(frame);

        // делаем видимым
        frame.setVisible(true);
    }
    /**
     * Функция переключает чекбоксы(только для внутренней формы)на Главной форме
     * по положению таблицы текущего внутреннего окна.
     * @param position не используется
     */
    public void setCurrentInternal(int position)
    {
        // The position argument is ignored; the position is read from the kernel's current
        // internal facade instead, and a value matching none of the six cases leaves the selection
        // as it was.
        switch (Kernel.getInstance().getCurrentInternalFacade().getTablePosition())
        {
            case FactInternalForm.NORTHTABLE:
                // Selecting one item deselects the other five through the shared ButtonGroup.
                northTableItem.setSelected(true);
                break;
            case FactInternalForm.SOUTHTABLE:
                southTableItem.setSelected(true);
                break;
            case FactInternalForm.WESTTABLE:
                westTableItem.setSelected(true);
                break;
            case FactInternalForm.EASTTABLE:
                eastTableItem.setSelected(true);
                break;
            case FactInternalForm.ONLYFORM:
                onlyFormItem.setSelected(true);
                break;
            case FactInternalForm.ONLYTABLE:
                onlyTableItem.setSelected(true);
                break;
        }
    }
    /**
     * Функция выставляет доступность пунктом меню положений чекзон
     * @param value - доступновсть
     */
    public void setEnabledTablePositionsItem(boolean value)
    {
        // All six items always change together; there is no way here to enable only some
        // positions.
        northTableItem.setEnabled(value);
        southTableItem.setEnabled(value);
        westTableItem.setEnabled(value);
        eastTableItem.setEnabled(value);
        onlyFormItem.setEnabled(value);
        onlyTableItem.setEnabled(value);
        // сбрасываем их состояние
        if (!value)
        {
            // Only the false case clears the checks; enabling keeps the existing selection, which
            // setCurrentInternal can then adjust.
            northTableItem.setSelected(value);
            southTableItem.setSelected(value);
            westTableItem.setSelected(value);
            eastTableItem.setSelected(value);
            onlyFormItem.setSelected(value);
            onlyTableItem.setSelected(value);
        }
    }

    /**
     * Активация окна
     */
    public void activate()
    {
        // The extended state is a bit set, so iconified and maximized can be on at once.
        int state = getExtendedState();
        // Only the ICONIFIED bit is cleared and the others are kept: ICONIFIED 1 plus
        // MAXIMIZED_BOTH 6 gives 7, and 7 & ~1 = 6, so a maximized window comes back maximized.
        if ((state & Frame.ICONIFIED) != 0)
            setExtendedState(state & (~Frame.ICONIFIED));

        // Focus is requested after restoring, since a still-iconified frame would not show the
        // focused window.
        requestFocus();
    }
}
