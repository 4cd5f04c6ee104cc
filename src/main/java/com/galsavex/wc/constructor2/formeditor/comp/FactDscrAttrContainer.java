/*
 * Wraps a FactDscrAttrValue so that it displays as the lower-cased alias of that value and counts
 * as equal to another wrapper when the wrapped values are equal.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

public class FactDscrAttrContainer{
    FactDscrAttrValue factAttr;

    public FactDscrAttrContainer(FactDscrAttrValue factAttr){
        this.factAttr=factAttr;
    }

    public String toString(){
        return factAttr.getAlias().toLowerCase();
    }

    public boolean equals(Object anObject) {
        boolean ret = anObject instanceof FactDscrAttrContainer;
        ret = ret && ((FactDscrAttrContainer)anObject).factAttr.equals(this.factAttr);
        return ret;
     }
}
