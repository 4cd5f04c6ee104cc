/*
 * Common contract of fact-form components: a bound attribute with id and alias, a kind (TEXT,
 * VALUE or METAMODEL), plus release and reinit hooks.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

/**
 * интерфейс компонент формы для просмотра факта
 */
interface FormComponent {
    static final public int TEXT = 1;
    static final public int VALUE = 2;
    static final public int METAMODEL = 3;

    FactDscrAttrValue getFactDscrAttr();

    int getFactDscrAttrId();
    
    String getFactDscrAttrAlias();

    int getType();

    void releaselinks();

    void reinit();
}
