/*
 * Builds the ScriptValue for a layer from its source type. MetaModel layers get a class loaded and
 * constructed by reflection. Every other type gets a StandaloneScriptValue.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.element.RGPParams;

import java.lang.reflect.Constructor;

public class ScriptValueFactory {

    private ScriptValueFactory(){
    }

    public static ScriptValue createScriptValue(SessionInstanceInterface sii, ClientManagerFactory managerFactory,
            int mapId, Object project, int bankId, RGPParams.GOSet infos, LayerSourceType layerSourceType){
        // A non-null infos overrides the layerSourceType argument.
        if(infos != null){
            layerSourceType = infos.layerSourceType;
        }

        switch(layerSourceType){
        case MetaModel:
            try{
                String className = "com.galsavex.wc.graphicmodel.script.MetaModelScriptValue";
                Class<?> c = Class.forName(className);
                // The class must have a public five-argument constructor. A lookup or construction
                // failure is rethrown as IllegalArgumentException carrying the original cause.
                Constructor<?> cc = c.getConstructor(new Class[]{SessionInstanceInterface.class, ClientManagerFactory.class, int.class, Object.class, int.class});
                return (ScriptValue)cc.newInstance(new Object[]{sii, managerFactory, new Integer(mapId), project, new Integer(bankId)});
            }
            catch(Exception e){
            	IllegalArgumentException e1 = new IllegalArgumentException();
            	e1.initCause(e);
                throw e1;
            }
        case Standalone:
        default:
            // bankId is passed as StandaloneScriptValue's layerId argument.
            return new StandaloneScriptValue(bankId, infos);
        }
    }
}
