package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Описывает таблицу
 */
public final class TableValue extends MetaObject implements ValidatableObject
{
	private static final long serialVersionUID = 1624499036283692423L;
	/*
	 * Индексы полей описываемого объекта
	 */
	public static final int ID = 0;
	/**
	 * Each index constant is a position in FIELDS and TYPES: FIELDS[ID] is "TABLEID" and
	 * FIELDS[LOGICALTYPE] is "LOGICALTYPE". A new field needs a new constant and an entry at the
	 * same position in both arrays.
	 */
	public static final int NAME = 1;
	public static final int VALID = 2;
	public static final int DESCRIPTION = 3;
	public static final int EXTTABLEID = 4;
	public static final int LOGICALTYPE = 5;

    /**
     * Создаётся пустой объект типа TableValue
     */
    public TableValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        // VALID defaults to TRUE so that isValid can unbox it. The other slots start null.
        setMetaObjectFieldValue(VALID, Boolean.TRUE);
        setMetaObjectFieldValue(DESCRIPTION, null);
        setMetaObjectFieldValue(EXTTABLEID, null);
        setMetaObjectFieldValue(LOGICALTYPE, null);
    }
    
    
    /**
     * 
     * @param name
     * @param valid
     * @param description
     * @param extTableId
     * @param logicalType
     */
    public TableValue(final String name, final Boolean valid,
                      final String description, final Integer extTableId,
                      final @NotNull TableLogicalType logicalType)
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        // The value is stored as given, including null, which isValid cannot unbox.
        setMetaObjectFieldValue(VALID, valid);
        setMetaObjectFieldValue(DESCRIPTION, description);
        setMetaObjectFieldValue(EXTTABLEID, extTableId);
        // Stores the logical type's meta-model id, not the enum, and getLogicalType maps it back
        // with valueById. A null logicalType throws NullPointerException here.
        setMetaObjectFieldValue(LOGICALTYPE, logicalType.getMetaModelId());
    }

    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectType()
     */
    @Override
	public int getMetaObjectType()
    {
    	return MetaObjectTypes.TABLE;
    }
    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectName()
     */
    @Override
	public String getMetaObjectName()
    {
    	return "TABLE";
    }
    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectFieldNames()
     */
    @Override
	public String[] getMetaObjectFieldNames()
    {
    	return FIELDS;
    }
    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getMetaObjectFieldTypes()
     */
    @Override
	public int[] getMetaObjectFieldTypes()
    {
    	return TYPES;
    }
    /**
     * Описание полей описываемого объекта
     */
    private static final String[] FIELDS =
    {
        "TABLEID", "NAME", "VALID", "DESCRIPTION", "EXTTABLEID", "LOGICALTYPE"
    };
    /**
     * Типы полей описываемого объекта
     */
    private static final int[] TYPES =
    {
        FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.BOOLEAN,
        FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.INTEGER
    };
@Override
	public int[] getParentObjectTypes() {return PARENT_TYPES;}
    /**
     * Типы родительских объектов описываемого объекта [0..n]
     */
    private static final int[] PARENT_TYPES = 
    {
    	MetaObjectTypes.FACTCARTRIDGE
    };
@Override
	public int[][] getChildObjectByIdTypes() {return CHILD_BY_ID_TYPES;}
    /**
     * Типы и Id дочерних объектов описываемого объекта
     */
    private static final int[][] CHILD_BY_ID_TYPES = 
    {
        {MetaObjectTypes.TABLEFIELD, TableFieldValue.TABLEID},
        {MetaObjectTypes.INDEX, TableIndexValue.TABLEID},
        {MetaObjectTypes.FACTDSCR, FactDscrValue.TABLEID}
    };
/**
 * EXTTABLEID refers to another object of this same type 11, and getExtTable follows that link.
 */
@Override
	public int[][] getLinkedObjectTypes() {return LINKED_TYPES;}
    /**
     * Типы и FieldId связанных с описываемым объектов
     */
    private static final int[][] LINKED_TYPES = 
    {
    	{MetaObjectTypes.TABLE, EXTTABLEID}
    };
@Override
	public int[][] getUniqueFields() {return UNIQUE_FIELDS;}

	/**
	 * NAME is declared unique, and getTableByName relies on this when it takes the first match.
	 */
	private static final int[][] UNIQUE_FIELDS = {{NAME}};
@Override
	public int[] getSortFields() {return SORT_FIELDS;}
    /**
     * Поля сортировки
     */
    public static final int[] SORT_FIELDS =
    {
        NAME
    };
    
    /**
     * Возвращает признак валидности описателя
     * @return
     */
    public boolean isValid() 
    {
    	// Requires VALID to hold a Boolean. The default constructor sets TRUE, but the field
    	// constructor and setMetaObjectFieldValue can store null.
    	return ((Boolean)getMetaObjectFieldValue(VALID)).booleanValue();
	}
    /**
     * Задаёт признак валидности описателя
     * @param value
     */
    public void setValid(final boolean value) 
    {
    	setMetaObjectFieldValue(VALID, value);
	}
    
    /*
     * (non-Javadoc)
     * @see com.galsavex.wc.metamodel.valueobject.MetaObject#getName()
     */
    @Override
	@NotNull
	public String getName()
    {
    	return (String)getMetaObjectFieldValue(NAME);
    }
    /**
     * Задаёт наименование описываемого объекта
     * @param name
     */
    public void setName(final @NotNull String name) 
    {
    	setMetaObjectFieldValue(NAME, name);
	}
    /**
     * Возвращает описание описываемого объекта
     * @return description описание описываемого объекта
     */
    @NotNull
	public String getDescription()
    {
    	return (String)getMetaObjectFieldValue(DESCRIPTION);
    }
    /**
     * Задаёт описание описываемого объекта
     * @param description
     */
    public void setDescription(final String description) 
    {
    	setMetaObjectFieldValue(DESCRIPTION, description);
	}
    /**
     * Возвращает идентификатор таблицы 
     * @return
     */
    public int getTableId()
    {
        return getId();
    }
    
    /**
     * Возвращает идентификатор внешней таблицы
     * @return id
     */
    @NotNull
	public Object getExtTableId()
    {
    	return getMetaObjectFieldValue(EXTTABLEID);
    }
    /**
     * Задаёт идентификатор внешней таблицы
     * @param extTableId
     */
    public void setExtTableId(final Object extTableId) 
    {
    	setMetaObjectFieldValue(EXTTABLEID, extTableId);
	}
    
    /**
     * Возвращает  логический тип таблицы (метаданное)
     * @return TableLogicalType
     */
    public TableLogicalType getLogicalType() 
    {
    	return TableLogicalType.valueById(getMetaObjectFieldValue(LOGICALTYPE));
	}
    /**
     * Задаёт логический тип таблицы
     * @param logicalType
     */
    public void setLogicalType(final @NotNull TableLogicalType logicalType) 
    {
    	// A null logicalType throws NullPointerException before anything is stored.
    	setMetaObjectFieldValue(LOGICALTYPE, logicalType.getMetaModelId());
	}

    /**
     * Возвращает описатель таблицы по идентификатору
     * @param id
     * @param mmm
     * @return
     */
    @Nullable
    public static TableValue getTable(final int id, final MetaModelManager mmm)
    {
		return (TableValue)getMetaObject(MetaObjectTypes.TABLE, id, mmm);
    }    
    
    /**
     * Возвращает описатель таблицы по идентификатору
     * @param id
     * @param mmm
     * @return
     */
    @Nullable
    public static TableValue getTable(final @NotNull Object id, final MetaModelManager mmm)
    {
		return (TableValue)getMetaObject(MetaObjectTypes.TABLE, id, mmm);
    } 
    
    /**
     * Возвращает описатель таблицы по имени поля первичного ключа (pkName)
     * @param pkName Например:<br>
     *               TBL_STOPS_STPMANHOLEID (или алиас с учётом регистра символов)<br>
     *               TBL_STOPS_STPMANHOLEID!STP_MANHOLE_TRASSA (или алиас с учётом регистра символов)
     * @param mmm модель
     * @return
     */
    @Nullable
    public static TableValue getTableByPkName(final @NotNull String pkName, final MetaModelManager mmm)
    {
    	// уберём всё лишнее
    	String shortPkName = pkName;
    	
        // Only one separator kind is cut: '!' is tried first, '|' only when there is no '!', and
        // '@' only when there is neither. A name without any separator is used unchanged.
        int pos = shortPkName.indexOf('!');
        if( pos < 0 )
        {
        	pos = shortPkName.indexOf('|');
        }
        if( pos < 0 )
        {
        	pos = shortPkName.indexOf('@');
        }
        // Worked example: "TBL_STOPS_STPMANHOLEID!STP_MANHOLE_TRASSA" becomes
        // "TBL_STOPS_STPMANHOLEID". "A@B|C" becomes "A@B", because '|' is checked before '@'.
        if( pos >= 0 )
        {
        	shortPkName = shortPkName.substring( 0, pos );
        }

        // а теперь простой способ - получаем поле по полному имени...
        final TableFieldValue tfv = TableFieldValue.getPKTableFieldByPKTableFieldName(shortPkName, mmm);

        // а теперь получаем таблицу...
        return tfv == null ? null : tfv.getTable();
    }
    
    /**
     * Возвращает описатель таблицы по наименованию таблицы 
     * @param name наименование таблицы
     * @param mmm модель
     * @return TableValue
     */
    @Nullable
    public static TableValue getTableByName(final @NotNull String name, final MetaModelManager mmm)
    {
		final java.util.List<Object> idList =
			mmm.findIdsByFieldValues(MetaObjectTypes.TABLE,TableValue.NAME, name);

		// An empty result means no table has this name. Otherwise the first id is used.
		if (idList.size() == 0)
			return null;

		return getTable(idList.get(0), mmm);    	  	
    }
    
    
    
    /**
     * Возвращает описатель таблицы по логическому типу таблицы 
     * @param logicalType логический тип таблицы
     * @param mmm модель
     * @return
     */
    @Nullable
    public static TableValue getTableByLogicalType( 
    		final @NotNull TableLogicalType logicalType, final MetaModelManager mmm)
    {
		final java.util.List<Object> idList =
			mmm.findIdsByFieldValues(MetaObjectTypes.TABLE,
					                 TableValue.LOGICALTYPE, logicalType.getMetaModelId());

		// LOGICALTYPE is not declared unique, so when several tables share a logical type, only
		// the first id returned is used.
		if (idList.size() == 0)
			return null;

		return getTable(idList.get(0), mmm);    	  	
    }

	/**
	 * Возвращает внешнюю таблицу, описание которой находится в данном табличном описателе.
	 * @return рассчитывается
	 */
	@Nullable
	public TableValue getExtTable()
	{
		return getTable(getExtTableId(), mmm);
	}


    /**
     * Прикладной метод
     * 
     * Возвращает набор полей таблицы
     * @return
     */
    @NotNull
	public java.util.List<TableFieldValue>getTableFields()
    {
    	return getChildsById(MetaObjectTypes.TABLEFIELD, TableFieldValue.TABLEID);
    }
    

    /**
     * 
     * @return List набор идентификаторов полей таблицы
     */
    @NotNull
	public java.util.List<Object> getTableFieldIds()
    {
    	return
    	mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
        						 TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ));
    }


	/**
	 *
	 * @param logicalType
	 * @return
	 */
	@NotNull
	public java.util.List<Object> getTableFieldIdsByLogicalType( @NotNull final FieldLogicalType logicalType)
	{
		// Accepts multi-valued types only. Single types go through getTableFieldIdByLogicalType,
		// which enforces at most one match.
		if( logicalType.isSingle() )
		{
			throw new IllegalArgumentException("A single type: " + logicalType);
		}
		return
			mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
					                 TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ),
					                 TableFieldValue.LOGICALTYPE, logicalType.getMetaModelId() );
	}

	/**
	 *
	 * @param logicalType
	 * @return
	 */
	@NotNull
	public java.util.List<TableFieldValue> getTableFieldsByLogicalType(final FieldLogicalType logicalType)
	{
		return
			MetaObject.getMetaObjects(MetaObjectTypes.TABLEFIELD,
						 this.getTableFieldIdsByLogicalType(logicalType),
						 this.mmm);
	}

	/**
	 *
	 * @param logicalType
	 * @return
	 */
	@Nullable
	public Object getTableFieldIdByLogicalType(final FieldLogicalType logicalType)
	{
		// Accepts single types only. This is the mirror image of the check in
		// getTableFieldIdsByLogicalType.
		if( !logicalType.isSingle() )
		{
			throw new IllegalArgumentException("Not a single type: " + logicalType);
		}

		final java.util.List<Object> ids = 
			this.mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
							 		 	  TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ),
							 		 	  TableFieldValue.LOGICALTYPE, logicalType.getMetaModelId());
		if( ids.isEmpty() )
		{
			return null;
		}
		// A single type may match at most one field of this table: no match gives null, and two or
		// more throw.
		if( ids.size() > 1 )
		{
			throw new IllegalArgumentException("Not a single instance for type " + logicalType);
		}
		return ids.get(0);
	}

	/**
	 *
	 * @param logicalType
	 * @return
	 */
	@Nullable
	public TableFieldValue getTableFieldByLogicalType(final FieldLogicalType logicalType)
	{
		final Object id = this.getTableFieldIdByLogicalType(logicalType);
		return id == null ? null :
			TableFieldValue.getTableField(id, this.mmm);
	}

    /**
     * Возвращает поле первичного ключа
     * @return
     */
    @Nullable
    public TableFieldValue getPkTableField()
    {
    	final Object pkTableFieldId = getPkTableFieldId();
    	return pkTableFieldId == null ? null :
    		TableFieldValue.getTableField(pkTableFieldId, this.mmm);
    }

    /**
     * Возвращает значение идентификатора поля первичного ключа
     * @return Integer
     */
    @Nullable
	public Object getPkTableFieldId()
	{
    	// A PK_AUTO field takes precedence over PK_NOAUTO, and PK_NOAUTO is looked up only when no
    	// PK_AUTO field exists. Either lookup throws if its type is not single or if it matches
    	// several fields.
    	Object pkTableFieldId = getTableFieldIdByLogicalType(FieldLogicalType.PK_AUTO);
    	return pkTableFieldId == null ? getTableFieldIdByLogicalType(FieldLogicalType.PK_NOAUTO) : pkTableFieldId;
	}

    /**
     * Возвращает описатель поля внешнего ключа
     * @param tableId
     * @return
     */
    @Nullable
    public TableFieldValue getFkTableFieldByFkTableId(final Object tableId)
    {
        return getFkTableFieldByFkTableId(((Number) tableId).intValue());
    }

    @Nullable
    public TableFieldValue getFkTableFieldByFkTableId(final int tableId)
    {
        final java.util.List<Object> ll =
        	mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
        							 TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ),
        							 TableFieldValue.FKTABLEID, new Integer(tableId));

        // First match only, and null when none of this table's fields has tableId in field 9.
        return ll.isEmpty() ? null : TableFieldValue.getTableField(  ll.get(0), mmm ) ;
    }

    @NotNull
    public java.util.List<Object> getFkTableFieldIdsByTableId( @NotNull final Object  tableId)
    {
		final java.util.List<Object> l =
			mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
					                 new int[]
					                 {TableFieldValue.TABLEID, TableFieldValue.FKTABLEID, TableFieldValue.LOGICALTYPE},
					                 new Object[]
					                 {
						                 getObjectId(),
					                     tableId,
					                     FieldLogicalType.FK.getMetaModelId()
					                 }
					                 );
		// FK matches come first, then CLS_FK matches are appended to the same list. The list
		// returned by the first query is modified in place, so it must be modifiable.
		l.addAll(mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
				                          new int[]
				                          {TableFieldValue.TABLEID, TableFieldValue.FKTABLEID, TableFieldValue.LOGICALTYPE},
				                          new Object[]
				                          {
					                          getObjectId(),
                                              tableId,
				                              FieldLogicalType.CLS_FK.getMetaModelId()
				                          }
				                          ));
		return l;

    }

    @NotNull
    public java.util.List<TableFieldValue> getFkTableFieldsByTableId( @NotNull final Object  tableId)
    {
		return
			MetaObject.getMetaObjects(MetaObjectTypes.TABLEFIELD,
					                  this.getFkTableFieldIdsByTableId(tableId),
					                  this.mmm);
    }

    /**
     * Возвращает поле внутреннего типа таблицы
     * @return
     */
	@Nullable
    public TableFieldValue getInnerTypeTableField()
    {
        final java.util.List<Object> ids =
        	mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
        							 TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ),
        							 TableFieldValue.INNERTYPE, Boolean.TRUE);
        // First match only, and null when none of this table's fields has TRUE in field 5.
        return ids.isEmpty() ? null : TableFieldValue.getTableField( ids.get(0), mmm );
    }
    
    /**
     * Возвращает идентификатор поля таблицы
     * @param tableFieldName наименование поля
     * @return Object идентификатор поля
     */
    @Nullable
    public Object getTableFieldIdByName(final @NotNull String tableFieldName )
    {
        final java.util.List<Object> ids =
        	mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
        							 TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ),
        							 TableFieldValue.NAME, tableFieldName);
        
        // First match only, and null when this table has no field with that name.
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * Возвращает поле таблицы
     * @param tableFieldName наименование поля
     * @return TableFieldValue
     */
    @Nullable
    public TableFieldValue getTableFieldByName(final @NotNull String tableFieldName )
    {
        final java.util.List<Object> ids =
        	mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
        							 TableFieldValue.TABLEID, getMetaObjectFieldValue( ID ),
        							 TableFieldValue.NAME, tableFieldName);
        
        return ids.isEmpty() ? null : TableFieldValue.getTableField( ids.get(0), mmm );
    }    
    
    /**
     * Возвращает дочерние поля таблицы - Поиск дочернего объекта по значению поля FKTABLEID
     * @return List
     */
    @NotNull
	public java.util.List<TableFieldValue> getChildFkTableFields()
    {
        // This query is not restricted to this table's own fields. It returns every type-12 object
        // whose field 9 equals this table's id, in the order of the ids.
        final java.util.List<Object> l =
        	mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,TableFieldValue.FKTABLEID, getObjectId());
    	java.util.List<TableFieldValue> result = new ArrayList<TableFieldValue>(l.size());
    	for(int j=0;j<l.size();j++)
    	{
    	  result.add(TableFieldValue.getTableField( l.get(j), mmm));
    	}
        return result; 
    }

    
    
    /**
     * Возвращает индексы таблицы
     * @return
     */
    @NotNull
	public java.util.List<TableIndexValue> getIndexes()
    {
    	return getChildsById(MetaObjectTypes.INDEX, TableIndexValue.TABLEID);
    }
    
    
    /**
     * 
     * @param factDscrLogicalType  - фильтр по идентификатору модели (0 и меньше - без фильтра)
     * @return
     */
    @NotNull
    public java.util.List<Object> getFactDscrIds(final int factDscrLogicalType)
    {
        // Поиск описателей по идентификатору таблицы
        final java.util.List<Object> s_l = 
        	mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR,
       	         				 FactDscrValue.TABLEID, getObjectId(),
       	         				 FactDscrValue.LOGICALTYPE, Integer.valueOf(0));

        // A value of 0 or less returns every descriptor found by table id. Only a positive value
        // is handed to filterFactDscrIdsByModelId.
        if( factDscrLogicalType <= 0 )
        {
        	return s_l;
        }
        
        // Фильтрация найденных описателей по идентификатору модели
		return FactDscrValue.filterFactDscrIdsByModelId(s_l, factDscrLogicalType, mmm);

    }

    @NotNull
    public java.util.List<FactDscrValue> getFactDscrs(final int factDscrLogicalType)
    {
    	return MetaObject.getMetaObjects( MetaObjectTypes.FACTDSCR, 
    					getFactDscrIds(factDscrLogicalType), mmm );
    }

    /**
     * Возвращает список слоев в которых используется таблица
     * @param factDscrLogicalType - фильтр по идентификатору модели
     * @return
     */
    @NotNull
    public java.util.List<LayerValue> getLayers( final Object modelId )
    {
        // No model (null) lists the layers of every model, as 0 does.
        final int factDscrLogicalType = modelId == null ? 0 : ((Number) modelId).intValue();
        // LinkedHashSet drops repeated layers, as judged by LayerValue equality, while keeping the
        // order of first appearance.
        final java.util.Set<LayerValue> resultSet = new java.util.LinkedHashSet<LayerValue>();

        final java.util.List<FactDscrValue> l = getFactDscrs( factDscrLogicalType );
        LayerValue l_lay;
        for( int i=0; i < l.size(); i++ )
        {
          l_lay = l.get(i).getLayer();
          // Descriptors without a layer are skipped, so the result never contains null.
          if( l_lay != null )
          {
        	  resultSet.add( l_lay );
          }
        }
        return new java.util.ArrayList<LayerValue>( resultSet );
    }

    /**
     * The fact descriptor of the model for rows whose inner type (alternative) value is typeValue.
     */
    @Nullable
    public FactDscrValue getFactDscrAlter(final Object modelId, final Integer typeValue)
    {
        for (FactDscrValue fd : getFactDscrs(((Number) modelId).intValue()))
        {
            if (fd.getInnerTypeValue() == typeValue.intValue())
            {
                return fd;
            }
        }
        return null;
    }

    @Nullable
    public TableFieldValue getGraphIdTableField()
    {
        return getTableFieldByLogicalType(FieldLogicalType.GRAPHIC_ID);
    }
}
