/*
 * Caches, per graphic object id, a ScriptPair holding a common script and a name script. Each put
 * method creates the pair on first write and then updates it in place, and each getter returns
 * null for an unknown id. clearScript drops one id, or all ids when given null.
 */
package com.galsavex.wc.graphicmodel.script;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BankScript implements Serializable{

	//кеш скриптов и заголовков
	private Map<Integer, ScriptPair> scriptCache = new HashMap<Integer, ScriptPair>();

	/**
	 * Returns the live map itself, so changes made through it affect the cache directly.
	 */
	public Map<Integer, ScriptPair> getScriptCache() {
		return scriptCache;
	}

	public String getCommonScript(int goId){
		ScriptPair scriptPair = scriptCache.get(goId);
		if(scriptPair!=null){
			return scriptPair.getCommonScript();
		}else{
			return null;
		}
	}

	public void putCommonScript(int goId, String commonScript){
		// A new pair made here has only its common script set, and its name script stays whatever
		// ScriptPair starts with.
		ScriptPair scriptPair = scriptCache.get(goId);
		if(scriptPair==null){
			scriptPair = new ScriptPair();
			scriptPair.setCommonScript(commonScript);
			scriptCache.put(goId, scriptPair);
		}else{
			scriptPair.setCommonScript(commonScript);
		}
	}

	public void putNameScript(int goId, String nameScript){
		ScriptPair scriptPair = scriptCache.get(goId);
		if(scriptPair==null){
			scriptPair = new ScriptPair();
			scriptPair.setNameScript(nameScript);
			scriptCache.put(goId, scriptPair);
		}else{
			scriptPair.setNameScript(nameScript);
		}
	}

	public void putScripts(int goId, String commonScript, String nameScript){
		// Sets both scripts in one lookup and overwrites any earlier values for this id.
		ScriptPair scriptPair = scriptCache.get(goId);
		if(scriptPair==null){
			scriptPair = new ScriptPair();
			scriptPair.setCommonScript(commonScript);
			scriptPair.setNameScript(nameScript);
			scriptCache.put(goId, scriptPair);
		}else{
			scriptPair.setCommonScript(commonScript);
			scriptPair.setNameScript(nameScript);
		}
	}

	public String getNameScript(int goId){
		ScriptPair scriptPair = scriptCache.get(goId);
		if(scriptPair!=null){
			return scriptPair.getNameScript();
		}else{
			return null;
		}
	}

	public void clearScript(Integer key){
		// A null key means clear everything, which AbstractScriptValue.clearScriptCache(null)
		// relies on.
		if(key==null){
			scriptCache.clear();
		}else{
			scriptCache.remove(key);
		}
	}

}
