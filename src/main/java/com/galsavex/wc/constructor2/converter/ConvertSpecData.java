/*
 * Runs the report/procedure conversion and then the XML conversion, each only when its flag is
 * set, either on its own thread through run or inline through execute. One progress counter passes
 * from one converter to the next, and getMaxNum sums the same enabled parts so the count and the
 * total agree. init must be called before either runs.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.ModelValue;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.util.List;

public class ConvertSpecData extends Thread{

	private ConvertXML convertXML;
	private ConvertReportXML convertReportXML;
	
	private boolean isConvertReport;
	private boolean isConvertXML;
	
	public ConvertSpecData() {
		convertReportXML = new ConvertReportXML();
		convertXML = new ConvertXML();
	}

	public void init(Connection con, String reportPlugin,
											String processPlugin, String guiPlugin, ModelValue modelValue) {
		
		MetaModelClientManager manager = Kernel.getInstance().getSuperMetaModelManager();
		convertReportXML.init(manager, con, reportPlugin, processPlugin, modelValue);
		convertXML.init(manager, guiPlugin, modelValue.getId());
	}
	
	public void run() {
		
		execute(0);
	}
	
	/**
	 * Each converter starts at the count the previous one reached, e.g. 0, the report part ends at
	 * 12, and the XML part starts at 12; the final count is returned. Step numbers 6 and 7 match
	 * the stage label indexes in ConvertModelStep.
	 */
	public int execute(int current) {
		
		if(isConvertReport) {
			Kernel.getInstance().getConvertController().setProcessStepNum(6);
			convertReportXML.setCurrent(current);
			convertReportXML.execute();
			current = convertReportXML.getCurrent();
		}
			
		if(isConvertXML) {
			Kernel.getInstance().getConvertController().setProcessStepNum(7);
			convertXML.setCurrent(current);
			convertXML.execute();
			current = convertXML.getCurrent();
		}
		
		return current;
	}
	
	/**
	 * Reflects the flags at call time, so they have to be set first.
	 */
	public int getMaxNum() {
		
		int sum = 0;
		if (isConvertReport) sum += convertReportXML.getMaxNum();
		if (isConvertXML)sum += convertXML.getMaxNum();
		return sum;
	}
	
	public void setConvertReport(boolean b) {
		
		isConvertReport = b;
	}
	public boolean isConvertReport() {
		
		return isConvertReport;
	}
	public void setConvertXML(boolean b) {
		
		isConvertXML = b;
	}
	public boolean isConvertXML() {
		
		return isConvertXML;
	}
	public void setFacts(List f) {
		
		convertXML.setFacts(f);
	}

	public void setModelPaths(String modelFPath, String formXMLPath) {
		
		convertReportXML.setModelPaths(modelFPath);
	}

	public void setDebugWriter(BufferedWriter w) {
		convertReportXML.setDebugWriter(w);
		convertXML.setDebugWriter(w);
	}
	
}
