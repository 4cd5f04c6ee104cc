/*
 * Root of a report layout, holding up to five named sections and an ordered list of groups, all of
 * which are also child elements. The constructor registers the model with the element manager and
 * makes it the owner of the undo manager. Each one-argument section setter swaps the child and
 * remembers the one it replaced, so the no-argument setter can bring it back. Before printing,
 * cloneForPrint runs the OnFormat BeanShell script with currentObject bound to the report.
 * evalReportSource does the same for ReportSourceFunction. search walks the sections in print
 * order from getSections, and undo and redo treat whole-model replacement by firing PROP_UNDO.
 */
package com.galsavex.wc.report.element;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.report.element.snr.EmptySearchInfo;
import com.galsavex.wc.report.element.snr.SearchInfo;
import com.galsavex.wc.report.element.snr.SnrElement;
import com.galsavex.wc.report.element.snr.SuperSearchInfo;

import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportModel extends AbstractElement implements RootModel {
	private static final long serialVersionUID = -2784930149696274601L;

	/**
	 * Created on first access by getDescriptor, so the getter never returns null.
	 */
	private DocumentDescriptor descriptor;

	private SectionModel reportHeader;
	private SectionModel reportFooter;
	private SectionModel pageHeader;
	private SectionModel pageFooter;
	private SectionModel detail;

	/**
	 * Each field holds the section that the last one-argument setter replaced, even if that was
	 * null. Example: with header A, setReportHeader(null) keeps A here, and setReportHeader()
	 * restores A.
	 */
	private SectionModel saveRH;
	private SectionModel saveRF;
	private SectionModel savePH;
	private SectionModel savePF;
	private SectionModel saveD;

	private ElementManager elementManager;
	/**
	 * Transient, so it is null after deserialization until something else supplies one.
	 */
	private transient UndoManager undoManager;

	private transient PaneSelectionManager paneSelectionManager;

	private static final List<DialogStyle> ds;
	private static final Map<String,Style> xmls;

	static {
		// Nine styles; the list grows past its initial capacity when the ninth is added.
		ds = new ArrayList<DialogStyle>(8);
		ds.add(new DialogStyle(Style.ReportSourceMode, false, true, true, false));
		ds.add(new DialogStyle(Style.FirstPageNumber, false, true, true, false));
		ds.add(new DialogStyle(Style.PageCount, false, true, true, false));
		ds.add(new DialogStyle(Style.GraphSourceCommon, false, true, true, false));
		ds.add(new DialogStyle(Style.GraphJoin, false, true, true, false));
		ds.add(new DialogStyle(Style.PageHeaderVisibility, false, true, true, false));
		ds.add(new DialogStyle(Style.PageFooterVisibility, false, true, true, false));
		ds.add(new DialogStyle(Style.OnFormat, false, true, true, false));
		ds.add(new DialogStyle(Style.ReportSourceFunction, false, true, true, false));

		xmls = new HashMap<String,Style>(8);
		xmls.put(Style.ReportSourceMode.getXmlName(), Style.ReportSourceMode);
		xmls.put(Style.FirstPageNumber.getXmlName(), Style.FirstPageNumber);
		xmls.put(Style.PageCount.getXmlName(), Style.PageCount);
		xmls.put(Style.GraphSourceCommon.getXmlName(), Style.GraphSourceCommon);
		xmls.put(Style.GraphJoin.getXmlName(), Style.GraphJoin);
		xmls.put(Style.PageHeaderVisibility.getXmlName(), Style.PageHeaderVisibility);
		xmls.put(Style.PageFooterVisibility.getXmlName(), Style.PageFooterVisibility);
		xmls.put(Style.OnFormat.getXmlName(), Style.OnFormat);
		xmls.put(Style.ReportSourceFunction.getXmlName(), Style.ReportSourceFunction);
	}

	public List<DialogStyle> getDialogStyles() {
		return ds;
	}

	public Map<String,Style> getXMLStyles() {
		return xmls;
	}

	public ReportModel(ElementManager manager, UndoManager undoM) {
		setName("report");

		elementManager = manager;
		// A null manager is tolerated, but undoM must be non-null, because setOwner is called on
		// it unguarded.
		if (elementManager != null)
		{
                    elementManager.put(this);
                }

                undoManager = undoM;
		undoManager.setOwner(this);
	}

	public DocumentDescriptor getDescriptor() {
		if(descriptor == null) {
			descriptor = new DocumentDescriptor();
		}
		return descriptor;
	}

	public void setDescriptor(DocumentDescriptor dd) {
		descriptor = dd;
	}

	public void unsetEditMode() {
		// The element manager must be non-null here; every registered GraphicPaneModel is handled
		// as an AbstractPaneModel and leaves edit mode.
		Map<String,Element> ppm = elementManager.getAll(GraphicPaneModel.class);
		unsetEditModeForPanes(ppm);
	}

	private void unsetEditModeForPanes(Map<String,Element> ppm) {
		// A null map from the manager means there are no panes, and nothing is done.
		if(ppm != null) {
			Iterator i = ppm.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();

				((AbstractPaneModel) e.getValue()).setEditMode(false);
			}
		}
	}

	public SectionModel getReportHeader() {
		return reportHeader;
	}

	public void setReportHeader(SectionModel sm) {
		// Order matters: remember the old section, detach it, then name and attach the new one.
		// Passing null just removes the current section.
		saveRH = reportHeader;
		if(reportHeader != null) {
			removeElement(reportHeader);
		}
		reportHeader = sm;
		if(reportHeader != null) {
			reportHeader.setName("reportHeader");
			addElement(reportHeader);
		}
	}

	public void setReportHeader() {
		if(reportHeader != null) {
			removeElement(reportHeader);
		}
		// Reuses the remembered section if there is one, otherwise an empty one, and leaves the
		// remembered value unchanged.
		reportHeader = saveRH != null ? saveRH : new SectionModel();
		reportHeader.setName("reportHeader");
		addElement(reportHeader);
	}

	public boolean hasReportHeader() {
		return reportHeader != null;
	}

	public SectionModel getReportFooter() {
		return reportFooter;
	}

	public void setReportFooter(SectionModel sm) {
		saveRF = reportFooter;
		if(reportFooter != null) {
			removeElement(reportFooter);
		}
		reportFooter = sm;
		if(reportFooter != null) {
			reportFooter.setName("reportFooter");
			addElement(reportFooter);
		}
	}

	public void setReportFooter() {
		if(reportFooter != null) {
			removeElement(reportFooter);
		}
		reportFooter = saveRF != null ? saveRF : new SectionModel();
		reportFooter.setName("reportFooter");
		addElement(reportFooter);
	}

	public boolean hasReportFooter() {
		return reportFooter != null;
	}

	public SectionModel getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(SectionModel sm) {
		savePH = pageHeader;
		if(pageHeader != null) {
			removeElement(pageHeader);
		}
		pageHeader = sm;
		if(pageHeader != null) {
			pageHeader.setName("pageHeader");
			addElement(pageHeader);
		}
	}

	public void setPageHeader() {
		if(pageHeader != null) {
			removeElement(pageHeader);
		}
		pageHeader = savePH != null ? savePH : new SectionModel();
		pageHeader.setName("pageHeader");
		addElement(pageHeader);
	}

	public boolean hasPageHeader() {
		return pageHeader != null;
	}

	public SectionModel getPageFooter() {
		return pageFooter;
	}

	public void setPageFooter(SectionModel sm) {
		savePF = pageFooter;
		if(pageFooter != null) {
			removeElement(pageFooter);
		}
		pageFooter = sm;
		if(pageFooter != null) {
			pageFooter.setName("pageFooter");
			addElement(pageFooter);
		}
	}

	public void setPageFooter() {
		if(pageFooter != null) {
			removeElement(pageFooter);
		}
		pageFooter = savePF != null ? savePF : new SectionModel();
		pageFooter.setName("pageFooter");
		addElement(pageFooter);
	}

	public boolean hasPageFooter() {
		return pageFooter != null;
	}

	public SectionModel getDetail() {
		return detail;
	}

	public void setDetail(SectionModel sm) {
		saveD = detail;
		if(detail != null) {
			removeElement(detail);
		}
		detail = sm;
		if(detail != null) {
			detail.setName("detail");
			addElement(detail);
		}
	}

	public void setDetail() {
		if(detail != null) {
			removeElement(detail);
		}
		detail = saveD != null ? saveD : new SectionModel();
		detail.setName("detail");
		addElement(detail);
	}

	public boolean hasDetail() {
		return detail != null;
	}

	public ElementManager getElementManager() {
		return elementManager;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public PaneSelectionManager getPaneSelectionManager() {
		return paneSelectionManager;
	}

	public void setPaneSelectionManager(PaneSelectionManager psm) {
		paneSelectionManager = psm;
	}

	/**
	 * The list order matters: getSections emits group headers in list order and group footers in
	 * reverse.
	 */
	private List<GroupModel> groups = new ArrayList<GroupModel>(0);

	/**
	 * PageFormat is not Serializable, so this field is transient and written by hand in
	 * writeObject.
	 */
	private transient java.awt.print.PageFormat pf;

	public int getGroupCount() {
		return groups.size();
	}

	public GroupModel getGroup(int i) {
		return groups.get(i);
	}

	public void setGroup(int i, GroupModel sm) {
		// The index must already exist; the old group is detached before the new one is stored and
		// attached.
		removeElement(groups.get(i));
		groups.set(i, sm);
		addElement(sm);
	}

	public void addGroup(int i, GroupModel sm) {
		groups.add(i, sm);
		addElement(sm);
	}

	public void addGroup(GroupModel sm) {
		groups.add(sm);
		addElement(sm);
	}

	public void removeGroup(int i) {
		// Removes the group from the list and from the child elements in one step.
		removeElement(groups.remove(i));
	}

	public void setPageFormat(java.awt.print.PageFormat pf) {
		this.pf = pf;
	}

	public java.awt.print.PageFormat getPageFormat() {
		return pf;
	}

	private void writeObject(java.io.ObjectOutputStream out)
		throws java.io.IOException
	{
		out.defaultWriteObject();

		if(pf == null) {
			// A presence flag comes first, then a PrintPageFormat wrapper; readObject must read
			// them in the same order.
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(new PrintPageFormat(pf));
		}
	}

	private void readObject(java.io.ObjectInputStream in)
		throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		if(in.readBoolean()) {
			pf = ((PrintPageFormat) in.readObject()).toPageFormat();
		}
	}

	public void selectAllPanes() {
		boolean setSelected = false;

		// Visits only direct children. Every section, and every group header and footer, selects
		// all its panes. A single "sel" change is fired, on the first element of the first
		// non-empty section met, so listeners get one selection event.
		for(int i = 0; i < getElementCount(); i++) {
			Element ec = getElement(i);
			if(ec instanceof SectionModel) {
				((SectionModel) ec).selectAllPanes();
				if(!setSelected) {
					if(ec.getElementCount() > 0) {
						ec.getElement(0).firePropertyChange("sel",
																								Boolean.FALSE,
																								Boolean.TRUE);
						setSelected = true;
					}
				}
			} else if(ec instanceof GroupModel) {
				GroupModel gm = (GroupModel) ec;

				if(gm.getGroupHeader() != null) {
					gm.getGroupHeader().selectAllPanes();
					if(!setSelected) {
						if(gm.getGroupHeader().getElementCount() > 0) {
							gm.getGroupHeader().getElement(0)
								.firePropertyChange("sel",
																		Boolean.FALSE,
																		Boolean.TRUE);
							setSelected = true;
						}
					}
				}

				if(gm.getGroupFooter() != null) {
					gm.getGroupFooter().selectAllPanes();
					if(!setSelected) {
						if(gm.getGroupFooter().getElementCount() > 0) {
							gm.getGroupFooter().getElement(0)
								.firePropertyChange("sel",
																		Boolean.FALSE,
																		Boolean.TRUE);
							setSelected = true;
						}
					}
				}
			}
		}
	}

	public Element cloneForPrint(Interpreter i)
		throws ReportException
	{
		// Always returns null. The OnFormat style is replaced by the script's result, or by ""
		// when there is none, so the script text no longer sits in the style after this call.
		String code = (String) getStyle(Style.OnFormat);
		Object result = null;
		if (code != null && code.trim().length() > 0) {
			Object oldCur = null;
			try {
				// The previous currentObject is saved so the finally block can put it back for the
				// caller's bindings.
				oldCur = i.get("currentObject");
			} catch (EvalError e) {
				oldCur = null;
			}
			try {
				i.set("currentObject", this);
				// A semicolon is appended so that a bare expression evaluates as a statement.
				result = i.eval(code + ';');
			} catch(EvalError err)	{
				// Only a script-thrown ProcedureException with code ABORT stops printing. It
				// becomes PRINT_ABORT, the style update below is skipped, and currentObject is
				// still restored.
				if(err instanceof TargetError) {
					if(((TargetError)err).getTarget() instanceof ProcedureException) {
						if(((ProcedureException)((TargetError)err).getTarget())
							 .getErrorCode() == ProcedureErrors.ABORT) {
							throw new ReportException
								(ReportErrors.PRINT_ABORT,
								 ((ProcedureException)((TargetError)err).getTarget())
									 .getDetailMessage(),
								 ((ProcedureException)((TargetError)err).getTarget()));
						}
					}
				}
				err.printStackTrace();
				// Any other evaluation error is printed and stored as the result. A non-EvalError
				// throwable is printed and leaves the result null.
				result = err;
			} catch(Throwable t) {
				t.printStackTrace();
			} finally {
				try {
					i.set("currentObject", oldCur);
				} catch(EvalError err) {
					err.printStackTrace();
				}
			}
		}

		setStyle(Style.OnFormat, result == null ? "" : result);

		return null;
	}

	/**
	 * Runs the report's OnFormat script before the report is formed (see cloneForPrint).
	 */
	public void onFormat(Interpreter i) throws ReportException {
		cloneForPrint(i);
	}

	/**
	 * Evaluates the ReportSourceFunction script with "currentObject" bound to this report and
	 * returns its result, the data set the report is formed from. A blank script gives null.
	 */
	public Object evalReportSource(Interpreter i) throws ReportException {
		String code = (String) getStyle(Style.ReportSourceFunction);
		// A null or blank script returns null without touching the interpreter.
		if (code == null || code.trim().length() == 0)
			return null;
		Object oldCur = null;
		try {
			oldCur = i.get("currentObject");
		} catch (EvalError e) {
			oldCur = null;
		}
		try {
			i.set("currentObject", this);
			return i.eval(code + ';');
		} catch (EvalError err) {
			// Evaluation errors, including ones thrown inside the script, become
			// METHOD_CANT_INVOKE carrying the original error. currentObject is restored in either
			// case.
			throw new ReportException(ReportErrors.METHOD_CANT_INVOKE, err.getMessage(), err);
		} finally {
			try {
				i.set("currentObject", oldCur);
			} catch (EvalError err) {
				err.printStackTrace();
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Always fails, so a whole report can never be copied through clone.
		throw new CloneNotSupportedException("clone() in ReportModel not implemented");
	}

	public SearchInfo search(SearchInfo sfo, String str, boolean c, boolean e) {
		List<Element> els = getSections();
		// A null sfo starts a new search: each section's elements are sorted first. If any panes
		// are selected, the search starts from the last selected one, nested as report, then the
		// pane's parent section, then the pane. The pane selection manager must be set for this.
		if(sfo == null) {
			for(Element el : els) {
				((AbstractElement) el).sortElements();
			}
			int sc = getPaneSelectionManager().getSelectedCount();
			if(sc > 0) {
				AbstractPaneModel pm = getPaneSelectionManager().getSelected(sc - 1);
				sfo = new SuperSearchInfo(this, new SuperSearchInfo((SnrElement) pm.getParent(), 
																														new EmptySearchInfo(pm)));
			}
		}
		return searchImpl(els, sfo, str, c, e);
	}

	/**
	 * Print order: page header, report header, group headers outer to inner, detail, group footers
	 * inner to outer, report footer, page footer. Example with groups g0 and g1: g0 header, g1
	 * header, detail, g1 footer, g0 footer. Missing sections are skipped.
	 */
	private List<Element> getSections() {
		List<Element> objs = new ArrayList<Element>();
		if(pageHeader != null) {
			objs.add(pageHeader);
		}
		if(reportHeader != null) {
			objs.add(reportHeader);
		}
		for(int i = 0; i < groups.size(); i++) {
			GroupModel gm = groups.get(i);
			if(gm.hasGroupHeader()) {
				objs.add(gm.getGroupHeader());
			}
		}
		if(detail != null) {
			objs.add(detail);
		}
		for(int i = groups.size() - 1; i >= 0; i--) {
			GroupModel gm = groups.get(i);
			if(gm.hasGroupFooter()) {
				objs.add(gm.getGroupFooter());
			}
		}
		if(reportFooter != null) {
			objs.add(reportFooter);
		}
		if(pageFooter != null) {
			objs.add(pageFooter);
		}
		return objs;
	}

	public static final String PROP_UNDO = "undo";

	public boolean undo(UndoOp uo) {
		// The superclass handles the op first. Only a ReportModelReplace op it leaves unhandled is
		// handled here, by firing PROP_UNDO with the undo data as the new value.
		boolean res = super.undo(uo);
		if(!res) {
			switch(uo.getCode()) {
				case ReportModelReplace:
					firePropertyChange(PROP_UNDO, null, uo.getUndoData());
					res = true;
					break;
			}
		}
		return res;
	}

	public boolean redo(UndoOp uo) {
		boolean res = super.redo(uo);
		if(!res) {
			switch(uo.getCode()) {
				// On redo the event fires from the model stored as undo data, so that data must be
				// a ReportModel.
				case ReportModelReplace:
					((ReportModel) uo.getUndoData()).firePropertyChange
						(PROP_UNDO, null, uo.getRedoData());
					res = true;
					break;
			}
		}
		return res;
	}

	public void fireDownPropertyChange(PropertyChangeEvent e) {
		// Groups are passed the event one by one after the superclass has handled it.
		super.fireDownPropertyChange(e);
		for(int i = 0; i < getGroupCount(); i++) {
			getGroup(i).fireDownPropertyChange(e);
		}
	}
}
