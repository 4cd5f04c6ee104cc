/*
 * Bridges Java graphic objects and MapInfo TAB or MIF/MID layers through two native libraries.
 * Reads come back as flat double or int arrays, which the parse methods walk with the shared
 * static cursor count; writes go out as one big-endian byte stream built with DataOutputStream.
 * parseObject reads an id and a type code, then hands the cursor to a per-type parser, which also
 * reads any trailing pen and brush values. unparseObject and unparseCollection do the reverse for
 * saving, scaling coordinates by 1000 to integers. Because count is a single static field, every
 * method that touches it is static synchronized on the class, and each entry point that parses a
 * buffer sets count before walking it.
 */
package com.galsavex.wc.jdbc.mapinfo;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;

import java.awt.Font;
import java.awt.Point;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Коннектор для взаимодействия с файлами MapInfo TAB через JNI. Методы доступа к файлу имеют
 * параметр - fileName - имя (полное) MapInfo TAB файла, над которым выполняется
 * операция.
 * */
public class MitabConnector{

	static{
		// Libraries load once at class initialization, mitab before mitabj; if either cannot be
		// found, loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("mitab");
		System.loadLibrary("mitabj");
	}
	
	/** внутреняя переменная - текущая позиция чтения в массиве, полученном из нативной библиотеки */
	private static int count = 0;
	
	/** Установка типа файла TAB */
	public static final int TAB_FILE = 0;

	/** Установка типа файла MIF/MID */
	public static final int MIF_FILE = 1;

    /**
     * Every native entry point takes the file name as zero-terminated bytes from getCString, and
     * array results are flat buffers walked with count. The bound arguments here are ordered minX,
     * minY, maxX, maxY.
     */
    private static native int[] m_getGraphIdsByBound(byte[] tabFileName, double minX, double minY, double maxX, double maxY, double xysqtol, boolean onlyInBound);
    private static native double[] m_getGraphicObject(byte[] tabFileName, int graphId);
    private static native double[] m_getGraphicObjects(byte[] tabFileName, int fromGraphId, int[] skipMifIds, int skipMifIdsCount);
    /**
     * getGraphicObjects passes -1 on the first call and afterwards the graphId of the last object
     * it parsed.
     */
    private static native double[] m_getAllGraphicObjects(byte[] tabFileName, int fromGraphId);
    private static native int m_getNumObjects(byte[] tabFileName);
    private static native double[] m_getLayerBound(byte[] tabFileName);
    private static native int[] m_getFields(byte[] tabFileName);
    private static native int[] m_getField(byte[] tabFileName, int fldIndex, int objIndex);
    /**
     * Unlike m_getGraphIdsByBound, the bound arguments here come in the order minX, maxX, minY,
     * maxY, and saveObjects passes them that way.
     */
    private static native int m_saveObjects(byte[] tabFileName, byte[] data, double minX, double maxX, double minY, double maxY, int fileType);

    /**
     * Получение списка названий полей для слоя tab файла fileName
     * @param fileName - путь к отрываемому TAB файлу
     * @return Коллекция, состоящая из строк с наименованиями полей
     */
    public static synchronized ArrayList getFields(String fileName){
        // The buffer holds the field count followed by one length-prefixed string per field; for
        // example [2, 3, b, b, b, 1, b] yields two names of three and one byte.
        ArrayList result;
        count = 0;

        int[] buffer = m_getFields(getCString(fileName));

        // The local count shadows the static cursor, so the cursor is named explicitly here; after
        // this read it points at the first string length, which readString consumes and advances
        // past.
        int count = buffer[MitabConnector.count++];
        result = new ArrayList(count);
        for (int i=0; i<count; i++)
            result.add( readString(buffer) );

        return result;
    }

    /**
     * Получение описания поля объекта fldIndex в точке objIndex
     * @param fileName - путь к отрываемому TAB файлу
     * @param fldIndex - номер поля
     * @param objIndex - номер объекта в TAB файле
     * @return текстовое описание поля
     */
    public static synchronized String getField(String fileName, int fldIndex, int objIndex){
        // The native int array starts directly with a string length, so the cursor goes back to 0
        // before readString walks it.
        count = 0;
        return readString( m_getField(getCString(fileName), fldIndex, objIndex) );
    }

    /**
     * Получение BoundRect, охватывающего все объекты в табличном файле fileName
     * @param fileName - путь к отрываемому TAB файлу
     * @return класс BoundRect, содержащий координаты охватывающего прямоугольника
     */
    public static synchronized BoundRect getLayerBound(String fileName){
        double[] buffer =  m_getLayerBound(getCString(fileName));
        // The first four values are handed to the BoundRect constructor in the order the native
        // call returns them.
        return new BoundRect(buffer[0], buffer[1], buffer[2], buffer[3]);
    }

    /**
     * Получение объекта класса GraphicObject из таблицы TAB
     * @param fileName - путь к отрываемому TAB файлу
     * @param graphId - ID выбираемого объекта
     * @return класс GraphicObject, соответствующий содержимому TAB файла
     */
     public static synchronized GraphicObject getGraphicObject(String fileName, int graphId){
        double[] buffer =  m_getGraphicObject(getCString(fileName), graphId);
        // Index 0 is skipped so the single-object buffer can be parsed like one entry of a
        // parseObjects buffer, where index 0 holds the object count; parseObject then reads
        // graphId at index 1.
        MitabConnector.count = 1;
        return parseObject(buffer);
    }

    /**
     * Получение набора объектов класса GraphicObject из таблицы TAB
     * @param fileName - путь к отрываемому TAB файлу
     * @return список элементов класса GraphicObject, считанных из TAB файла
     */
    public static synchronized ArrayList getGraphicObjects(String fileName){
        // The total object count is the stop condition for the paging loop below, so no further
        // batch is requested once that many objects are collected.
        int exp = m_getNumObjects(getCString(fileName));

        ArrayList result = new ArrayList();

        int fromId = -1;
        while (true) {
            int buffer[] = new int[0];
            double[] dataStructure = m_getAllGraphicObjects(MitabConnector.getCString(fileName), fromId);
            // A null buffer or a leading object count of zero ends the loop, so an empty layer
            // yields an empty list.
            if (dataStructure == null || dataStructure[0] == 0)
                break;
            result.addAll(MitabConnector.parseObjects(dataStructure));
            // The next batch is requested from the graphId of the last object parsed. Example:
            // with exp 3, a first batch of ids 1 and 2 sets fromId to 2; a second batch then adds
            // id 3, and the size check stops the loop.
            fromId =  ((GraphicObject) result.get(result.size()-1)).getGraphId();
            if (exp <= result.size())
                break;
        }
        return result;
    }

    /**
     * Получение набора объектов класса GraphicObject из таблицы TAB
     * @param fileName - путь к считываемому файлу TAB
     * @param skipGraphIds - список идентификаторов объектов, передаваемый в нативную библиотеку при считывании
     * @return список объектов класса GraphicObject; пустой список, если skipGraphIds пуст
    */
    public static synchronized ArrayList getGraphicObjects(String fileName, List skipGraphIds){

        // An empty list returns at once, since buffer[0] below is needed as the starting id.
        if (skipGraphIds.size() == 0)
            return new ArrayList(0);

        int[] buffer = new int[skipGraphIds.size()];
        for (int i=0; i<skipGraphIds.size(); i++)
            buffer [i] =  ((Integer)skipGraphIds.get(i)).intValue();

        int exp = m_getNumObjects(getCString(fileName));

        ArrayList result = new ArrayList();
        // The first listed id seeds the paging, and the whole id array with its length goes to the
        // native call on every pass. Later passes start from the last parsed graphId, as in the
        // other overload.
        int fromId = buffer[0];
        while (true) {
            int[] skipIds = new int[0];
            double[] dataStructure = m_getGraphicObjects(MitabConnector.getCString(fileName), fromId, buffer, buffer.length);
            if (dataStructure == null || dataStructure[0] == 0)
                break;
            result.addAll(MitabConnector.parseObjects(dataStructure));

            fromId =  ((GraphicObject) result.get(result.size()-1)).getGraphId();
            if (exp <= result.size())
                break;
        }

        return result;
    }

    /**
     * Получение списка идентефикаторов объектов GraphicObject из таблицы TAB, обхватывающих BoundRect bound
     * @param fileName - путь к отрываемому TAB файлу
     * @param bound - прямоугольник, к которому происходит поиск с учетом xysqdtol
     * @param xysqdtol вспомогательное число при поиске объектов
     * @param onlyInBound если true - выбираются только объекты, целиков входящие в bound. В противном случае выбираются все объекты, хотя бы частично находящиеся внутри bound с учетом xysqdtol
     * @return id графических обхватывающих объектов
     */
    public static synchronized ArrayList getGraphIdsByBound(String fileName, BoundRect bound, double xysqdtol, boolean onlyInBound){
        ArrayList result = new ArrayList();

        // getMin and getMax are read as [x, y] pairs and passed as minX, minY, maxX, maxY.
        int[] buffer = m_getGraphIdsByBound(getCString(fileName), bound.getMin()[0], bound.getMin()[1], bound.getMax()[0], bound.getMax()[1], xysqdtol, onlyInBound);

        for (int i=0; i<buffer.length; i++)
            result.add(Integer.valueOf(buffer[i]));

        return result;
    }

    /**
     * Запись в TAB таблицу информации об объектах.
     * @param fileName - имя файла TAB
     * @param list - список объектов
     * @param fileType - тип файла (TAB_FILE или MIF_FILE)
     * @throws IOException
     */
    public static synchronized void saveObjects(String fileName, List<GraphicObject> list, int fileType) throws IOException {

        //Серриализовать в первый массив
        //Обрабатанные коллекции объектов составлять во второй массив

        ByteArrayOutputStream baos = new ByteArrayOutputStream( );
        DataOutputStream dos = new DataOutputStream( baos );

        // The stream begins with the object count. The records from unparseObject follow in list
        // order, then the records of mixed collections from unparseCollection, so the saved order
        // can differ from the list order.
        dos.writeInt(list.size());
        // fullBound merges every non-empty object bound and supplies the extent passed to
        // m_saveObjects.
        BoundRect fullBound = new BoundRect(2);

        ArrayList<GraphicObject> collectionList =  new ArrayList<GraphicObject>();
        for (int i = 0; i < list.size(); i++) {
            // unparseObject returns true only for objects whose contours still mix several kinds.
            // Those objects are queued here and written after every other object.
            if (unparseObject(dos, list.get(i))) 
                collectionList.add(list.get(i));

           if (!list.get(i).getBound().isEmpty())
                fullBound.add(list.get(i).getBound());

        }

        for (int i = 0; i < collectionList.size(); i++) {
            unparseCollection(dos, collectionList.get(i));
            if (!collectionList.get(i).getBound().isEmpty())
                fullBound.add(collectionList.get(i).getBound());
        }

        // All records are built in memory first, and the native side receives them as one byte
        // array.
        byte[] data = baos.toByteArray();

        m_saveObjects(getCString(fileName), data,
                                fullBound.getMin()[0], fullBound.getMax()[0],
                                fullBound.getMin()[1], fullBound.getMax()[1],
                                fileType);
    }

    /**
     * The buffer starts with the object count. Each parseObject call advances the shared cursor
     * past one object, so objects must be read strictly in sequence.
     */
    private static synchronized ArrayList parseObjects(double[] dataStructure){
         ArrayList result = new ArrayList();

         count = 0;
         int objectCount = (int) dataStructure[count++];

         for (int i =0; i<objectCount; i++){
             GraphicObject obj = parseObject(dataStructure);
             result.add(obj);
         }
         return result;
     }

    private static synchronized byte[] unparseObjects(ArrayList list) throws IOException {
        return null;
    }

    /**
     * Reads graphId and a type code at the cursor, then lets the matching parser consume the rest
     * of the object. Codes 1, 2, 3 and 10 share parsePoints, 6 goes to parseArc, 8 to
     * parseRectangle and 9 to parseEllipse. A code without a case reads nothing more, leaving the
     * cursor right after the type.
     */
    private static synchronized GraphicObject parseObject(double[] dataStructure){
        int graphId= (int)  dataStructure[count++];
         int miId= (int) dataStructure[count++];
        GraphicObject result = new GraphicObject(graphId, new BoundRect(2));

        switch (miId){
            case 9:
                parseEllipse(result, dataStructure);
                // без break: далее выполняется ветка case 0
            case 0:
                 // The cursor skips exactly one value for this type.
                 count++;
                 System.out.println("unknown contour");
                 break;
            case 1:
            case 2:
            case 3:
            case 10: //multiPoint
                 parsePoints(result, dataStructure);
                 break;
            case 4:
                 parseText(result, dataStructure);
                 break;
            case 5:
                 parseLines(result, dataStructure);
                 break;
            case 6:
                 parseArc(result, dataStructure);
                 break;
             case 7:  //multipolygon
                 parsePolygons(result, dataStructure);
                 break;
             case 8:
                 parseRectangle(result, dataStructure);
                 break;
            // Mixed objects carry three groups in a fixed order: polygons, then lines, then
            // points. Each group opens with its own contour count, so a zero count still takes one
            // slot.
            case 11: {
                 parsePolygons(result, dataStructure);
                 parseLines(result, dataStructure);
                 parsePoints(result, dataStructure);
                 break;
             }
            default:
                    break;
        }
        // The assembled object passes through GraphicMath.correctGraphicObject, and the value that
        // call returns is what the caller gets.
        return GraphicMath.getInstance().correctGraphicObject(result);
    }

    /**
     * Writes two length-prefixed cp1251 strings: the graphId in decimal, then the painted text of
     * the first script primitive, or an empty string when there is no script or no text. Each
     * length, terminator included, goes out through writeByte, which keeps only the low eight
     * bits, so each encoded string must stay under 256 bytes.
     */
    private static synchronized void unparseSemantic(DataOutputStream dos , GraphicObject obj ) throws IOException{
         byte[] gid = getCString(obj.getGraphId() + "");
         dos.writeByte(gid.length);
         dos.write(gid);

        String semValue = "";
        if ( obj.getScript()!= null && obj.getScript().getPrimitives().get(0).getPaintedText() != null)
                    semValue = obj.getScript().getPrimitives().get(0).getPaintedText() ;

        gid = getCString(semValue);
        dos.writeByte(gid.length);
        dos.write(gid);
    }    

     /**
      * Writes one type 11 record: graphId, the semantic strings, the type byte, and then the
      * polygon, line and point groups in the order parseObject reads them for type 11, each group
      * opened by its size.
      */
     private static synchronized void unparseCollection(DataOutputStream dos , GraphicObject obj ) throws IOException{
         ArrayList p = new ArrayList();
         ArrayList l = new ArrayList();
         ArrayList pt = new ArrayList();

        dos.writeInt(obj.getGraphId());
        unparseSemantic(dos, obj);

        // Contours of any other class, such as text, fall into no group and are not written.
        for (int i = 0; i < obj.numContours(); i++) {
             GraphicPrimitive prim = obj.getContour(i);
             if (prim instanceof GPPolygon)
                p.add(prim);
             else
             if (prim instanceof GPLineString)
                l.add(prim);
             else
             if (prim instanceof GPPoints)
                pt.add(prim);
        }

          int miType = 11;
          dos.writeByte(miType);

         //обработка полигонов
         dos.writeInt(p.size());
         for (int i = 0; i < p.size(); i++) {
             GraphicPrimitive prim = (GraphicPrimitive) p.get(i);
             unparseCoords(dos, prim);
             // Polygons write pen settings, then brush settings. Both casts apply to the same
             // getSettings(true) object, which must implement LineSettings and AreaSettings.
             unparsePenSettings(dos, (LineSettings) prim.getSettings(true));
             unparseBrushSettings(dos, (AreaSettings) prim.getSettings(true));
         }

         //обработка полилиний
         dos.writeInt(l.size());
         for (int i = 0; i < l.size(); i++) {
             GraphicPrimitive prim =  (GraphicPrimitive) l.get(i);
             unparseCoords(dos, prim);
             unparsePenSettings(dos, (LineSettings) prim.getSettings(true));
         }

         //обработка точек
         dos.writeInt(pt.size());
         for (int i = 0; i < pt.size(); i++) {
             GraphicPrimitive prim =  (GraphicPrimitive) pt.get(i);
             // Points carry coordinates only, with no pen or brush settings.
             unparseCoords(dos, prim);
         }
     }

    /**
     * For a single-kind type, writes the header (graphId, semantic strings, type byte, contour
     * count) and then one body per contour; for type 11 it first sorts contours into polygons,
     * lines and points. Returns true only when that sorting still finds more than one kind, in
     * which case nothing is written and saveObjects defers the object to unparseCollection.
     */
    private static synchronized boolean unparseObject(DataOutputStream dos , GraphicObject obj ) throws IOException{

         ArrayList p = new ArrayList();
         ArrayList l = new ArrayList();
         ArrayList pt = new ArrayList();
         int miType = getMIType(obj);

        if (miType != 11) {
            dos.writeInt(obj.getGraphId()); //graphId
             unparseSemantic(dos, obj);
             dos.writeByte(miType);
             dos.writeInt(obj.numContours());
        }
            //parse contours
         for (int i = 0; i < obj.numContours(); i++) {
             GraphicPrimitive prim = obj.getContour(i);
             // Type 0 and any other unlisted code fall to default, so such an object writes only
             // its header.
             switch (miType) {
                 case 1: //points
                 case 10://multi points
                     unparseCoords(dos, prim);
                     break;
                 case 4: // text
                     // Each text contour writes its own full text block through unparseText.
                     unparseText(dos, (GPText) prim);
                     break;
                 case 5:  // linestring
                     unparseCoords(dos, prim);
                     unparsePenSettings(dos, (LineSettings) prim.getSettings(true));
                     break;
                 case 7: // Polygon
                     unparseCoords(dos, prim);
                     unparsePenSettings(dos, (LineSettings) prim.getSettings(true));
                     unparseBrushSettings(dos, (AreaSettings) prim.getSettings(true));
                     break;
                 case 11: //collections
                     if (prim instanceof GPPolygon) p.add(prim);
                     else 
                     if (prim instanceof GPLineString) l.add(prim);
                     else 
                     if (prim instanceof GPPoints) pt.add(prim);
                     break;

                 default:{
                     break;
                  }
              }
         }

        //для смешанных коллекций возвращаем true
         if (miType == 11){
             // When the sorted contours hold only one of the three kinds, the object is written as
             // a plain type 7, 5 or 10 record and any uncollected contours are dropped. For
             // example, text mixed with points becomes a type 10 record, because text is never
             // collected.
             if (p.size() > 0 && l.size() == 0 && pt.size() == 0) {
                 dos.writeInt(obj.getGraphId());

                 unparseSemantic(dos, obj);

                 dos.writeByte(7);

                 dos.writeInt(p.size());
                 for (int i = 0; i < p.size(); i++) {
                     GraphicPrimitive prim = (GraphicPrimitive) p.get(i);
                     unparseCoords(dos, prim);
                     unparsePenSettings(dos, (LineSettings) prim.getSettings(true));
                     unparseBrushSettings(dos, (AreaSettings) prim.getSettings(true));
                 }
                return false;

             } else
             if (l.size() > 0 && p.size() == 0 && pt.size() == 0) {
                 dos.writeInt(obj.getGraphId());
                 unparseSemantic(dos, obj);

                 dos.writeByte(5);
                 dos.writeInt(l.size());
                 for (int i = 0; i < l.size(); i++) {
                     GraphicPrimitive prim =  (GraphicPrimitive) l.get(i);
                     unparseCoords(dos, prim);
                     unparsePenSettings(dos, (LineSettings) prim.getSettings(true));
                 }
                     return false;

             } else
             if (pt.size() > 0 && p.size() == 0 && l.size() == 0) {
                 dos.writeInt(obj.getGraphId());
                 unparseSemantic(dos, obj);

                 dos.writeByte(10);
                 dos.writeInt(pt.size());
                 for (int i = 0; i < pt.size(); i++) {
                     GraphicPrimitive prim =  (GraphicPrimitive) pt.get(i);
                     unparseCoords(dos, prim);
                 }
                     return false;

             } else return true;
         } else
         return false;
     }

    //возвращает тип вложенных в GraphicObject примитивов.
    // Возвращаемые значения:
    // 0 - неизвестно,
    // 1- точка, 4 - текст, 5 - полилинии, 7 - полигоны, 10 - мультиточка, 11 - смешанный набор. //
    private static synchronized int getMIType(GraphicObject obj ) {
        // Walks the contours, keeping the first kind seen: 10 for points, 5 for lines, 7 for
        // polygons, 4 for text. A later contour of another kind turns the result into 11, which
        // then stays; for example, line, line gives 5, but line, polygon gives 11. A lone contour
        // holding one point returns 1 at once, an unrecognised primitive returns 0 at once, and an
        // object with no contours ends at 0.
        int result = -1;
        for (int i = 0; i < obj.numContours(); i++) {
             GraphicPrimitive prim = obj.getContour(i);
             if ( prim instanceof GPPoints ){
                     if (obj.numContours() == 1 && prim.numPoints() == 1) {
                         return 1;
                     } else
                     if (result >-1 && result !=10){
                         result = 11;
                     } else
                         result = 10; 
             } else
              if (prim instanceof GPLineString ){
                    if (result >-1 && result != 5 ){
                         result = 11;
                     } else
                         result = 5;
             } else
              if (prim instanceof GPPolygon ){
                    if (result >-1 && result != 7){
                         result = 11;
                     } else
                         result = 7;
             } else
                 if (prim instanceof GPText) {
                    if (result >-1 && result != 4){
                         result = 11;
                     } else
                         result = 4;
                 } 
             else
                  return 0;
        }
         if ( result== -1)
            result  = 0;

        return result;
     }

    /**
     * Layout at the cursor: a contour count, then for each contour a point count followed by that
     * many x, y pairs. Each contour becomes one GPPoints, and no settings follow a point group.
     */
    private static synchronized void parsePoints(GraphicObject result, double[] dataStructure){
          int contCount = (int)  dataStructure[count++];
         for (int i = 0; i<contCount; i++) {
             int pCount = (int) dataStructure[count++];
             GPPoints points = new GPPoints();
             for (int j = 0; j<pCount; j++) {
                // Java evaluates arguments left to right, so the first count++ reads x and the
                // second reads y.
                points.addPoint(CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]));
            }
            result.addContour(points, false);
         }
    }

    /**
     * Coordinates go out as integers of value times 1000, rounded half to even by Math.rint; for
     * example, x 12.3456 becomes 12346. A product beyond the int range is clamped by the cast to
     * Integer.MIN_VALUE or MAX_VALUE.
     */
    private static synchronized void unparseCoords(DataOutputStream dos , GraphicPrimitive prim ) throws IOException{
         if ( prim instanceof GPPolygon ){
            // Polygons carry a hole flag byte and a point count one larger than stored, because
            // the first point is repeated at the end to close the ring; four stored points are
            // written as five.
            dos.writeByte( ((GPPolygon) prim).isHole() ? 1 : 0);
            dos.writeInt(prim.numPoints() + 1);
         } else dos.writeInt(prim.numPoints());

         for (int j = 0; j<prim.numPoints(); j++) {
             Coordinate coord = prim.getPoint(j);
             dos.writeInt((int) Math.rint(coord.getX()*1000));
             dos.writeInt((int) Math.rint(coord.getY()*1000));
        }

         if ( prim instanceof GPPolygon ) {
             Coordinate coord = prim.getPoint(0);
             dos.writeInt((int) Math.rint(coord.getX()*1000));
             dos.writeInt((int) Math.rint(coord.getY()*1000));
         }
     }

    private static synchronized void parseLines(GraphicObject result, double[] dataStructure){
         int contCount = (int) dataStructure[count++];
         for (int i = 0; i<contCount; i++) {
             int pCount = (int) dataStructure[count++];
             GPLineString lineString = new GPLineString();
             for (int j = 0; j<pCount; j++) {
                lineString.addPoint(CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]));
            }
             result.addContour(lineString, false);
         }
         // Pen values follow only when at least one contour was read, so a zero contour count
         // leaves the cursor at the next group.
         if (contCount > 0)
            parsePenSettings(result, dataStructure);
     }

    private static synchronized void parsePolygons(GraphicObject result, double[] dataStructure){
         int contCount = (int) dataStructure[count++];
         for (int i = 0; i<contCount; i++) {
             int pCount = (int) dataStructure[count++];
             GPPolygon poly = new GPPolygon();
             for (int j = 0; j<pCount; j++) {
                poly.addPoint(CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]));
            }
             result.addContour(poly, false);
         }
         // Polygons are followed by pen and then brush values, seven in all, but only when the
         // contour count is positive.
         if (contCount > 0) {
            parsePenSettings(result, dataStructure);
            parseBrushSettings(result, dataStructure);
          }
     }

/**
 * Reads the same layout as parsePolygons: contours of x, y pairs as GPPolygon, then pen and brush
 * values when any contour was read.
 */
private static synchronized void parseRectangle(GraphicObject result, double[] dataStructure){
         int contCount = (int) dataStructure[count++];
         for (int i = 0; i<contCount; i++) {
             int pCount = (int) dataStructure[count++];
             GPPolygon poly = new GPPolygon();
             for (int j = 0; j<pCount; j++) {
                poly.addPoint(CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]));
            }
             result.addContour(poly, false);
         }
         if (contCount > 0) {
             parsePenSettings(result, dataStructure);
             parseBrushSettings(result, dataStructure);
         }
     }

     /**
      * Same layout as parseLines: the contours become GPLineString, and only pen values follow.
      */
     private static synchronized void parseArc(GraphicObject result, double[] dataStructure){
         int contCount = (int) dataStructure[count++];
         for (int i = 0; i<contCount; i++) {
             int pCount = (int) dataStructure[count++];
             GPLineString lineString = new GPLineString();
             for (int j = 0; j<pCount; j++) {
                 Coordinate point = CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]);
                 lineString.addPoint(point);
             }
             result.addContour(lineString, false);
         }
         if (contCount > 0)
            parsePenSettings(result, dataStructure);
     }

/**
 * Contours become GPLineString as for lines, but both pen and brush values follow when any contour
 * was read.
 */
private static synchronized void parseEllipse(GraphicObject result, double[] dataStructure){
         int contCount = (int) dataStructure[count++];
         for (int i = 0; i<contCount; i++) {
             int pCount = (int) dataStructure[count++];
             GPLineString lineString = new GPLineString();
             for (int j = 0; j<pCount; j++) {
                 Coordinate point = CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]);
                 lineString.addPoint(point);
             }
             result.addContour(lineString, false);
         }
         if (contCount > 0) {
             parsePenSettings(result, dataStructure);
             parseBrushSettings(result, dataStructure);
         }
    }

    /**
     * Layout: a contour count; per contour, a point count with one x, y pair; then one shared
     * block of text bytes, angle, background and text colors, two box lengths, alignment,
     * underline flag, pen value and font name bytes. Only the first pair of a contour is read,
     * even when its point count is larger. The shared block is applied to the last contour
     * created.
     */
    private static synchronized void parseText(GraphicObject result, double[] dataStructure){
           int contCount = (int) dataStructure[count++];
           GPText textPrimitive = null;
           for (int i = 0; i<contCount; i++) {
              int pCount = (int) dataStructure[count++];
              textPrimitive = new GPText();
                  for (int j = 0; j<pCount; j++) {
                       if (j == 0){
                            Coordinate point = CoordinateFactory.newAdvancedCoordinate(dataStructure[count++], dataStructure[count++]);
                            textPrimitive.addPoint(point);
                            // The anchor is stored twice, and the copy becomes the second point,
                            // moved further down along the text direction.
                            textPrimitive.addPoint(point.clone());
                       }
                  }
              result.addContour(textPrimitive, false);
           }

           int textLength = (int) dataStructure[count++];
           byte[] bytes = new byte[textLength];
           for (int i=0; i<textLength; i++)
               bytes[i] = (byte) dataStructure[count++];


           // Text bytes are decoded here with the platform default charset, while getCString
           // encodes outgoing strings as cp1251.
           String text = new String(bytes) ;

           final TextSettings textSettings = new TextSettings();
           textPrimitive.setSettings(textSettings);

                textPrimitive.setText(text);

                  //угол поворота текста
                   double dvalue = 360-dataStructure[count++];

                  //Цвет фона текста
                   int backgroundColor = (int) dataStructure[count++];

                  //Цвет текста
                   int textColor = (int) dataStructure[count++];

                  //Охватывающий прямоугольник: длина по Y
                  double rectYp = dataStructure[count++];

                  //Охватывающий прямоугольник: длина по X
                  double rectXs = dataStructure[count++];
                  
                  //выравнивание
                   int textAligment = (int) dataStructure[count++];

                  //нижнее подчеркивание
                   boolean drawUnderline = ( (int) dataStructure[count++] > 0);

                  //тип пера
                   int pn = (int) dataStructure[count++];

                   // Colors are stored as read, without the 24-bit mask that getColor applies when
                   // writing.
                   textSettings.setBackgroundColor(backgroundColor);
                   textSettings.setTextColor(textColor);

                   textSettings.setTextHAligment(textAligment);
                   textSettings.setDrawUnderline(drawUnderline);

                  textSettings.setResizableFont(true);
                  textSettings.setLinear(true);

                   int fontNameLength = (int) dataStructure[count++];
                   byte[] fontNameArr = new byte[fontNameLength];

                  for (int i=0; i<fontNameLength; i++)
                      fontNameArr[i] = (byte) dataStructure[count++];

                  String fontName = new String(fontNameArr);

                  // Only the name comes from the file; style is always plain and size 10, with
                  // setResizableFont set above.
                  textSettings.setTextFont(new Font(fontName, Font.PLAIN, 10));

                  //вторая точка текста смещается от первой на rectXs с учетом угла dvalue
                  double rx, ry;
                    // Example: a stored angle of 90 gives dvalue 270, with sin -1 and cos near 0,
                    // so the second point lands rectXs to the right of the anchor. A stored 0
                    // gives dvalue 360 and puts the point rectXs higher in y.
                    rx = rectXs * Math.sin( Math.toRadians(dvalue) );
                    ry = rectXs * Math.cos( Math.toRadians(dvalue) );

                   textPrimitive.getPoint(1).setX(textPrimitive.getPoint( 0 ).getX() - rx);
                   textPrimitive.getPoint(1).setY(textPrimitive.getPoint( 0 ).getY() + ry);
                   textSettings.setAngle(dvalue);
    }

    /**
     * Writes one text contour: a contour count of 1, the anchor times 1000, the cp1251 text with
     * its length, the angle as 1000 times (360 minus angle), both colors, two box lengths times
     * 1000, alignment and underline bytes, and the font name with its length. No per-contour point
     * count precedes the anchor here.
     */
    private static synchronized void unparseText(DataOutputStream dos ,  GPText prim ) throws IOException{
         //кол-во контуров
         dos.writeInt(1);
         //точка привязки
         Coordinate coord = prim.getPoint(0);
         dos.writeInt((int) Math.rint(coord.getX()*1000));
         dos.writeInt((int) Math.rint(coord.getY()*1000));
         //длина строки
         byte[] btext = getCString(prim.getPaintedText());
         dos.writeInt( btext.length );
         //текст
         dos.write(btext);
         //угол  * 1000
         double dvalue = 1000 * (360 - prim.getTextSettings().getAngle(true));
         // Example: an angle of 30 degrees is written as 1000 * 330 = 330000.
         dos.writeInt((int) Math.rint(dvalue));

         //цвет фона текста
         dos.writeInt((int) Math.rint(getColor(prim.getTextSettings().getBackgroundColor(true))));

         //цвет текста
          dos.writeInt((int) Math.rint(getColor(prim.getTextSettings().getTextColor(true))));

         //охватывающий прямоугольник
         double[]  segment = new double[2];
         double[]  segment2 = new double[2];

         // Segments 0 and 1 of the border path are skipped. The endpoints of segments 2, 3 and 4
         // give corners p1, p2 and p3, rounded to integers before any distance is taken. An empty
         // path leaves all corners and both lengths at 0.
         PathIterator pathIterator = prim.getBorder().getPathIterator(null);

         int p1x = 0, p1y = 0;
         int p2x = 0, p2y = 0;
         int p3x = 0, p3y = 0;

         if (!pathIterator.isDone()){
              pathIterator.next();
              pathIterator.next();
              pathIterator.currentSegment(segment);
              p1x = (int) Math.rint(segment[0]);
              p1y = (int) Math.rint(segment[1]);
              pathIterator.next();
              pathIterator.currentSegment(segment2);
              p2x = (int) Math.rint(segment2[0]);
              p2y = (int) Math.rint(segment2[1]);
              pathIterator.next();
              pathIterator.currentSegment(segment2);
              p3x = (int) Math.rint(segment2[0]);
              p3y = (int) Math.rint(segment2[1]);
         }

         // YPlen is the p1 to p2 side and XSlen the p2 to p3 side; for corners (0,0), (0,4) and
         // (3,4) they are 4 and 3, written as 4000 and 3000.
         double YPlen = Point.distance(p1x, p1y, p2x, p2y);
         double XSlen = Point.distance(p2x, p2y, p3x, p3y);

         dos.writeInt((int) Math.rint(YPlen * 1000));
         dos.writeInt((int) Math.rint(XSlen * 1000));

         //выравнивание
         dos.writeByte( prim.getTextSettings().getTextHAligment(true));

        //нижнее подчеркивание
         dos.writeByte(prim.getTextSettings().getDrawUnderline(true) ? 1 : 0);

          // Only the name from Font.getName is written; style and size are not saved.
          byte[] bytesFont = getCString(prim.getTextSettings().getTextFont(true).getName());
          dos.writeInt(bytesFont.length);
          dos.write(bytesFont);
     }

      /**
       * Consumes three values: pen color, pen size, and a third that only advances the cursor. The
       * settings belong to the GraphicObject, not to a contour, so each later pen block overwrites
       * the color set by an earlier one.
       */
      private static synchronized void parsePenSettings(GraphicObject result, double[] dataStructure){
          int pencolor= (int) dataStructure[count++];
          int penSize = (int) dataStructure[count++];
          int i3 = (int) dataStructure[count++];

          //для полученной линии определить цвет и ширину линии
          if (result.getSettings(false) == null)
             result.setSettings(new ObjectSettings());

          result.getSettings(false).setLineColor( pencolor);

          // Only sizes 1 to 7 set a line width, each step being 0.35277778, so size 2 gives about
          // 0.7056. A size of 0 or any other value keeps the previous width.
          if (penSize > 0 && penSize < 8)
              result.getSettings(false).setLineSize(0.35277778f * penSize  );
     }

    private static synchronized void unparsePenSettings(DataOutputStream dos , LineSettings settings  ) throws IOException{
         //ColorRef  - 32-битное значение, специфицирующее цвет: бит от 0 до бита 7 – красный цвет, от бита 8 до бита 15 – зелёный, от бита 16 до бита 23 – синий, 24 до 31 бит = 0
         dos.writeInt((int) Math.rint((float) getColor(settings.getLineColor(true)) ));

         // Dividing by the same step reverses the reading scale: 0.7056 / 0.35278 rounds to 2.
         // Widths above seven steps are capped at 7, so a non-negative width yields a byte from 0
         // to 7.
         int penSize = (int) Math.rint( settings.getLineSize(true).floatValue() / 0.35277777777777775 );
         if (penSize > 7)
             penSize = 7;

         //Устанавливаем ширину пера в от 0 до 7 = 1pt(0.353mm)
          dos.writeByte ( penSize );
    }

    /**
     * Consumes four values: two fill colors, then two more that only advance the cursor. The fill
     * type is set to 0 whatever the file holds.
     */
    private static synchronized void parseBrushSettings(GraphicObject result, double[] dataStructure)  {

         int fillColor = (int) dataStructure[count++];
         int fillColor2 = (int) dataStructure[count++];

         int fillType = (int) dataStructure[count++];
         int brushType = (int) dataStructure[count++];

         if (result.getSettings(false) == null)
             result.setSettings(new ObjectSettings());

         result.getSettings(false).setFillColor1( fillColor );
         result.getSettings(false).setFillColor2( fillColor2);
         result.getSettings(false).setFillType( 0 );

     }

     /**
      * Writes both fill colors masked to 24 bits, then one type byte: 1 when the settings' fill
      * type is 1, otherwise 2.
      */
     private static synchronized void unparseBrushSettings(DataOutputStream dos , AreaSettings settings ) throws IOException{
             //ColorRef  - 32-битное значение, специфицирующее цвет: бит от 0 до бита 7 – красный цвет, от бита 8 до бита 15 – зелёный, от бита 16 до бита 23 – синий, 24 до 31 бит = 0
            dos.writeInt((int)  Math.rint((float) (getColor(settings.getFillColor1(true))))) ;
            dos.writeInt((int) Math.rint((float) (getColor(settings.getFillColor2(true)))));

            //Сплошная или градиентная
           int ifillType = 2;
           if (settings.getFillType(true) == 1)
                ifillType = 1;

           dos.writeByte(ifillType);
    }

     static{
        count = 0;
     }

     /**
      * Тестовый метод
      * @param args
      */

    public static void main(String[] args) {
         System.out.println("!не сканало!");
    }
     
    /**
    * Возвращает массив байтов, закодированных в кодировке "cp1251" + обязательный 0
     *  @param text - текст
     * @return массив байтов закодированных в кодировке "cp1251" + обязательный 0
    */
   public static synchronized byte[] getCString(String text){
        // The terminating zero is appended before encoding, so the native side gets a C string. If
        // cp1251 is unavailable, the stack trace is printed and the platform default charset is
        // used instead.
        try {
            return (text+'\0').getBytes( "cp1251" );
        } catch(Throwable th) {
            th.printStackTrace();
            return (text+'\0').getBytes();
        }
    }

   /**
    * Получение строки из массива int, начиная с позиции count
    * @param dataStructure - массив в котором строка найдена
    * @return возвращает строку
    */
   public static synchronized String readString(int[] dataStructure) {
        // Reads a length at the cursor, then that many ints, each narrowed to its low byte. The
        // cursor is left just past the string, so consecutive calls read consecutive strings.
        int strCount = dataStructure[count++];
        byte[] byteString = new byte[strCount];

        for (int i=0; i<strCount; i++)
                byteString[i] = (byte) dataStructure[count++];

        return new String(byteString);
    }

   /**
    * Keeps the low 24 bits and drops the top byte, so 0xFF336699 becomes 0x336699.
    */
   public static synchronized int getColor(int component){
       return  (component & 0x00FFFFFF );
   }

}
