/*
 * Writes graphic objects and their attribute rows as shapefile sets (.shp, .shx, .dbf), one set
 * per geometry kind: polygons, multipoints, polylines, and a null-shape set for objects without
 * geometry. The caller drives two passes. In the first pass, export only measures: it creates
 * per-kind GPParams that sum byte sizes, bounds and record counts. nextIteration then freezes the
 * map and starts the second pass, where nextBlock writes headers from those totals and export
 * writes the records. close writes the dbf tables and closes every stream.
 */
package com.galsavex.wc.jdbc.importexport.shapefile;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.jdbc.importexport.AbstractExporter;
import com.galsavex.wc.jdbc.importexport.BlockStructure;
import com.galsavex.wc.jdbc.importexport.ExportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jdbc.importexport.OutputFactory;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.util.AddElementIterator;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.io.BiEndianDataOutput;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExporterShapefile extends AbstractExporter implements ShapefileConsts {

	public static final boolean SUPPORT_SEMANTIC = true;
	public static final boolean SUPPORT_GRAPHIC = true;

	/**
	 * Set by init(OutputFactory, String), which must run before any GPParams is created, because
	 * GPParams.initStreams opens its files through this factory.
	 */
	@NotNull private OutputFactory factory;
	/**
	 * Prefix of every output file: baseName + '_' + kind, e.g. "roads_gppolygon.shp" or
	 * "roads_null.shp".
	 */
	@NotNull private String baseName;
	private List<BlockStructure> blocks;
	/**
	 * Holds one entry per primitive class found in the measuring pass, with the null key for the
	 * null-shape set. Once nextIteration wraps it as unmodifiable, a put for a new kind throws
	 * UnsupportedOperationException.
	 */
	private Map<Class<? extends GraphicPrimitive>, GPParams> map = new HashMap<Class<? extends GraphicPrimitive>, GPParams>(6);
	/**
	 * Pass state: null before any export call, true during the measuring pass, false during the
	 * writing pass.
	 */
	private Boolean testIteration;

	public void init(@NotNull OutputFactory fos, @NotNull String baseName) {
		this.factory = fos;
		this.baseName = baseName;
	}

	public String getName() {
		return "Shapefile";
	}

	@Override
	public void init(@NotNull List<BlockStructure> blocks) throws ExportException {
		this.blocks = blocks; 
		// Only a single block is accepted; nextBlock takes every dbf column layout from it.
		if (blocks.size() != 1)
			throw new UnsupportedOperationException("blocks.size() = " + blocks.size());
		super.init(blocks);
	}


	public void nextBlock(int blockNumber) throws ExportException {
		try {
			// Skipped until the writing pass, because header lengths and bounds are known only
			// after every object has been measured. All shp/shx headers go out before any record,
			// since the streams are written sequentially.
			if (testIteration == null || testIteration) return;
			for (Map.Entry<Class<? extends GraphicPrimitive>, GPParams> entry : map.entrySet()) {
				writeHeaderDocument(entry.getValue());
			}
			for (Map.Entry<Class<? extends GraphicPrimitive>, GPParams> entry : map.entrySet()) {
				GPParams params = entry.getValue();
				
				DBFWriter dbfWriter = params.getDbfWriter();
				BiEndianDataOutput dbf = params.getDbf();
				BlockStructure block = blocks.get(blockNumber);
				writeDbfHeader(dbfWriter, dbf, block.getFields(), block.getTypes());				
			}
		} catch(IOException e) {
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e);
		}
	}

	
	public boolean nextIteration() throws ExportException {
			// With no export call yet, this keeps asking for another pass. After the measuring
			// pass it returns true exactly once, and after the writing pass it returns false.
			if (testIteration == null) return true;
			if (testIteration) {
				// Freezing here means the writing pass can only reuse kinds whose headers were
				// sized in the first pass.
				map = Collections.unmodifiableMap(map);
				testIteration = false;
				return true;
			} else {
				return false;
			}

	}

	public boolean export(@Nullable GraphicObject graphicObject, 
			@Nullable List<Object> record) throws ExportException {
		
			// The first call starts the measuring pass. Objects are only measured there, and false
			// is returned.
			if (testIteration == null) testIteration = true;
			if (testIteration) {
				testCorrect(graphicObject, record);
				return false;
			}
		try {
			if (graphicObject == null) {
				// An object without geometry still gets a 4-byte null-shape record, so its
				// attribute row lands in the null set's dbf.
				writeRecord(record, Collections.<GraphicPrimitive>emptyList());
			} else {		
				List<List<? extends GraphicPrimitive>> gpList = new ArrayList<List<? extends GraphicPrimitive>>(4);		
				gpList.add(extractPrimitiveByType(GPPolygon.class, graphicObject));
				gpList.add(extractPrimitiveByType(GPPoints.class, graphicObject));
				gpList.add(extractPrimitiveByType(GPLineString.class, graphicObject));		
				// Each kind that is present becomes its own record in its own file set. An object
				// with both polygons and points therefore adds the same attribute row to two dbf
				// files.
				for(List<? extends GraphicPrimitive> list: gpList) {
						if (list.isEmpty()) continue;
						writeRecord(record, list);
				}
			}
			return true;
		} catch(IOException e) {
			throw new ExportException(ImportExportErrors.EXPORT_ERROR, e);
		}
	}
	
	/**
	 * The record is copied, and every Number in the copy is widened to double (e.g. Integer 7
	 * becomes 7.0) before it reaches the dbf writer. A null record adds no row.
	 */
	private void writeValues(List<Object> record, GPParams params) throws DBFException {
		if (record != null) {		
			List<Object> newRecord = new ArrayList<Object>(record);			
			for (int i = 0; i < newRecord.size(); i++) {
				Object val = newRecord.get(i);	
				if (val instanceof Number) {
					newRecord.set(i, ((Number) val).doubleValue());
				} 
			}
			params.getDbfWriter().addRecord(newRecord.toArray());
		} 
	}
	
	/**
	 * Mirrors export's split by kind, but only adds each kind's record size, bound and count for
	 * writeHeaderDocument to use later.
	 */
	private void testCorrect(@Nullable GraphicObject graphicObject, 
			@Nullable List<Object> record) throws ExportException {
		if (graphicObject == null) {				
				GPParams params = getParams(null);
				params.addBytes(calculateRecordSize(Collections.<GraphicPrimitive>emptyList()));
				calculateBound(params.getBound(), Collections.<GraphicPrimitive>emptyList());
				params.addRecordCount(1);
		} else {
		
			BoundRect commonBound = new BoundRect(2);
			List<GraphicPrimitive> gpList = new ArrayList<GraphicPrimitive>(7);
			calculateBound(commonBound, gpList);
			
			List<GPPolygon> gpPOLYGON = extractPrimitiveByType(GPPolygon.class, graphicObject);
			List<GPPoints> gpPOINTS = extractPrimitiveByType(GPPoints.class, graphicObject);
			List<GPLineString> gpLINESTRING = extractPrimitiveByType(GPLineString.class, graphicObject);
		
			if (!gpPOLYGON.isEmpty()) {
				GPParams params = getParams(GPPolygon.class);
				params.addBytes(calculateRecordSize(gpPOLYGON));
				calculateBound(params.getBound(), gpPOLYGON);
				params.addRecordCount(1);
			}
			if (!gpPOINTS.isEmpty()) {
				GPParams params = getParams(GPPoints.class);
				params.addBytes(calculateRecordSize(gpPOINTS));
				calculateBound(params.getBound(), gpPOINTS);
				params.addRecordCount(1);
			}
			if (!gpLINESTRING.isEmpty()) {
				GPParams params = getParams(GPLineString.class);
				params.addBytes(calculateRecordSize(gpLINESTRING));
				calculateBound(params.getBound(), gpLINESTRING);
				params.addRecordCount(1);
			}
		}
	}
	
	private int calculateRecordSize(List<? extends GraphicPrimitive> gpList) {
		// Adds the 8-byte record header (record number and content length) to the content size.
		return calculateDataSize(gpList) + 8;
	}
	
	/**
	 * Returns the content bytes of one record, where the list entries are its parts and the first
	 * entry decides the layout. Polygons and lines take 4 (type) + 32 (box) + 4 (part count) + 4
	 * (point count) + 4 per part index. Multipoints take 4 + 32 + 4. Each point adds 16 bytes.
	 * Example: one line of 3 points is 48 + 48 = 96 bytes. An empty list is a 4-byte null shape.
	 */
	private int calculateDataSize(List<? extends GraphicPrimitive> gpList) {
		if (gpList.isEmpty()) return 4;
		int size = 0;
		GraphicPrimitive gp = gpList.get(0);
		int numOfParts = gpList.size();
		if (gp instanceof GPPolygon){
			size += 4;
			size += 32;
			size += 4;
			size += 4;				
			size += 4 * numOfParts;
			// This accounts for the one extra point that writeRecord counts for each polygon part.
			size += 16 * numOfParts;
			
		} else if (gp instanceof GPLineString ){
			size += 4;
			size += 32;			
			size += 4;
			size += 4;				
			size += 4 * numOfParts;
		} else if (gp instanceof GPPoints ){
			size += 4;
			size += 32;			
			size += 4;			
		} else {
			throw new IllegalArgumentException("unsupport type of GraphicPrimitive: " + gp.getClass().getName());
		}
		for (GraphicPrimitive g: gpList) 
			size = size + 2 * g.numPoints() * 8;		
		return size;
	}
	
	private void calculateBound(BoundRect base, List<? extends GraphicPrimitive> gpList) {
		// Grows base to cover each primitive's bound; an empty list leaves base unchanged.
		for (GraphicPrimitive gp: gpList) {
			base.add(gp.getBound());		
		}
	}  
		
	/**
	 * Creates one GPParams per class on first use, opening its three files immediately. The
	 * 100-byte file header is counted into its size at that point.
	 */
	private GPParams getParams(Class<? extends GraphicPrimitive> cl) throws ExportException {
		GPParams res = map.get(cl);
		if(res == null){
			res = new GPParams(baseName + '_' + (
				cl == null? "null" : cl.getSimpleName().toLowerCase()), cl);
			res.addBytes(100);
			map.put(cl, res);
		}
		return res;
	}
	
	@Override
	public void close() throws ExportException {
		Exception failure = null;
		for (Map.Entry<Class<? extends GraphicPrimitive>, GPParams> entry: map.entrySet()) {
			GPParams params = entry.getValue();
			DBFWriter dbfWriter = params.getDbfWriter();
			BiEndianDataOutput shp = params.getShp();
			BiEndianDataOutput shx = params.getShx();
			BiEndianDataOutput dbf = params.getDbf();		
			try {
				dbfWriter.write(dbf);
			} catch (Exception e) {
				if (failure == null) failure = e;
				Log.getLogger(this).log(Level.SEVERE, e.getMessage(), e);		
			}
			try {
				shp.close();
			} catch (Exception e) {
				if (failure == null) failure = e;
				Log.getLogger(this).log(Level.SEVERE, e.getMessage(), e);		
			}
			try {
				shx.close();
			} catch (Exception e) {
				if (failure == null) failure = e;
				Log.getLogger(this).log(Level.SEVERE, e.getMessage(), e);		
			}
			try {
				dbf.close();
			} catch (Exception e) {
				if (failure == null) failure = e;
				Log.getLogger(this).log(Level.SEVERE, e.getMessage(), e);		
			}
			
		}
		super.close();
		if (failure != null) throw new ExportException(ImportExportErrors.EXPORT_ERROR, failure);
	}
	
	/**
	 * Maps type codes to dbf columns: 2 logical, 6 date, 3 numeric (10 wide, 5 decimals), 0
	 * numeric (10 wide), 1 character (200 wide). Any other code throws. Names are cut to 10
	 * characters, so "population_total" becomes "population". fields is read for each index of
	 * types.
	 */
	private void writeDbfHeader(DBFWriter dbfWriter, OutputStream dbf, 
			List<String> fields, List<Integer> types) throws DBFException {
		DBFField[] dbfFields = new DBFField[types.size()];
		for (int i = 0; i < types.size(); i++) {
			int type = types.get(i);
			String fieldName = fields.get(i);
			DBFField field = new DBFField();
			field.setName(fieldName.substring(0, Math.min(fieldName.length(), 10)));
			switch (type) {
			case 2: 
				field.setDataType(DBFField.FIELD_TYPE_L);
				break;
			case 6: 
				field.setDataType(DBFField.FIELD_TYPE_D);
				break;
			case 3: 
				field.setDataType(DBFField.FIELD_TYPE_N);
				field.setFieldLength(10);
				field.setDecimalCount(5);
				break;
			case 0: 
				field.setDataType(DBFField.FIELD_TYPE_N);
				field.setFieldLength(10);
				break;	
			case 1: 
				field.setDataType(DBFField.FIELD_TYPE_C);
				field.setFieldLength(200);
				break;	
			default: 
				throw new IllegalArgumentException("not supported type " + FieldTypes.getTypeName(type));
			}		
			dbfFields[i] = field;		
		}
		dbfWriter.setFields(dbfFields);
	}
	
	private void writeHeaderDocument(GPParams params) throws IOException, ExportException {	
		BiEndianDataOutput shp = params.getShp();
		int size = params.getBytes();
		// Rounds bytes up to 16-bit words, so 1000 bytes give 500 words and 1001 give 501.
		int sizeInWords = size / 2 + (size % 2 == 0? 0 : 1);
		PrimitiveType type;
		Class<? extends GraphicPrimitive> primitiveClass = params.getPrimitiveClass();
		// A null class means the null-shape set; any class not assignable to GPPolygon, GPPoints
		// or GPLineString throws UNSUPPORT_PRIMITIVE.
		if (primitiveClass == null) type = PrimitiveType.NULL_SHAPE;
		else if (GPPolygon.class.isAssignableFrom(primitiveClass)) type = PrimitiveType.POLYGON;
		else if (GPPoints.class.isAssignableFrom(primitiveClass)) type = PrimitiveType.MULTIPOINT;
		else if (GPLineString.class.isAssignableFrom(primitiveClass)) type = PrimitiveType.POLYLINE;
		else throw new ExportException(ImportExportErrors.UNSUPPORT_PRIMITIVE, primitiveClass.getName());
		BoundRect commonBound = params.getBound();
		

		// The header mixes byte orders: file code and length are big-endian, while version, shape
		// type and bound are little-endian.
		shp.setBigEndian();//Big endian
		shp.writeInt(9994);//file code
		shp.writeInt(0);//reserved
		shp.writeInt(0);//reserved
		shp.writeInt(0);//reserved
		shp.writeInt(0);//reserved
		shp.writeInt(0);//reserved
		shp.writeInt(sizeInWords);                         

		
		shp.setLittleEndian();//Little endian
		shp.writeInt(1000);//version
		shp.writeInt(type.getNumber());
		writeBound(shp, commonBound);
		shp.setBigEndian();
		// The Z and M ranges are written as zeros, for which byte order makes no difference.
		shp.writeDouble(0.0);                         
		shp.writeDouble(0.0);                         
		shp.writeDouble(0.0);                         
		shp.writeDouble(0.0);                         
		
		//  shx
		BiEndianDataOutput shx = params.getShx();
		// The index has a 50-word header plus one 4-word entry per record, so 10 records give 90
		// words. The value is already in words.
		size = 50 + params.getRecordCount() * 4;
		sizeInWords = size;
		
		//HEADER INDEX
		shx.setBigEndian();//Big endian
		shx.writeInt(9994);//file code
		shx.writeInt(0);//reserved
		shx.writeInt(0);//reserved
		shx.writeInt(0);//reserved
		shx.writeInt(0);//reserved
		shx.writeInt(0);//reserved
		shx.writeInt(sizeInWords);     

		//set Little endian
		shx.setLittleEndian();
		shx.writeInt(1000);//version
		shx.writeInt(type.getNumber());
		writeBound(shx, commonBound);
		shx.setBigEndian();
		shx.writeDouble(0.0);                         	
		shx.writeDouble(0.0);                         
		shx.writeDouble(0.0);                         
		shx.writeDouble(0.0);  
	}
	
	/**
	 * Writes one record into the file set of the first primitive's kind. The record header and
	 * index entry come first, then the attribute row, then the shape content. Polygon and line
	 * content lists the part count, the total point count, each part's start index, then all
	 * points. Multipoint content is one flat point array.
	 */
	private void writeRecord(@Nullable List<Object> record, @NotNull List<? extends GraphicPrimitive> gpList) throws IOException, ExportException {
		int dataSize = calculateDataSize(gpList);
		GraphicPrimitive gp;
		if (gpList.isEmpty()) gp = null;
		else gp = gpList.get(0);
		// The file set is chosen by the runtime class of the first primitive, or the null set for
		// an empty list.
		GPParams params = getParams(gp == null? null : gp.getClass());
		BiEndianDataOutput shp = params.getShp();
		writeHeaderRecord(params, dataSize);
		writeValues(record, params);
		if (gp == null) {
			shp.writeInt(PrimitiveType.NULL_SHAPE.getNumber());			
		}	
		else {
			BoundRect commonBound = new BoundRect(2);
			calculateBound(commonBound, gpList);
			boolean isPolygon = gp instanceof GPPolygon;
			boolean isLine = gp instanceof GPLineString;
			boolean isMultipoint = gp instanceof GPPoints;
			shp.setLittleEndian();//Little endian
			if (isPolygon || isLine) {
				int length = gpList.size();
				int numPoints = 0;
				for (GraphicPrimitive part: gpList) {
					numPoints += part.numPoints();
					// Each polygon part counts one point more, matching the AddElementIterator
					// wrapping below, so parts of 4 and 5 points total 11.
					if (isPolygon) numPoints++;
				}
				int type;
				if (isPolygon) type = PrimitiveType.POLYGON.getNumber();
				else type = PrimitiveType.POLYLINE.getNumber();
				shp.writeInt(type);
				writeBound(shp, commonBound);
				shp.writeInt(length);
				shp.writeInt(numPoints);
				// Part start indices: polygon parts of 4 and 5 points write offsets 0 and 5.
				int offset = 0;
				shp.writeInt(offset);
				for (int i = 1; i < gpList.size(); i++) {
					offset += gpList.get(i - 1).numPoints();
					if (isPolygon) offset++;
					shp.writeInt(offset);
				}
				for (GraphicPrimitive part: gpList) {
					Iterator<Coordinate> iterator = part.getPoints();
					if (isPolygon) iterator = new AddElementIterator<Coordinate>(iterator);
					writePoints(params, iterator);
				}
			} else if (isMultipoint) {
				List<Coordinate> allPoints = new ArrayList<Coordinate>();
				// Multipoint parts are merged into a single point array.
				for (GraphicPrimitive part: gpList)	allPoints.addAll(part.getPointsList());
				shp.writeInt(PrimitiveType.MULTIPOINT.getNumber());
				writeBound(shp, commonBound);
				shp.writeInt(allPoints.size());  
				writePoints(params, allPoints.iterator());
			}
		}
	}
	
	/**
	 * Numbers records from 1 within each kind. It writes the big-endian record header to .shp and
	 * the index entry (offset and content length in words) to .shx, then advances the offset by
	 * the content plus 4 words. Example: the first record starts at word 50, and 96 content bytes
	 * (48 words) put the next one at 102.
	 */
	private void writeHeaderRecord(GPParams params, int dataSize) throws IOException, ExportException {
		BiEndianDataOutput shp = params.getShp();
		params.nextRecord();
		// Word rounding for content: 97 bytes give 48 + 1 = 49.
		int sizeInWords = dataSize / 2 + (dataSize % 2);
		shp.setBigEndian();
		shp.writeInt(params.getRecordIndex());
		shp.writeInt(sizeInWords);
		BiEndianDataOutput shx = params.getShx();
		int offSet = params.getOffSet();
		shx.setBigEndian();
		shx.writeInt(offSet);
		shx.writeInt(sizeInWords);
		params.addOffSet(sizeInWords + 4);
		
	}	
	
	private void writeBound(BiEndianDataOutput out, BoundRect commonBound) throws IOException {
		// The box is written as minY, minX, maxY, maxX, the same y-before-x order that writePoints
		// uses.
		commonBound = commonBound.clone();
		out.writeDouble(commonBound.getMinY());                         
		out.writeDouble(commonBound.getMinX());  
		out.writeDouble(commonBound.getMaxY());                                                  
		out.writeDouble(commonBound.getMaxX());   
	}
	
	/**
	 * Each coordinate is written as two little-endian doubles, y then x.
	 */
	private void writePoints(GPParams params, Iterator<Coordinate> points) throws IOException, ExportException {
			BiEndianDataOutput shp = params.getShp();
			shp.setLittleEndian();//Little endian
			while (points.hasNext()) {
				Coordinate c = points.next();
				double x = c.getX();  
				shp.writeDouble(c.getY()); 
				shp.writeDouble(x); 
			}
	}
	
	/**
	 * Collects, in iteration order, the primitives of cl or a subclass that have at least one
	 * point. Empty primitives are dropped, so an object whose primitives are all empty produces no
	 * record in either pass.
	 */
	private <T> List<T> extractPrimitiveByType(Class<T> cl, GraphicObject object) {
		List<T> list = new ArrayList<T>();
		for (Iterator<GraphicPrimitive> i = object.iterator(); i.hasNext();) {
			GraphicPrimitive gp = i.next();
			if  (gp.numPoints() > 0 && cl.isAssignableFrom(gp.getClass())) {				
				list.add((T) gp);
			}
		}
		return list;
	}
	
	/**
	 * Per-kind output state: the three streams and the dbf writer, the byte total, bound and count
	 * from the measuring pass, and the record numbering and index offsets for the writing pass.
	 */
	private class GPParams {
			private String name;
			private BiEndianDataOutput shp;
			private BiEndianDataOutput shx;
			private BiEndianDataOutput dbf;
			private DBFWriter dbfWriter;
			/**
			 * Total .shp length in bytes: the 100-byte header plus every measured record.
			 */
			private int bytes;
			private Class<? extends GraphicPrimitive> cl;
			private BoundRect bound = new BoundRect(2);
			private int recordIndex = 0;
			private int recordCount = 0;
			/**
			 * Word offsets whose sum is where the next record starts in .shp: 50 for the header,
			 * then content plus 4 for each written record.
			 */
			private ArrayList<Integer> indexOffset = new ArrayList<Integer>();
		
			private GPParams(String name, Class<? extends GraphicPrimitive> cl) throws ExportException {
				this.name = name;
				this.cl = cl;
				initStreams();
			}
			
			/**
			 * Opens name.shp, name.shx and name.dbf through the outer factory. A CREATE_FILE
			 * failure is rethrown with its message and cause; any other failure is wrapped as
			 * CREATE_FILE. Each call appends another 50 to indexOffset.
			 */
			public void initStreams() throws ExportException {
				try {
					shp = new BiEndianDataOutput(factory.getOutputStream(name + ".shp"));
					shx = new BiEndianDataOutput(factory.getOutputStream(name + ".shx"));
					dbf = new BiEndianDataOutput(factory.getOutputStream(name + ".dbf"));
				} catch (ProcedureException e){
					if (e.getErrorCode() == ImportExportErrors.CREATE_FILE)
						throw new ExportException(ImportExportErrors.CREATE_FILE, e.getMessage(), e.getCause());
					throw new ExportException(ImportExportErrors.CREATE_FILE, e);
				}
				
				// first index entry points past the 50-word file header
				indexOffset.add(50);			
			}
			
			public void addBytes(int amount) {
				bytes += amount;
			}
			
			public int getBytes() {
				return bytes;
			}
			
			public BiEndianDataOutput getShp() throws ExportException {
				if (shp == null) initStreams();
				return shp;
			}
			
			public BiEndianDataOutput getShx() throws ExportException {
				if (shx == null) initStreams();
				return shx;
			}
			
			public BiEndianDataOutput getDbf() throws ExportException {
				if (dbf == null) initStreams();
				return dbf;
			}
			
			public DBFWriter getDbfWriter() {
				// Created once and kept, so every row and the final write in close go through the
				// same writer.
				if (dbfWriter == null) {
					// Text and field names in the dbf are encoded as cp1251.
					dbfWriter = new DBFWriter(Charset.forName("cp1251"));
				}
				return dbfWriter;
			}


			
			/**
			 * Sums every stored offset to get the next record's start in words, so the cost grows
			 * with the record count.
			 */
			public int getOffSet() {
				int total = 0;
				for (Integer i: indexOffset) total += i;
				return total;
			}
			
			public void addOffSet(int offset) {
				indexOffset.add(offset);
			}
			
			public Class<? extends GraphicPrimitive> getPrimitiveClass() {
				return cl;
			}	
			
			public void nextRecord() {
				recordIndex++;
			}
			
			public int getRecordIndex() {
				return recordIndex;
			}
			
			public BoundRect getBound() {
				return bound;
			}
			
			public void addRecordCount(int num) {
				recordCount += num;
			}
			
			public int getRecordCount() {
				return recordCount;
			}
	}

	public boolean isSupportSemantic() {
		return SUPPORT_SEMANTIC;
	}

	public boolean isSupportGraphic() {
		return SUPPORT_GRAPHIC;
	}
}
