/*
 * Gives a file-backed, read-only FeatureGraphicDAO whose subclasses supply the importer, the
 * exporter and openExportFile. On first access, getAllObjects and getScripts read the whole file
 * once through the importer. They cache the objects under negative ids and keep each object's
 * field values in scripts under the same id. getGraphicObject searches that cache, or with no
 * cache reads only the file's first object. saveObjects writes the given objects as one block with
 * a name field and a code field. Most other DAO operations throw UnsupportedOperationException.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public abstract class FileGraphicDAO implements FeatureGraphicDAO {
	
	/** Путь к файлу */
	protected String path;
	/** Исходная система координат */
	protected SC_CrsId crsId = SC_CrsId.DEFAULT_CRS;
	/** Целевая система координат */
	protected SC_CrsId crsToId;
	/** Признак сброса настроек */
	protected boolean resetSettings = true;
	/** Список полей, к которым относится семантическая информация объекта */
	protected List<String> fields = null;
	/** Список считанных графических объектов */
	protected List<GraphicObject> objects = null;
	/** Значения семантических полей по идентификатору объекта */
	protected HashMap<Integer, List<Object>> scripts = new HashMap<Integer, List<Object>>();
	
	/**
	 * openImportFile and the read loops use it with no null check, so a subclass must set it
	 * before any read.
	 */
	protected Importer importer = null;
	/**
	 * saveObjects calls init on it right after openExportFile, so openExportFile must assign it.
	 */
	protected Exporter exporter = null;
	
	public void writeAttrs(AttributesImpl att) {
	}

	public void readAttrs(Attributes att) {
	}
	
    /**
     * Caches the importer's field names. The result of getTypes is discarded.
     */
    protected void openImportFile() throws GraphicException {
    	try {
			fields = importer.getFields();
			importer.getTypes();
		} catch (ImportException e) {
			throw new GraphicException(GraphicErrors.CANT_READ, e);
		}
    }
    
	/**
	 * A close failure is printed and swallowed, so this call inside a finally block does not
	 * replace the read's result or exception.
	 */
	protected void closeImportFile() {
		if (importer!=null) {
			try {
				importer.close();
			} catch (ImportException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected abstract void openExportFile() throws GraphicException;

	/**
	 * A close failure here is rethrown as 5404. When this runs in a finally block after an error,
	 * that new exception replaces the earlier one.
	 */
	protected void closeExportFile() throws GraphicException
	{
		if (exporter!=null)
			try {
				exporter.close();
			} catch (ExportException e) {
				throw new GraphicException(5404, e);
			}
	}

	public void saveObjects(List<GraphicObject> objects) throws GraphicException {
		openExportFile();
		try {
			// Describes one block, "BLOCK0", with units "3". For an AbstractExporter that gives
			// 3-(int)log10(3)=3 fraction digits. The fields are "Наименование" (type 1) and "Код"
			// (type 0), in the same order as the values built below.
			exporter.init(Collections.singletonList(new BlockStructure(
					null, null,
					null, null, "BLOCK0", null, 
					Collections.singletonMap(BankParamConstant.CpsBankUnits.getParamName(),"3"),Arrays.asList("Наименование","Код"),Arrays.asList(1,0))));
			// The whole object list is written again for each pass the exporter asks for, and
			// nextBlock(0) selects the only block each time.
			while (exporter.nextIteration()) {
				exporter.nextBlock(0);
				for (GraphicObject go : objects) {
					String text = "";
					if (go.getScript()!=null) {
						// The cast assumes the first primitive is a GPText. Any other kind raises
						// ClassCastException, which is wrapped below as 5404. Objects with no
						// script or no primitives export an empty name.
						List<?> script = go.getScript().getPrimitives();
						if (script.size()>0)
							text = ((GPText)script.get(0)).getPaintedText();
					}
					// заменяем переводы строк пробелами
					text = text.replace("\r\n", " ");
					List<Object> values = new ArrayList<Object>(2);
					values.add(text);
					// The graph id is written as the "Код" value.
					values.add(go.getGraphId());
					exporter.export(go,values);
				}
			}
		} catch (Exception ex) {
			// Every failure, ExportException included, becomes 5404, and the export file is still
			// closed.
			throw new GraphicException(5404, ex);
		} finally {
			closeExportFile();
		}
	}

	/**
	 * clearObjects leaves this map as it is; a re-read starts again from -1 and overwrites the
	 * keys it reuses.
	 */
	public HashMap<Integer, List<Object>> getScripts() throws GraphicException {
		if (objects==null)
			readAllObjects();
		return scripts;
	}
	
	/**
	 * The id is set before correction; callers use the id of the object that correction returns.
	 */
	private GraphicObject readObject(int i) 
			throws ImportException {
		GraphicObject go = importer.getObject();
		if (go!=null) {
			go.setGraphId(i);
			// корректировка графического объекта
			go = GraphicMath.getInstance().correctGraphicObject(go);
		}
		return go;
	}

	@Override
	public GraphicObject getGraphicObject(int graphId) throws GraphicException {
		// With no cache, this opens the file, reads just the first object and stamps it with
		// whatever graphId was asked for, then closes the file. It returns null if the file is
		// empty or the id is not cached.
		if (objects==null) {
			try {
				openImportFile();
				try {
					if (importer.next()) {
						return readObject(graphId);
					}
				} catch (ImportException e) {
					throw new GraphicException(GraphicErrors.CANT_READ, e);
				}
			} finally {
				closeImportFile();
			}
		} else {
			for (GraphicObject go:objects) {
				if (go.getGraphId()==graphId) {
					return go;
				}
			}
		}
		return null;
	}

	private void readAllObjects() throws GraphicException {
		// Ids start at -1 and drop only for non-null objects, so reading A, null, B gives A=-1 and
		// B=-2.
		int i = -1;
		// Assigned before reading, so if reading fails the partial list stays cached and later
		// calls return it without re-reading.
		objects = new ArrayList<GraphicObject>();
		try {
			openImportFile();
			while (importer.next()) {
				GraphicObject go = readObject(i);
				if (go!=null) {
					objects.add(go);
					// считываем значения семантических полей
					
					List<Object> codes = importer.getValues();
					// Null or empty values are stored as an empty list, so every cached object has
					// an entry.
					if (codes!=null && codes.size()>0)
						scripts.put(go.getGraphId(), codes);
					else
						scripts.put(go.getGraphId(), new ArrayList<Object>(0));
					i--;
				}
			}
		} catch (ImportException e) {
			throw new GraphicException(GraphicErrors.CANT_READ, e);
		} finally {
			closeImportFile();
		}
	}

	public List<GraphicObject> getAllObjects() throws GraphicException {
		if (objects==null) {
			readAllObjects();
		}
		return objects;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public void setCrsId(SC_CrsId crsId) {
		this.crsId = crsId;
	}

	public Object getCrsId() {
		return crsId;
	}

	public void setCrsToId(SC_CrsId crsToId) {
		this.crsToId = crsToId;
	}

	public Object getCrsToId() {
		return crsToId;
	}

	/**
	 * Setting objects to null makes the next access re-read the file; fields and scripts are kept.
	 */
	public void clearObjects() {
		if (objects!=null)
			objects.clear();
		objects = null;
	}

	public boolean isResetSettings() {
		return resetSettings;
	}

	public void setResetSettings(boolean resetSettings) {
		this.resetSettings = resetSettings;
	}

	public List<String> getFields() {
		return fields;
	}

	@Override
	public GraphicAbilities getAbilities() {
		// Read-only and usable at the client, with every contour kind given as one set.
		GraphicAbilities abilities = new GraphicAbilities();
		abilities.canWrite = false;
		abilities.canWorkAtClient = true;
		abilities.allowObjectAttributes = false;
		abilities.supportedContours = Collections.singletonList(EnumSet.allOf(GraphicAbilities.Contour.class));
		return abilities;
	}


	/**
	 * From here on each DAO operation throws UnsupportedOperationException with its own name.
	 */
	@Override
	public void getGraphicObjects(Map<SC_CrsId, BoundRect> bounds,
			Map<SC_CrsId, Double> distances) throws GraphicException {
		throw new UnsupportedOperationException("getGraphicObjects");
	}

	@Override
	public void setSpatialRestrictions(
			Map<SC_CrsId, GraphicObject> geometryFilters) {
		throw new UnsupportedOperationException("setSpatialRestrictions");
	}

	@NotNull
	@Override
	public List<Object> getGraphIdsByBound(Map<SC_CrsId, BoundRect> bounds,
			Map<SC_CrsId, Double> buffers, boolean readAll)
			throws GraphicException {
		throw new UnsupportedOperationException("getGraphIdsByBound");
	}

	@Override
	public void getGraphicObjects(List<Object> graphIds) throws GraphicException {
		throw new UnsupportedOperationException("getGraphicObjects");
	}

	@Override
	public List<GraphicObject> next(int packetSize) throws GraphicException {
		throw new UnsupportedOperationException("next");
	}

	@Override
	public void closeRead() throws GraphicException {
		throw new UnsupportedOperationException("closeRead");
	}

	@Override
	public GraphicObject createGraphicObject(GraphicObject go, boolean arch,
			String user) throws GraphicException {
		throw new UnsupportedOperationException("createGraphicObject");
	}

	@Override
	public GraphicObject changeGraphicObject(GraphicObject go)
			throws GraphicException {
		throw new UnsupportedOperationException("changeGraphicObject");
	}

	@Override
	public void deleteGraphicObject(int graphId) throws GraphicException {
		throw new UnsupportedOperationException("deleteGraphicObject");
	}

	@Override
	public SC_CrsId getObjectCrsId(int graphId) throws GraphicException {
		throw new UnsupportedOperationException("getObjectCrsId");
	}

	@Override
	public void setObjectCrsId(int graphId, SC_CrsId crsId)
			throws GraphicException {
		throw new UnsupportedOperationException("setObjectCrsId");
	}

	@Override
	public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
		throw new UnsupportedOperationException("getLayerBound");
	}

	@Override
	public BoundRect getCrsBound(SC_CrsId crsId) throws GraphicException {
		throw new UnsupportedOperationException("getCrsBound");
	}

	@Override
	public Map<SC_CrsId,double[]> getMaximumObjectsSize() throws GraphicException {
		throw new UnsupportedOperationException("getMaximumObjectsSize");
	}

	@Override
	public boolean hasArchive() throws GraphicException {
		throw new UnsupportedOperationException("hasArchive");
	}

	@Override
	public GraphicObject getArchGraphicObject(int graphId, int Id)
			throws GraphicException {
		throw new UnsupportedOperationException("getArchGraphicObject");
	}

	@Override
	public List<ArchInfo> getArchInfos(int graphId) throws GraphicException {
		throw new UnsupportedOperationException("getArchInfos");
	}

	@Override
	public GraphicObject repairArchGraphicObject(int graphId, int Id)
			throws GraphicException {
		throw new UnsupportedOperationException("repairArchGraphicObject");
	}

	@Override
	public void initialize(SessionInstanceInterface session,
			GraphicCartridgeValue cartridge, LayerValue layer)
			throws GraphicException {
		throw new UnsupportedOperationException("initialize");
	}

	@Override
	public void closeDAO() throws GraphicException {
		throw new UnsupportedOperationException("closeDAO");
	}

	@Override
	public List<Object> getUsedBeans() {
		throw new UnsupportedOperationException("getUsedBeans");
	}

	@Override
	public void beginTransaction() throws GraphicException {
		throw new UnsupportedOperationException("beginTransaction");
	}

	@Override
	public void commit() throws GraphicException {
		throw new UnsupportedOperationException("commit");
	}

	@Override
	public void rollback() throws GraphicException {
		throw new UnsupportedOperationException("rollback");
	}

	@Override
	public double getPrecision() {
		throw new UnsupportedOperationException("getPrecision");
	}

}
