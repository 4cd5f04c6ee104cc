/*
 * Supplies the Russian text for the report editor's buttons, menus, toolbar, dialogs, option pages
 * and style property labels as a table of key and string pairs. The class extends
 * ListResourceBundle, so ResourceBundle.getBundle can choose it for a Russian locale. Every lookup
 * then goes through getContents, which hands back the one static table. Keys are grouped by dotted
 * prefixes, such as menu.report, menu.edit, rod, sag, snr and style. A few values contain {0}
 * slots meant to be filled in by MessageFormat.
 */
package com.galsavex.wc.report.resources;

import java.util.ListResourceBundle;

/**
 * The _ru suffix on the class name is what lets ResourceBundle's locale search match this bundle
 * to the Russian language. A key missing here is looked up in the parent bundle that shares the
 * base name. If no bundle in the chain has the key, getString throws MissingResourceException.
 * Every key used by callers must therefore be spelled exactly as it is in the table, including the
 * dotted suffixes such as .cap and .dsc.
 */
public class ReportResources_ru 
    extends ListResourceBundle 
{
    /**
     * ListResourceBundle calls this to fill its own lookup map from the rows, and once filled it
     * answers lookups from that map instead. Each row must have exactly two elements: a String key
     * and a non-null value. A null key or value makes ListResourceBundle throw
     * NullPointerException while it loads the bundle.
     */
    @Override
    public Object[][] getContents() 
    {
        // Returns the shared static array itself rather than a copy, so every call sees the same
        // rows. Any change made to the array before the first lookup would show up in the bundle's
        // map.
        return contents;
    }

    /**
     * Each key must appear only once. If a key were repeated, the later row would overwrite the
     * earlier one in the map without any warning. Rows written as { "rod.grid.width", "Ширина
     * (мм)", } still have two elements, because Java ignores a trailing comma in an array
     * initializer. Values that mention мм, пт, dpi or мин carry the unit of the related setting in
     * the label text only. The value for pd.reformat.dsc is joined at compile time from three
     * lines, one for each of the Да, Нет and Отмена answers. Values such as ra.restoreError.dsc
     * use \n to break the dialog text into lines. The keys style.report.sourcemode.0 through .7
     * form an unbroken run, so asking for .8 finds nothing in this bundle. Values with {0}, such
     * as menu.report.open.autosave.prefix, need MessageFormat to fill in the slot. MessageFormat
     * treats single quotes as escape marks. So if a value like the quoted text in
     * menu.help.about.dsc were ever given a slot, its apostrophes would have to be doubled to
     * survive formatting.
     */
    static final Object[][] contents = 
    {            
        { "button.ok",     "OK"      },
        { "button.cancel", "Отмена"  },
        { "button.reset",  "Сброс"   },
        { "button.close",  "Закрыть" },
        
        { "choice.yes", "Да"   },
        { "choice.no",  "Нет"  },
                
        // шапка окна
        { "frame.title",   "Galsavex LogicReports"  },
                
                
        // панель инструментов
        { "toolbar.report.cap",   "Отчет"  },                                
                
                
// файл
        
        { "menu.report.cap",
          "Отчет" },
        
        { "menu.report.save.cap",
          "Сохранить" },
          
        { "menu.report.save.dsc",
          "Сохранить отчет в файле" },  
          
        { "menu.report.saveas.cap",
          "Сохранить как" },  
          
        { "menu.report.saveas.dsc",
          "Сохранить отчет в файле с новым именем" },  
          
        { "menu.report.save.question.cap",
          "Несохраненные данные" },  
          
        { "menu.report.save.question.dsc",
          "Отчет был изменен. Сохранить изменения?" },  
        
        { "menu.report.save.opened.cap",
          "Не могу" },
          
        { "menu.report.save.opened.dsc",
          "Этот файл уже открыт в другом окне." },
          
        { "menu.report.save.readonly.cap",
          "Не могу" },  
          
        { "menu.report.save.readonly.dsc",
          "Не могу сохранить отчет в файл. Возможно, файл только для чтения." },  
                
        { "menu.report.save.exists.cap",
          "Файл существует" },  
          
        { "menu.report.save.exists.dsc",
          "Файл уже существует. Перезаписать?" },  
                
        { "menu.report.open.cap",
          "Открыть" },  
          
        { "menu.report.open.dsc",
          "Открыть отчет из файла" },   
           
        { "menu.report.open.exists.cap",
          "Файл уже открыт" },   
          
        { "menu.report.open.exists.dsc",
          "Этот файл уже открыт. Вы хотите переоткрыть его, не сохраняя сделанные изменения?" },   
          
        { "menu.report.open.tempexists.cap",
          "Шаблон уже открыт" },   
          
        { "menu.report.open.tempexists.dsc",
          "Этот шаблон уже открыт. Вы хотите переоткрыть его, не сохраняя сделанные изменения?" },   
                              
        { "menu.report.open.autosave.prefix",
          "Спасенная версия {0}" },           
          
        { "menu.report.savetempl.cap",
          "Сохранить" },  
          
        { "menu.report.savetempl.dsc",
          "Сохранить шаблон отчета" },  
          
        { "menu.report.savetempl.question.cap",
          "Несохраненные данные" },  
          
        { "menu.report.savetempl.question.dsc",
          "Шаблон был изменен. Сохранить изменения?" },  
          
        { "menu.report.saveastempl.cap",
          "Сохранить как" },  
          
        { "menu.report.saveastempl.dsc",
          "Сохранить шаблон отчета в новом файле" },           
        { "menu.report.opentempl.cap",
          "Открыть" },  
          
        { "menu.report.opentempl.dsc",
          "Открыть шаблон отчета" },  
        
        { "menu.report.sections.cap",
          "Разделы и группы" },  
          
        { "menu.report.sections.dsc",
          "Настройки разделов и групп шаблона" },  
          
        { "menu.report.funcs.cap",
          "Функции" },
          
        { "menu.report.funcs.dsc",
          "Редактирование и компиляция функций отчета" },
          
        { "menu.report.pagesetup.cap",
          "Параметры страницы" },
        
        { "menu.report.pagesetup.dsc",
          "Диалог настройки параметров страницы" },
        { "menu.report.freesize.cap",
          "Произвольный размер" },
          
        { "menu.report.freesize.dsc",
          "Диалог настройки размеров страницы без ограничений" },
        
        { "menu.report.print.cap",
          "Печать" },
        
        { "menu.report.print.dsc",
          "Печать отчета" },
          
        { "menu.report.printtofile.cap",
          "Печать в файл" },
        
        { "menu.report.printtofile.dsc",
          "Печать отчета в файл(ы)" },
        { "menu.report.printpanetofile.cap",
          "Печать поля в файл" },
        
        { "menu.report.printpanetofile.dsc",
          "Печать текущего выбранного поля в файл" },
        
        { "menu.report.opt.cap",
          "Опции" },
  
        { "menu.report.opt.dsc",
          "Настройка приложения" }, 
        
        { "menu.report.exit.cap",
          "Выход" },
        
        { "menu.report.exit.dsc",
          "Выход из приложения" },


// правка
          
        { "menu.edit.cap",
          "Правка" },
        
        { "menu.edit.undo.cap",
          "Откатить" },
        
        { "menu.edit.undo.dsc",
          "Откатить действие" },
        
        { "menu.edit.redo.cap",
          "Вернуть" },
        
        { "menu.edit.redo.dsc",
          "Вернуть действие" },
         
        { "menu.edit.selectall.cap",
          "Выбрать все" },
        
        { "menu.edit.selectall.dsc",
          "Выбрать все поля" },          
          
        { "menu.edit.selectallsec.cap",
          "Выбрать все в разделе" },
          
        { "menu.edit.selectallsec.dsc",
          "Выбрать все поля в текущем разделе" },   
          
        { "menu.edit.copy.cap",
          "Копировать" },
          
        { "menu.edit.copy.dsc",
          "Копировать в буфер" },
          
        { "menu.edit.copygraph.cap",
          "Копировать графику" },
          
        { "menu.edit.copygraph.dsc",
          "Копировать графику как изображение в буфер" },  
        
        { "menu.edit.cut.cap",
          "Вырезать" },
          
        { "menu.edit.cut.dsc",
          "Вырезать в буфер" },
          
        { "menu.edit.paste.cap",
          "Вставить" },
          
        { "menu.edit.paste.dsc",
          "Вставить из буфера" },  
          
        { "menu.edit.pastetable.cap",
          "Вставить как таблицу" },
          
        { "menu.edit.pastetable.dsc",
          "Вставить текст из буфера как таблицу" },
                  
        { "menu.edit.search.cap",
          "Найти и заменить" },
          
        { "menu.edit.search.dsc",
          "Поиск и замена текста в отчете" },           
          
        { "menu.edit.addtext.cap",
          "Добавить текст" },
          
        { "menu.edit.addtext.dsc",
          "Добавить текстовое поле" },
          
        { "menu.edit.addgraphtempl.cap",
          "Добавить шаблон графики" },
          
        { "menu.edit.addgraphtempl.dsc",
          "Добавить поле с шаблоном графики" },    
          
        { "menu.edit.addgraphdata.cap",
          "Добавить графическое поле" },
          
        { "menu.edit.addgraphdata.dsc",
          "Добавить поле для рисования" },
        
        { "menu.edit.addsubrep.cap",
          "Добавить суб-отчет" },
          
        { "menu.edit.addsubrep.dsc",
          "Добавить суб-отчет" },
            
        { "menu.edit.addcontrol.cap",
          "Добавить вычисляемое поле" },
        
        { "menu.edit.addcontrol.dsc",
          "Добавить вычисляемое поле в текущее текстовое поле" },
          
        { "menu.edit.addpagebreak.cap",
          "Добавить разрыв страницы" },
          
        { "menu.edit.addpagebreak.dsc",
          "Добавить разрыв страницы" },
            
        { "menu.edit.addrectangle.cap",
         "Добавить прямоугольник" },
          
        { "menu.edit.addrectangle.dsc",
          "Добавить прямоугольник" },
          
        { "menu.edit.addimage.cap",
         "Добавить изображение" },
          
        { "menu.edit.addimage.dsc",
          "Добавить изображение" },
          
        { "menu.edit.addbookmark.cap",
         "Добавить поле закладок" },
          
        { "menu.edit.addbookmark.dsc",
          "Добавить поле из закладок текущего графического поля" },
            
        { "menu.edit.addlegend.cap",
          "Добавить поле легенды" },
          
        { "menu.edit.addlegend.dsc",
          "Добавить поле с легендой текущего графического поля" },
            
        { "menu.edit.addcatalogue.cap",
          "Добавить каталог координат" },
          
        { "menu.edit.addcatalogue.dsc",
          "Добавить каталог координат по текущему графическому полю" },
            
        { "menu.edit.addtable.cap",
          "Добавить таблицу" },
          
        { "menu.edit.addtable.dsc",
          "Добавить таблицу" },
                
          
//вид
        { "menu.view.cap",
          "Вид" },  
          
//формат
        { "menu.format.cap",
          "Формат" },            
          
        { "menu.format.template.cap",
          "Свойства шаблона" },
        
        { "menu.format.template.dsc",
          "Диалог свойств шаблона отчета" },
          
        { "menu.format.font.cap",
          "Шрифт" },
        
        { "menu.format.font.dsc",
          "Диалог параметров шрифта" },
          
        { "menu.format.element.cap",
          "Свойства элемента" },
        
        { "menu.format.element.dsc",
          "Диалог свойств текущего элемента" },
        
        { "menu.format.para.cap",
          "Параграф" },
        
        { "menu.format.para.dsc",
          "Диалог свойств параграфа" },
          
        { "menu.format.alignleft.cap",
          "По левому краю" },
        
        { "menu.format.alignleft.dsc",
          "Выровнять параграф по левому краю" },
          
        { "menu.format.aligncenter.cap",
          "По центру" },
        
        { "menu.format.aligncenter.dsc",
          "Выровнять параграф по центру" },

        { "menu.format.alignright.cap",
          "По правому краю" },
        
        { "menu.format.alignright.dsc",
          "Выровнять параграф по правому краю" },  
          
        { "menu.format.alignjustify.cap",
          "Выровнять по ширине" },
        
        { "menu.format.alignjustify.dsc",
          "Выровнять параграф по ширине" },  
          
        { "menu.format.bringforward.cap",
          "Переместить вперед" },
        
        { "menu.format.bringforward.dsc",
          "Переместить выбранные поля вперед" },
          
        { "menu.format.sendbackward.cap",
          "Переместить назад" },
        
        { "menu.format.sendbackward.dsc",
          "Переместить выбранные поля назад" },
          
        { "menu.format.bringtofront.cap",
          "На передний план" },
        
        { "menu.format.bringtofront.dsc",
          "Поместить выбранные поля на передний план" },
          
        { "menu.format.sendtoback.cap",
          "На задний план" },
        
        { "menu.format.sendtoback.dsc",
          "Поместить выбранные поля на задний план" },
          
        { "menu.format.savegraph.cap",
          "Сохранить параметры графики" },
        
        { "menu.format.savegraph.dsc",
          "Сохранить настройки слоев из текущего графического поля" },
            
        { "menu.format.addpages.cap",
          "Добавить страницы" },
        
        { "menu.format.addpages.dsc",
          "Добавить пустые страницы в отчет" },
            
        { "menu.format.removepage.cap",
          "Удалить страницу" },
        
        { "menu.format.removepage.dsc",
          "Удалить текущую страницу, если она пустая" },
            
        { "menu.format.throwpages.cap",
          "Удалить пустые страницы" },
        
        { "menu.format.throwpages.dsc",
          "Удалить пустые страницы в конце отчета" },
            
//таблица
        
        { "menu.table.cap",
          "Таблица" },
            
        { "menu.table.addrow.cap",
          "Добавить строку" },
        
        { "menu.table.addrow.dsc",
          "Добавить новую строку в текущую таблицу" },
            
        { "menu.table.removerow.cap",
          "Удалить строку" },
        
        { "menu.table.removerow.dsc",
          "Удалить текущую строку из таблицы" },
            
        { "menu.table.addcolumn.cap",
          "Добавить столбец" },
        
        { "menu.table.addcolumn.dsc",
          "Добавить новый столбец в текущую таблицу" },
            
        { "menu.table.removecolumn.cap",
          "Удалить столбец" },
        
        { "menu.table.removecolumn.dsc",
          "Удалить текущий столбец из таблицы" },
            
        { "menu.table.rowprop.cap",
          "Свойства строки" },
        
        { "menu.table.rowprop.dsc",
          "Диалог свойств текущих выбранных строк" },
            
        { "menu.table.colprop.cap",
          "Свойства столбца" },
        
        { "menu.table.colprop.dsc",
          "Диалог свойств текущих выбранных столбцов" },
            
        { "menu.table.tableprop.cap",
          "Свойства таблицы" },
        
        { "menu.table.tableprop.dsc",
          "Диалог свойств таблицы" },
            
        { "menu.table.selecttable.cap",
          "Выбрать все ячейки" },
        
        { "menu.table.selecttable.dsc",
          "Выбрать все ячейки в таблице" },
            
        { "menu.table.selectrows.cap",
          "Выбрать строки" },
        
        { "menu.table.selectrows.dsc",
          "Выбрать строки" },
            
        { "menu.table.selectcols.cap",
          "Выбрать столбцы" },
        
        { "menu.table.selectcols.dsc",
          "Выбрать столбцы" },
            
//окно

        { "menu.window.cap",
          "Окно" },

//справка

        { "menu.help.cap",
          "Справка" },

        { "menu.help.about.cap",
          "О программе" },

        { "menu.help.about.dsc",
          "Диалог 'О программе'" },

        { "menu.help.content.cap",
          "Вызов справки" },

        { "menu.help.content.dsc",
          "Показ оглавления справочной системы" },
// standard
        { "ra.openReport.cantwork.dsc",
          "Приложение не было правильно инициализировано, работа не возможна" },
        
        { "ra.openReport.cantwork.cap",
          "Ошибка" },           
        
        { "ra.printReport.empty.dsc",
          "Нет данных для отчета" },           
        
        { "ra.printReport.empty.cap",
          "Сообщение" },     
        
        { "ra.processBackups.dsc",
          "Найдены временные файлы.\nОткрыть их как новые документы, которые вы можете сохранить?" },           
          
        { "ra.processBackups.cap",
          "Система защиты от сбоев" }, 
        
        { "ra.restoreError.dsc",
          "Ошибка при восстановлении файла {0}.\nУдалить его насовсем?" },           
          
        { "ra.restoreError.cap",
          "Система защиты от сбоев" },            
          
        { "ra.templateDir.notset.dsc",
          "Папка пользовательских шаблонов не задана.\nДля дальнейшей работы необходимо ее указать." },           
          
        { "ra.templateDir.notset.cap",
          "Предупреждение" },            
          
        { "ra.nojai.dsc",
          "Пакет Java Advanced Imaging (JAI) не установлен.\nНормальное функционирование невозможно." },           
          
        { "ra.nojai.cap",
          "Ошибка установки" },            
        
        { "report.pageheader",  
          "Верхний колонтитул" }, 
        
        { "report.pagefooter",  
          "Нижний колонтитул" }, 
        
        { "report.reportheader",  
          "Заголовок отчета" }, 
        
        { "report.reportfooter",  
          "Примечание отчета" }, 
        
        { "report.detail",  
          "Область данных" }, 
        
        { "report.groupheader",  
          "Заголовок группы" }, 
        
        { "report.groupfooter",  
          "Примечание группы" }, 
          
        { "pd.newreport",  
          "Новый отчет" }, 
          
        { "pd.reformat.cap",  
          "Формат страницы изменился" },           
        
        { "pd.reformat.dsc",  
          "Ответьте Да, если хотите сгенерировать отчет заново с новым форматом страницы.\n" +
          "Ответьте Нет, если хотите изменить формат без пересоздания отчета.\n" +
          "Ответьте Отмена, если не хотите менять формат страницы." }, 
          
        { "graphicpane.cap",  
          "Графическое поле" }, 
          
        { "graphicpane.notallparams",  
          "Не все параметры были посланы" }, 
          
        { "rod.caption",
          "Настройки" }, 
        
        { "rod.default",
          "По умолчанию" }, 
          
        { "rod.tab.general",
          "Общие" },
        
        { "rod.tab.grid",
          "Сетка" },
          
        { "rod.tab.graph",
          "Графика" },
        
        { "rod.tab.format",
          "Форматирование" },
        
        { "rod.showborders",
          "Показывать невидимые границы" },   
        
        { "rod.undo.max",
          "Количество откатов" }, 
        
        { "rod.templ.dir",  
          "Папка пользовательских шаблонов" },
          
        { "rod.autosave",  
          "Интервал автосохранения, мин" },
        
        { "rod.noFakePrint",
          "Не пытаться ускорить печать" },
          
        { "rod.fakeType",
          "Способ печати" },
        
        { "rod.fakeTypeRaster",
          "Только растр" },
        
        { "rod.fakeTypeVector",
          "Только вектор" },
        
        { "rod.fakeTypeAuto",
          "Авто" },
        
        { "rod.grid.width",  
          "Ширина (мм)", },
          
        { "rod.grid.height",  
          "Высота (мм)", },
          
        { "rod.grid.visible",  
          "Видимая" },
          
        { "rod.grid.align",  
          "Выравнивать по сетке" },
          
        { "rod.graph.setsel",
          "Вид выбранного элемента" },
 
         { "rod.graph.setact",
          "Вид активного элемента" },
          
        { "rod.graph.setbtn",
          "Выбрать" },
          
        { "rod.graph.uselocal",
          "Использовать сохраненные параметры графики" },
          
        { "rod.graph.dpi",
          "Разрешение при печати в файл и копировании, dpi" },
          
        { "rod.graph.xydecimal",
          "Знаков после запятой в координатах" },
        
        { "rod.graph.bordecimal",
          "Знаков после запятой в длинах линий" },
        
        { "rod.graph.degformat",
          "Формат вывода градусов" }, 
          
        { "rod.graph.degsymbols",
          "Символы градусов/минут/секунд" }, 
          
        { "rod.graph.degsymbols.unicode",
          "Unicode: {0}" }, 
          
        { "rod.graph.degsymbols.ansi",
          "ANSI: {0}" },           
        
        { "sag.title",  
          "Разделы и группы" },     
          
        { "sag.addgroup",  
          "Добавить группу" },     
          
        { "sag.removegroup",  
          "Удалить группу" },     

        { "sag.object",  
          "Объект" },     

        { "sag.header",  
          "Заголовок" },     
          
        { "sag.footer",  
          "Примечание" },     

        { "sag.expression",  
          "Выражение группировки" },     

        { "sag.order",  
          "По возрастанию" },     
          
        { "sag.pageheaders",  
          "Колонтитулы" },     
        
        { "sag.report",  
          "Отчет" },     
        
        { "sag.group",  
          "Группа" },   
          
        { "sc.title",  
          "Функции отчета" },     
        
        { "sc.compile",  
          "Компилировать" },   
          
        { "sc.save",  
          "Сохранить" },             
        
        { "epd.title",  
          "Свойства элемента" },
          
        { "epd.nameexists",  
          "Элемент с таким именем уже существует" },    
         
        { "utd.title",  
          "Пользовательские шаблоны" },  
        
        { "utd.deftemplate",  
          "<шаблон по умолчанию>" },
        
        { "snr.title",  
          "Поиск и замена" },   
          
        { "snr.label.search",  
          "Найти:" },  
        
        { "snr.label.replace",  
          "Заменить на:" },
          
        { "snr.casesensitive",  
          "Учитывать регистр" },   
          
        { "snr.regexp",  
          "Регулярное выражение" },     
          
        { "snr.btn.search",  
          "Найти" },     

        { "snr.btn.replace",  
          "Заменить" },

        { "snr.btn.replaceall",  
          "Заменить все" },
          
        { "snr.searchend",  
          "Поиск закончен, в следующий раз начнем с начала" },  
          
        { "style.report.sourcemode",
          "Режим источника" },
        
        { "style.report.sourcemode.0",
          "Программный" },
        
        { "style.report.sourcemode.1",
          "Источник формы" },
        
        { "style.report.sourcemode.2",
          "SQL-запрос" },
        
        { "style.report.sourcemode.3",
          "SQL-запрос с альтернативой" },
        
        { "style.report.sourcemode.4",
          "SQL-запрос с учетом объекта" },
        
        { "style.report.sourcemode.5",
          "Программный с графикой" },
        
        { "style.report.sourcemode.6",
          "Программный с графикой и точками" },
        
        { "style.report.sourcemode.7",
          "Печать экрана" },
        
        { "style.report.view.scale",
          "Масштаб отображения" },
        
        { "style.report.view.scale.dsc",
          "Масштаб отображения текущего окна" },
        
        { "style.report.page.first",
          "Номер первой страницы" },
        
        { "style.report.page.count",
          "Всего страниц" },
        
        { "style.report.graph.source.common",
          "Использовать общий источник графики" },
        
        { "style.report.graph.join",
          "Объединять объекты" },
        
        { "style.report.graph.join.default",
          "По умолчанию" },
        
        { "style.report.graph.join.alone",
          "По одному" },
        
        { "style.report.graph.join.together",
          "Объединить" },
        
        { "style.report.graph.join.togline",
          "Объединить и связать" },
        
        { "style.onformat",
          "Форматирование" },
        
        { "style.report.sourcefunction",
          "Функция источника данных" },
        
        { "style.link.panename",
          "Продолжает текст панели" },
        
        { "style.onpostformat",
          "Пост-форматирование" },
        
        { "style.graph.createcoords",
          "Создать выноски координат точек" },
        
        { "style.pageheader.visibility",
          "Верхний колонтитул виден" },
        
        { "style.pagefooter.visibility",
          "Нижний колонтитул виден" },
        
        { "style.pageheader.visibility.always",
          "Всегда" },
        
        { "style.pageheader.visibility.no-header",
          "Когда нет заголовка отчета" },
        
        { "style.pageheader.visibility.no-footer",
          "Когда нет примечания отчета" },
        
        { "style.pageheader.visibility.no-both",
          "Когда нет обоих" },
        
        { "style.pagefooter.visibility.always",
          "Всегда" },
        
        { "style.pagefooter.visibility.no-header",
          "Когда нет заголовка отчета" },
        
        { "style.pagefooter.visibility.no-footer",
          "Когда нет примечания отчета" },
        
        { "style.pagefooter.visibility.no-both",
          "Когда нет обоих" },
        
        { "style.keep.together",
          "Не разрывать" },
        
        { "style.page.break",
          "Добавлять страницу" },
        
        { "style.page.break.none",
          "Нет" },
        
        { "style.page.break.before",
          "Начать раздел с новой страницы" },
        
        { "style.page.break.after",
          "Создать новую страницу после раздела" },
        
        { "style.page.break.both",
          "Оба случая" },
        
        { "style.visible",
          "Видимый" },
        
        { "style.printable",
          "Выводить на печать" },
        
        { "style.section.resize",
          "Изменять размер" },
          
        { "style.resize",
          "Изменять размер" },
        
        { "style.resize.none",
          "Нет" },
        
        { "style.resize.expand",
          "Расширять" },
        
        { "style.resize.collapse",
          "Сжимать" },
        
        { "style.resize.both",
          "В обе стороны" },
        
        { "style.section.resize.none",
          "Нет" },

        { "style.section.resize.expand",
          "Расширять" },

        { "style.section.resize.collapse",
          "Сжимать" },

        { "style.section.resize.both",
          "В обе стороны" },
        
        { "style.border.color",
          "Цвет границы" },
        
        { "style.border.width",
          "Ширина границы (мм)" },
        
        { "style.background.color",
          "Цвет фона" },
        
        { "style.foreground.color",
          "Цвет текста" },
        
        { "style.selection.color",
          "Цвет выбранного" },
        
        { "style.font.bold",
          "Жирный" },
        
        { "style.font.italic",
          "Наклонный" },
        
        { "style.font.underline",
          "Подчеркивание" },
        
        { "style.font.name",
          "Название шрифта" },
        
        { "style.font.size",
          "Размер шрифта (пт)" },
        
        { "style.para.indent.first",
          "Отступ первой строки (мм)" },
        
        { "style.para.indent.left",
          "Отступ слева (мм)" },
        
        { "style.para.indent.right",
          "Отступ справа (мм)" },
        
        { "style.para.space.above",
          "Интервал перед (мм)" },
        
        { "style.para.space.below",
          "Интервал после (мм)" },
        
        { "style.para.space.line",
          "Интервал между строк (мм)" },
        
        { "style.para.align",
          "Выравнивание" },
        
        { "style.para.align.left",
          "По левому краю" },
        
        { "style.para.align.right",
          "По правому краю" },
        
        { "style.para.align.center",
          "По центру" },
        
        { "style.para.align.justify",
          "По ширине" },
        
        { "style.accum",
          "Сумма с накоплением" },
        
        { "style.accum.none",
          "Нет" },
        
        { "style.accum.group",
          "В группе" },
        
        { "style.accum.all",
          "Всегда" },
        
        { "style.control.value",
          "Значение" },
        
        { "style.coordinate.x",
          "От левого края (мм)" },
        
        { "style.coordinate.y",
          "От верхнего края (мм)" },
        
        { "style.width",
          "Ширина (мм)" },
        
        { "style.height",
          "Высота (мм)" },
        
        { "style.name",
          "Имя" },
        
        { "style.id",
          "Идентификатор" },
        
        { "style.graphic.source",
          "Источник" },
        
        { "style.pane.layer",
          "Слой" },
        
        { "style.pane.readonly",
          "Нередактируемое содержимое" },
        
        { "style.pane.fixedbound",
          "Фиксировать положение" },
        
        { "style.image",
          "Изображение" },
        
        { "style.image.resize",
          "Размер изображения" },
        
        { "style.image.resize.scale",
          "Указанного масштаба" },
        
        { "style.image.resize.fit",
          "Вписать в поле" },
        
        { "style.image.resize.prop",
          "Вписать в поле с сохранением пропорций" },
        
        { "style.image.scale",
          "Масштаб изображения (%)" },
        
        { "style.table.hasheader",
          "Есть заголовок" },
        
        { "style.textdata",
          "Текст" }
    };
}
