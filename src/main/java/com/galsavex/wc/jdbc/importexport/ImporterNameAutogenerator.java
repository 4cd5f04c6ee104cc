/*
 * Wraps another Importer and puts one extra column first, named AutogenerateName with type code 1,
 * whose value is baseName followed by a counter. getFields, getTypes and getValues each add that
 * column and then append the wrapped importer's list when it is not null. next increments the
 * counter before delegating, so rows read before the first next get index 0.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.ArrayList;
import java.util.List;

public class ImporterNameAutogenerator implements Importer {
	private String baseName;
	private Importer importer;
	
	public ImporterNameAutogenerator(Importer importer, String baseName){
		this.importer = importer;
		this.baseName = baseName;
	}
	
	public List<String> getFields() throws ImportException {
		List<String> result = new ArrayList<>();
		result.add("AutogenerateName");
		
		List<String> list = importer.getFields();
		if(list != null)
			result.addAll(list);
		return result;
	}
	
	public List<Integer> getTypes() throws ImportException {
		List<Integer> result = new ArrayList<>();
		result.add(Integer.valueOf(1));
		List<Integer> list = importer.getTypes();
		if(list != null)
			result.addAll(list);
		return result;
	}
	
	public GraphicObject getObject() throws ImportException {
		return importer.getObject();
	}

	/**
	 * Shared by next and getValues and never reset, e.g. baseName "pt" gives "pt0", then "pt1"
	 * after one next.
	 */
	int index = 0;
	public List<Object> getValues() throws ImportException {
		ArrayList<Object> result = new ArrayList<>();
		result.add(baseName + index);
		List<Object> list = importer.getValues();
		if(list != null)
			result.addAll(list);
		return result;
	}

	public boolean next() throws ImportException {
		++index;
		return importer.next();
	}

	public void close() throws ImportException {
		importer.close();
	}

}
