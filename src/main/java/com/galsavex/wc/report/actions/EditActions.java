/*
 * Holds one shared instance of every report-editor Swing action and keeps their enabled state in
 * step with what is selected. setElement takes a single element and setElements takes a list. Each
 * setter stores its argument, clears the other one, and then enables or disables the actions by
 * the element types involved and by whether the applet's selected internal frame is a PrintDialog.
 * The actions get this object when they are built and read the selection back through getElement,
 * getElements, getLog and getEPD. caretUpdate narrows copy, cut and paste for a text pane in edit
 * mode. Paragraph actions are built lazily per style and parameter and kept, so later selection
 * changes reach them too.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.util.Log;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

public final class EditActions implements PaneSelectionManager.SelectionProcessor
{
	/**
	 * Field initializers run after the super call and before the log line, so every action is
	 * already built with a reference to this object when the constructor body logs.
	 */
	public EditActions ()
	{
		super ();
		log.log (Level.FINER, "ENTRY-RETURN");
	}
	
	/**
	 * Stores a single selection, or none when given null, and recomputes every managed action.
	 * Clearing elements makes getElements return null, so actions that check the list first fall
	 * back to this element. Example: a TextPaneModel in edit mode with no text selected enables
	 * font, paragraph and add-control; caretUpdate then turns copy and cut off, turns paste on and
	 * turns paste-table off.
	 */
	public void setElement (final Element newe)
	{
		log.log (Level.FINER, "ENTRY element=" + newe);
		
		element=newe;
		elements=null;
		
		// Any non-null element counts, whatever its type, so properties and the insert actions are
		// on for sections and panes alike.
		final boolean activePane = (element!=null);
		// Page-level and print-only actions depend on which internal frame is active, not on the
		// element.
		final boolean isPrintDialog = (ReportApplet.getInstance ().getSelectedFrame () instanceof PrintDialog);
		
		final boolean graphicPaneIsSelected = (element instanceof GraphicPaneModel);
		// A graphic pane counts as printable only when its view exists and the active frame is a
		// print dialog; the cast runs only after the instanceof test has passed.
		final boolean printableGraphicPaneIsSelected = graphicPaneIsSelected && 
			(((GraphicPaneModel)element).getView ()!=null) && isPrintDialog;
		final boolean textPaneIsSelected = (element instanceof TextPaneModel);
		// Both table model types count here, while setElements looks only for RTablePaneModel.
		final boolean tableSelected = (element instanceof RTableModel) ||
			(element instanceof RTablePaneModel);
		
		final boolean abstractPaneIsSelected = (element instanceof AbstractPaneModel);
		final boolean sectionIsSelected = (element instanceof SectionModel);
		
		printPaneToFileAction.setEnabled (printableGraphicPaneIsSelected);
		elementPropAction.setEnabled (activePane);
		// Sections accept select-all and paste but not copy or cut, which need a pane.
		selectAllInSectionAction.setEnabled (abstractPaneIsSelected || sectionIsSelected);
		copyact.setEnabled (abstractPaneIsSelected);
		copyGraphAct.setEnabled (printableGraphicPaneIsSelected);
		cutact.setEnabled (abstractPaneIsSelected);
		pasteact.setEnabled (abstractPaneIsSelected || sectionIsSelected);
		pasteTableAction.setEnabled (abstractPaneIsSelected || sectionIsSelected);
		
		// Font and paragraph formatting apply to text panes and to both table kinds.
		ffa.setEnabled (textPaneIsSelected || tableSelected);
		pfa.setEnabled (textPaneIsSelected || tableSelected);
		
		// Walks every paragraph action created so far by getParagraphPropertiesAction, across all
		// styles and parameters, and gives each the same state as font formatting.
		for (final Iterator<Map.Entry<Style, Map<Object, Action> > > it = paraActions.entrySet ().iterator ();it.hasNext ();)
		{
			final Map<Object, Action> m = it.next ().getValue ();
			for (final Iterator<Map.Entry<Object, Action> > it2 = m.entrySet ().iterator ();it2.hasNext ();)
			{
				final Action action = it2.next ().getValue ();
				action.setEnabled (textPaneIsSelected || tableSelected);
			}
		}
		
		aca.setEnabled (textPaneIsSelected);
		
		// Runs after copy, cut and paste were set above, so for a text pane in edit mode its
		// narrower state wins; moving it earlier would let the pane-level values overwrite it.
		if (textPaneIsSelected) caretUpdate ();
		
		abpa.setEnabled (printableGraphicPaneIsSelected);
		alpa.setEnabled (printableGraphicPaneIsSelected);
		agpta.setEnabled (activePane);
		agpda.setEnabled (activePane);
		aipa.setEnabled (activePane);
		apba.setEnabled (activePane);
		arra.setEnabled (activePane);
		asra.setEnabled (activePane);
		atpa.setEnabled (activePane);
		ata.setEnabled (activePane);
		
		bringForwardAct.setEnabled (abstractPaneIsSelected);
		sendBackwardAct.setEnabled (abstractPaneIsSelected);
		bringToFrontAct.setEnabled (abstractPaneIsSelected);
		sendToBackAct.setEnabled (abstractPaneIsSelected);
		
		// The cast is reached only when printableGraphicPaneIsSelected is true, which already
		// requires the selected frame to be a PrintDialog because && short-circuits; saving also
		// needs a report id above zero.
		saveGraphicParamsAction.setEnabled (printableGraphicPaneIsSelected && ((PrintDialog)ReportApplet.getInstance ().getSelectedFrame ()).getReportId ()>0);
		
		acca.setEnabled (printableGraphicPaneIsSelected);
		
		// Page actions follow only the active frame, whatever is selected.
		addPages.setEnabled (isPrintDialog);
		removePage.setEnabled (isPrintDialog);
		removeEmptyPagesAtEndAction.setEnabled (isPrintDialog);
		
		// Every table editing action shares one flag, so all of them switch on or off together.
		tableAddRowAction.setEnabled (tableSelected);
		tableRemoveRowAction.setEnabled (tableSelected);
		tableAddColumnAction.setEnabled (tableSelected);
		tableRemoveColumnAction.setEnabled (tableSelected);
		tableColumnPropAction.setEnabled (tableSelected);
		tableRowPropAction.setEnabled (tableSelected);
		tablePropAction.setEnabled (tableSelected);
		tableSelectRowAction.setEnabled (tableSelected);
		tableSelectColumnAction.setEnabled (tableSelected);
		tableSelectTableAction.setEnabled (tableSelected);
		
		log.log (Level.FINER, "RETURN");
	}
	
	/**
	 * Stores a multi-selection and clears the single element; null and an empty list both count as
	 * no selection. Type checks look only at the first element, except the font and paragraph
	 * decision, which scans the whole list. Print to file, copy graphics, bookmark, legend,
	 * catalogue and saving graphic parameters are set false here unconditionally, even for a list
	 * of one.
	 */
	public void setElements (final List<? extends Element> list)
	{
		log.log (Level.FINER, "ENTRY elements=" + list);
		
		elements=list;
		element=null;
		
		final boolean activePane = (elements!=null) && (!elements.isEmpty ());
		final boolean isPrintDialog = (ReportApplet.getInstance ().getSelectedFrame () instanceof PrintDialog);
		
		// With no selection firstElement stays null, and every instanceof test on it below yields
		// false.
		final Element firstElement = activePane ? elements.get (0) : null;
		final boolean firstElementIsAPane = (firstElement instanceof AbstractPaneModel);
		// Table actions follow only an RTablePaneModel in first position; an RTableModel first
		// leaves them off.
		final boolean tableSelected = (firstElement instanceof RTablePaneModel);
		
		printPaneToFileAction.setEnabled (false);
		elementPropAction.setEnabled (activePane);
		selectAllInSectionAction.setEnabled (activePane && (firstElementIsAPane || firstElement instanceof SectionModel));
		copyact.setEnabled (activePane && firstElementIsAPane);
		copyGraphAct.setEnabled (false);
		cutact.setEnabled (activePane && firstElementIsAPane);
		// Unlike setElement, paste needs the first element to be a pane, so a list starting with a
		// section leaves paste off.
		pasteact.setEnabled (activePane && firstElementIsAPane);
		pasteTableAction.setEnabled (activePane && firstElementIsAPane);
		
		abpa.setEnabled (false);
		alpa.setEnabled (false);
		agpta.setEnabled (activePane);
		agpda.setEnabled (activePane);
		aipa.setEnabled (activePane);
		apba.setEnabled (activePane);
		arra.setEnabled (activePane);
		asra.setEnabled (activePane);
		atpa.setEnabled (activePane);
		ata.setEnabled (activePane);
		
		bringForwardAct.setEnabled (activePane && firstElementIsAPane);
		sendBackwardAct.setEnabled (activePane && firstElementIsAPane);
		bringToFrontAct.setEnabled (activePane && firstElementIsAPane);
		sendToBackAct.setEnabled (activePane && firstElementIsAPane);
		
		saveGraphicParamsAction.setEnabled (false);
		acca.setEnabled (false);
		
		// Font, paragraph and add-control states are only recomputed when the list is non-empty
		// and starts with a pane.
		if (activePane && firstElementIsAPane)
		{
			boolean textPaneIsSelected=true;
			// Each element must be a TextPaneModel or RTableModel, and the first one that is not
			// stops the scan. Example: text pane, text pane, RTableModel keeps the flag true; a
			// GraphicPaneModel at index 1 sets it false and breaks there.
			for (int j=0;j<elements.size ();j++) if (!((elements.get (j) instanceof TextPaneModel) ||
				elements.get (j) instanceof RTableModel))
			{
				textPaneIsSelected=false;
				break;
			}
			ffa.setEnabled (textPaneIsSelected);
			pfa.setEnabled (textPaneIsSelected);
			
			for (final Iterator<Map.Entry<Style, Map<Object, Action> > > it = paraActions.entrySet ().iterator ();it.hasNext ();)
			{
				final Map<Object, Action> m = it.next ().getValue ();
				for (final Iterator<Map.Entry<Object, Action> > it2 = m.entrySet ().iterator ();it2.hasNext ();)
				{
					final Action action = it2.next ().getValue ();
					action.setEnabled (textPaneIsSelected);
				}
			}
			
			// Inserting a control is never offered for a multi-selection.
			aca.setEnabled (false);
		}
		
		// Page actions follow only the active frame, as in setElement.
		addPages.setEnabled (isPrintDialog);
		removePage.setEnabled (isPrintDialog);
		removeEmptyPagesAtEndAction.setEnabled (isPrintDialog);
		
		tableAddRowAction.setEnabled (tableSelected);
		tableRemoveRowAction.setEnabled (tableSelected);
		tableAddColumnAction.setEnabled (tableSelected);
		tableRemoveColumnAction.setEnabled (tableSelected);
		tableColumnPropAction.setEnabled (tableSelected);
		tableRowPropAction.setEnabled (tableSelected);
		tablePropAction.setEnabled (tableSelected);
		tableSelectRowAction.setEnabled (tableSelected);
		tableSelectColumnAction.setEnabled (tableSelected);
		tableSelectTableAction.setEnabled (tableSelected);
		
		log.log (Level.FINER, "RETURN");
	}
	
	/**
	 * Narrows the clipboard actions for a single text pane being edited: copy and cut follow
	 * whether the pane reports selected text, paste is on and pasting a table is off. It returns
	 * unchanged when the single element is not a TextPaneModel, which includes any list selection
	 * because element is null then, or when the pane is not in edit mode; in those cases the
	 * values chosen by the setters stay.
	 */
	public void caretUpdate ()
	{
		getLog ().log (Level.FINEST, "ENTRY");
		
		if (!(getElement () instanceof TextPaneModel))
		{
			getLog ().log (Level.FINEST, "RETURN, not a text pane");
			return;
		}
		final TextPaneModel tpm = (TextPaneModel)getElement ();
		if (!tpm.isEditMode ())
		{
			getLog ().log (Level.FINEST, "RETURN, not in edit mode");
			return;
		}
		copyact.setEnabled (tpm.selectionPresent ());
		cutact.setEnabled (tpm.selectionPresent ());
		pasteact.setEnabled (true);
		pasteTableAction.setEnabled (false);
		
		getLog ().log (Level.FINEST, "RETURN");
	}
	
	/**
	 * Package-private accessors let the action classes in this package read the selection and
	 * shared helpers back from this object.
	 */
	Element getElement ()
	{
		return element;
	}
	List<? extends Element> getElements ()
	{
		return elements;
	}
	Logger getLog ()
	{
		return log;
	}
	/**
	 * Builds one ElementPropertiesDialog on first use, owned by the applet's frame, and returns
	 * that same instance on every later call.
	 */
	ElementPropertiesDialog getEPD ()
	{
		if (epd==null)
			epd = new ElementPropertiesDialog (ReportApplet.getInstance ().getFrame ());
		return epd;
	}
	
	/**
	 * After any setter call at most one of element and elements is non-null, and both are null
	 * after setElement(null).
	 */
	private Element element; //selected element
	private List<? extends Element> elements; //selected elements
	
	private ElementPropertiesDialog epd; //created on demand
	
	/**
	 * Shared logger handed to the action classes through getLog.
	 */
	private Logger log=Log.getLogger ();
	
	//////ACTIONS///////////
	//////////////////////////////////////
	//                                  //
	// Печать заполненного бланка       //
	//                                  //
	//////////////////////////////////////
	private Action printPaneToFileAction = new PrintPaneToFileAction (this);
	public Action getPrintPaneToFileAction ()
	{
		return printPaneToFileAction;
	}
    //////////////////////////////////////
	//                                  //
    // Свойства элемента                //
	//                                  //
    //////////////////////////////////////
    private Action elementPropAction = new ElementPropertiesAction (this);
    public Action getElementPropertiesAction ()
    {
        return elementPropAction; 
    }
    //////////////////////////////////////
	//                                  //
    // Выделить все                     //
	//                                  //
    //////////////////////////////////////
    private Action selectAllInSectionAction = new SelectAllInSectionAction (this);
    public Action getSelectAllInSectionAction ()
    {
        return selectAllInSectionAction;
    }
	//////////////////////////////////////
	//                                  //
	// Копировать                       //
	//                                  //
	//////////////////////////////////////
    private Action copyact = new CopyAction (this);
    public Action getCopyAction ()
    {
        return copyact;
    }
	/**
	 * Enabled only for a printable graphic pane chosen through setElement; setElements always
	 * disables it.
	 */
	private Action copyGraphAct = new CopyGraphics (this);
	public Action getCopyGraphAction ()
	{
		return copyGraphAct;
	}
	//////////////////////////////////////
	//                                  //
	// Вырезать                         //
	//                                  //
	//////////////////////////////////////
    private Action cutact = new CutAction (this);
    public Action getCutAction ()
    {
        return cutact;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить                         //
	//                                  //
	//////////////////////////////////////
    private Action pasteact = new PasteAction (this);
    public Action getPasteAction ()
    {
        return pasteact;
    }
	/**
	 * Pasting a table is turned off by caretUpdate while a text pane is being edited.
	 */
	private Action pasteTableAction = new PasteTableAction (this);
	public Action getPasteTableAction ()
	{
		return pasteTableAction;
	}
    //////////////////////////////////////
	//                                  //
    // Формат шрифта                    //
	//                                  //
    //////////////////////////////////////
    private Action ffa = new FontFormatAction (this);
    public Action getFontFormatAction ()
    {
        return ffa;
    }
    //////////////////////////////////////
	//                                  //
    // Формат параграфа                 //
	//                                  //
    //////////////////////////////////////
    private Action pfa = new ParaFormatAction (this);
    public Action getParagraphPropertiesDialogAction ()
    {
        return pfa;
    }
    /**
     * Outer map keyed by Style, inner maps keyed by the parameter; entries are only ever added, so
     * every action handed out stays reachable for the enabling loops.
     */
    private Map<Style, Map<Object, Action> > paraActions=new EnumMap<Style, Map<Object, Action> > (Style.class);
    /**
     * Creates the action for a style and parameter on first request and returns the same instance
     * afterwards, so a menu item and a toolbar button share one enabled state. The parameter is
     * matched by equals and hashCode in a HashMap, where null is a valid key; a null style makes
     * EnumMap.put throw NullPointerException. A new action starts enabled, as AbstractAction does,
     * until the next setElement or setElements call.
     */
    public Action getParagraphPropertiesAction (final Style style, final Object param)
    {
    	Map<Object, Action> map = paraActions.get (style);
    	if (map==null)
    	{
    		map=new HashMap<Object, Action> ();
    		paraActions.put (style, map);
    	}
    	Action action = map.get (param);
    	if (action==null)
    	{
    		action=new ParaAction (this, style, param);
    		map.put (param, action);
    	}
    	return action;
    }
    //////////////////////////////////////
	//                                  //
    // Свойства шаблона                 //
	//                                  //
    //////////////////////////////////////
    private Action templatePropAction = new TemplatePropertiesAction (this);
    /**
     * Neither setter touches this action, so its enabled state is left to the action itself.
     */
    public Action getTemplatePropertiesAction ()
    {
        return templatePropAction;
    }
//////////////////////////////////////
	//                                  //
    // Вставить поле ввода              //
	//                                  //
    //////////////////////////////////////
    private Action aca = new AddControlAction (this);
    /**
     * Only setElement with a single text pane turns this on; setElements turns it off when it
     * recomputes the text-related actions.
     */
    public Action getAddControlAction ()
    {
		return aca;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить текст                   //
	//                                  //
	//////////////////////////////////////
    private Action atpa = new AddTextPaneAction (this);
    public Action getAddTextPaneAction ()
    {
        return atpa;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить графический бланк       //
	//                                  //
	//////////////////////////////////////
    private Action agpta = new AddGraphicTemplateAction (this);
    public Action getAddGraphicTemplateAction ()
    {
        return agpta;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить графический блок        //
	//                                  //
	//////////////////////////////////////
    private Action agpda = new AddGraphicDataAction (this);
    public Action getAddGraphicPaneDataAction ()
    {
        return agpda;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить суб-отчет               //
	//                                  //
	//////////////////////////////////////
    private Action asra = new AddSubReportAction (this);
    public Action getAddSubReportAction ()
    {
        return asra;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить конец страницы          //
	//                                  //
	//////////////////////////////////////
    private Action apba = new AddPageBreakAction (this);
    public Action getAddPageBreakAction ()
    {
        return apba;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить прямоугольник           //
	//                                  //
	//////////////////////////////////////
    private Action arra = new AddRectangleAction (this);
    public Action getAddRectangleAction ()
    {
        return arra;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить рисунок                 //
	//                                  //
	//////////////////////////////////////
    private Action aipa = new AddImageAction (this);
    public Action getAddImagePaneAction ()
    {
        return aipa;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить таблицу                 //
	//                                  //
	//////////////////////////////////////
    private Action ata = new AddTableAction (this);
    public Action getAddTableAction ()
    {
        return ata;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить закладку                //
	//                                  //
	//////////////////////////////////////
    private Action abpa = new AddBookmarkAction (this);
    public Action getAddBookmarkPaneAction ()
    {
        return abpa;
    }
	//////////////////////////////////////
	//                                  //
	// Вставить легенду                 //
	//                                  //
	//////////////////////////////////////
    private Action alpa = new AddLegendAction (this);
    public Action getAddLegendPaneAction ()
    {
        return alpa;
    }
    //////////////////////////////////////
	//                                  //
    // Вставить каталог                 //
	//                                  //
    //////////////////////////////////////
    private Action acca = new AddCatalogueAction (this);
    public Action getAddCatalogueAction ()
    {
        return acca;
    }
    //////////////////////////////////////
	//                                  //
    // Переместить вперед               //
	//                                  //
    //////////////////////////////////////
    private Action bringForwardAct = new BringForwardAction (this);
    public Action getBringForwardAction ()
    {
        return bringForwardAct;
    }
    //////////////////////////////////////
	//                                  //
    // Переместить назад                //
	//                                  //
    //////////////////////////////////////
    private Action sendBackwardAct = new SendBackwardAction (this);
    public Action getSendBackwardAction ()
    {
        return sendBackwardAct;
    }
    //////////////////////////////////////
	//                                  //
    // Переместить на первый план       //
	//                                  //
    //////////////////////////////////////
    private Action bringToFrontAct = new BringToFrontAction (this);
    public Action getBringToFrontAction ()
    {
        return bringToFrontAct;
    }
    //////////////////////////////////////
	//                                  //
    // Переместить на задний план       //
	//                                  //
    //////////////////////////////////////
    private Action sendToBackAct = new SendToBackAction (this);
    public Action getSendToBackAction ()
    {
        return sendToBackAct;
    }
    /**
     * Unlike the four ordering actions above, this one is not managed by the selection setters.
     */
    private Action bringOnTopAction = new BringOnTopAction (this);
    public Action getBringOnTopAction ()
    {
        return bringOnTopAction;
    }
	//////////////////////////////////////
	//                                  //
	// Сохранить графические параметры  //
	//                                  //
	//////////////////////////////////////
    private Action saveGraphicParamsAction = new SaveGraphicParamsAction (this);
    /**
     * Enabled only through setElement, for a printable graphic pane in a print dialog whose report
     * id is positive.
     */
    public Action getSaveGraphicParamsAction ()
    {
        return saveGraphicParamsAction;
    }
	//////////////////////////////////////
	//                                  //
	// Добавить страницы                //
	//                                  //
	//////////////////////////////////////
    private Action addPages = new AddPagesAction ();
    /**
     * The page actions are built without a reference to this object, and both setters enable them
     * whenever a PrintDialog is the selected frame.
     */
    public Action getAddPagesAction ()
    {
        return addPages;
    }
    //////////////////////////////////////
	//                                  //
    // Удалить страницу                 //
	//                                  //
    //////////////////////////////////////
    private Action removePage = new RemovePageAction ();
    public Action getRemovePageAction ()
    {
        return removePage;
    }
    //////////////////////////////////////
	//                                  //
    // Удалить пустые страницы в конце  //
	//                                  //
    //////////////////////////////////////
    private Action removeEmptyPagesAtEndAction = new RemoveEmptyPagesAtEndAction ();
    public Action getRemoveEmptyPagesAtEndAction ()
    {
        return removeEmptyPagesAtEndAction;
    }
//////TABLE ACTIONS/////////
	//////////////////////////////////////
	//                                  //
	// Добавить строку                  //
	//                                  //
	//////////////////////////////////////
	private Action tableAddRowAction = new TableAddRowAction (this);
	/**
	 * setElement enables the table actions for either table model type, setElements only when the
	 * first element is an RTablePaneModel.
	 */
	public Action getTableAddRowAction ()
	{
		return tableAddRowAction;
	}
	//////////////////////////////////////
	//                                  //
	// Удалить строку                  //
	//                                  //
	//////////////////////////////////////
	private Action tableRemoveRowAction = new TableRemoveRowAction (this);
	public Action getTableRemoveRowAction ()
	{
		return tableRemoveRowAction;
	}
	//////////////////////////////////////
	//                                  //
	// Добавить колонку                  //
	//                                  //
	//////////////////////////////////////
	private Action tableAddColumnAction = new TableAddColumnAction (this);
	public Action getTableAddColumnAction ()
	{
		return tableAddColumnAction;
	}
	//////////////////////////////////////
	//                                  //
	// Удалить колонку                  //
	//                                  //
	//////////////////////////////////////
	private Action tableRemoveColumnAction = new TableRemoveColumnAction (this);
	public Action getTableRemoveColumnAction ()
	{
		return tableRemoveColumnAction;
	}
	//////////////////////////////////////
	//                                  //
	// Свойства колонки                 //
	//                                  //
	//////////////////////////////////////
	private Action tableColumnPropAction = new TableColumnPropAction (this);
	public Action getTableColumnPropAction ()
	{
		return tableColumnPropAction;
	}
	//////////////////////////////////////
	//                                  //
	// Свойства строки                  //
	//                                  //
	//////////////////////////////////////
	private Action tableRowPropAction = new TableRowPropAction (this);
	public Action getTableRowPropAction ()
	{
		return tableRowPropAction;
	}
	//////////////////////////////////////
	//                                  //
	// Свойства таблицы                 //
	//                                  //
	//////////////////////////////////////
	private Action tablePropAction = new TablePropAction (this);
	public Action getTablePropAction ()
	{
		return tablePropAction;
	}
	//////////////////////////////////////
	//                                  //
	// Выбрать строку                  //
	//                                  //
	//////////////////////////////////////
	private Action tableSelectRowAction = new TableSelectRowAction (this);
	public Action getTableSelectRowAction ()
	{
		return tableSelectRowAction;
	}
	//////////////////////////////////////
	//                                  //
	// Выбрать колонку                  //
	//                                  //
	//////////////////////////////////////
	private Action tableSelectColumnAction = new TableSelectColumnAction (this);
	public Action getTableSelectColumnAction ()
	{
		return tableSelectColumnAction;
	}
	//////////////////////////////////////
	//                                  //
	// Выбрать таблицу                 //
	//                                  //
	//////////////////////////////////////
	private Action tableSelectTableAction = new TableSelectTableAction (this);
	public Action getTableSelectTableAction ()
	{
		return tableSelectTableAction;
	}
}
