/*
 * Holds the objects that lie in the path of a contour being edited: a list of cutter objects, a
 * cutter object, its clone and a branch of that clone. Every setter switches non-null objects to
 * advanced mode, and the three single-object setters also give each of them the one MapSettings
 * instance held here. getAllObjects gathers the non-null single objects into one reused list.
 */
package com.galsavex.wc.graphic2.manager.editing;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс, описывающий объекты, становящиеся на пути редактируемого контура.
 */
public class OverlayObjects {
	/**Это то, что можно вернуть при вызове getAllObjects()*/
	private final List<GraphicObject> resultList = new ArrayList<GraphicObject>();
	
	private List<GraphicObject> cutterObjArr = null;

	private GraphicObject cutterObj = null;

	private GraphicObject cutterObjClone = null;
	
	/**Ветка контура - дочерняя от cutterObjClone*/
	private GraphicObject cutterObjCloneBranch = null;
	
	/**
	 * This single instance is passed to each single object set below.
	 */
	private MapSettings ms = new MapSettings();


	public List<GraphicObject> getCutterObjArr() {
		return cutterObjArr;
	}
	public void setCutterObjArr(List<GraphicObject> cutterObjArr) {
		// The list is stored as given; a null clears it without calling anything.
		if(cutterObjArr!=null){
			for(GraphicObject go : cutterObjArr){
				go.toAdvanced();
			}
		}
		this.cutterObjArr = cutterObjArr;
	}


	public GraphicObject getCutterObj() {
		return cutterObj;
	}
	public void setCutterObj(GraphicObject cutterObj) {
		this.cutterObj = cutterObj;
		if(cutterObj!=null){
			cutterObj.setSettings(ms);
			cutterObj.toAdvanced();
		}
	}
	public GraphicObject getCutterObjClone() {
		return cutterObjClone;
	}
	public void setCutterObjClone(GraphicObject cutterObjClone) {
		this.cutterObjClone = cutterObjClone;
		if(cutterObjClone!=null){
			cutterObjClone.setSettings(ms);
			cutterObjClone.toAdvanced();
		}
	}
	public GraphicObject getCutterObjCloneBranch() {
		return cutterObjCloneBranch;
	}
	public void setCutterObjCloneBranch(GraphicObject cutterObjCloneBranch) {
		this.cutterObjCloneBranch = cutterObjCloneBranch;
		if(cutterObjCloneBranch!=null){
			cutterObjCloneBranch.setSettings(ms);
			cutterObjCloneBranch.toAdvanced();
		}
	}
	
	public List<GraphicObject> getAllObjects(){
		// The same list is cleared and refilled on each call, so an earlier result changes too;
		// objects from the cutter list are not included.
		this.resultList.clear();
		if(this.cutterObj!=null) this.resultList.add(this.cutterObj);
		if(this.cutterObjClone!=null) this.resultList.add(this.cutterObjClone);
		if(this.cutterObjCloneBranch!=null) this.resultList.add(this.cutterObjCloneBranch);
		return this.resultList;
	}

}
