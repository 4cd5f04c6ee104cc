package com.galsavex.wc.kernel.report;

import bsh.Interpreter;

import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.report.element.ReportException;

import java.util.Map;

/**
 * The report source interface.
 */
public interface ReportSourceInterface
{
	/**
	 * The form fact parameter.
	 */
	static final String FORM_FACT = "form-fact";

	/**
	 * The name of report ID attribute.
	 */
	static final String REPORTID = "reportId";

	/**
	 * The name of model ID attribute.
	 */
	static final String MODELID = "modelId";

	/**
	 * The name of bank ID attribute.
	 */
	static final String BANKID = "bankId";

	/**
	 * The name of fact description ID attribute.
	 */
	static final String FACTDSCRID = "factDscrId";

	/**
	 * Name of the layer ID attribute; changing the string changes the key every reader and writer
	 * of the attribute must use.
	 */
	static final String LAYERID = "layerId";

	/**
	 * Attribute name, spelled "addSql"; as with the other keys here, the string value is what
	 * matters, not the constant name.
	 */
	static final String ADD_SQL = "addSql";

	/**
	 * Attribute name, spelled "currId".
	 */
	static final String CURRID = "currId";

	/**
	 * The for all parameter.
	 */
	static final String FOR_ALL = "forAll";

	/**
	 * The link child parameter.
	 */
	static final String LINK_CHILD = "linkChild";

	/**
	 * The resolved link parameter.
	 */
	static final String RESOLVED_LINK = "resolvedLink";

	/**
	 * The list of graph ids.
	 */
	static final String GRAPHIDS = "graphIds";

	/**
	 * The graph id attribute.
	 */
	static final String GRAPHID = "graphId";

	/**
	 * The empty data parameter.
	 */
	static final String EMPTY_DATA = "emptyData";

	/**
	 * The user report template parameter.
	 */
	static final String USER_TEMPLATE = "usTem";

	/**
	 * The name for saved data.
	 */
	static final String FILE_NAME = "fileName";

	/**
	* Инициализировать источник отчета.
	* 
	* @param mainParams Параметры отчета
	* @throws ReportException
	*/
	void init( Map<String, Object> mainParams ) throws ReportException;

	/**
	* Получить уникальный идентификатор отчета.
	* 
	* @return The report uid.
	* @throws ReportException
	*/
	String getUid() throws ReportException;

	/**
	* Клонировать отчет для подготовки данных для конкретного дочернего отчета
	* 
	* @param subReportId - идентификатор дочернего отчета
	* @throws ReportException
	*/
	ReportSourceInterface cloneForSubReport( int subReportId ) throws ReportException;

	/**
	* Получить шаблон отчета.
	* 
	* @return The report xml.
	* @throws ReportException
	*/
	String getReportXml() throws ReportException;

	/**
	* Обновить шаблон отчета.
	* 
	* @param reportXml - The report xml.
	* @throws ReportException
	*/
	void changeReportXml( String reportXml ) throws ReportException;

	/**
	* Получить заголовок отчета.
	* 
	* @return The report name.
	* @throws ReportException
	*/
	String getReportName() throws ReportException;

	/**
	* Получить заголовок отчета.
	* 
	* @param _reportId - ид отчета
	* @return The report name.
	* @throws ReportException
	*/
	String getReportName( int _reportId ) throws ReportException;

	/**
	* Prepare report data.
	* 
	* @param params - execute parameters
	* @param mainInterpreter - main BeanShell interpretator
	* @return The prepared result.
	* @throws ReportException
	*/
	Object[] prepareResult( Map<String, Object> params, Interpreter mainInterpreter ) throws ReportException;

	/**
	 * Prepares the report on the server, for printing there: name, page format, sections and headers.
	 *
	 * @param superFuncs functions of the enclosing report, or null
	 */
	InitResult prepareResult( Interpreter superFuncs ) throws ReportException;

	/**
	* Получить следующую секцию отчета.
	* 
	* @return The report next section xml.
	* @throws ReportException
	*/
	String getNextSection() throws ReportException;

	/**
	* Получить xml колонтитулов.
	* 
	* @return The page headers xml.
	* @throws ReportException
	*/
	String getPageHeaders() throws ReportException;

	/**
	* Get functions.
	* 
	* @return The functions interpretator.
	* @throws ReportException
	*/
	Interpreter getFunctions() throws ReportException;

	/**
	 * Reads a user property by name; the caller supplies the default value alongside the name.
	 */
	String getUserProperty( String _name, String _defaultValue ) throws ReportException;

	/**
	 * Counterpart of getUserProperty, keyed by the same name string.
	 */
	void setUserProperty( String _name, String _value ) throws ReportException;

	String oxBnk( BankParamConstant _param ) throws ReportException;

}
