/*
 * Base for per-layer script handling. It keeps a lazily built ScriptObject and a map from bank key
 * to BankScript caches of each graphic object's scripts. getGoScript resolves an object's bank
 * key, reads its cached common script and, on a miss, calls the subclass's readScripts before
 * looking again. Only layerId, scriptObject and bankScripts survive serialization.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbstractScriptValue implements ScriptValue {

	private static final long serialVersionUID = 5183156256248138919L;

	protected int layerId;

	protected int modelId;

	/** Ключ банка по умолчанию */
	protected Object bankId;

	/** Объект обработки скриптов обрабатываемого слоя */
	protected ScriptObject scriptObject;

	/** "Карта" объектов обработки скриптов каждого отдельного банка в слое */
	protected Map<Object, BankScript> bankScripts = new HashMap<Object, BankScript>();

	/**
	 *  предыдущий исходный код скриптовой части
	 * на скриптовой форме 
	 */
	protected String selectionTemp; 
	
	/**
	 * Stored by setCreateScriptObject, and no shown code here reads it.
	 */
	protected boolean createScriptObject;

	public String template; 
	
	public List<ScriptElement> scriptElements; 
	
	public void setScriptObject(ScriptObject scriptObject) {
		this.scriptObject = scriptObject;
	}

	public boolean hasScriptObject() {
		return (scriptObject != null);
	}

	public ScriptObject getScriptObject() {
		// Built on first access through the subclass's initScriptValue, which is expected to set
		// scriptObject.
		if(scriptObject==null)
			initScriptValue();
		return scriptObject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies field references, so the clone shares bankScripts and scriptObject
		// with the original.
		return (AbstractScriptValue) super.clone();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The other fields, including bankId and modelId, are not written, so after reading they
		// keep their default values: null for bankId and 0 for modelId.
		out.writeInt(layerId);
		out.writeObject(scriptObject);
		out.writeObject(bankScripts);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		layerId = in.readInt();
		scriptObject = (ScriptObject) in.readObject();
		bankScripts = (Map<Object, BankScript>) in.readObject();
	}

	public void clearScriptCache(Integer key) {
		// Passing null clears every object's scripts in every bank; a key removes that one object
		// id from each bank.
		Set<Entry<Object, BankScript>> bankset=bankScripts.entrySet();
		for(Entry<Object, BankScript> bankEntry : bankset)
			bankEntry.getValue().clearScript(key);
	}

	public void setSelectionTemp(String selectionTemp) {
		this.selectionTemp = selectionTemp;
	}

	public void setBankId(Object bankId){
		this.bankId = bankId;
	}

	public BankScript getBankScript(Object key){
		// Creates and registers an empty BankScript for an unseen key, so even plain lookups add
		// map entries.
		BankScript bankScript = bankScripts.get(key);
		if(bankScript==null){
			bankScript = new BankScript();
			bankScripts.put(key, bankScript);
		}
		return bankScript;
	}
	
	public String getGoScript(GraphicObject go){
		// A bankId below 1 on the object falls back to the default bankId, and otherwise the boxed
		// value is the key. For example, bankId 0 uses the default key and bankId 5 uses Integer
		// 5. Keys match by equals, so the default must be an Integer for it to share entries with
		// numeric keys.
		Object key=(go.bankId<1) ? bankId : Integer.valueOf(go.bankId); 
		String script = getCommonScript(key, go.getGraphId());
		if(script == null){
			List<GraphicObject> goList=Collections.singletonList(go);
			// readScripts is expected to fill the cache for this key. If it does not, the second
			// lookup still returns null.
			readScripts(goList, key);
			script = getCommonScript(key, go.getGraphId());
		}
		return script;
	}
	
	protected String getCommonScript(Object key, int objectId){
		return getBankScript(key).getCommonScript(objectId);
	}

	protected String getNameScript(Object key, int objectId){
		return getBankScript(key).getNameScript(objectId);
	}

	protected void putCommonScript(Object key, int objectId, String commonScript){
		getBankScript(key).putCommonScript(objectId, commonScript);
	}

	protected void putNameScript(Object key, int objectId, String nameScript){
		getBankScript(key).putNameScript(objectId, nameScript);
	}

	protected void putScripts(Object key, int objectId, String commonScript, String nameScript){
		getBankScript(key).putScripts(objectId, commonScript, nameScript);
	}

	public void setCreateScriptObject(boolean createScriptObject){
		this.createScriptObject = createScriptObject;
	}

	protected Coordinate getScriptCoord(GraphicObject go, BoundRect clientRect){

		// Without a client rectangle the label point is the center of the object's bound without
		// texts.
		if(clientRect==null){
			return go.getBoundWithoutTexts().getCenter().clone();
		}

		BoundRect bound = go.getBoundWithoutTexts().intersect(clientRect);
		// When the object lies wholly outside the client rectangle, it falls back to the center of
		// the full bound.
		if(bound.isEmpty()){
			return go.getBoundWithoutTexts().getCenter().clone();	
		}

		// When the object is partly visible, the label sits at the center of its visible part.
		return bound.getCenter().clone();
	}

	/**
	 * Освобождаем использованные скриптом ресурсы
	 */
	public void clearResources() {
		
	}

}
