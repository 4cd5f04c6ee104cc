/*
 * Supplies the English text for the client's menus, in-form popup menus, dialogs, buttons and
 * messages as one flat table of dotted keys. Most commands use a group of keys under one prefix:
 * the label itself, a .tooltip string, a .mnemonic key code taken from KeyEvent, and a
 * .dispMnemonic index. That index is a zero-based character position in the label and points at
 * the letter the mnemonic names. For example, "Close all" has index 6, which is the 'a' after the
 * space, and its mnemonic is VK_A. A few sort entries also carry a .picUrl resource path string.
 */
package com.galsavex.wc.semantic.resources;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Base bundle of the family named by this class's fully qualified name. Since the name has no
 * locale suffix, ResourceBundle falls back to it for any key that a locale-specific sibling lacks,
 * so every key looked up anywhere should exist here. Values are not all strings: the .mnemonic and
 * .dispMnemonic entries are Integers, so they must be read with getObject and cast, because
 * getString on them throws ClassCastException. Keys are case-sensitive and are matched exactly as
 * written, spelling included.
 */
public class Constants extends ListResourceBundle {
    /**
     * getContents is declared protected abstract in ListResourceBundle and is widened to public
     * here, which Java allows for overrides. Any caller can therefore get the raw key/value table,
     * not only the bundle lookup methods. ListResourceBundle calls this method once per bundle
     * instance, on the first lookup, and keeps the resulting map.
     */
    @Override
    public Object[][] getContents() {
        Object[][] content = {
            // МЕНЮ
            // - Меню Файл
            {"menu.file",		      "File"},
            {"menu.file.mnemonic",            new Integer(KeyEvent.VK_F)},
            {"menu.file.dispMnemonic",        new Integer(0)},

            // - - Открыть
            {"menu.file.open",		      "Open"},
            {"menu.file.open.tooltip",	      "Open form"},
            {"menu.file.open.mnemonic",       new Integer(KeyEvent.VK_O)},
            {"menu.file.open.dispMnemonic",   new Integer(0)},

            // - - Закрыть
            {"menu.file.close",		            "Close"},
            {"menu.file.close.tooltip",	            "Close form"},
            {"menu.file.close.mnemonic",	    new Integer(KeyEvent.VK_C)},
            {"menu.file.close.dispMnemonic",    new Integer(0)},

            // - - Закрыть все
            {"menu.file.closeAll",		    "Close all"},
            {"menu.file.closeAll.tooltip",	    "Close all forms"},
            {"menu.file.closeAll.mnemonic",         new Integer(KeyEvent.VK_A)},
            {"menu.file.closeAll.dispMnemonic",     new Integer(6)},

            // - - Закрыть все кроме активной
            {"menu.file.closeAllExceptCurrent",		            "Close all but active"},
            {"menu.file.closeAllExceptCurrent.tooltip",	            "Close all forms but active"},
            {"menu.file.closeAllExceptCurrent.mnemonic",	    new Integer(KeyEvent.VK_B)},
            {"menu.file.closeAllExceptCurrent.dispMnemonic",        new Integer(10)},

            // - - Новое удалённое подключение
            {"menu.file.newRemoteConnection",		     "New remote connection"},
            {"menu.file.newRemoteConnection.tooltip",    "New remote connection"},
            {"menu.file.newRemoteConnection.mnemonic",   new Integer(KeyEvent.VK_N)},
            {"menu.file.newRemoteConnection.dispMnemonic", new Integer(0)},

            // - - Выйти из приложения
            {"menu.file.exit",                "Exit"},
            {"menu.file.exit.tooltip",        "Exit"},
            {"menu.file.exit.mnemonic",          new Integer(KeyEvent.VK_E)},
            {"menu.file.exit.dispMnemonic",      new Integer(0)},


            // - Меню Правка
            {"menu.edit",                  "Edit"},
            {"menu.edit.mnemonic",         new Integer(KeyEvent.VK_E)},
            {"menu.edit.dispMnemonic",     new Integer(0)},

            // - - Отменить
            {"menu.edit.undo",               "Undo"},
            {"menu.edit.undo.tooltip",       "Undo"},
            {"menu.edit.undo.mnemonic",      new Integer(KeyEvent.VK_U)},
            {"menu.edit.undo.dispMnemonic",  new Integer(0)},

            // - - Повторить
            {"menu.edit.redo",               "Redo"},
            {"menu.edit.redo.tooltip",       "Redo"},
            {"menu.edit.redo.mnemonic",      new Integer(KeyEvent.VK_R)},
            {"menu.edit.redo.dispMnemonic",  new Integer(0)},

            // - - Копировать
            {"menu.edit.copy",               "Copy"},
            {"menu.edit.copy.tooltip",       "Copy from current field"},
            {"menu.edit.copy.mnemonic",      new Integer(KeyEvent.VK_C)},
            {"menu.edit.copy.dispMnemonic",  new Integer(0)},

            // - - Вырезать
            {"menu.edit.cut",                "Cut"},
            {"menu.edit.cut.tooltip",        "Cut from current field"},
            {"menu.edit.cut.mnemonic",       new Integer(KeyEvent.VK_T)},
            {"menu.edit.cut.dispMnemonic",   new Integer(2)},

            // - - Вставить
            {"menu.edit.paste",                "Paste"},
            {"menu.edit.paste.tooltip",        "Paste into current field"},
            {"menu.edit.paste.mnemonic",       new Integer(KeyEvent.VK_P)},
            {"menu.edit.paste.dispMnemonic",   new Integer(0)},

            // - - Редактирование
            {"menu.edit.edit",               "Edit"},
            {"menu.edit.edit.tooltip",       "Edit mode"},
            {"menu.edit.edit.mnemonic",      new Integer(KeyEvent.VK_E)},
            {"menu.edit.edit.dispMnemonic",  new Integer(0)},

            // - - Сохранить запись
            {"menu.edit.save",               "Save"},
            {"menu.edit.save.tooltip",       "Save record"},
            {"menu.edit.save.mnemonic",      new Integer(KeyEvent.VK_S)},
            {"menu.edit.save.dispMnemonic",  new Integer(0)},

            // - - Новая запись
            {"menu.edit.create",             "New"},
            {"menu.edit.create.tooltip",     "Create new record"},
            {"menu.edit.create.mnemonic",    new Integer(KeyEvent.VK_N)},
            {"menu.edit.create.dispMnemonic",new Integer(0)},

            // - - Создать копию записи
            {"menu.edit.createCopy",             "Create copy"},
            {"menu.edit.createCopy.tooltip",     "Create copy of record"},
            {"menu.edit.createCopy.mnemonic",    new Integer(KeyEvent.VK_O)},
            {"menu.edit.createCopy.dispMnemonic",new Integer(8)},

            // - - Удалить
            {"menu.edit.remove",             "Delete"},
            {"menu.edit.remove.tooltip",     "Delete"},
            {"menu.edit.remove.mnemonic",    new Integer(KeyEvent.VK_D)},
            {"menu.edit.remove.dispMnemonic",new Integer(0)},

            // - - Аннулировать
            {"menu.edit.annul",             "Annul"},
            {"menu.edit.annul.tooltip",     "Annul"},
            {"menu.edit.annul.mnemonic",    new Integer(KeyEvent.VK_A)},
            {"menu.edit.annul.dispMnemonic",new Integer(0)},

            // - Меню Данные
            {"menu.data",                      "Data"},
            {"menu.data.mnemonic",             new Integer(KeyEvent.VK_D)},
            {"menu.data.dispMnemonic",         new Integer(0)},

            // - - Поиск и замена
            {"menu.data.find",                  "Find & replace"},
            {"menu.data.find.tooltip",          "Find & replace"},
            {"menu.data.find.mnemonic",         new Integer(KeyEvent.VK_F)},
            {"menu.data.find.dispMnemonic",     new Integer(0)},

            // - - Искать повторно
            {"menu.data.findnext",                  "Find next"},
            {"menu.data.findnext.tooltip",          "Find next record by same condition"},
            {"menu.data.findnext.mnemonic",         new Integer(KeyEvent.VK_N)},
            {"menu.data.findnext.dispMnemonic",     new Integer(5)},

            // - - Сортировка по возрастанию
            {"menu.data.ascSort",                  "Sort ascending"},
            {"menu.data.ascSort.tooltip",          "Ascending"},
            {"menu.data.ascSort.mnemonic",         new Integer(KeyEvent.VK_A)},
            {"menu.data.ascSort.dispMnemonic",     new Integer(5)},
            {"menu.data.ascSort.picUrl",           "/pictures/sort_az_en_1.gif"},
            // - - Сортировка по убыванию
            {"menu.data.descSort",                  "Sort descending"},
            {"menu.data.descSort.tooltip",          "Descending"},
            {"menu.data.descSort.mnemonic",         new Integer(KeyEvent.VK_D)},
            {"menu.data.descSort.dispMnemonic",     new Integer(5)},
            {"menu.data.descSort.picUrl",           "/pictures/sort_za_en_1.gif"},

            // - - Изменить фильтр
            {"menu.data.filter",                "Change filter"},
            {"menu.data.filter.tooltip",        "Filter"},
            {"menu.data.filter.mnemonic",       new Integer(KeyEvent.VK_C)},
            {"menu.data.filter.dispMnemonic",   new Integer(0)},

            // - - Отменить фильтр
            {"menu.data.filterRemove",                "Remove filter"},
            {"menu.data.filterRemove.tooltip",        "Remove filter"},
            {"menu.data.filterRemove.mnemonic",       new Integer(KeyEvent.VK_M)},
            {"menu.data.filterRemove.dispMnemonic",   new Integer(2)},

            // - - Связанные объекты
            {"menu.data.relationDown",                "Linked objects"},
            {"menu.data.relationDown.tooltip",        "Linked objects"},
            {"menu.data.relationDown.mnemonic",       new Integer(KeyEvent.VK_L)},
            {"menu.data.relationDown.dispMnemonic",   new Integer(0)},

            // - - Перейти по связи
            {"menu.data.relationUp",                "Jump by link"},
            {"menu.data.relationUp.tooltip",        "Jump by link"},
            {"menu.data.relationUp.mnemonic",       new Integer(KeyEvent.VK_J)},
            {"menu.data.relationUp.dispMnemonic",   new Integer(0)},

            // - - Перейти по связи для всех
            {"menu.data.relationUpAll",                "Jump by link for all"},
            {"menu.data.relationUpAll.tooltip",        "Jump by link for all"},
            {"menu.data.relationUpAll.mnemonic",       new Integer(KeyEvent.VK_A)},
            {"menu.data.relationUpAll.dispMnemonic",   new Integer(17)},

            // - - Сохранить ключ записи
            {"menu.data.saveKey",                "Save key value"},
            {"menu.data.saveKey.tooltip",        "Save key"},
            {"menu.data.saveKey.mnemonic",       new Integer(KeyEvent.VK_K)},
            {"menu.data.saveKey.dispMnemonic",   new Integer(5)},

            // - - Архив
            {"menu.data.archive",                "Archive"},
            {"menu.data.archive.tooltip",        "Work with archive"},
            {"menu.data.archive.mnemonic",       new Integer(KeyEvent.VK_I)},
            {"menu.data.archive.dispMnemonic",   new Integer(4)},

            // - - Графический архив
            {"menu.data.archivegraph",                "Graphic archive"},
            {"menu.data.archivegraph.tooltip",        "Work with graphic archive"},
            {"menu.data.archivegraph.mnemonic",       new Integer(KeyEvent.VK_G)},
            {"menu.data.archivegraph.dispMnemonic",   new Integer(0)},

            // - - Перезагрузить
            {"menu.data.reloadAction",   "Reload"},
            {"menu.data.reloadAction.tooltip", "Reload data"},
            {"menu.data.reloadAction.mnemonic",     new Integer(KeyEvent.VK_R)},
            {"menu.data.reloadAction.dispMnemonic", new Integer(0)},


            // - - Присоединённые файлы
            {"menu.data.xfilesDialog",                "Attached files"},
            {"menu.data.xfilesDialog.tooltip",        "Show list of attached files"},
            {"menu.data.xfilesDialog.mnemonic",       new Integer(KeyEvent.VK_T)},
            {"menu.data.xfilesDialog.dispMnemonic",   new Integer(1)},
            // - - Быстро добавить присоединённый файл
            {"menu.data.xfilesAdd",                "Attach file"},
            {"menu.data.xfilesAdd.tooltip",        "Quick attach new file to current record"},
            {"menu.data.xfilesAdd.mnemonic",       new Integer(KeyEvent.VK_T)},
            {"menu.data.xfilesAdd.dispMnemonic",   new Integer(1)},
            // - - Быстро открыть присоединённый файл
            {"menu.data.xfilesOpen",                "Open file"},
            {"menu.data.xfilesOpen.tooltip",        "Quick open attached file"},
            {"menu.data.xfilesOpen.mnemonic",       new Integer(KeyEvent.VK_T)},
            {"menu.data.xfilesOpen.dispMnemonic",   new Integer(1)},



            // - Меню Графика
            {"menu.graphic",                "Graphic"},
            {"menu.graphic.mnemonic",       new Integer(KeyEvent.VK_G)},
            {"menu.graphic.dispMnemonic",   new Integer(0)},

            // - - вызвать каталог координат
            {"menu.graphic.coordCatalog",                "Show coordinate catalogue"},
            {"menu.graphic.coordCatalog.tooltip",        "Coordinate catalogue"},
            {"menu.graphic.coordCatalog.mnemonic",       new Integer(KeyEvent.VK_C)},
            {"menu.graphic.coordCatalog.dispMnemonic",   new Integer(5)},

            // - - просмотр в редакторе
            {"menu.graphic.graphicView",                "View graphic object"},
            {"menu.graphic.graphicView.tooltip",        "View current object in graphic editor"},
            {"menu.graphic.graphicView.mnemonic",       new Integer(KeyEvent.VK_G)},
            {"menu.graphic.graphicView.dispMnemonic",   new Integer(5)},
            // - - просмотр нескольких объектов
            {"menu.graphic.graphicsView",                "View graphic objects"},
            {"menu.graphic.graphicsView.tooltip",        "View selected objects in graphic editor"},
            {"menu.graphic.graphicsView.mnemonic",       new Integer(KeyEvent.VK_S)},
            {"menu.graphic.graphicsView.dispMnemonic",   new Integer(5)},
            // - - просмотр нескольких объектов в новом окне редактора
            {"menu.graphic.graphicsNewView",                "View graphic objects (new window)"},
            {"menu.graphic.graphicsNewView.tooltip",        "View selected objects in graphic editor (new window)"},
            {"menu.graphic.graphicsNewView.mnemonic",       new Integer(KeyEvent.VK_N)},
            {"menu.graphic.graphicsNewView.dispMnemonic",   new Integer(22)},
            // - - Убрать привязку графики
            {"menu.graphic.remove",                "Remove graphic"},
            {"menu.graphic.remove.tooltip",        "Remove object's spatial information"},
            {"menu.graphic.remove.mnemonic",       new Integer(KeyEvent.VK_D)},
            {"menu.graphic.remove.dispMnemonic",   new Integer(0)},

            // - - Вызов графического редактора
            {"menu.graphic.editor",                "Graphic editor"},
            {"menu.graphic.editor.tooltip",        "Show graphic editor"},
            {"menu.graphic.editor.mnemonic",       new Integer(KeyEvent.VK_E)},
            {"menu.graphic.editor.dispMnemonic",   new Integer(8)},
            // - - Вызов графического редактора в новом окне
            {"menu.graphic.editorNew",                "Graphic editor (new window)"},
            {"menu.graphic.editorNew.tooltip",        "Show new window in graphic editor"},
            {"menu.graphic.editorNew.mnemonic",       new Integer(KeyEvent.VK_W)},
            {"menu.graphic.editorNew.dispMnemonic",   new Integer(19)},

            // - Меню Вид
            {"menu.view",                "View"},
            {"menu.view.mnemonic",       new Integer(KeyEvent.VK_V)},
            {"menu.view.dispMnemonic",   new Integer(0)},

            // -- Только форма
            {"menu.view.onlyForm",                "Form only"},
            {"menu.view.onlyForm.tooltip",        "Form mode"},
            {"menu.view.onlyForm.mnemonic",       new Integer(KeyEvent.VK_F)},
            {"menu.view.onlyForm.dispMnemonic",   new Integer(3)},
            // -- Только таблица
            {"menu.view.onlyTable",                "Table mode"},
            {"menu.view.onlyTable.tooltip",        "Table mode"},
            {"menu.view.onlyTable.mnemonic",       new Integer(KeyEvent.VK_T)},
            {"menu.view.onlyTable.dispMnemonic",   new Integer(3)},
            // -- Таблица сверху
            {"menu.view.tableTop",                "Table above"},
            {"menu.view.tableTop.tooltip",        "Table above"},
            {"menu.view.tableTop.mnemonic",       new Integer(KeyEvent.VK_A)},
            {"menu.view.tableTop.dispMnemonic",   new Integer(6)},
            // -- Таблица снизу
            {"menu.view.tableBottom",                "Table below"},
            {"menu.view.tableBottom.tooltip",        "Table below"},
            {"menu.view.tableBottom.mnemonic",       new Integer(KeyEvent.VK_B)},
            {"menu.view.tableBottom.dispMnemonic",   new Integer(6)},
            // -- Таблица слева
            {"menu.view.tableLeft",                "Table on the left"},
            {"menu.view.tableLeft.tooltip",        "Table on the left"},
            {"menu.view.tableLeft.mnemonic",       new Integer(KeyEvent.VK_L)},
            {"menu.view.tableLeft.dispMnemonic",   new Integer(13)},
            // -- Таблица справа
            {"menu.view.tableRight",                "Table on the right"},
            {"menu.view.tableRight.tooltip",        "Table on the right"},
            {"menu.view.tableRight.mnemonic",       new Integer(KeyEvent.VK_R)},
            {"menu.view.tableRight.dispMnemonic",   new Integer(13)},

            // - Меню Сервис
            {"menu.service",             "Service"},
            {"menu.service.mnemonic",    new Integer(KeyEvent.VK_S)},
            {"menu.service.dispMnemonic",new Integer(0)},

            // -- Изменить параметры пользователя
            {"menu.service.usersParameters",			"Change user parameters"},
            {"menu.service.usersParameters.tooltip",        "User parameters"},
            {"menu.service.usersParameters.mnemonic",       new Integer(KeyEvent.VK_U)},
            {"menu.service.usersParameters.dispMnemonic",   new Integer(0)},
            // -- Изменить пароль
            {"menu.service.setPassword",			"Change password"},
            {"menu.service.setPassword.tooltip",        "Change password"},
            {"menu.service.setPassword.mnemonic",       new Integer(KeyEvent.VK_P)},
            {"menu.service.setPassword.dispMnemonic",   new Integer(7)},
            // -- Состояние сервера
            {"menu.service.serverManager",			"Server state"},
            {"menu.service.serverManager.tooltip",        "Show server state dialog"},
            {"menu.service.serverManager.mnemonic",       new Integer(KeyEvent.VK_S)},
            {"menu.service.serverManager.dispMnemonic",   new Integer(0)},
            // -- Сбросить кеш классификаторов
            {"menu.service.reloadClss",			"Reset classifier's cache"},
            {"menu.service.reloadClss.tooltip",        "Reread classifies from server"},
            {"menu.service.reloadClss.mnemonic",       new Integer(KeyEvent.VK_S)},
            {"menu.service.reloadClss.dispMnemonic",   new Integer(2)},
            // -- Сбросить кеш метамодели
            {"menu.service.resetMetaModelCaches",			"Reset MM cache"},
            {"menu.service.resetMetaModelCaches.tooltip",        "Reset metamodel cache on client and server"},
            {"menu.service.resetMetaModelCaches.mnemonic",       new Integer(KeyEvent.VK_C)},
            {"menu.service.resetMetaModelCaches.dispMnemonic",   new Integer(9)},

            // -- Сформировать отчет
            {"menu.service.report",			"Create report"},
            {"menu.service.report.tooltip",        "Create report"},
            {"menu.service.report.mnemonic",       new Integer(KeyEvent.VK_R)},
            {"menu.service.report.dispMnemonic",   new Integer(7)},
            // -- Открыть отчёт из файла
            {"menu.service.reportFromFile",			"Open report from file"},
            {"menu.service.reportFromFile.tooltip",        "Open report"},
            {"menu.service.reportFromFile.mnemonic",       new Integer(KeyEvent.VK_F)},
            {"menu.service.reportFromFile.dispMnemonic",   new Integer(17)},
            // -- Выполнить запрос
            {"menu.service.sql",			"Execute query"},
            {"menu.service.sql.tooltip",        "Edit and execute query"},
            {"menu.service.sql.mnemonic",       new Integer(KeyEvent.VK_Q)},
            {"menu.service.sql.dispMnemonic",   new Integer(8)},

            // - Меню Процедуры
            {"menu.proc",             "Procedures"},
            {"menu.proc.mnemonic",    new Integer(KeyEvent.VK_P)},
            {"menu.proc.dispMnemonic",new Integer(0)},

            // -- Выполнить процедуру
            {"menu.proc.exec",			"Execute procedure"},
            {"menu.proc.exec.tooltip",        "Execute procedure"},
            {"menu.proc.exec.mnemonic",       new Integer(KeyEvent.VK_P)},
            {"menu.proc.exec.dispMnemonic",   new Integer(8)},
            // -- Выполнить для всех записей
            {"menu.proc.forall",			"For all"},
            {"menu.proc.forall.tooltip",        "Execute procedure for all records"},
            {"menu.proc.forall.mnemonic",       new Integer(KeyEvent.VK_A)},
            {"menu.proc.forall.dispMnemonic",   new Integer(4)},

            // - Меню Окно
            {"menu.window",             "Window"},
            {"menu.window.mnemonic",    new Integer(KeyEvent.VK_W)},
            {"menu.window.dispMnemonic",new Integer(0)},

            // - Меню Помощь
            {"menu.help",             "Help"},
            {"menu.help.mnemonic",    new Integer(KeyEvent.VK_H)},
            {"menu.help.dispMnemonic",new Integer(0)},

            // - - Содержание
            {"menu.help.content",		"Content"},
            {"menu.help.content.tooltip",        "Show help content"},
            {"menu.help.content.mnemonic",       new Integer(KeyEvent.VK_C)},
            {"menu.help.content.dispMnemonic",   new Integer(0)},
            // - - О программе
            {"menu.help.about",			"About the program"},
            {"menu.help.about.tooltip",        "About"},
            {"menu.help.about.mnemonic",       new Integer(KeyEvent.VK_A)},
            {"menu.help.about.dispMnemonic",   new Integer(0)},


            // Within-the-form Popup Menus
            {"popupmenu.navigateMetaModel.select",	    "Choose"},
            {"popupmenu.internalPopup.multiLevelClassificator",	    "Multilevel classifier"},
            {"popupmenu.internalPopup.graphicEditor",	    "Show in Graphic editor"},
            {"popupmenu.internalPopup.graphicEditorNew",	    "Show in Graphic editor (new window)"},

            /** Название основной формы */
            {"mainForm.title",                  "Forms Pro | Galsavex EE"},

            // ДИАЛОГИ
            // - Выбор метамодели
            {"dialog.metaModel.title",                "Object type selection"},
            {"dialog.metaModel.button.shortView",      "Reduce"},
            {"dialog.metaModel.button.extendedView",   "Expand"},

            {"dialog.metaModel.label.models",         "Models"},
            {"dialog.metaModel.label.banks",          "Banks"},
            {"dialog.metaModel.label.aspects",        "Aspects"},
            {"dialog.metaModel.label.objects",        "Objects"},

            // - Фильтр
            {"dialog.filter.title",                "Filter setting"},
            {"dialog.filter.button.clearFilter",         "Clear filter"},
            {"dialog.filter.button.removeConditions",    "Remove condition"},
            {"dialog.filter.button.addCondition",        "Add condition"},
            {"dialog.filter.button.removeFilter",         "Show all"},
            {"dialog.filter.label.uniteConditions",      "Join conditions"},
            {"dialog.filter.radiobutton.byAnd",          "By \"And\""},
            {"dialog.filter.radiobutton.byOr",           "By \"Or\""},

            {"dialog.filter.label.field",          "Field"},
            {"dialog.filter.label.compareType",    "Comparison type"},
            {"dialog.filter.label.value",          "Value"},

            // - типы сравнения:
            {"dialog.filter.equal",               "= equals"},
            {"dialog.filter.notEqual",            "\u2260 not equals"},
            {"dialog.filter.less",                "< less"},
            {"dialog.filter.lessEqual",           "\u2264 less or equals"},
            {"dialog.filter.greater",             "> greater"},
            {"dialog.filter.greaterEqual",        "\u2265 greater or equals"},
            {"dialog.filter.allStringEqual",      "string equals"},
            {"dialog.filter.allStringNotEqual",   "string not equals"},
            {"dialog.filter.beginning",           "starts with"},
            {"dialog.filter.notBeginning",        "not starts with"},
            {"dialog.filter.contains",            "contains"},
            {"dialog.filter.notContains",         "not contains"},
            {"dialog.filter.isNull",              "empty"},
            {"dialog.filter.isNotNull",           "not empty"},
            {"dialog.filter.isNullOrZero",        "empty or zero"},
            {"dialog.filter.isNotNullNotZero",    "not empty nor zero"},
            {"dialog.filter.inList",              "one of"},
            {"dialog.filter.inSelect",            "restriction by link"},

            {"dialog.filter.valueEmpty",          "Value can't be empty"},


            // - окно Поиска и замены
            {"dialog.find.title",                    "Search and replace"},
            {"dialog.find.text.label",               "Find:"},
            {"dialog.find.text.label.mnemonic",            KeyEvent.VK_I},
            {"dialog.find.text.label.dispMnemonic",        1},
            {"dialog.find.replace.label",            "Replace:"},
            {"dialog.find.replace.label.mnemonic",            KeyEvent.VK_E},
            {"dialog.find.replace.label.dispMnemonic",        1},
            {"dialog.find.everyVal",                 "<every value>"},
            {"dialog.find.emptyVal",                 "<empty value>"},
            {"dialog.find.nonEmptyVal",              "<non-empty value>"},
            {"dialog.find.match.label",              "Match"},
            {"dialog.find.match.full",               "Entire field"},
            {"dialog.find.match.begin",              "Beginning of field"},
            {"dialog.find.match.any",                "Any part of field"},
            {"dialog.find.match.regexp",             "Regular expression"},
            {"dialog.find.options.label",            "Options"},
            {"dialog.find.options.case",             "Case sensitive"},
            {"dialog.find.dir.label",                "Direction"},
            {"dialog.find.dir.forward",             "Forward"},
            {"dialog.find.dir.backward",             "Backward"},
            {"dialog.find.button.find",               "Find"},
            {"dialog.find.button.find.mnemonic",      KeyEvent.VK_F},
            {"dialog.find.button.find.dispMnemonic",  0},
            {"dialog.find.button.findnext",           "Find next"},
            {"dialog.find.button.findnext.mnemonic",     KeyEvent.VK_N},
            {"dialog.find.button.findnext.dispMnemonic", 5},
            {"dialog.find.button.replace",               "Replace"},
            {"dialog.find.button.replace.mnemonic",      KeyEvent.VK_R},
            {"dialog.find.button.replace.dispMnemonic",  0},
            {"dialog.find.button.replaceall",            "Replace all"},
            {"dialog.find.button.replaceall.mnemonic",   KeyEvent.VK_A},
            {"dialog.find.button.replaceall.dispMnemonic", 8},
            {"dialog.find.button.filter",                "Filter"},
            {"dialog.find.finish.title",              "Search complete"},
            {"dialog.find.finish.desc",               "Search complete. Proceed again?"},
            {"dialog.find.norights",                  "Can't change current field"},
            {"dialog.find.movenext",                  "Move to next field?"},
            {"dialog.find.nothingtoreplace",          "Search complete. Nothing to replace."},

            // Reports
            {"dialog.reports.title",                  "Select report"},

            // Procedures
            {"dialog.procedures.title",                  "Select procedure"},
            {"dialog.procedures.forAllWarn",             "You are executing" +
                                                         " procedure in \"For" +
                                                         " all records\" mode.\n" +
                                                         "It can change a great amount of information on server.\n" +
                                                         "Continue?"
                                                         },

            // Relations
            {"dialog.realtion.title",                  "Object types"},
            // Attributes
            {"dialog.factDscrAttrs.title",                  "Object attributes"},

            {"dialog.relation.noobjects",                  "No suitable objects"},
            {"dialog.relation.norelpk",                  "You have no rights for reading of primary key of relational objects.\nCan't create filter."},

            {"dialog.sql.title",                  "Queries"},
            {"dialog.sql.newsql",                 "<New>"},
            {"dialog.sql.factsql",                 "<Object's query>"},

            {"dialog.sql.forAll",        "For all banks"},
            {"dialog.sql.remove",        "Remove"},
            {"dialog.sql.editor",        "Editor"},
            {"dialog.sql.show",          "Show"},

            {"arch.create",          "created"},
            {"arch.change",          "changed"},
            {"arch.delete",          "deleted"},
            {"arch.repair",          "repaired"},
            {"arch.none",            "none"},

            // Пользовательские параметры
            {"dialog.userParameters.title",                    "User parameters"},
            {"dialog.userParameters.tabbedPane.general",       "General"},
            {"dialog.userParameters.tabbedPane.windows",       "Windows"},
            {"dialog.userParameters.label.locale",             "Language and standards"},
            {"dialog.userParameters.checkBox.useSystemParameters", "Use the operating system's settings"},
            {"dialog.userParameters.label.language",               "Language"},
            {"dialog.userParameters.label.laf",                    "Look'n'Feel"},
            {"dialog.userParameters.label.theme",                  "Theme"},
            {"dialog.userParameters.label.windowlayout",           "Window layout"},
            {"dialog.userParameters.label.openMode",               "Open mode"},
            {"dialog.userParameters.label.linked",                 "Linked windows"},
            {"dialog.userParameters.closeLinked",                  "Close linked windows automatically"},

            // КНОПКИ

            // Кнопки навигации по записям
            {"button.toBegin.tooltip",     "First record"},
            {"button.previous.tooltip",    "Previous record"},
            {"button.next.tooltip",        "Next record"},
            {"button.toEnd.tooltip",       "Last record"},


            // Надписи для навигационной панели ("... запись ... из ...")
            {"label.row",      "Record:"},
            {"label.from",     " from {0} "},


            /** Кнопки */
            {"button.ok",           "OK"},
            {"button.cancel",       "Cancel"},
            {"button.apply",        "Apply"},
            {"button.execute",      "Execute"},

            // Кнопка "Закрыть"
            {"button.close",            "Close"},
            {"button.close.mnemonic",      new Integer(KeyEvent.VK_C)},
            {"button.close.dispMnemonic",  new Integer(0)},

            {"button.save",         "Save"},
            {"button.dontSave",     "Don't save"},
            {"button.remove",       "Delete"},
            {"button.replacement",  "Replace"},
            {"button.select",       "Select"},
            {"button.help",         "Help"},

            // Кнопка "Сортировка"
            {"button.sort",            "Sort"},
            {"button.sort.mnemonic",      new Integer(KeyEvent.VK_S)},
            {"button.sort.dispMnemonic",  new Integer(0)},

            // Кнопка "Обновить"
            {"button.refresh",            "Refresh"},
            {"button.refresh.mnemonic",      new Integer(KeyEvent.VK_R)},
            {"button.refresh.dispMnemonic",  new Integer(0)},


            {"button.yes",          "Yes"},
            {"button.no",           "No"},

            {"dialogTitle.error",              "Error"},
            {"dialogTitle.warning",            "Warning"},
            {"dialogTitle.validation",         "Confirmation"},
            {"dialogTitle.errorInput",         "Input error"},
            {"dialogText.saveChanges",         "Save changes?"},
            {"dialogText.reconnect",           "Current connection with the application server will be closed. \n" +
                                               "Do you want to establish a new remote connection?"},

            {"dialogTitle.actionUnperformable", "Action can't be performed"},
            {"dialogText.notValidGraphId",      "There is no graphic objects to show"},
            {"dialogText.noRecords",            "Insufficient records"},
            {"dialogText.cannotGoToRow",        "Can't move to the indicated record"},
            {"dialogText.emptyFact",            "You mast fill at least one field."},

            {"dialogText.removeObjects",   "Selected data will be deleted. Proceed?"},
            {"dialogText.annulObjects",    "Selected data will be annuled or recovered. Proceed?"},
            {"dialogText.deleteGraphic",   "Graphic part of selected facts will be deleted. Proceed?"},
            {"dialogText.deleteGraphic.broken",   "Graphic part of record {0} is broken or absent.\nDelete link to it anyway?"},

            {"dialogText.errorInputDateFormat", "Incorrect date/time format.\nMust be like: {0}."},
            {"dialogText.errorInputNumberFormat", "Incorrect number format."},
            {"dialogText.GraphIdExists", "Object with same graphic identifier already exists"},
            {"dialogText.noProperObject", "No proper semantic object for this graphic object"},
            {"dialogText.changeNotNullGraphId", "Change non-zero identifier of graphical object?"},
            {"dialogText.invalidGraphId", "Invalid graphic identifier is passed"},
            {"dialogText.factNotFound", "Record not found"},
            {"dialogText.clssRights", "No enough rights for reading of classificator"},
            {"dialogText.cantSelectGos", "No enough rights for reading of semantic data"},
            {"dialogText.pknotfound", "Primary key not found."},
            {"dialogText.objectIsEditing", "Object was changed in Graphic Editor. Save changes first."},

            {"boolean.yes", "Yes"},
            {"boolean.no", "No"},

            {"dialog.relation.title", "Related objects"},
            {"dialog.selectBoundFactDscr.title", "Related object types"},
            {"dialog.xfiles.tableCols.id", "ID"},
            {"dialog.xfiles.tableCols.date", "Date"},
            {"dialog.xfiles.tableCols.name", "File/folder name"},
            {"dialog.xfiles.tableCols.isFolder", "File/folder"},
            {"dialog.xfiles.addFileFolder", "Add file/folder"},
            {"dialog.xfiles.isFolder", "Folder"},
            {"dialog.xfiles.isFile", "File"},
            {"dialog.xfiles.load", "Download"},
            {"dialog.xfiles.open", "Open"},
            {"dialog.xfiles.delete", "Delete"},
            {"dialog.xfiles.close", "Close"},
            {"dialogTitle.chooseFilesForLoad", "Choose files and folders to download to this computer"},
            {"menu.view.tableTop.displayedMnemonic", new Integer(6)},
            {"dialog.xfiles.addFileFolderDialog.result", "The following files and folders were added successfully:"},
            {"dialog.xfiles.addFileFolderDialog.error", "An error occurred while adding files and folders."},
            {"dialog.xfiles.addFileFolderDialog.emptyFolderError", "Error: the folder is empty. The folder being added must contain files to add."},
            {"dialogTitle.chooseFilesForAdd", "Choose files and folders to send to the server"},
        };
        // A new array is built on every call, so a caller that changes the returned rows cannot
        // affect later calls or a bundle that has already loaded its map.
        return content;
    }
}
