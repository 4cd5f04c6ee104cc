/*
 * Holds the settings of a report's graphic element: options for the whole map, plus an ordered
 * list of layer sets built from a compact text spec. parseParams first reads an optional leading
 * {...} block. It takes the scale, generalization zone, grid step and +/- switches from it and
 * applies them to the MapSettings. It then splits the rest on ';' into sets, and parseSet reads
 * each set from its <...> tokens. Each GOSet owns its own LayerSettings and has this object as its
 * Settingsable parent. clone and cloneForClipboard copy the set list, and writeParams writes
 * everything out as a SOURCE element through RGPWriter.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.filter.GraphIdsFilter;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.report.element.parser.RGPWriter;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Acts as the root of the Settingsable chain: it reports no parent and owns its MapSettings, and
 * sets made by parseSet, createSet or createGOSet get it as parent.
 */
public class RGPParams implements Cloneable, Serializable, Settingsable {

	private static final long serialVersionUID = 2295016727420060881L;

	/**
	 * One layer set: the table and metamodel layer it reads, how its data is used (dataType), and
	 * its own LayerSettings, which point back to it through setOwner.
	 */
	public static class GOSet implements Cloneable, Serializable, Settingsable {

		public static enum LayerDataType {
			Object, Filter, Zone, Frame, Marker, Clone
		}
		
		public String tableId; 
		public String layerName;
		/**
		 * -100 marks a set not bound to a metamodel layer; getMetaModelLayerId returns 0 for this
		 * and for any other value of zero or less.
		 */
		public int layerId = -100;
		public String metaSource;
		public GPair[] objects;
		/**
		 * Stays Filter unless parseSet matches a type name in a template token or finds "Obj" in a
		 * data token.
		 */
		public LayerDataType dataType = LayerDataType.Filter;
		public LayerSourceType layerSourceType = LayerSourceType.NotDefined;
		public boolean join;
		public boolean needReadSettings = true;
		public List<String> scripts;
		private LayerSettings settings;
		private Settingsable parent;
		public int contNum = -1;
		public int pointNum = -1;
		public String replaceObjectName;
		public CacheGraphicSource gs = null;
		public GraphIdsFilter filter = null;
		public boolean fromFile = false;
		public boolean viewIfEmpty = false;
		public List<Object> externalBankIds = null;

		public GOSet() {
			settings = new LayerSettings();
			settings.setOwner(this);
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			// super.clone copies fields shallowly, so objects, gs, filter and the elements of
			// externalBankIds stay shared; only the lists and the settings are duplicated below.
			GOSet clone = (GOSet) super.clone();
			if (this.scripts != null) {
				clone.scripts = new ArrayList<String>(this.scripts);
			}
			if (this.settings != null) {
				clone.settings = (LayerSettings) this.settings.clone();
			}
			// The copied settings are given the clone as owner, so they do not keep pointing at
			// the original set.
			clone.settings.setOwner(clone);
			// The parent is copied as is, so a cloned set points to the same params object as the
			// original.
			clone.parent = this.parent;
			if (this.externalBankIds != null) {
				clone.externalBankIds = new ArrayList<Object>(this.externalBankIds);
			}
			return clone;
		}

		public Object cloneForClipboard()
				throws CloneNotSupportedException {
			GOSet clone = (GOSet) this.clone();
			// Marks the copy as coming from outside and resets layerId to -100, so
			// getMetaModelLayerId returns 0 until setLayer binds it again.
			clone.fromFile = true;
			clone.layerId = -100;
			return clone;
		}

		@Override
		public String toString() {
			return layerName;
		}

		/**
		 * The metamodel layer of the set, 0 when none is set (standalone sets keep -100).
		 */
		public int getMetaModelLayerId() {
			return layerId > 0 ? layerId : 0;
		}

		/**
		 * Binds the set to a metamodel layer: its id and name.
		 */
		public void setLayer(LayerValue layer) {
			layerId = layer.getId();
			layerName = layer.getName();
		}

		@Override
		public void resetChildSettings(boolean doUiChange) {
		}

		@Override
		public LayerSettings getSettings(boolean modifiable){
			return settings;
		}

		@Override
		public void setSettings(PaintSettings settings){
			// The cast accepts only LayerSettings; a null value is stored without an owner update.
			this.settings = (LayerSettings) settings;
			if (this.settings != null) {
				this.settings.setOwner(this);
			}
		}

		@Override
		public void updateBySettings(PaintSettings settings){
		}

		@Override
		public void newSettings(){
			setSettings(new LayerSettings());
		}

		@Override
		public void setParent(Settingsable parent) {
			this.parent = parent;
		}

		@Override
		public Settingsable getParent() {
			return this.parent;
		}
	}
	
	public static enum State {Template, Data, Undefined};
	public State state = State.Undefined;
	
	/**
	 * After parseParams, zone, scale and grid are -1 unless the {...} block gives them.
	 */
	public double zone = 0;
	public double scale = 0; // set external scale from coordinates
	public double grid = -1; // set external grid from @#x # 
	public List<GOSet> sets;
	private MapSettings settings;
	public int modelId = 1;
	public int graphId = -1;
	public Object bankId;
	public double x;
	public double y;
	public double initX;
	public double initY;
	public double initScale;
	public ScaleValue scaleValue = new ScaleValue();
	public String bookmarks;
	public int coordPrec = 3;
	public boolean roundCoords = false;
	public SC_CrsId crsId = SC_CrsId.DEFAULT_CRS;
	
	private boolean isCommon = false;
	
	public RGPParams(Object bankId, int modelId, int graphId) {
		this.bankId = bankId;
		this.modelId = modelId;
		this.graphId = graphId;
		sets = new ArrayList<RGPParams.GOSet>();
		settings = new MapSettings();
	}

	public RGPParams() {
		sets = new ArrayList<RGPParams.GOSet>();
		settings = new MapSettings();
	}
	
	/**
	 * Inserted at index 0, so it comes before every set already in the list; tableId is empty
	 * rather than null.
	 */
	public GOSet createSet() {
		GOSet set = new GOSet();
		set.setParent(this);
		set.tableId = ""; // empty table id
		sets.add(0, set);
		return set;
	}

	public void parseParams(String params, boolean sourceIsTemplate) {
		boolean hasSourceSet = false;
		GOSet set;
		
		// -1 means "not given"; defineSCL and defineGRD later compare scale and grid with 0 to
		// choose defaults.
		scale = grid = zone = -1;
		
		params = params.trim();
		
		// For example, "{~500~ #10# +Grd}<T>" gives scale 500 and grid 10 and makes the grid
		// visible, leaving "<T>" for set parsing.
		if (params.charAt(0) == '{') {
			int i = params.indexOf('}');
			String pr = params.substring(1, i);
			params = params.substring(i + 1);
			
			// расширенные настройки документа из {}
			
			// заданный масштаб
			try {
				// Each number is parsed on its own; a malformed value prints a stack trace and
				// leaves that field at -1.
				String scaleStr = getStyleSection(pr, '~');
				if (scaleStr != null) {
					scale = Double.parseDouble(scaleStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// размер зоны генерализации
			try {
				String zoneStr = getStyleSection(pr, '*');
				if (zoneStr != null) {
					zone = Double.parseDouble(zoneStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// размер шага сетки
			try {
				String gridStr = getStyleSection(pr, '#');
				if (gridStr != null) {
					grid = Double.parseDouble(gridStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			// These run after the numbers are read, because defineSCL and defineGRD fall back on
			// scale and grid. The Txt, Pts, Num and Frm switches are applied to the map settings,
			// which type-checks only because MapSettings is a LayerSettings.
			defineSCL(pr, settings);
			defineGRD(pr, settings);
	        defineTXT(pr, settings);
	        definePTS(pr, settings);
	        defineNUM(pr, settings);
	        defineFRM(pr, settings);
		}
		
		// Sets are separated by semicolons with any surrounding whitespace; an empty remainder
		// still yields one empty string, and so one set with no tokens.
		String prms[] = params.split("\\s*;\\s*");
		
		for (String s : prms) {
			// Each set is inserted at index 0, so the list ends up in reverse order of the string:
			// "<A>;<B>" gives [B, A].
			set = parseSet(s, sourceIsTemplate);
			sets.add(0, set);
			if (set.dataType == GOSet.LayerDataType.Object)
				hasSourceSet = true;
		}
		//update set property Source = true when it is not found 
		if (!hasSourceSet) {
			// If no set is typed Object, the last list element becomes the source; when the list
			// started empty, that is the first set in the string (A for "<A>;<B>").
			sets.get(sets.size() - 1).dataType = GOSet.LayerDataType.Object;
		}
	}

	/**
	 * Возвращает расширеннвые настройки документа из {}
	 */
	private String getStyleSection(String style, char c) {
		// Returns the trimmed text between the first two occurrences of c, e.g. '*' on "~5~*20*"
		// gives "20"; returns null when c occurs fewer than twice.
		int i = style.indexOf(c);
		if (i < 0)
			return null;
		
		int j = style.indexOf(c, i + 1);
		if (j < 0)
			return null;
		
		return style.substring(i +1, j).trim();
	}

	private char parseOptions(String src, String optName){
		// ищем оба регистра
		int scl = src.toLowerCase().indexOf(optName.toLowerCase());
		if (scl > 0){
			// если условие найдено, то перед ним должно быть + или -
			char sign = src.charAt(scl - 1);
			if (sign != '+' && sign != '-'){
				return ' ';
			}
			return sign;
		}
		return ' ';
	}
	/**
	 * Находим в параметрах параметр, отвечающий за опцию включения масштабирования
	 */
	private void defineSCL(String src, MapSettings settings){
	    //*~X~~ *~X+~ *X- 
		char scl = parseOptions(src, "Scl");
		// +Scl gives type 0 and -Scl type 1; without a switch, the type is 3 when a positive scale
		// was given, else 2.
		if ( scl == '+'){
			settings.setScaleType(new Integer(0));
		}else if (scl == '-'){
			settings.setScaleType(new Integer(1));
		} else if (scale > 0) {
			settings.setScaleType(new Integer(3));
		}
		else {
			settings.setScaleType(new Integer(2));
		}
	}
	private void defineGRD(String src, MapSettings settings){
		char grd = parseOptions(src, "Grd");
		// Without a +/- switch, the grid is shown only when a positive step was given.
		if ( grd == '+'){
			settings.getGridManager().getCurrentGrid().setVisible(true);
		}else if (grd == '-'){
			settings.getGridManager().getCurrentGrid().setVisible(false);
		} else if (grid > 0) {
			settings.getGridManager().getCurrentGrid().setVisible(true);
		}
		else {
			settings.getGridManager().getCurrentGrid().setVisible(false);
		}
	}
	private void defineTXT(String src, LayerSettings settings){
		char txt = parseOptions(src, "Txt");
		// Unlike Scl and Grd, this switch has no fallback: anything but '+' turns the option off.
		if ( txt == '+'){
			settings.setShowText(true);
		}else {
			settings.setShowText(false);
		} 
	}
	private void definePTS(String src, LayerSettings settings){
		char pts = parseOptions(src, "Pts");
		if ( pts == '+'){
			settings.setCoordType(new Integer(2));
		}else {
			settings.setCoordType(new Integer(0));
		} 
	}
	private void defineNUM(String src, LayerSettings settings){
		settings.setDrawNum(parseOptions(src, "Num") == '+');
	}
	private void defineFRM(String src, LayerSettings settings){
		char frm = parseOptions(src, "Frm");
		if ( frm == '+'){
			settings.setFillType(new Integer(1));
		}else {
			settings.setFillType(new Integer(0));
		} 
	}
	private void defineOPT(String src, LayerSettings settings){
		// Each flag is true only for an explicit "+Name"; "-Name" and a missing name both give
		// false.
		settings.xyz = parseOptions(src, "Xyz") == '+';
		settings.rum = parseOptions(src, "Rum") == '+';
		settings.dir = parseOptions(src, "Dir") == '+';
		settings.zon = parseOptions(src, "Zon") == '+';
		settings.squ = parseOptions(src, "Squ") == '+';
		settings.bor = parseOptions(src, "Bor") == '+';
		settings.setHid(parseOptions(src, "Hid") == '+');
	}

	
	private String[] splitSetTokens(String src) {
		String[] res;
		int i, len;
		
		List<String> tokens = new ArrayList<String>(5);
		
		i = 0;
		
		for (;;) {
			// Collects the text inside each <...> pair in order and ignores text between pairs,
			// e.g. "<T1> <src><a,b>" gives ["T1","src","a,b"]. A '<' with no later '>' ends the
			// scan.
			i = src.indexOf('<', i);
			if (i < 0)
				break;
			
			len = src.indexOf('>', i);
			if (len < 0)
				break;
			
			tokens.add(src.substring(i + 1, len).trim());
			if (len == src.length())
				break;
					
			i = len + 1;
		}
		
		res = new String[tokens.size()];
		
		return tokens.toArray(res);
	}
	
	private GOSet parseSet(String params, boolean sourceIsTmp) {
		String tokens[], tmp;
		String t;
		String[] par;
		GOSet set = new GOSet();

		set.setParent(this);
		
		tokens = splitSetTokens(params);
		
		// Token positions: 0 table id, 1 metadata source, 2 comma-separated scripts, 3 type or
		// options, 4 colors and styles; missing trailing tokens leave the defaults.
		if (tokens.length > 0)
			set.tableId = tokens[0];
		
		if (tokens.length > 1)
			set.metaSource = tokens[1];

		if (tokens.length > 2) {
			// Arrays.asList returns a fixed-size list, so the set's scripts cannot be added to or
			// removed from.
			set.scripts = Arrays.asList(tokens[2].split(","));
		}
		
		if (tokens.length > 3) {
			t = tokens[3];
			if (sourceIsTmp) {
				tmp = t.toUpperCase();
				if (tmp.startsWith(GOSet.LayerDataType.Object.name().toUpperCase()))
					set.dataType = GOSet.LayerDataType.Object;
				else if (tmp.startsWith(GOSet.LayerDataType.Frame.name().toUpperCase()))
					set.dataType = GOSet.LayerDataType.Frame;
				else if (tmp.startsWith(GOSet.LayerDataType.Marker.name().toUpperCase()))
					set.dataType = GOSet.LayerDataType.Marker;

				// Takes the first type, in declaration order, whose name starts the uppercased
				// token, e.g. "MARKER=Roads" gives Marker; if none matches, dataType stays as it
				// was.
				GOSet.LayerDataType[] names = GOSet.LayerDataType.values(); 
				for (GOSet.LayerDataType name : names){
					if (tmp.startsWith(name.name().toUpperCase())){
						set.dataType = name;
						break;
					}
				}

				// The text after the first '=' becomes the layer name, e.g. "Object=Roads" gives
				// "Roads"; an '=' at index 0 is ignored.
				int i = t.indexOf('=');
				if (i > 0)
					set.layerName = t.substring(i + 1);
				
			} else {
				
				// For data sources, the token holds switches such as "+Txt -Pts +Xyz" for the
				// set's own settings; "Obj" anywhere (case-sensitive) makes it the source set.
				defineTXT(t, set.settings);
				definePTS(t, set.settings);
				defineNUM(t, set.settings);
				defineFRM(t, set.settings);
				defineOPT(t, set.settings);
		        if (t.contains("Obj")){
		        	set.dataType = GOSet.LayerDataType.Object;
		        }
			}
		}
		if(tokens.length > 4){
			t = tokens[4];
			// The order is fill color, fill type, line color, line type, e.g. "255,1,0,2". Each
			// value is set on its own, so a missing or non-numeric entry skips only that setting;
			// the fill type here replaces any set by +Frm.
			par = t.split(",");
			
			try{
				set.settings.setFillColor1(Integer.valueOf(par[0]));
			} catch (Exception e){
				e.printStackTrace();
			}
			try{
				set.settings.setFillType(Integer.valueOf(par[1]));
			} catch (Exception e){
				e.printStackTrace();
			}
			try{
				set.settings.setLineColor(Integer.valueOf(par[2]));
			} catch (Exception e){
				e.printStackTrace();
			}
			try{
				set.settings.setLineType(Integer.valueOf(par[3]));
			} catch (Exception e){
				e.printStackTrace();
			}
		
		}

		return set;
	}
	
	
	public void setBookmarks(String bookmarks) {
		this.bookmarks = bookmarks;
	}
	
	public String getBookmarks() {
		return bookmarks;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone leaves settings, bankId and crsId shared with the original; scaleValue, the
		// set list and each set are copied.
		RGPParams clone = (RGPParams) super.clone();
		
		if (scaleValue != null)
			clone.scaleValue = (ScaleValue) scaleValue.clone();
		
		if (sets != null) {
			clone.sets = new ArrayList<RGPParams.GOSet>(sets.size());
			for (int i = 0; i < sets.size(); i++) {
				clone.sets.add((GOSet) sets.get(i).clone());
			}
		}
		
		return clone;
	}
	
	// Clones all members but settings (settings are shared) for copying RGP params to the clipboard
	public Object cloneForClipboard() throws CloneNotSupportedException {
		// The constructor creates a fresh set list and a fresh MapSettings; the MapSettings is
		// then replaced.
		RGPParams clone = new RGPParams(bankId, modelId, graphId);
		clone.state = this.state;
		clone.isCommon = this.isCommon;
		clone.zone = this.zone;
		clone.scale = this.scale;
		clone.grid = this.grid;
		clone.settings = this.settings;
		clone.bookmarks = this.bookmarks;
		clone.scaleValue = (ScaleValue) this.scaleValue.clone();
		clone.x = this.x;
		clone.y = this.y;
		clone.initX = this.initX;
		clone.initY = this.initY;
		clone.initScale = this.initScale;
		clone.coordPrec = this.coordPrec;
		clone.roundCoords = this.roundCoords;
		clone.crsId = this.crsId;
		if (sets != null) {
			clone.sets = new ArrayList<RGPParams.GOSet>(sets.size());
			for (int i = 0; i < sets.size(); i++) {
				// Each set is copied with cloneForClipboard, so the copies lose their layer
				// binding and are flagged fromFile.
				clone.sets.add((GOSet) sets.get(i).cloneForClipboard());
			}
		}
		
		return clone;
	}
	
	public GOSet createGOSet(){
		// Unlike createSet, this does not add the new set to sets; adding it is left to the
		// caller.
		GOSet set = new GOSet();
		set.setParent(this);
		
		return set;
	}

	@Override
	public void resetChildSettings(boolean doUiChange) {
		
	}

	@Override
	public MapSettings getSettings(boolean modifiable) {
		return settings;
	}


	@Override
	public void setSettings(PaintSettings settings) {
		this.settings = (MapSettings) settings;
		if (settings != null) {
			// Only a non-null MapSettings is re-owned; passing null clears the field.
			this.settings.setOwner(this);
		}
	}


	@Override
	public void updateBySettings(PaintSettings settings) {
	}

	@Override
	public void newSettings() {
		this.setSettings(new MapSettings());
	}

	@Override
	public void setParent(Settingsable parent) {
		// NOP
	}

	@Override
	public Settingsable getParent() {
		return null;
	}


	/**
	 * Attributes name the bank (written as "1" when bankId is null), the model and the graph.
	 * RGPWriter writes the body, so it has to run between startElement and endElement.
	 */
	public void writeParams(TransformerHandler src) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("","","type","CDATA", "wc");	
		atts.addAttribute("","","bankId","CDATA", this.bankId == null ? "1" : this.bankId.toString());
		atts.addAttribute("","","modelId","CDATA", Integer.toString(this.modelId));
		atts.addAttribute("","","graphId","CDATA", Integer.toString(this.graphId));
		src.startElement("", "", "SOURCE", atts);
		
		RGPWriter rgpWriter = new RGPWriter(this);
		rgpWriter.writeParams(src);
		src.endElement("","","SOURCE");
	}


	public GOSet getSetByLayerName(String lrName) {
		GOSet set;
		
		// Returns the first non-clone set in list order whose layerName equals lrName, or null.
		// Because parsed sets are inserted at the front, a name repeated in the string resolves to
		// its last occurrence.
		for (int i = 0; i < sets.size(); i++) {
			set = sets.get(i);
			if (lrName.equals(set.layerName) && set.dataType != GOSet.LayerDataType.Clone)
				return set;
		}
			
		return null;
	}

	/**
	 * Возвращает истину, если в шаблоне имеется клон для указанного слоя
	 * @param lrName Layer name to be checked for cloning
	 */
	public boolean hasCloneSet(String lrName) {
		GOSet set;
		
		// Only sets typed Clone count here, the opposite of the filter in getSetByLayerName.
		for (int i = 0; i < sets.size(); i++) {
			set = sets.get(i);
			if (lrName.equals(set.layerName) && set.dataType == GOSet.LayerDataType.Clone)
				return true;
		}
			
		return false;
	}

	public boolean isCommon() {
		return isCommon;
	}

	public void setCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}
}
