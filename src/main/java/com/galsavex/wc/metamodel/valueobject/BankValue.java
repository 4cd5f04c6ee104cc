/*
 * Holds a bank metaobject (name, model reference, DBMS type string, bank-group reference) and
 * answers queries about the cartridges and tables assigned to it. Fact cartridges and graphic
 * cartridges point back to the bank through their BANKID fields. Most lookups therefore ask the
 * manager mmm for ids by field value and then load the objects. Fact cartridges are split into
 * working and archive sets by their ARCHIVE flag, and the table and path lookups take that flag to
 * pick a set. Bank parameters supply string settings such as the data source and the connection
 * properties.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BankValue class
 */
public class BankValue extends MetaObject
{
    private static final long serialVersionUID = -8603708160356866342L;

    final static public int ID = 0;
    final static public int NAME = 1;
    final static public int MODELID = 2;
    final static public int DBMS_TYPE = 3;
    final static public int BANKGROUPID = 4;

    public BankValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(MODELID, null);
        setMetaObjectFieldValue(DBMS_TYPE, null);
        setMetaObjectFieldValue(BANKGROUPID, null);
    }

    public BankValue( String name, Integer modelId, String dbms_type, Object bankGroupId )
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(MODELID, modelId);
        setMetaObjectFieldValue(DBMS_TYPE, dbms_type);
        setMetaObjectFieldValue(BANKGROUPID, bankGroupId);
    }

    public int getMetaObjectType()
    {
        return MetaObjectTypes.BANK;
    }

    public String getMetaObjectName()
    {
        return MetaObjectTypes.BANK_NAME;
    }

    public String[] getMetaObjectFieldNames()
    {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes()
    {
        return TYPES;
    }

    private static final String[] FIELDS = 
    {
        "BANKID",
        "NAME",
        "MODELID",
        "DBMSTYPE",
        "BANKGROUPID"
    };
    /**
     * Aligned by position with FIELDS and the index constants above.
     */
    private static final int[] TYPES =
    {
        FFID, 
        FFSTRING, 
        FFID, 
        FFSTRING, 
        FFID
    };

    // child type and the child's field referring to this bank
    private static final int[][] CHILD_TYPES_BY_ID = 
    {
        { MetaObjectTypes.BANKPARAM, BankParamValue.BANKID }, 
        { MetaObjectTypes.FACTCARTRIDGE, FactCartridgeValue.BANKID }, 
        { MetaObjectTypes.GRAPHICCARTRIDGE, GraphicCartridgeValue.BANKID } 
    };

    /**
     * Referenced types with their id fields: the model through MODELID and the bank group through
     * BANKGROUPID.
     */
    private static final int[][] LINKED_TYPES = 
    {
        { MetaObjectTypes.MODEL, MODELID }, 
        { MetaObjectTypes.BANKGROUP, BANKGROUPID }, 
    };

    /**
     * Bank names are declared unique per model, not globally.
     */
    private static final int[][] UNIQUE_FIELDS = 
    {
        { MODELID, NAME }, 
    };

    public final static int[] SORT_FIELDS = new int[] { NAME };

    public int[][] getChildObjectByIdTypes()
    {
        return CHILD_TYPES_BY_ID;
    }

    public int[][] getLinkedObjectTypes()
    {
        return LINKED_TYPES;
    }
    
    public int[][] getUniqueFields()
    {
        return UNIQUE_FIELDS;
    }

    public int[] getSortFields()
    {
        return SORT_FIELDS;
    }

    public int getModelId()
    {
        // MODELID must hold an Integer. setModelId and the constructor's Integer parameter keep
        // that type, but a null value fails on unboxing.
        return ((Integer) getMetaObjectFieldValue( MODELID )).intValue();
    }

    public void setModelId( int model_id )
    {
        setMetaObjectFieldValue(MODELID, new Integer( model_id ));
    }

    public void setName( String name )
    {
        setMetaObjectFieldValue(NAME, name);
    }

    public String getName()
    {
        return (String) getMetaObjectFieldValue( NAME );
    }

    public void setDbmsType( String dbms_type )
    {
        setMetaObjectFieldValue(DBMS_TYPE, dbms_type);
    }

    public String getDbmsType()
    {
        return (String) getMetaObjectFieldValue( DBMS_TYPE );
    }

    public void setBankGroupId( Object bankGroupId )
    {
        setMetaObjectFieldValue(BANKGROUPID, bankGroupId);
    }

    public Object getBankGroupId()
    {
        return getMetaObjectFieldValue( BANKGROUPID );
    }

    public static @Nullable BankValue getBank( int id, MetaModelManager mmm )
    {
        return (BankValue) getMetaObject( MetaObjectTypes.BANK, id, mmm );
    }

    public static @Nullable BankValue getBank( Object id, MetaModelManager mmm )
    {
        return (BankValue) getMetaObject( MetaObjectTypes.BANK, id, mmm );
    }

    public @Nullable ModelValue getModel()
    {
        return ModelValue.getModel( getModelId(), mmm );
    }

    public List<Object> getGraphicCartridgeIds()
    {
        // Graphic cartridges are those whose BANKID field equals this bank's object id.
        return mmm.findIdsByFieldValues( MetaObjectTypes.GRAPHICCARTRIDGE, GraphicCartridgeValue.BANKID, getObjectId() );
    }

    public List<GraphicCartridgeValue> getGraphicCartridges()
    {
        return getMetaObjects( MetaObjectTypes.GRAPHICCARTRIDGE, getGraphicCartridgeIds(), mmm );
    }

    public @NotNull List<LayerValue> getAllLayers()
    {
        return MetaObject.getMetaObjects( MetaObjectTypes.LAYER, getAllLayerIds(), mmm );
    }

    public @NotNull List<Object> getAllLayerIds()
    {
        // Concatenates the layer ids of each graphic cartridge without removing repeats, so a
        // layer held in two cartridges appears twice.
        List<GraphicCartridgeValue> gcVals = getGraphicCartridges();
        List<Object> ids = new ArrayList<Object>(); 
        for( int i = 0; i < gcVals.size(); i++ )
        {
            ids.addAll( gcVals.get( i ).getLayerIds() );
        }
        return ids;
    }

    public @NotNull List<Object> getDecorLayerIds()
    {
        List<Object> decorLayers = getAllLayerIds();
        // Decor layers are the bank's cartridge layers that the model does not list. removeAll
        // drops every occurrence, repeats included. The bank's model must resolve, because its
        // layer ids are read here directly.
        decorLayers.removeAll( getModel().getLayerIds() );
        return decorLayers;
    }

    public @NotNull List<LayerValue> getDecorLayers()
    {
        return MetaObject.getMetaObjects( MetaObjectTypes.LAYER, getDecorLayerIds(), mmm );
    }

    //Это 2 варианта выбора картриджей данных - либо в рабочих либо в архивных.
    public List<Object> getFactCartridgeIds( boolean archive )
    {
        // Both field conditions are combined: BANKID equals this bank's id and ARCHIVE equals the
        // boxed flag.
        return mmm.findIdsByFieldValues( MetaObjectTypes.FACTCARTRIDGE, 
                                         FactCartridgeValue.BANKID, getObjectId(), 
                                         FactCartridgeValue.ARCHIVE, Boolean.valueOf( archive ) );
    }

    public List<FactCartridgeValue> getFactCartridges( boolean archive )
    {
        return getMetaObjects( MetaObjectTypes.FACTCARTRIDGE, getFactCartridgeIds( archive ), mmm );
    }

    /**
     * @return рабочие картриджи данных
     */
    public List<Object> getFactCartridgeIds()
    {
        return getFactCartridgeIds( false );
    }

    /**
     * @return архивные картриджи данных
     */
    public List<Object> getArchiveFactCartridgeIds()
    {
        return getFactCartridgeIds( true );
    }

    /**
     * @return все картриджи данных (рабочие и архивные) 
     */
    public List<Object> getAllFactCartridgeIds()
    {
        // Leaves out the ARCHIVE condition, so working and archive cartridges are both returned.
        return mmm.findIdsByFieldValues( MetaObjectTypes.FACTCARTRIDGE, 
                                         FactCartridgeValue.BANKID, getObjectId() );
    }

    public List<FactCartridgeValue> getFactCartridges()
    {
        return getFactCartridges( false );
    }

    public List<FactCartridgeValue> getArchiveFactCartridges()
    {
        return getFactCartridges( true );
    }

    public List<FactCartridgeValue> getAllFactCartridges()
    {
        // Loads children through the BANKID mapping, with no ARCHIVE filter, unlike
        // getFactCartridges().
        return getChildsById( MetaObjectTypes.FACTCARTRIDGE, FactCartridgeValue.BANKID );
    }

    /**  
     * @see #getAllTableIds()
     * @return все таблицы данных из рабочих картриджей
     */
    public List<TableValue> getAllTables()
    {
        // Only working cartridges are searched, so tables held only in archive cartridges are not
        // included.
        List<FactCartridgeValue> fcVals = getFactCartridges();
        List<TableValue> tables = new ArrayList<TableValue>();
        for( int i = 0; i < fcVals.size(); i++ )
        {
            tables.addAll( fcVals.get( i ).getTables() );
        }
        return tables;
    }

    /**  
     * @return все таблицы данных из рабочих картриджей
     */
    public List<Object> getAllTableIds()
    {
        List<FactCartridgeValue> fcVals = getFactCartridges();
        List<Object> tableIds = new ArrayList<Object>();
        for( int i = 0; i < fcVals.size(); i++ )
        {
            tableIds.addAll( fcVals.get( i ).getTableIds() );
        }
        return tableIds;
    }

    /**
     * Позволяет выяснить в каком картридже находится таблица.
     * 
     * @param tableName имя таблицы.
     * @param archive заданное имя тадблицы поискать в архивных картриджах
     * @return путь до таблицы относительно базы.
     */
    public @Nullable String getTablePath( String tableName, boolean archive )
    {
        // Searches the name across all tables known to the manager, not just this bank's, and
        // takes the first id. If several tables share the name, the others are not tried, even
        // when the first lies in none of this bank's cartridges.
        List<Object> ids = mmm.findIdsByFieldValues( MetaObjectTypes.TABLE, TableValue.NAME, tableName );
        if( ids.isEmpty() )
            return null;
        
        Object tableId = ids.get( 0 );
        return getTablePath( tableId, archive );
    }

    /**
     * @param tableId ID таблицы, путь до которой будет определен
     * @param archive заданный id таблицы поискать в архивных картриджах
     * @return путь до таблицы относительно базы.
     */
    public @Nullable String getTablePath( Object tableId, boolean archive )
    {
        FactCartridgeValue factCart = getTableCartridge( tableId, archive );
        if( factCart == null )
            return null;

        // An empty path property is reported as null, the same as a missing table or cartridge.
        // For example, a cartridge whose path is "" yields null.
        String path = factCart.getProperty( "path" );
        if( path != null && path.length() == 0 )
        {
            path = null;
        }
        return path;
    }

    /**
     * @param tableId ID таблицы, картридж которой будет найден
     * @param archive заданный id таблицы поискать в архивных картриджах
     * @return картридж, в котором находится таблица.
     */
    public @Nullable FactCartridgeValue getTableCartridge( Object tableId, boolean archive )
    {
        // Returns every fact cartridge linked to the table, from any bank. retainAll then keeps
        // only those in this bank's chosen set, so the list the manager returns must be
        // modifiable.
        List<Object> factCarIds = mmm.getParentIDsByLink( MetaObjectTypes.TABLE, tableId, MetaObjectTypes.FACTCARTRIDGE );
        factCarIds.retainAll( getFactCartridgeIds( archive ) );//отсекаем не наши
        if( factCarIds.isEmpty() )
            return null;
        
        // With several matches, the first in the manager's order wins.
        return FactCartridgeValue.getFactCartridge( factCarIds.get( 0 ), mmm );
    }

    /**
     * @param layerId ID слоя, картридж которой будет найден
     * @return картридж, в котором находится слой.
     */
    public @Nullable GraphicCartridgeValue getLayerCartridge( Object layerId )
    {
        // Same filtering as getTableCartridge, but against this bank's graphic cartridges, which
        // have no archive split.
        List<Object> carIds = mmm.getParentIDsByLink( MetaObjectTypes.LAYER, layerId, MetaObjectTypes.GRAPHICCARTRIDGE );
        carIds.retainAll( getGraphicCartridgeIds() );//отсекаем не наши
        if( carIds.isEmpty() )
            return null;
        
        return GraphicCartridgeValue.getGraphicCartridge( carIds.get( 0 ), mmm );
    }

    /**
     * Возвращает значение для параметра банка
     *
     * @param key имя ключа в списке параметров банка
     * @param default_val значение, которое надо возвратить если не найдено значение
     */
    public String getProperty( String key, String default_val )
    {
        // Matches parameters whose BANKID equals this bank's ID field and whose NAME equals key.
        // If there are duplicates, the first id is used.
        List<Object> ids = mmm.findIdsByFieldValues( MetaObjectTypes.BANKPARAM, 
                                                     BankParamValue.BANKID, getMetaObjectFieldValue( ID ), 
                                                     BankParamValue.NAME, key );

        // default_val is returned only when no parameter matches. A parameter that exists with a
        // null value returns null instead.
        if( ids.isEmpty() )
            return default_val;

        return BankParamValue.getBankParam( ids.get( 0 ), mmm ).getValue();
    }

    public List<BankParamValue> getBankParams()
    {
        return getChildsById( MetaObjectTypes.BANKPARAM, BankParamValue.BANKID );
    }
    
    public BankGroupValue getBankGroup()
    {
        return BankGroupValue.getBankGroup( getBankGroupId(), mmm );
    }

    public static @NotNull List<BankValue> getAllBanks( MetaModelManager mmm )
    {
        return getAllObjects( MetaObjectTypes.BANK, mmm );
    }

    /**
     * The first table of the bank with the logical type, or null.
     */
    public @Nullable TableValue getTableByLogicalType( TableLogicalType logicalType )
    {
        // Scans only working-cartridge tables, in cartridge order, and returns the first match.
        for( TableValue table : getAllTables() )
        {
            if( table.getLogicalType() == logicalType )
                return table;
        }
        return null;
    }

    public @Nullable Object getTableCartridgeId( Object tableId, boolean archive )
    {
        FactCartridgeValue cart = getTableCartridge( tableId, archive );
        // Null when the table is in none of the chosen cartridges.
        return cart == null ? null : cart.getObjectId();
    }

    /**
     * The bank's data source (bank parameter "datasource").
     */
    public @Nullable String getConnectionString()
    {
        // Null when the bank has no parameter named datasource.
        return getProperty( "datasource", null );
    }

    /**
     * The bank's parameters as connection properties.
     */
    public @NotNull java.util.Properties getConnectionProperties()
    {
        java.util.Properties p = new java.util.Properties();
        for( BankParamValue param : getBankParams() )
        {
            // Properties rejects null keys and values, so such parameters are skipped. When names
            // repeat, a later parameter overwrites an earlier one.
            if( param.getName() != null && param.getValue() != null )
                p.setProperty( param.getName(), param.getValue() );
        }
        return p;
    }
}
