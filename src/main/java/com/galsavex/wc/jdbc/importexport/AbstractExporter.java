/*
 * Base for exporters. The one-argument export overloads pass null for the missing part to the
 * two-argument export. close runs every registered close action in the order they were added. init
 * sets the fraction-digit count from the first block's units parameter, and doubleToStr fixes that
 * count when it first builds its format.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Базовый класс для экспортеров
 */
public abstract class AbstractExporter implements Exporter {

	/**
	 * Интерфейс, определяющий метод, вызываемый при закрытии
	 */
	public static interface CloseAction {
		/** Вызываемый при закрытии метод */
		void action();
	}

	/**
	 * Created on the first addCloseListener; while it is null, close does nothing.
	 */
	private List<CloseAction> closeActions;
	
	public boolean export(GraphicObject object) throws ExportException {
		return export(object,null);
	}

	public boolean export(List<Object> values) throws ExportException {
		return export(null,values);
	}

	public void addCloseListener(CloseAction closeAction) {
		if (closeActions==null)
			closeActions = new ArrayList<CloseAction>(1);
		closeActions.add(closeAction);
	}

	@Override
	public void close() throws ExportException {
		if (closeActions!=null)
			for (CloseAction action:closeActions)
				action.action();
	}

	protected int digits;
	
	/**
	 * The format is built once, so a later change to digits has no effect. With digits 3, 12345.6
	 * gives "12345.600", with no grouping.
	 */
	protected String doubleToStr(double d) {
		if (nf==null) {
			nf = NumberFormat.getInstance(Locale.ENGLISH);
			nf.setGroupingUsed(false);
		    nf.setMaximumFractionDigits(digits);
		    nf.setMinimumFractionDigits(digits);
		}
	    return nf.format(d);
	}	
	
	private NumberFormat nf = null;
		
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void init(@NotNull List<BlockStructure> blockStructures)
			throws ExportException {
		
		// Throws if the list is empty, and throws NumberFormatException unchecked if units is not
		// numeric. The cast truncates toward zero, so "1" gives 3 digits, "1000" gives 0, "500"
		// gives 3-2=1, and "0.01" gives 3+2=5.
		String units = blockStructures.get(0).getBankParams().get(BankParamConstant.CpsBankUnits.getParamName());
		if (units!=null) 
	    	digits = 3-(int)Math.log10(Double.parseDouble(units));
	    else
	    	digits = 3;

	}

	@Override
	public boolean isStopIteration() {
		return false;
	}
	
}
