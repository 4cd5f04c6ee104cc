package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.jdbc.importexport.dxf.ImporterDxf;
import com.galsavex.wc.jdbc.importexport.excel.ExporterExcel;
import com.galsavex.wc.jdbc.importexport.excel.ImporterExcel;
import com.galsavex.wc.jdbc.importexport.geocadtxt.ExporterGalsavexTxt;
import com.galsavex.wc.jdbc.importexport.geocadtxt.ImporterGalsavexTxt;
import com.galsavex.wc.jdbc.importexport.mapinfodif.ExporterMapInfoDIF;
import com.galsavex.wc.jdbc.importexport.mapinfodif.ImporterMapInfoDIF;
import com.galsavex.wc.jdbc.importexport.mapinforaster.ExporterMapInfoRaster;
import com.galsavex.wc.jdbc.importexport.mapinforaster.ImporterMapInfoRaster;
import com.galsavex.wc.jdbc.importexport.shapefile.ExporterShapefile;
import com.galsavex.wc.jdbc.importexport.shapefile.ImporterShapefile;
import com.galsavex.wc.jdbc.importexport.temp.ImportExportObject;
import com.galsavex.wc.jdbc.importexport.temp.SemanticObject;
import com.galsavex.wc.jms.messages.ShowDialog;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Фабрика, содержащая общие методы, используемые для работы импорта/экспорта
 *
 */
public class ImportExportFactory {
	
	/** Возвращает экземпляр BlockStructure с заданными параметрами */
	public static BlockStructure newBlockStructure(String modelName,
			String bankName, String userName,
			String blockName, String layerName, String crsName, Map<String, String> bankParams,
			List<String> fields, List<Integer> types) {
		// The parameter order differs from the BlockStructure constructor: crsName is sixth here
		// and third there, so the arguments are reordered.
		return new BlockStructure(modelName,bankName,crsName,userName,blockName,layerName,
				bankParams, fields, types);
	}
	
	/** Возвращает экземпляр ImportExportObject с графическим объектом, семантическим объектом и значением идентификатора объекта */
	public static ImportExportObject newImportExportObject(SemanticObject semanticObject, GraphicObject graphicObject, Object id){
		return new ImportExportObject(semanticObject,graphicObject,id);
	}
	
	/** Возвращает экземпляр ImportExportObject с графическим объектом, описываемым фактом, и значением идентификатора объекта */
	public static ImportExportObject newImportExportObject(Fact fact, GraphicObject graphicObject, Object id){
		return new ImportExportObject(fact,graphicObject,id);
	}

	/** Возвращает экземпляр ImportExportObject с графическим объектом */
	public static ImportExportObject newImportExportObject(GraphicObject graphicObject){
		// The cast is needed because a bare null matches both the Fact and the SemanticObject
		// constructors, and the call would not compile.
		return new ImportExportObject((Fact) null,graphicObject,null);
	}
	
	/** Возвращает экземпляр ImportExportObject с семантическим объектом */
	public static ImportExportObject newImportExportObject(SemanticObject semanticObject){
		return new ImportExportObject(semanticObject,null,null);
	}
	
	/** Возвращает экземпляр ImportExportObject с фактом */
	public static ImportExportObject newImportExportObject(Fact fact){
		return new ImportExportObject(fact,null,null);
	}	

	/** Возвращает базовый экземпляр Exporter */
	public static Exporter newExporterMapInfo(){
		// The no-argument creators return exporters without the init call the other overloads
		// make, so the caller must initialise them for the format.
		return new ExporterMapInfoDIF();
	}

	/** Создает Exporter для формата MapInfo DIF, записывающий данные в wd и wm */
	public static Exporter newExporterMapInfo(@NotNull Writer wd,
			@NotNull Writer wm) {
		ExporterMapInfoDIF exporter = new ExporterMapInfoDIF();
		// The third init argument is always true here.
		exporter.init(wd,wm,true);
		return exporter;
	}

	/** Возвращает базовый экземпляр Exporter */
	public static Exporter newExporterGalsavexTxt(){
		return new ExporterGalsavexTxt();
	}

	/** Создает Exporter для формата Galsavex TXT, записывающий данные в writer */
	public static Exporter newExporterGalsavexTxt(@NotNull Writer writer,
			boolean spatial, boolean useCodes) {
		ExporterGalsavexTxt exporter = new ExporterGalsavexTxt();
		// The factory takes spatial before useCodes, but init receives them the other way round.
		// ImporterGalsavexTxt takes them in the factory's order. Keep this mapping when editing
		// either call.
		exporter.init(writer,useCodes,spatial);
		return exporter;
	}

	
	/** Возвращает базовый экземпляр Exporter */
	public static Exporter newExporterMapInfoRaster(){
		return new ExporterMapInfoRaster();
	}

	/** Создает Exporter растра MapInfo: файлы создаются через writerFactory,
	 * gsi - источник изображения, customTitle - имя таблицы.
	 * */
	public static Exporter newExporterMapInfoRaster(@NotNull WriterFactory writerFactory, @NotNull GraphicSourceInterface gsi, @Nullable String customTitle) {
		ExporterMapInfoRaster exporter = new ExporterMapInfoRaster();
		exporter.init(writerFactory,gsi,customTitle);
		return exporter;
	}

	/** Возвращает базовый экземпляр Exporter */
	public static Exporter newExporterShapefile(){
		return new ExporterShapefile();
	}

	/** Создает Exporter для формата Shapefile: потоки получаются через factory,
	 * customTitle - имя таблицы.
	 * */
	public static Exporter newExporterShapefile(@NotNull OutputFactory factory, @Nullable String customTitle) {
		ExporterShapefile exporter = new ExporterShapefile();
		exporter.init(factory,customTitle);
		return exporter;
	}

	/** Создает Exporter для формата Excel */
	public static ExporterExcel newExporterExcel() {
		return new ExporterExcel();
	}

	/** Создает Exporter для формата Excel */
	public static ExporterExcel newExporterExcel(@NotNull OutputStream os) {
		ExporterExcel ee = new ExporterExcel();
		ee.init(os);
		return ee;
	}

	// импортеры
	/** Создает импортер из формата MapInfo DIF */
	public static ImporterMapInfoDIF newImporterMapInfoDIF(Reader rd,
			Reader rm) {
		return new ImporterMapInfoDIF(rd,rm);
	}

	/** Создает импортер растра MapInfo */
	public static ImporterMapInfoRaster newImporterMapInfoRaster(List<String> fileNames, InputFactory factory) {
		return new ImporterMapInfoRaster(fileNames,factory);
	}

	/** Создает импортер из формата Shapefile */
	public static ImporterShapefile newImporterShapefile(InputStream shp, InputStream shx, InputStream dbf) {
		return new ImporterShapefile(shp, shx, dbf);
	}

	/** Создает импортер из формата Excel */
	public static ImporterExcel newImporterExcel(InputStream is) {
		return new ImporterExcel(is);
	}

	/** Создает импортер из формата DXF */
	public static ImporterDxf newImporterDxf(Reader reader,ShowDialog dialog){
		// The fully qualified name is the same class as the imported ImporterDxf.
		com.galsavex.wc.jdbc.importexport.dxf.ImporterDxf dxf = new com.galsavex.wc.jdbc.importexport.dxf.ImporterDxf(reader, dialog);
		return dxf;
	}

	/** Создает импортер из формата Galsavex TXT обменного файла */
	public static ImporterGalsavexTxt newImporterGalsavexTxt(Reader reader,boolean spatial,boolean useCodes) {
		// Unlike the exporter's init, the constructor takes spatial then useCodes, in the same
		// order as this method.
		return new ImporterGalsavexTxt(reader,spatial,useCodes);
	}

}
