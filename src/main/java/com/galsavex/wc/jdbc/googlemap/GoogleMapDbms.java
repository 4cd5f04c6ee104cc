/*
 * Declares a database backend whose only advertised capability is the graphic DAO, so map images
 * are reached through getGraphicDao. Every other accessor returns null, so this backend supplies
 * no SQL parser, generator, functions, metadata driver or structure interfaces.
 */
package com.galsavex.wc.jdbc.googlemap;

import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.jdbc.AbstractDbms;
import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.BaseSQLParser;
import com.galsavex.wc.jdbc.DBFunctions;
import com.galsavex.wc.jdbc.MetaDBInterface;
import com.galsavex.wc.jdbc.Template;
import com.galsavex.wc.jdbc.bankmodify.BankStructInterface;
import com.galsavex.wc.jdbc.bankmodify.GraphicStructInterface;
import com.galsavex.wc.jdbc.bankmodify.StructureDB;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.sql.Connection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class GoogleMapDbms extends AbstractDbms {

	public GoogleMapDbms(Map<String, String> props,
			 List<Template> listTemplates) {
		// The capability set passed up holds only GraphicDao; props and templates go to the base
		// class unchanged.
		super(EnumSet.of(WcDbmsSupports.GraphicDao),
				props, listTemplates);
	}

	@Override
	public BaseSQLParser getParser() {
		return null;
	}

	@Override
	public BaseSQLGenerator getGenerator() {
		return null;
	}

	@Override
	public DBFunctions getDbFunctions() {
		return null;
	}

	@Override
	public MetaDBInterface getMetaModelDbDriver(DataSource ds) {
		return null;
	}

	@Override
	public BankStructInterface getBankStructInterface(Object obj) {
		return null;
	}

	@Override
	public GraphicStructInterface getGraphicStructInterface(Object obj) {
		return null;
	}
    @Override
	public StructureDB getStructureDb(Connection connection, int mode) {
		return null;
	}

	@Override
	public GraphicDAO getGraphicDao() {
		// Each call builds a fresh DAO that starts with the default map type and no CRS until its
		// own initialize runs.
		return new GoogleMapGraphicDAO();
	}
}
