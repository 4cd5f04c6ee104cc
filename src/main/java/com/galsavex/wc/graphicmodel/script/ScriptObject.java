/*
 * Holds one label script built over a fact descriptor: a template text plus a list of
 * ScriptElements, each linking a fact descriptor id and attribute id to a bracketed replacement
 * such as "[Area]". setAttrToScript and addAttrToScript build elements from attributes found by
 * alias on the main fact. scriptToString and scriptFromString convert the script to and from the
 * "<template><element>..." text form. The remaining helpers resolve attribute ids by id or logical
 * type in the main fact or the extra facts, and clone copies both lists.
 */
package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ScriptObject implements Serializable, Cloneable {
    private static final long serialVersionUID = 7067476229844329689L;
    /**
     * Main fact descriptor, the source of every element and attribute lookup; clones share it with
     * the original.
     */
    private FactDscrValue fact;
    /**
     * Extra facts searched only by getGraphicAttr; may be null, which clone and getGraphicAttr
     * allow for.
     */
    private List<FactDscrValue> extFacts;
    /**
     * Строка шаблона скрипта (пример - "[Граница участка]")
     */
    public String template;
    /**
     * Список, хранящий все элементы скрипта
     */
    public List<ScriptElement> scriptElements;

    public ScriptObject(FactDscrValue fact, List<FactDscrValue> extFacts) {
        super();
        this.fact = fact;
        this.extFacts = extFacts;
        this.template = "";
        this.scriptElements = new ArrayList<ScriptElement>();
    }
    /**
     * Клонирует объект вместе с копиями списков extFacts и scriptElements
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        // super.clone copies fact and template by reference; the lists are rebuilt below so that
        // edits to a clone's elements leave the original unchanged.
        ScriptObject clonedScript = (ScriptObject) super.clone();
        if (this.extFacts!=null) {
            clonedScript.extFacts = new ArrayList<FactDscrValue>(this.extFacts.size());
            for (int i=0; i<this.extFacts.size(); i++){
                clonedScript.extFacts.add((FactDscrValue) this.extFacts.get(i).clone());
            }
        }
        // scriptElements must be non-null here; the constructor creates it, and scriptFromString
        // only ever replaces it with a new list.
        clonedScript.scriptElements = new ArrayList<ScriptElement>(this.scriptElements.size());
        for (int i=0; i<this.scriptElements.size(); i++){
            clonedScript.scriptElements.add((ScriptElement) this.scriptElements.get(i).clone());
        }    
        return clonedScript;
    }
    
    /**
     * Возвращает скрипт в строковом формате
     */
    public String scriptToString(){
        StringBuilder scriptStr = new StringBuilder();
        // The template is wrapped in angle brackets; scriptFromString drops the first character of
        // each '>'-ended piece, so each element's text must be wrapped the same way to be read
        // back.
        scriptStr.append('<').append(this.template).append('>');
        if(this.scriptElements!=null){
            for(int i=0; i<this.scriptElements.size(); i++){
                scriptStr.append(this.scriptElements.get(i).toString());
            }
        }
        return scriptStr.toString();
    }
    
    /**
     * Заполняет scriptObject данными, полученными из строки скрипта
     */
    public void scriptFromString(String scriptStr){
        StringTokenizer st = new StringTokenizer(scriptStr);
        // nextToken(">") switches the delimiter to '>' for later calls, and substring(1) drops the
        // leading '<'. For "<[Area]><x>" the tokens are "<[Area]" and "<x", giving template [Area]
        // and element text x. An empty string throws NoSuchElementException.
        this.template = st.nextToken(">").substring(1);
        // The list is replaced only when elements follow, so a bare "<[Area]>" keeps the current
        // elements.
        if (st.hasMoreTokens()){
            this.scriptElements = new ArrayList<ScriptElement>();
        }
        while (st.hasMoreTokens()){
            ScriptElement scriptElement = new ScriptElement();
            scriptElement.fromString(st.nextToken(">").substring(1));
            this.scriptElements.add(scriptElement);            
        }
    }
    
    /**
     * Устанавливает для скрипта значение атрибута, найденное по alias
     * @param alias - alias атрибута
     */
    public void setAttrToScript(String alias){
        ScriptElement scriptElement = new ScriptElement();
        scriptElement.setFactDescrId(fact.getFactDscrId());
        FactDscrAttrValue factAttr = this.fact.getFactDscrAttrByAlias(alias);
        // The alias must exist: a null lookup makes getId throw NullPointerException before the
        // list is cleared, leaving the script unchanged.
        scriptElement.setFactDescrAttrId(factAttr.getId());
        String replacement = "[" + factAttr.getName() + "]";
        scriptElement.setReplaceString(replacement);
        // The script ends up with exactly one element, and its template equals that element's
        // replacement.
        this.scriptElements.clear();
        this.scriptElements.add(scriptElement);
        this.template = replacement;
    }

    /**
     * Добавляет к скрипту атрибут, найденный по alias, не стирая прежний шаблон
     * (новый элемент дописывается к шаблону с новой строки)
     * @param alias - alias атрибута
     */
    public void addAttrToScript(String alias){
        ScriptElement scriptElement = new ScriptElement();
        scriptElement.setFactDescrId(fact.getFactDscrId());
        FactDscrAttrValue factAttr = this.fact.getFactDscrAttrByAlias(alias);
        scriptElement.setFactDescrAttrId(factAttr.getId());
        String replacement = "[" + factAttr.getName() + "]";
        scriptElement.setReplaceString(replacement);
        this.scriptElements.add(scriptElement);
        // "[Area]" plus an attribute named Owner becomes "[Area]\n[Owner]"; on an empty template
        // the result starts with a newline.
        this.template = this.template + '\n' + replacement;
    }
    
    /**
     * По id атрибута находит соответствующий ему FactDscrAttrValue
     * @param factAttrId id атрибута
     * @return найденный атрибут или null
     */
    public FactDscrAttrValue getAttrById(int factAttrId){
        List<FactDscrAttrValue> factAttrs = this.fact.getFactDscrAttrs();
        for(int i=0; i<factAttrs.size(); i++){
            if(factAttrs.get(i).getId()==factAttrId)
                return factAttrs.get(i);
        }
        return null;
    }
    
	/**
	 * Ищет поле Наименование в данном ScriptObject
	 * @return id атрибута, -1 - если поля нет
	 */
	public int getNameAttr(){
        Object result = fact.getFactDscrAttrIdByLogicalType(FieldLogicalType.NAME);
        if (result==null)
            return -1;
        else
            return ((Number)result).intValue();
    }

    /**
     * По данному ScriptObject вернет атрибут GraphicId соответствующего Fact
     * @param factDscrId id Fact, в котором ищется
     * @return id реального атрибута для поля GraphicId в данном факте, -1 - если нет поля
     */
    public int getGraphicAttr(int factDscrId){
        // The main fact is matched by getFactDscrId, extra facts by getId. The first matching
        // extra fact decides the result, giving -1 if it has no GRAPHIC_ID attribute.
        if (this.fact.getFactDscrId()==factDscrId){
            Object result = fact.getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
            if (result!=null)
                return ((Number)result).intValue();
            else
                return -1;
        }
        else if(this.extFacts!=null){
            for(int i=0; i<this.extFacts.size(); i++){
                if (this.extFacts.get(i).getId()==factDscrId){
                    Object result = extFacts.get(i).getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
                    if (result!=null)
                        return ((Number)result).intValue();
                    else
                        return -1;
                }
            }
            return -1;
        }else
            return -1;
    }

    public List<FactDscrAttrValue> getSelectedFactAttrs() {
        List<FactDscrAttrValue> selectedAttrs = new ArrayList<FactDscrAttrValue>();
        for(int i=0; i<this.scriptElements.size(); i++){
            ScriptElement scriptElement = this.scriptElements.get(i);
            // Each match is resolved through getAttrById, so an attribute id missing from the main
            // fact adds null.
            if(scriptElement.getFactDescrId()==this.fact.getId()){
                selectedAttrs.add(getAttrById(scriptElement.getFactDescrAttrId()));
            }
        }
        return selectedAttrs;
    }
    
    public List<FactDscrAttrValue> getExtFactAttrs(FactDscrValue fact, boolean selectedFact) {
        if (selectedFact)
            return fact.getFactDscrAttrs();
        List<FactDscrAttrValue> allAttrs = fact.getFactDscrAttrs();
        for(int i = 0; i < allAttrs.size(); i++){
            FactDscrAttrValue factAttr = allAttrs.get(i);
            FieldLogicalType flt = factAttr.getLogicalType();
            // i-- revisits the slot the next item shifted into: [pk, name, graphic] leaves [name].
            // Removal changes the list getFactDscrAttrs returned, which StandaloneFactDscrValue
            // builds fresh on each call.
            if (flt==FieldLogicalType.GRAPHIC_ID || flt.isPk()){
                allAttrs.remove(factAttr);
                i--;
            }
        }    
        return allAttrs;
    }

    public List<FactDscrAttrValue> getFactAttrs() {
        return this.fact.getFactDscrAttrs();
    }
    public FactDscrValue getFact() {
        return this.fact;
    }

    public void setFact(FactDscrValue fact) {
        this.fact = fact;
    }

    public List<FactDscrValue> getExtFacts() {
        return this.extFacts;
    }

    public void setExtFacts(List<FactDscrValue> extFacts) {
        this.extFacts = extFacts;
    }
}
