/*
 * Holds one aspect metaobject as three indexed fields (id, name, validity) stored through
 * MetaObject's field accessors. It declares aspects as children of models and parents of fact
 * descriptions. Navigation goes through the manager mmm, which this class uses but does not
 * declare. Model and fact-description ids come from link queries, while getLayers derives layers
 * from the layer references of the general fact descriptions. listToTree turns a flat aspect list
 * into a group hierarchy by splitting names at GROUP_SEPARATOR.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AspectValue class
 */
public final class AspectValue extends MetaObject implements ValidatableObject
{
    private static final long serialVersionUID = 723886130471852307L;

    /**
     * Indexes into FIELDS and TYPES; the constants and both arrays must stay in the same order.
     */
    final static public int ID = 0;
    final static public int NAME = 1;
    final static public int VALID = 2;

    /**
     * A new aspect starts with a null id and name and VALID set to TRUE, so isValid can unbox it.
     */
    public AspectValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);

        setMetaObjectFieldValue(VALID, Boolean.TRUE);
    }

    /**
     * valid may be passed as null, but isValid then throws NullPointerException when it unboxes
     * the value.
     */
    public AspectValue(String name, Boolean valid)
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);

        setMetaObjectFieldValue(VALID, valid);
    }

    public int getMetaObjectType()
    {
        return MetaObjectTypes.ASPECT;
    }

    public String getMetaObjectName()
    {
        return MetaObjectTypes.ASPECT_NAME;
    }

    public String[] getMetaObjectFieldNames()
    {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes()
    {
        return TYPES;
    }

    private final static String FIELDS[] = { "ASPECTID", "NAME", "VALID" };

    private final static int TYPES[] = { MetaObject.FFID, MetaObject.FFSTRING, FieldTypes.BOOLEAN };

    private final static int[] CHILD_TYPES = { MetaObjectTypes.FACTDSCR };

    private final static int[] PARENT_TYPES = { MetaObjectTypes.MODEL };

    public final static int[] SORT_FIELDS = new int[] { NAME };

    public int[] getChildObjectTypes()
    {
        return CHILD_TYPES;
    }

    public int[] getParentObjectTypes()
    {
        return PARENT_TYPES;
    }

    public int[] getSortFields()
    {
        return SORT_FIELDS;
    }

    /**
     * Casts the stored field, so VALID must hold a non-null Boolean.
     */
    public boolean isValid()
    {
        return ((Boolean) getMetaObjectFieldValue(VALID)).booleanValue();
    }

    public void setValid( boolean valid )
    {
        setMetaObjectFieldValue(VALID, Boolean.valueOf( valid ));
    }

    public @NotNull String getName()
    {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setName( @NotNull String name )
    {
        setMetaObjectFieldValue(NAME, name);
    }

    public int getAspectId()
    {
        return getId();
    }

    public static @Nullable AspectValue getAspect( final int id, final MetaModelManager mmm )
    {
        return (AspectValue) getMetaObject( MetaObjectTypes.ASPECT, id, mmm );
    }

    public static @Nullable AspectValue getAspect( @NotNull final Object id, final MetaModelManager mmm )
    {
        return (AspectValue) getMetaObject( MetaObjectTypes.ASPECT, id, mmm );
    }

    /**
     * Asks the manager for the parent ids of kind MODEL linked to this aspect's object id.
     */
    public @NotNull List<Object> getModelIds()
    {
        return mmm.getParentIDsByLink( MetaObjectTypes.ASPECT, getObjectId(), MetaObjectTypes.MODEL );
    }

    public @NotNull List<ModelValue> getModels()
    {
        return getParents( MetaObjectTypes.MODEL );
    }


    public @NotNull List<FactDscrValue> getFactDscrs()
    {
        // getChilds must return a modifiable list, because entries are removed from it in place.
        List<FactDscrValue> factDscrs = getChilds( MetaObjectTypes.FACTDSCR );
        Iterator<FactDscrValue> iter = factDscrs.iterator();
        while( iter.hasNext() )
        {
            // keep only general fact descriptions
            if( iter.next().getLogicalType() != FactDscrValue.LOGICALTYPE_GENERAL )
                iter.remove();
        }
        return factDscrs;
    }

    public @NotNull List<LayerValue> getLayers()
    {
        List<FactDscrValue> fdlist = getFactDscrs();
        // The LinkedHashSet drops repeated layer ids and keeps the order in which each id first
        // appears.
        Set<Object> layerIds = new LinkedHashSet<Object>( fdlist.size() );
        
        for( int i = 0; i < fdlist.size(); i++ )
        {
            FactDscrValue fd = fdlist.get( i );
            // Fact descriptions with a layer id of zero or less have no layer and are skipped. The
            // raw field value is collected so each id keeps the type under which it is stored.
            if( fd.getLayerId() > 0 )
                layerIds.add( fd.getMetaObjectFieldValue( FactDscrValue.LAYERID ) );
        }
        
        if( layerIds.isEmpty() )
            return Collections.emptyList();
        else
            return MetaObject.getMetaObjects( MetaObjectTypes.LAYER, new ArrayList<Object>( layerIds ), mmm );
    }

    public @NotNull List<Object> getFactDscrIds()
    {
        return mmm.getChildIDsByLink( MetaObjectTypes.ASPECT, getObjectId(), MetaObjectTypes.FACTDSCR );
    }

    /**
     * Builds the aspect tree under node from the names of the aspects: a name "A: B" is the aspect
     * B below the group A. prefix is the name path of node ("A: ") or null at the root. Each tree
     * node holds its aspect, or null for a group that has no aspect of its own.
     */
    public static void listToTree( List<AspectValue> aspects, com.galsavex.wc.util.collections.Tree<AspectValue> node,
                                   @Nullable String prefix )
    {
        // Names are matched against the full path prefix, so the group keys below are full paths
        // too.
        String start = prefix == null ? "" : prefix;
        java.util.Map<String, com.galsavex.wc.util.collections.Tree<AspectValue>> groups =
            new java.util.LinkedHashMap<String, com.galsavex.wc.util.collections.Tree<AspectValue>>();
        for( AspectValue aspect : aspects )
        {
            String name = aspect.getName();
            // Skips aspects outside this group, and skips an aspect named exactly like the prefix
            // because it has no further level.
            if( !name.startsWith( start ) || name.length() == start.length() )
                continue;
            // Example at the root with aspects "A: B" and "D". For "A: B", end is 1 and level is
            // "A", giving a group node without data. For "D", end is -1, so level is "D" and that
            // node gets the aspect. The recursive call with prefix "A: " finds no further
            // separator in "A: B" and gives it its own data node.
            int end = name.indexOf( GROUP_SEPARATOR, start.length() );
            String level = end < 0 ? name : name.substring( 0, end );
            com.galsavex.wc.util.collections.Tree<AspectValue> child = groups.get( level );
            // Creates one node per distinct level, added in the order first met. An aspect named
            // "A" and the aspects under "A: " share the same node.
            if( child == null )
            {
                child = new com.galsavex.wc.util.collections.Tree<AspectValue>();
                groups.put( level, child );
                node.add( child );
            }
            if( end < 0 )
                child.setData( aspect );
        }
        // Recurses into every node, leaves included. Each call rescans the whole list, so the work
        // grows with the list size times the node count.
        for( java.util.Map.Entry<String, com.galsavex.wc.util.collections.Tree<AspectValue>> e : groups.entrySet() )
        {
            listToTree( aspects, e.getValue(), e.getKey() + GROUP_SEPARATOR );
        }
    }

    /**
     * Separates a group from the aspect name in "Группа: Аспект".
     */
    public static final String GROUP_SEPARATOR = ": ";
}
