package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.collections.DataProvider;

import java.rmi.Remote;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс общих для всех графических источников функций. Методы, соответствующие работе с EJB и
 * преобразованием координат, здесь не включены, т.к. не всем источникам необходимо их реализовывать.
 */
public interface GraphicSourceInterface extends DataProvider<GraphicObject> {

	/**
	 * Access check for a rights mask; the standalone and strong-cache sources shown here always answer
	 * true.
	 */
	public boolean hasAccess(int rights) throws GraphicException;

	/**
	 * Describes what the source supports, such as writing, client-side use and the supported
	 * contour kinds.
	 */
	public GraphicAbilities getAbilities() throws GraphicException;

	/**
	 * Получить идентификаторы объектов из графического источника, полностью или частично находящихся внутри заданных
	 * границ.
	 * 
	 * @param bound        - границы выборки
	 * @param precision    - (неиспользуемый, зарезервированный) аргумент, может принимать значение 0.0.
	 * @param containsMode - определяет производится ли поиск только полностью попавших внутрь границ или пересекающих их
	 *                       объектов
	 * @throws GraphicException
	 */
	@NotNull
	public List<Object> getGraphIdsByBound(BoundRect bound, double precision, boolean containsMode) throws GraphicException;

	/**
	 * Получение идентификаторов объектов из графического источника, находящихся внутри заданных границ. Для получения
	 * идентификаторов графических объектов необходимо вызывать <code>next</code>. Дополнительно можно ограничить
	 * выборку минимальным размером.
	 * 
	 * @param bound        - границы выборки
	 * @param minSize      - (устаревший, зарезервиро- ванный) аргумент, должен быть равен <code>0.0</code>.
	 * @param containsMode - определяет производится ли поиск только полностью попавших внутрь границ или пересекающих их
	 *                       объектов
	 * @throws GraphicException
	 */
	public void getGraphicObjects(BoundRect bound, double minSize, boolean containsMode) throws GraphicException;

	/**
	 * Выбор объектов из графического источника по списку идентификаторов. Для получения объектов необходимо вызывать
	 * <code>next</code>.
	 * 
	 * @param graphIds - список идентификаторов объектов, которые необходимо выбрать.
	 * @throws GraphicException
	 */
	public void getGraphicObjects(List graphIds) throws GraphicException;

	/**
	 * Позволяет получить из графического источника от 1 до num объектов следующих за uGraphId для дальнейшей
	 * обработки.
	 * 
	 * @param num - максимальное количество объектов, которое нужно выбрать.
	 * @throws GraphicException
	 */
	public List<GraphicObject> next(int num) throws GraphicException;

	/**
	 * Закрытие чтения из источника.
	 */
	public void closeRead() throws GraphicException;

	/**
	 * Выбор свойств и геоданных графического объекта. Используется для визуализации выбранного из
	 * СУБД (TABL, TABLGRID) или файла (FILE, FILEIMAGE).)
	 * 
	 * <ul>
	 * <li>NASA</li>
	 * <li>SATELLITE_MAP, DEM, SPEC_MAP - в этих случаях данные расположены прямо В СУБД, цеплять Query.
	 * </ul>
	 * 
	 * @param graphId - идентификатор графического объекта
	 * @return <code>GraphicObject</code> Если не найден, то null.
	 */
	public GraphicObject getGraphicObject(int graphId) throws GraphicException;

	/**
	 * Creates an object from gobj in CRS epsgId under the given theme. Read-only sources such as
	 * the strong cache throw UnsupportedOperationException instead.
	 */
	public GraphicObject createGraphicObject(GraphicObject gobj, boolean createAllGeometry, SC_CrsId epsgId, String theme) throws GraphicException;

	/**
	 * Like createGraphicObject, but takes an attach value in place of the theme.
	 */
	public GraphicObject createGraphicObjectAndAttach(GraphicObject gobj, boolean createAllGeometry, SC_CrsId epsgId, Object attach) throws GraphicException;

	/**
	 * Writes the changes in gobj back to the source; not supported by the read-only cache source.
	 */
	public GraphicObject changeGraphicObject(GraphicObject gobj) throws GraphicException;

	public void deleteGraphicObject(int uGraphId, boolean deleteTemplate) throws GraphicException;

	/**
	 * Together with setObjectCrsId this works per object; the strong-cache source supports
	 * neither.
	 */
	public SC_CrsId getObjectCrsId(int uGraphId) throws GraphicException;

	public void setObjectCrsId(int uGraphId, SC_CrsId epsgId, boolean populate) throws GraphicException;

	/**
	 * Bounding rectangle of all objects in the source; the cache source returns null when it holds
	 * nothing.
	 */
	public BoundRect getLayerBound() throws GraphicException;

	/**
	 * Not supported by the strong-cache source, which throws UnsupportedOperationException.
	 */
	public BoundRect getCrsBound(SC_CrsId epsgId) throws GraphicException;

	/**
	 * Определяет максимальный размер объектов графического источника.
	 * 
	 * @return массив из 2х значений: ширина (longitude) и высота (latitude)
	 * @throws GraphicException
	 */
	public double[] getMaximumObjectsSize() throws GraphicException;

	/**
	 * When this is false, the archive methods below are not usable; the strong-cache source throws
	 * from all of them.
	 */
	public boolean hasArchive() throws GraphicException;

	public GraphicObject getArchObject(int uGraphId, int archId) throws GraphicException;

	public List<ArchInfo> getArchInfos(int uGraphId) throws GraphicException;

	public void repairGraphicObject(int uGraphId, int archId) throws GraphicException;

	/**
	 * @return точность графического источника (км)
	 */
	public double getPrecision() throws GraphicException;

	/**
	 * Both file-based sources shown here return null.
	 */
	public String getImageFilePath() throws GraphicException;

	/**
	 * Выбор графических данных прямо из СУБД (это медленнее чем достать из FILE, но здесь точно все совпадает)
	 * 
	 * @param bound    - границы
	 * @param minSize  - (не используется) минимальный размер углового примитива в км2 (вблизи экватора 1мин*1мин =
	 *                   площади в 3.3 км2), если <= 0 то все объекты
	 * @param contours - Надо ли только контуры (для G_Image всегда полностью)
	 * @return считанный объект, если не найдено к-л примитивов подходящего типа или вне границ - вернется объект с 0
	 *         векторов и дырок, но не null.
	 * @throws GraphicException
	 */
	public ImageInterface getMap(BoundRect bound, double minSize, double contours) throws GraphicException;

	/**
	 * Выбор размера из СУБД или файла (FILE, FILEIMAGE).
	 * 
	 * @param imageFilePath - путь к файлу
	 * @param fields        - поля
	 * @return int[2] = {width,height}
	 */
	public int[] getImageSize(String imageFilePath, String fields) throws GraphicException;

	/**
	 * Whole-image variant; unlike the overload below, it takes no corner coordinates.
	 */
	public ImageInterface getImageInterface(String imageFilePath, String fields) throws GraphicException;

	/**
	 * Выбор текстуры + растра из СУБД или файла (FILE, FILEIMAGE).
	 * 
	 * @param imageFilePath - путь к файлу
	 * @param fields        - поля
	 * @param x0,y0,x1,y1,x2,y2 - плановые координаты угловых точек растра (используются только для AMFormat)
	 * @return Fields to DataBase, размер, массив byte[3*Width*Height] - RGB (LabeledImage)
	 */
	public ImageInterface getImageInterface(String imageFilePath, String fields, double x0, double y0, double x1, double y1, double x2, double y2) throws GraphicException;

	/**
	 * Declared as java.rmi.Remote so a stream can be handed out over RMI; the file-based sources
	 * return null.
	 */
	public Remote getImageInputStream(String imageFilePath, String fields) throws GraphicException;
}
