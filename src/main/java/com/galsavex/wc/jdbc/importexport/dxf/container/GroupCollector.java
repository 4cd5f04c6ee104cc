/*
 * Collects an entity's group values in an EnumMap keyed by Group, so a repeated group overwrites
 * the earlier value. Values are read back as numbers.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

import com.galsavex.wc.jdbc.importexport.dxf.Group;

import java.util.EnumMap;
import java.util.Map;

/**
 * Values of the groups of one entity that is not read field by field (ATTDEF, ATTRIB); the last
 * value of a group wins.
 */
public class GroupCollector {
    private final Map<Group, Object> values = new EnumMap<Group, Object>(Group.class);

    public void addValue(Group group, Object value) {
        values.put(group, value);
    }

    /**
     * @return the number of the group, 0 when the entity has no such group.
     */
    public double getDouble(Group group) {
        Object value = values.get(group);
        // A stored value that is not a Number throws ClassCastException. A group that was never
        // added reads as 0, the same as a stored 0.
        return value == null ? 0 : ((Number) value).doubleValue();
    }
}
