/*
 * A BankValue built from a name, a model id and a DBMS type, with null as the fourth constructor
 * argument. Its inherited manager is not read anywhere else and is set only through
 * setMetaModelManager.
 */
package com.galsavex.wc.constructor2.model;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;

/**
 * Служебный банк модели: банк в памяти конструктора (id 0), через который видны
 * служебные картриджи модели. В группы банков не входит.
 */
public class ServiceBankValue extends BankValue
{
	public ServiceBankValue(String name, Integer modelId, String dbmsType)
	{
		super(name, modelId, dbmsType, null);
	}

	/**
	 * The bank is not read through a manager, so the manager its children are read with is set
	 * here.
	 */
	public void setMetaModelManager(MetaModelManager mmm)
	{
		this.mmm = mmm;
	}
}
