/*
 * Describes a model record in the meta model: three fields (id, name, valid flag) held by index
 * through the MetaObject base, plus navigation to related records. Aspects hang off a model by
 * link, and banks by their own MODELID field. Fact descriptors are reached through the model's
 * aspects, and layers and tables through those fact descriptors. Static getModel and getAll
 * methods take a manager explicitly, while the instance navigation methods use the inherited mmm
 * field together with this object's id.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * \brief   <b> ModelValue </b> Represents model meta object
 */
public final class ModelValue extends MetaObject implements ValidatableObject {

    /**
     * A new model starts with no id or name and is marked valid.
     */
    public ModelValue()
    {
        super();
        setMetaObjectFieldValue( ID, null );
        setMetaObjectFieldValue( NAME, null );
        setMetaObjectFieldValue( VALID, Boolean.TRUE );
    }

    /**
     * The id stays null here, and valid is stored as given; isValid unboxes it, so a null here
     * makes isValid throw.
     */
    public ModelValue(final String name, final Boolean valid)
    {
        super();
        setMetaObjectFieldValue( ID, null );
        setMetaObjectFieldValue( NAME, name );
        setMetaObjectFieldValue( VALID, valid );
    }

    @Override
    public int getMetaObjectType()
    {
        return MetaObjectTypes.MODEL;
    }

    @Override
    public String getMetaObjectName()
    {
        return "MODEL";
    }

    @Override
    public String[] getMetaObjectFieldNames()
    {
        return FIELDS;
    }

    @Override
    public int[] getMetaObjectFieldTypes()
    {
        return TYPES;
    }

    /**
     * Column names in field-index order: position 0 matches ID, 1 matches NAME and 2 matches
     * VALID, and TYPES must keep the same order and length.
     */
    private final static String[] FIELDS = { "MODELID", "NAME", "VALID" };

    private final static int[] TYPES = { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.BOOLEAN };
    /**
     * Aspects are tied to a model by link rather than by a field, which is why getAspectIds
     * queries links.
     */
    private final static int[] CHILD_LINKS = { MetaObjectTypes.ASPECT };
    /**
     * Each pair names a child type and the field in that child holding this model's id, so banks
     * are those whose BankValue.MODELID equals the model id, the same match getBankIds makes.
     */
    private final static int[][] CHILD_BY_ID_TYPES = { { MetaObjectTypes.BANK, BankValue.MODELID } };
    /**
     * A single group holding field index 1, NAME; SORT_FIELDS uses the same index, so models sort
     * by name.
     */
    private final static int[][] UNIQUE_FIELDS = { { 1 } };
    public final static int[] SORT_FIELDS = { 1 };

    @Override
    public int[] getChildObjectTypes()
    {
        return CHILD_LINKS;
    }

    @Override
    public int[][] getChildObjectByIdTypes()
    {
        return CHILD_BY_ID_TYPES;
    }

    @Override
    public int[][] getUniqueFields()
    {
        return UNIQUE_FIELDS;
    }

    @Override
    public int[] getSortFields()
    {
        return SORT_FIELDS;
    }

    public static final int	ID		= 0;
    public static final int	NAME	= 1;
    public static final int VALID   = 2;

    private static final long	serialVersionUID	= 3374840724308525469L;

    /**
     * Unboxes the stored Boolean, so the VALID field must hold a value.
     */
    public boolean isValid()
    {
        return ((Boolean)getMetaObjectFieldValue( VALID )).booleanValue();
    }

    public void setValid(final boolean valid)
    {
        setMetaObjectFieldValue( VALID, valid ? Boolean.TRUE : Boolean.FALSE );
    }

    /**
     * \brief	Returns model name
     * \return	Model name
     */
    @Override
    @NotNull
    public String getName()
    {
        return (String)getMetaObjectFieldValue( NAME );
    }

    public void setName(@NotNull final String name)
    {
        setMetaObjectFieldValue( NAME, name );
    }

    /**
     * \brief	Returns model value with specified objectID
     * \param	objectID
     *                                                    objectID
     * \param	manager
     *                                                    meta model manager
     * \return	model value
     */
    @Nullable
    public static ModelValue getModel(final int objectID, final MetaModelManager manager)
    {
        return (ModelValue)getMetaObject( MetaObjectTypes.MODEL, objectID, manager );
    }

    /**
     * \brief	Returns model value with specified objectID
     * \param	objectID
     *                                                      objectID
     * \param	manager
     *                                                      meta model manager
     * \return	model value
     */
    @Nullable
    public static ModelValue getModel(@NotNull final Object objectID, final MetaModelManager manager)
    {
        return (ModelValue)getMetaObject( MetaObjectTypes.MODEL, objectID, manager );
    }

    @NotNull
    public static List<ModelValue> getAllModels(final MetaModelManager manager)
    {
        return getAllObjects( MetaObjectTypes.MODEL, manager );
    }

    /**
     * Returns ids only, without loading any model objects.
     */
    @NotNull
    public static List<Object> getAllModelIds(final MetaModelManager manager)
    {
        return manager.findAllMetaObjectIDs( MetaObjectTypes.MODEL );
    }


    @NotNull
    public List<Object> getAspectIds()
    {
        // Asks the manager for aspect ids linked from this model's id, the link declared in
        // CHILD_LINKS.
        return mmm.getChildIDsByLink( MetaObjectTypes.MODEL, getObjectId(), MetaObjectTypes.ASPECT );
    }

    @NotNull
    public List<AspectValue> getAspects()
    {
        return getChilds( MetaObjectTypes.ASPECT );
    }

    /**
     * Gathers the fact descriptor ids linked to each of the model's aspects. The LinkedHashSet
     * drops repeats and keeps first-seen order: aspects A1 with [f1, f2] and A2 with [f2, f3] give
     * [f1, f2, f3]. A model with no aspects yields an empty list.
     */
    @NotNull
    public List<Object> getFactDscrIds()
    {
        final List<Object> aspectIds = getAspectIds();
        final Set<Object> allObjects = new LinkedHashSet<Object>();

        for (int i = 0; i < aspectIds.size(); i++)
            allObjects.addAll( mmm.getChildIDsByLink( MetaObjectTypes.ASPECT, aspectIds.get( i ), MetaObjectTypes.FACTDSCR ) );

        return new ArrayList<Object>( allObjects );
    }

    @NotNull
	public List<FactDscrValue> getFactDscrs()
	{
        // Loads descriptors for the ids from getFactDscrIds, so the same de-duplication and order
        // carry over.
        return MetaObject.getMetaObjects( MetaObjectTypes.FACTDSCR, getFactDscrIds(), mmm );
    }

    @NotNull
    public List<FactDscrValue> getFactDscrsByLogicalType(final int logicalType)
    {
        // Loads every fact descriptor of the model, then drops those whose logical type differs,
        // removing through the iterator so the list can be edited while it is walked.
        final List<FactDscrValue> out = MetaObject.getMetaObjects( MetaObjectTypes.FACTDSCR, getFactDscrIds(), mmm );
        for (final Iterator<FactDscrValue> i = out.iterator(); i.hasNext();)
            if (i.next().getLogicalType() != logicalType)
                i.remove();
        return out;
    }

	@NotNull
	public List<Object> getLayerIds()
	{
		// Layer ids come from the model's fact descriptors, each layer kept once in first-seen
		// order: descriptors with layers 5, 0, 5, 7 give [5, 7].
		final List<FactDscrValue> factDscrs = getFactDscrs();

        final Set<Object> allLayerIds = new LinkedHashSet<Object>( factDscrs.size() );

		for (int i = 0; i < factDscrs.size(); i++)
		{
			// The int layer id is boxed to Integer when added, so the returned ids are Integers.
			final int layerId = factDscrs.get( i ).getLayerId();

			// 0 means the fact descriptor has no layer
			if (layerId != 0)
				allLayerIds.add( layerId );
		}

		return new ArrayList<Object>( allLayerIds );
	}


	@NotNull
	public List<LayerValue> getLayers()
	{
		// Layers are loaded in the order getLayerIds returns their ids.
		return getMetaObjects( MetaObjectTypes.LAYER, getLayerIds(), mmm );
	}

	@NotNull
	public List<TableValue> getTables()
	{
		// Descriptors without a table are skipped, and a table equal to one already added is
		// dropped, so each table appears once in first-seen order.
		final List<FactDscrValue> factDscrs = getFactDscrs();
        final Set<TableValue> tables = new LinkedHashSet<TableValue>( factDscrs.size() );

		for (int i = 0; i < factDscrs.size(); i++)
		{
			final TableValue table = factDscrs.get( i ).getTable();

			if (table != null)
				tables.add( table );
		}

		return new ArrayList<TableValue>( tables );
	}

    @Nullable
    public FactDscrValue getFactDscrByName(@NotNull final String name)
    {
        // Searches all fact descriptors, not only this model's, for ones with the given name and
        // logical type 0, then returns the first whose aspects include one linked to this model.
        // Model ids are compared with equals, so they must be of the same class to match. Returns
        // null when no descriptor qualifies.
        final Object modelId = getObjectId();

        final List<FactDscrValue> factDscrs = MetaObject.getMetaObjects( MetaObjectTypes.FACTDSCR,
                              mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR,
                                                       FactDscrValue.NAME, name,
                                                       FactDscrValue.LOGICALTYPE, Integer.valueOf( 0 ) ),
                                                       mmm );

        for (int i = 0; i < factDscrs.size(); i++) {
            final FactDscrValue factDscrValue = factDscrs.get( i );

            final List<AspectValue> aspects = factDscrValue.getAspects();

            for (int j = 0; j < aspects.size(); j++) {
                final AspectValue aspectValue = aspects.get( j );

                final List<Object> aspectModelIds = aspectValue.getModelIds();

                for (int k = 0; k < aspectModelIds.size(); k++)
                    if (aspectModelIds.get( k ).equals( modelId ) )
                        return factDscrValue;
            }
        }

        return null;
    }

    @NotNull
    public List<Object> getBankIds()
    {
        // Finds banks whose MODELID field equals this model's id; getBanks reaches the same banks
        // through CHILD_BY_ID_TYPES.
        return mmm.findIdsByFieldValues(MetaObjectTypes.BANK,
                                         BankValue.MODELID, getObjectId() );
    }

    @NotNull
    public List<BankValue> getBanks()
    {
        return getChildsById( MetaObjectTypes.BANK, BankValue.MODELID );
    }
}
