/*
 * Exposes a WFS service as a DBMS whose only supported capability is the graphic DAO. The
 * constructor reads the WFS_URL property once. getGraphicDao passes that value to a new
 * WfsGraphicDAO on each call, and every other factory method throws UnsupportedOperationException.
 */
package com.galsavex.wc.jdbc.wfs;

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

public class WfsDbms extends AbstractDbms {
	/**
	 * Key in dbms_props that holds the capabilities URL of the service.
	 */
	public static final String WFS_URL = "WFS_URL";

	private String url;

	public WfsDbms(Map<String, String> dbms_props, List<Template> templates) {
		// The support set declares only GraphicDao, which matches getGraphicDao being the one
		// factory method that works.
		super(EnumSet.of(WcDbmsSupports.GraphicDao), dbms_props, templates);
		// A missing key leaves url null, and it is handed on to the DAO as it is.
		url = dbms_props.get(WFS_URL);
	}

	public GraphicStructInterface getGraphicStructInterface(Object session) {
		throw new UnsupportedOperationException();
	}

	public BaseSQLParser getParser() {
		throw new UnsupportedOperationException();
	}

	public BaseSQLGenerator getGenerator() {
		throw new UnsupportedOperationException();
	}

	public DBFunctions getDbFunctions() {
		throw new UnsupportedOperationException();
	}

	public MetaDBInterface getMetaModelDbDriver(DataSource ds) {
		throw new UnsupportedOperationException();
	}

	public BankStructInterface getBankStructInterface(Object session) {
		throw new UnsupportedOperationException();
	}

	public StructureDB getStructureDb(Connection connection, int mode) {
		throw new UnsupportedOperationException();
	}

	public GraphicDAO getGraphicDao() {
		// Each call builds a separate DAO, so its id numbering and read queue are not shared with
		// other DAOs.
		return new WfsGraphicDAO(url);
	}

}
