/*
 * Fills a strong in-memory cache from a file DAO. readAllObjectsToCache copies every object the
 * DAO returns into the cache and then asks the DAO to clear its own list. Scripts, field names and
 * SAX attribute reading and writing are passed straight to the DAO.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Кэширующий графический источник, заполняемый из файлового DAO.
 */
public class StandaloneStrongCacheGraphicSource extends StrongCacheGraphicSource {

	private FileGraphicDAO dao;

	public StandaloneStrongCacheGraphicSource(FileGraphicDAO dao, Object parent) {
		super(parent);
		this.dao = dao;
	}

	public void readAllObjectsToCache() throws GraphicException {
        for (GraphicObject obj : (List<GraphicObject>) (List) dao.getAllObjects()) {
			putToCache(obj);
		}
		// Runs only after every object was put; if putToCache throws, the DAO keeps its objects.
		dao.clearObjects();
	}

	public HashMap<Integer, List<Object>> getScripts() throws GraphicException {
		return dao.getScripts();
	}

	public List<String> getFields() {
		return dao.getFields();
	}

	public void writeAttrs(AttributesImpl attributes) {
		dao.writeAttrs(attributes);
	}

	public void  readAttrs(Attributes attributes) {
		dao.readAttrs(attributes);
	}
}
