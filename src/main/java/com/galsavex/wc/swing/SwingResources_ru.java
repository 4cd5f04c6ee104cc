/*
 * Supplies Russian display strings for Swing user-interface components as a ListResourceBundle, so
 * a ResourceBundle lookup for a Russian locale can resolve these keys. The class holds one static
 * two-column table of key/value pairs, and its only method hands that table to the
 * ListResourceBundle machinery, which turns it into a lookup map on first use. Values are plain
 * text, MessageFormat-style patterns with numbered placeholders, or HTML snippets. Callers fetch
 * them by dotted key strings whose prefix groups related texts together.
 */
package com.galsavex.wc.swing;

import java.util.ListResourceBundle;

/**
 * Перевод ресурсов swing-компонентов
 */
public
class SwingResources_ru extends ListResourceBundle
{
	/**
	 * ListResourceBundle calls this method itself, not application code: it runs when the first
	 * key is looked up and copies the pairs into the bundle's own map, so the rows are read once
	 * per bundle instance. Each row must be a two-element array whose first element is a String
	 * key and whose second element is a value, and neither may be null. A null in either position
	 * makes that load throw NullPointerException, and a non-String key fails with
	 * ClassCastException.
	 */
	@Override
	public Object[][] getContents()
	{
		// Returns the shared static array itself rather than a copy, so every instance of this
		// bundle reads the same rows. A key listed twice would not cause an error here, because
		// the loader stores the pairs one after another into its map, and a later row for the same
		// key replaces an earlier one.
		return contents;
	}

	/**
	 * Rows are key/value pairs grouped by dotted prefix, with blank lines separating the groups.
	 * Several values are patterns meant for java.text.MessageFormat, where {0} and {1} are
	 * argument slots: ad.memory formatted with 512 gives "512 Мб". Doubled single quotes stand for
	 * one literal quote, so iupd.rightval formatted with Name gives "...параметра 'Name'". Swing
	 * labels and tooltips render values that begin with <HTML> as HTML, and the \n sequences in
	 * the exdlg descriptions are line breaks inside the message. The ad.support value is joined at
	 * compile time into one HTML string.
	 */
	static final Object[][] contents = {
                    {"button.ok",             "OK"},
                    {"button.cancel",         "Отмена"},
                    {"button.yes",            "Да"},
                    {"button.no",             "Нет"},
                    {"button.reset",          "Сброс"},
                    {"button.select",         "Выбрать"},
                    {"button.help",           "Справка"},
                    {"button.copyclipboard",  "Копировать"},
                    {"button.save",           "Сохранить"},
                    {"button.saveLog",        "Сохранить лог"},
                    {"button.stop",           "Остановить"},

                    {"cpcm.copy",             "Копировать"},
                    {"cpcm.cut",              "Вырезать"},
                    {"cpcm.paste",            "Вставить"},

                    {"proc.open",             "Открыть"},
                    {"proc.open.tooltip",     "Открыть файл"},
                    {"proc.title",            "Выполнение процедуры"},
                    {"proc.executing",        "Выполнение..."},
                    {"proc.finish",           "Выполнение завершено."},
                    {"proc.warning",          "Предупреждение"},
                    {"proc.warningSaveMessage","Выбранный вами файл уже существует, перезаписать?"},
                    {"proc.completion",       "Прекращение работы процедуры"},
                    {"proc.stopConfirm",      "Остановить выполнение процедуры?"},
                    {"proc.confirm",          "Подтверждение"},

                    {"exdlg.maximize",        "Развернуть"},
                    {"exdlg.continue",        "Продолжить"},
                    {"exdlg.timeout.cap",     "Ошибка удалённого доступа"},
                    {"exdlg.timeout.dsc",     "Возникла ошибка при обмене данными с сервером.\nВозможно, сервер закрыл соединение по тайм-ауту.\nПопробуйте подключиться заново."},
                    {"exdlg.remotework.cap",  "Ошибка удалённого доступа"},
                    {"exdlg.remotework.dsc",  "Возникла ошибка при обмене данными с сервером.\nЭто могут быть проблемы с сетью или с самим сервером.\nНастоятельно рекомендуется попробовать подключиться заново."},
                    {"exdlg.ejb.cap",         "Ошибка при работе с сервером"},
                    {"exdlg.ejb.dsc",         "Ваша сессия на сервере была отключена.\nЭто могло произойти из-за ошибок, длительного простоя или принудительного отключения администратором.\nПопробуйте подключиться заново, а в случае неудачи обратитесь к администратору системы."},
                    {"exdlg.data.cap",        "Ошибка при работе с данными"},
                    {"exdlg.error.cap",       "Ошибка"},
                    {"exdlg.error.dsc",       "Во время работы приложения возникла ошибка."},
                    {"exdlg.omit",            "Пропустить"},
                    {"exdlg.details",         "Подробности..."},

                    {"cc.title",              "Выберите цвет"},
                    {"cc.nocolor",            "Нет цвета"},

                    {"wmb.cascade",           "Расположить каскадом"},
                    {"wmb.tile",              "Расположить черепицей"},
                    {"wmb.leftright",         "Расположить слева направо"},
                    {"wmb.updown",            "Расположить сверху вниз"},
                    {"wmb.next",              "Следующее"},
                    {"wmb.prev",              "Предыдущее"},
                    {"wmb.close",             "Закрыть"},
                    {"wmb.closeall",          "Закрыть все"},
                    {"wmb.closenonactive",    "Закрыть все, кроме активного"},
                    {"wmb.icon",              "Свернуть все"},
                    {"wmb.deicon",            "Развернуть все"},

                    {"laf.title",             "Внешний вид"},
                    {"laf.themes",            "Доступные темы"},

                    {"ld.title",              "Установка соединения"},
                    {"ld.name",               "Пользователь:"},
                    {"ld.password",           "Пароль:"},
                    {"ld.host",               "Сервер:"},
                    {"ld.error.cap",          "Ошибка соединения"},
                    {"ld.error.url",          "Неправильно введено имя сервера."},
                    {"ld.error.login",        "Ошибка конструирования приватных данных."},
                    {"ld.error.connect",      "Ошибка соединения. Возможно, неправильно указано имя сервера либо он не работает."},
                    {"ld.error.test",         "Ошибка проверки соединения. Возможно, неверно указаны имя или пароль."},
                    {"ld.error.cert",         "Ошибка получения сертификатов сервера"},
                    
                    {"ld.mm.title",           "Выбор метамодели"},
                    {"ld.mm.text",            "<HTML>Укажите метамодель, к которой<BR>будет осуществляться подключение</HTML>"},

                    {"cpd.title",             "Смена пароля"},
                    {"cpd.prevpass",          "Текущий пароль:"},
                    {"cpd.newpass1",          "Новый пароль:"},
                    {"cpd.newpass2",          "Повторите пароль:"},
                    {"cpd.error",             "Ошибка смены пароля"},
                    {"cpd.notequal",          "Введенные пароли не совпадают."},
                    {"cpd.changed",           "Пароль будет изменен после завершения сеанса."},

                    {"ad.title",              "О программе"},
                    {"ad.tab.about",          "О программе"},
                    {"ad.tab.info",           "Информация"},
                    {"ad.tab.versions",       "Версии"},
                    {"ad.tab.support",        "Поддержка"},
                    {"ad.software",           "Galsavex Enterprise Edition - {0}"},
                    {"ad.copyright",          "ООО \"Пример Софт\" - Все права защищены"},
                    {"ad.col.param",          "Параметр"},
                    {"ad.col.value",          "Значение"},
                    {"ad.serverUrl",          "Адрес сервера"},
                    {"ad.user",               "Пользователь"},
                    {"ad.connectionTime",     "Соединение установлено"},
                    {"ad.javaVersion",        "Версия Java"},
                    {"ad.jaiVersion",         "Версия JAI"},
                    {"ad.versionUnknown",     "неизвестно ({0})"},
                    {"ad.version",            "Версия"},
                    {"ad.buildingDate",       "Дата сборки"},
                    {"ad.totalMemory",        "Выделено памяти"},
                    {"ad.freeMemory",         "Свободно памяти"},
                    {"ad.maxMemory",          "Может быть выделено"},
                    {"ad.memory",             "{0} Мб"},
                    {"ad.cmdline",            "Строка запуска"},
                    {"ad.locale",             "Локаль"},
                    {"ad.userdir",            "Текущий каталог"},
                    {"ad.package",            "Пакет"},
                    {"ad.ver.client",         "Версия клиента"},
                    {"ad.ver.server",         "Версия сервер"},
                    {"ad.support", 
                      "<DIV style=\"text-align: center\">"+
                      "<P>За технической поддержкой обращайтесь:<P>"+
                      "ООО \"Пример Софт\"<P>"+
                      "Россия, 000000, г.Примерск, ул. Примерная, 1<BR>"+
                      "т. (000) 000-00-00<P>"+
                      "E-mail: support@vendor.example<P>"+
                      "Internet: http://www.vendor.example</DIV>"
                    },

                    {"exit.cap",              "Внимание"},
                    {"exit.text",             "Вы действительно хотите выйти из приложения?"},
                    {"wd.next",               "Далее >>"},
                    {"wd.back",               "<< Назад"},
                    {"wd.finish",             "Готово"},

                    {"iupd.title",            "Введите значения"},
                    {"iupd.rightval",         "Укажите правильно значение параметра ''{0}''"},
                    {"iupd.rightval.mask",    "Укажите правильно значение параметра ''{0}'', удовлетворяющее маске ввода ''{1}''"},

                    {"spinner.from",          "из {0}"},

                    {"mg.tooltip",            "<HTML>Занято / Выделено / Максимум<BR>Клик мышкой - очистка</HTML>"},

                    {"check.forAll",          "Для всех"},

                };
}
