/*
 * Describes one block for an exporter: its model, bank, user, block, layer and coordinate-system
 * names, its bank parameters, and parallel lists of field names and type codes. The map and lists
 * are kept by reference, not copied. crsName is the only field with a setter.
 */
package com.galsavex.wc.jdbc.importexport;

import java.util.List;
import java.util.Map;

public class BlockStructure {

	private String modelName, bankName,userName,
	blockName,
	layerName,
	crsName;
	private Map<String,String> bankParams;
	private List<String> fields;
	private List<Integer> types;
	
	/**
	 * crsName comes third here but sixth in ImportExportFactory.newBlockStructure, so check the
	 * order when calling this constructor directly.
	 */
	public BlockStructure(String modelName, String bankName, String crsName, String userName,
			String blockName, String layerName, Map<String, String> bankParams,
			List<String> fields, List<Integer> types) {
		this.modelName = modelName;
		this.bankName = bankName;
		this.crsName = crsName;
		this.userName = userName;
		this.blockName = blockName;
		this.layerName = layerName;
		this.bankParams = bankParams;
		this.fields = fields;
		this.types = types;
	}

	public String getModelName() {
		return modelName;
	}

	public String getBankName() {
		return bankName;
	}

	public String getUserName() {
		return userName;
	}

	public String getBlockName() {
		return blockName;
	}

	public String getLayerName() {
		return layerName;
	}

	public Map<String, String> getBankParams() {
		return bankParams;
	}

	public List<String> getFields() {
		return fields;
	}

	public List<Integer> getTypes() {
		return types;
	}

	public String getCrsName() {
		return crsName;
	}

	public void setCrsName(String crsName) {
		this.crsName = crsName;
	}
	
	
}
