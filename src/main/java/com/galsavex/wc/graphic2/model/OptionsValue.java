package com.galsavex.wc.graphic2.model;

/**
 * ValueObject настроечных параметров приложения <GeoMap> модуля <Map>
 */
public class OptionsValue {

    /**
     * isDivisions is set to false, the same as its default. isAntiAliasingOn and
     * isDrawLinesInGPPoints default to true, and every other flag defaults to false.
     */
    public OptionsValue() {
        isDivisions=false;
    }

    /**
     * Признак глобального поиска
     */
    private boolean globalSearch = false;

    /**
     * Установить признак глобального поиска
     * @param globalSearch - признак
     */
    public void setGlobalSearch(boolean globalSearch) {
        // Only stores the flag. Callers decide how global search uses it.
        this.globalSearch = globalSearch;
    }

    /**
     * Получить признак глобального поиска
     * @return признак
     */
    public boolean getGlobalSearch() {
        return globalSearch;
    }

    /**
     * Признак редактировании при двойном щелчке мыши
     */
    private boolean isEditByDoubleClick = false;

    /**
     * Установить признак редактирования при двоном щелчке мыши
     * @param isEditByDoubleClick Признак
     */
    public void setIsEditByDoubleClick(boolean isEditByDoubleClick) {
        this.isEditByDoubleClick = isEditByDoubleClick;
    }

    /**
     * Получить признак редактирования при двоном щелчке мыши
     * @return Признак
     */
    public boolean getIsEditByDoubleClick() {
        return isEditByDoubleClick;
    }

    /**
     * Признак динамического измерения
     */
    private boolean isDinamicMeasue = false;

    /**
     * Установить признак динамического измерения
     * @param isDinamicMeasue Признак
     */
    public void setIsDinamicMeasure(boolean isDinamicMeasue) {
        // The accessors spell the property isDinamicMeasure, while the field is isDinamicMeasue.
        // Bean introspection goes by the accessor names.
        this.isDinamicMeasue = isDinamicMeasue;
    }

    /**
     * Получить признак динамического измерения
     * @return Признак
     */
    public boolean getIsDinamicMeasure() {
        return isDinamicMeasue;
    }


    /**
     * Признак отображения делений на оси расстояний
     */
    private boolean isDivisions;

    /**
     * Установить признак отображения делений на оси расстояний
     * @param isDivisions Признак
     */
    public void setIsDivisions(boolean isDivisions) {
        // Only stored here. Whether divisions are drawn depends on the caller reading this flag.
        this.isDivisions = isDivisions;
    }

    /**
     * Получить признак отображения делений на оси расстояний
     * @return Признак
     */
    public boolean getIsDivisions() {
        return isDivisions;
    }


    /**
     * Признак включения антиалиасинга
     */
    private boolean isAntiAliasingOn=true;

    /**
     * Установить признак включения антиалиасированного отображения
     * @param isAntiAliasingOn Признак
     */
    public void setIsAntiAliasingOn(boolean isAntiAliasingOn) {
        // Antialiasing stays on until this is called with false.
        this.isAntiAliasingOn = isAntiAliasingOn;
    }

    /**
     * Получить признак включения антиалиасированного отображения
     * @return Признак
     */
    public boolean getIsAntiAliasingOn() {
        return isAntiAliasingOn;
    }


    /**
     * признак скрытия панели редактирования
     */
    private boolean isHideEditToolbar;

    /**
     * Defaults to false, so the edit toolbar is shown unless this is set.
     */
    public boolean getIsHideEditToolbar() {
        return isHideEditToolbar;
    }

    public void setIsHideEditToolbar(boolean isHideEditToolbar) {
        this.isHideEditToolbar = isHideEditToolbar;
    }

    /**
     * признак скрытия панели инстументов карты
     */
    private boolean isHideGeneralToolbar;

    /**
     * Defaults to false, so the general map toolbar is shown unless this is set.
     */
    public boolean getIsHideGeneralToolbar() {
        return isHideGeneralToolbar;
    }

    public void setIsHideGeneralToolbar(boolean isHideGeneralToolbar) {
        this.isHideGeneralToolbar = isHideGeneralToolbar;
    }

    /**
     * признак скрытия панели легенды
     */
    private boolean isHideLegendPanel;

    public void setIsHideLegendPanel(boolean isHideLegendPanel) {
        this.isHideLegendPanel = isHideLegendPanel;
    }

    /**
     * Defaults to false, so the legend panel is shown unless this is set.
     */
    public boolean getIsHideLegendPanel() {
        return isHideLegendPanel;
    }

    /**
     * Признак отображения названия объекта и значения его полей
     */
    private boolean drawPodpis = false;

    /**
     * Установить признак отображения информации об объектах
     * @param drawPodpis признак
     */
    public void setDrawPodpis(boolean drawPodpis){
        // Defaults to false, so object names and field values are not drawn unless enabled.
        this.drawPodpis = drawPodpis;
    }

    /**
     * Получить признак отображения информации об объектах
     * @return признак
     */
    public boolean getDrawPodpis() {
        return drawPodpis;
    }

    /**
     * Признак измерения расстояния для линий
     */
    private boolean drawLineLenght = false;

    /**
     * Установить признак измерения расстояния для линии
     * @param drawLine признак
     */
    public void setDrawLineLenght(boolean drawLine){
        // Defaults to false, so line lengths are not measured unless enabled.
        this.drawLineLenght = drawLine;
    }

    /**
     * Получить признак измерения расстояния для линии
     * @return признак
     */
    public boolean getDrawLineLenght(){
        return drawLineLenght;
    }

    /**
     * Признак принудительного изображения точек в местах разрыва графического объекта ("залипание").
     */
    private boolean stickPoints = false;

    /**
     * Установить признак принудительного изображения точек в местах разрыва графического объекта ("залипание").
     * @param stickPoints Признак
     */
    public void setStickPoints(boolean stickPoints) {
        // Defaults to false.
        this.stickPoints = stickPoints;
    }

    /**
     * Получить признак принудительного изображения точек в местах разрыва графического объекта ("залипание").
     * @return признак
     */
    public boolean getStickPoints() {
        return stickPoints;
    }

    /**
     * Признак изображения точек и вершин значками на карте.
     */
    private boolean drawAsSymbol = false;

    /*
     * Установить признак изображения точек значками на карте
     * @param drawAsSymbol Признак
     */
    public void setDrawAsSymbol(boolean drawAsSymbol){
        // Defaults to false, so points are not drawn as symbols unless enabled.
        this.drawAsSymbol = drawAsSymbol;
    }

    /**
     * Получить признак изображения точек значками на карте
     * @return Признак
     */
    public boolean getDrawAsSymbol() {
      return drawAsSymbol;
    }

    /**
     * идентификаторы класса ТО и поля для идентификации ГП
     */
    private int factDscrId;
    private int factDscrAttrId;

    /**
     * Признак изображения точек в вершинах ГО
     */
    private boolean isDrawPointsInGPPoints = false;

    /**
     * Setter for isDrawPointsInGPPoints. The matching getter is isDrawPointsInGPPoints(), and the
     * flag defaults to false.
     */
    public void setDrawPointsInGPPointsl(boolean isDrawPointsInGPPoints) {
        this.isDrawPointsInGPPoints = isDrawPointsInGPPoints;
    }

    public boolean isDrawPointsInGPPoints() {
        return isDrawPointsInGPPoints;
    }

    /**
     * Признак изображения линий точками в вершинах ГО
     */
    private boolean isDrawLinesInGPPoints = true;

    /**
     * Установить признак изображения линий точками в вершинах ГО
     * @param isDrawLinesInGPPoints Признак
     */
    public void setDrawLinesInGPPoints(boolean isDrawLinesInGPPoints) {
        // This flag defaults to true, unlike the points flag above.
        this.isDrawLinesInGPPoints = isDrawLinesInGPPoints;
    }

    /**
     * Получить признак изображения линий точками в вершинах ГО
     * @return признак
     */
    public boolean isDrawLinesInGPPoints() {
        return isDrawLinesInGPPoints;
    }

    /**
     * Установить идентификатор класса ТО для идентификации ГП
     * @param id идентификатор
     */
    public void setFactDscrId(int id) {
        // Stays 0 until set. The value is stored as given, without validation.
        factDscrId = id;
    }

    /**
     * Получить идентификатор класса ТО для идентификации ГП
     */
    public int getFactDscrId() {
        return factDscrId;
    }

    /**
     * Установить идентификатор поля для идентификации ГП
     * @param id идентификатор
     */
    public void setFactDscrAttrId(int id) {
        // Stays 0 until set. It is used together with factDscrId to identify the graphic object.
        factDscrAttrId = id;
    }

    /**
     * Получить идентификатор поля для идентификации ГП
     */
    public int getFactDscrAttrId() {
        return factDscrAttrId;
    }
}
