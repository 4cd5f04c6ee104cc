/*
 * Collects the conditions of a statistic query in four collections that callers fill through the
 * getters or through addOper. In opers, an operation that is present with no names takes every
 * name of that operation. An operation that is absent counts only when the map is empty.
 */
package com.galsavex.wc.statisticmodel;

import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.valueobject.StatisticOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Which statistic records to read: by operation (each optionally limited to some names), by
 * user, by session and by bank name. An empty list does not limit.
 */
public class StatisticFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<StatisticOperation, List<String>> opers = new EnumMap<StatisticOperation, List<String>>(StatisticOperation.class);
    private final List<String> users = new ArrayList<String>();
    private final List<SessionId> sessionIds = new ArrayList<SessionId>();
    private final List<String> banks = new ArrayList<String>();

    /**
     * Records of the operation, whatever their name.
     */
    public void addOper(StatisticOperation oper) {
        // Clearing makes the operation unlimited even if names were added before. A later named
        // addOper limits it again: addOper(REPORT_START) followed by addOper(REPORT_START, "a")
        // keeps only "a".
        operNames(oper).clear();
    }

    /**
     * Records of the operation with this name; other names may be added to it.
     */
    public void addOper(StatisticOperation oper, String name) {
        operNames(oper).add(name);
    }

    /**
     * Creates and stores an empty list on first use, so the operation is in the map from then on.
     */
    private List<String> operNames(StatisticOperation oper) {
        List<String> names = opers.get(oper);
        if (names == null) {
            names = new ArrayList<String>();
            opers.put(oper, names);
        }
        return names;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it change the filter.
     */
    public Map<StatisticOperation, List<String>> getOpers() {
        return opers;
    }

    public List<String> getUsers() {
        return users;
    }

    public List<SessionId> getSessionIds() {
        return sessionIds;
    }

    public List<String> getBanks() {
        return banks;
    }
}
