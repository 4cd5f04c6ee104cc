package com.galsavex.wc.interaction;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.interaction.listener.ReportTypeChangeListener;
import com.galsavex.wc.report.element.RGPParams;

import java.util.List;

/**
 * Интерфейс для взаимодействия с формой печати отчетов.
 * 
 */
public interface ReportInterface {

	/**
	 * Открыть шаблон отчета в графическом интерфейсе.
	 * 
	 * @param template
	 *            - объект шаблона отчета.
	 */
	public void openTemplate(Object template) throws InteractionException;

	/**
	 * Напечатать отчет по таблице представления.
	 * 
	 * @param printerType
	 *            - тип принтера.
	 * @param printerId
	 *            - идентификатор принтера.
	 * @param num
	 *            - номер шаблона в таблице отчетов.
	 * @param report
	 *            - объект шаблона печати.
	 * @param vInfo
	 *            - информация по таблице представления.
	 * @param pValue
	 *            - идентификатор значения первичного ключа таблицы
	 *            представления.
	 * @param showDialog
	 *            - отображать окно.
	 */
	public void printReport(int printerType, int printerId, Object report,
			int num, AddSqlValue vInfo, Object pValue, boolean showDialog) throws InteractionException;

	/**
	 * Напечатать множество записанных на лист документов.
	 * 
	 * @param printerType
	 *            - тип принтера.
	 * @param printerId
	 *            - идентификатор принтера.
	 * @param report
	 *            - объект шаблона печати.
	 * @param num
	 *            - номер шаблона в таблице отчетов.
	 * @param values
	 *            - список значений.
	 * @param leftFieldId
	 *            - идентификатор поля.
	 * @param showDialog
	 *            - отображать окно.
	 */
	public void printReport(int printerType, int printerId, Object report,
			int num, List<Object> values, int leftFieldId, boolean showDialog) throws InteractionException;
	

	/**
	 * Напечатать множество записанных на лист документов.
	 * 
	 * @param printerType
	 *            - тип принтера.
	 * @param printerId
	 *            - идентификатор принтера.
	 * @param report
	 *            - objRitem или шаблок.
	 * @param rgpParams
	 *            - параметры отчета.
	 * @param num
	 *            - номер шаблона в таблице отчетов.
	 * @param id_otmag
	 *            - идентификатор.
	 */
	public void printReport(int printerType, int printerId, Object report,
			RGPParams rgpParams, int num, int id_otmag) throws InteractionException;

	/**
	 * Показать список отчетов.
	 */
	public void openReportFromFile() throws InteractionException;

	/**
	 * Добавить слушатель изменения типа отчета.
	 */
	public void addReportTypeChangeListener(
			ReportTypeChangeListener changeListener);
	
}
