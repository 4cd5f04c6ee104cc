/*
 * Builds a GAR address picker with a hierarchy switch and an "active only" check box above a grid
 * of level combo boxes. rebuild lays out the boxes for the current hierarchy and fills the top
 * one; picking in a box refills every box below it, top down, through fill. Each fill asks
 * readRecords for the level under the nearest picked object above it. setSelectedRecord walks an
 * object's parents to pick the whole chain. The updating flag mutes item events while the code
 * itself changes a selection, which keeps these refills from recursing.
 */
package com.galsavex.wc.swing.component.fiasgar;

import com.galsavex.wc.swing.component.renderer.EnumTitledCellRenderer;
import com.galsavex.wc.util.fiasgar.FiasGarLevel;
import com.galsavex.wc.util.fiasgar.FiasGarRecord;
import com.galsavex.wc.util.fiasgar.TypeHierarhy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks an address object of the GAR level by level, in the administrative or the municipal
 * hierarchy: a combo box per level down to the maximum level, each offering the objects of its
 * level under the nearest object picked above it (the top one those without parent). "Active
 * only" hides objects no longer in force. The objects come from the read methods of the subclass.
 */
public abstract class AbstractFiasGarAddress extends JPanel {

    /**
     * Gives the administrative order of levels; the position in this list is the box row.
     */
    private static final List<FiasGarLevel> ADM_ORDER = Arrays.asList(FiasGarLevel.REGION,
            FiasGarLevel.AUTONOMOUS_AREA, FiasGarLevel.ADM_AREA, FiasGarLevel.CITY, FiasGarLevel.INTRACITY_AREA,
            FiasGarLevel.LOCALITY, FiasGarLevel.PLANNING_STRUCTURE, FiasGarLevel.STREET,
            FiasGarLevel.ADDITIONAL_TERRITORY, FiasGarLevel.ADDITIONAL_OBJECT, FiasGarLevel.STEAD,
            FiasGarLevel.HOUSE, FiasGarLevel.APARTMENT, FiasGarLevel.ROOM, FiasGarLevel.CAR_PLACE);
    /**
     * Gives the municipal order, which has MUN_AREA and SETTLEMENT where the administrative order
     * has ADM_AREA.
     */
    private static final List<FiasGarLevel> MUN_ORDER = Arrays.asList(FiasGarLevel.REGION,
            FiasGarLevel.AUTONOMOUS_AREA, FiasGarLevel.MUN_AREA, FiasGarLevel.SETTLEMENT, FiasGarLevel.CITY,
            FiasGarLevel.INTRACITY_AREA, FiasGarLevel.LOCALITY, FiasGarLevel.PLANNING_STRUCTURE,
            FiasGarLevel.STREET, FiasGarLevel.ADDITIONAL_TERRITORY, FiasGarLevel.ADDITIONAL_OBJECT,
            FiasGarLevel.STEAD, FiasGarLevel.HOUSE, FiasGarLevel.APARTMENT, FiasGarLevel.ROOM, FiasGarLevel.CAR_PLACE);

    private final JComboBox<TypeHierarhy> hierarhyBox = new JComboBox<TypeHierarhy>(TypeHierarhy.values());
    private final JCheckBox activeBox = new JCheckBox("Только действующие");
    private final JPanel levelsPanel = new JPanel(new GridBagLayout());
    private final List<JComboBox<Object>> boxes = new ArrayList<JComboBox<Object>>();
    private final List<FiasGarLevel> levels = new ArrayList<FiasGarLevel>();
    /**
     * Is the deepest level shown; null shows the whole order.
     */
    private FiasGarLevel maxLevel;
    private TypeHierarhy typeHierarhy = TypeHierarhy.ADM;
    /**
     * Is set by setSupportHierarhy; null lets the user switch hierarchies.
     */
    private TypeHierarhy supportHierarhy;
    private boolean activeOnly;
    /**
     * Is true while the code sets a selection itself, so the item listeners do not react to it.
     */
    private boolean updating;

    protected AbstractFiasGarAddress() {
        super(new BorderLayout());
        hierarhyBox.setRenderer(new EnumTitledCellRenderer<TypeHierarhy>(TypeHierarhy.class));
        hierarhyBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // setTypeHierarhy also selects this box, and the guard keeps that from calling it
                // again.
                if (!updating && e.getStateChange() == ItemEvent.SELECTED)
                    setTypeHierarhy((TypeHierarhy) e.getItem());
            }
        });
        activeBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is updated first, so the refresh that follows reads with the new
                // setting.
                activeOnly = activeBox.isSelected();
                updateActiveStatus();
            }
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(hierarhyBox);
        top.add(activeBox);
        add(top, BorderLayout.NORTH);
        add(levelsPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the combo boxes down to maxLevel (all levels when null) in the current hierarchy.
     */
    public void init(FiasGarLevel maxLevel) {
        this.maxLevel = maxLevel;
        rebuild();
    }

    private void rebuild() {
        levelsPanel.removeAll();
        boxes.clear();
        levels.clear();
        List<FiasGarLevel> order = typeHierarhy == TypeHierarhy.MUN ? MUN_ORDER : ADM_ORDER;
        // Is the row of maxLevel in this order, or -1 when maxLevel is null or absent from this
        // hierarchy.
        int last = maxLevel == null ? -1 : order.indexOf(maxLevel);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        for (int i = 0; i < order.size(); i++) {
            if (last >= 0 && i > last)
                break;
            // Applies when maxLevel is not in this order: the level codes are compared instead,
            // and continue rather than break keeps later levels with lower codes.
            if (last < 0 && maxLevel != null && order.get(i).getCode() > maxLevel.getCode())
                continue;
            final int index = levels.size();
            levels.add(order.get(i));
            final JComboBox<Object> box = new JComboBox<Object>(new DefaultComboBoxModel<Object>());
            box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (!updating && e.getStateChange() == ItemEvent.SELECTED)
                        fillBelow(index);
                }
            });
            boxes.add(box);
            c.gridy = index;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            levelsPanel.add(new JLabel(order.get(i).getTitle()), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            levelsPanel.add(box, c);
        }
        // Only the top box is filled here; lower boxes stay empty until a pick above them triggers
        // fillBelow.
        if (!boxes.isEmpty())
            fill(0, null);
        revalidate();
        repaint();
    }

    @Nullable
    private Object parentId(int index) {
        for (int i = index - 1; i >= 0; i--) {
            Object selected = boxes.get(i).getSelectedItem();
            if (selected instanceof FiasGarRecord)
                return ((FiasGarRecord) selected).getObjectID();
        }
        return null;
    }

    /**
     * Refills the box with the objects under the nearest picked object above, keeping its pick
     * when still offered.
     */
    private void fill(int index, @Nullable Object keep) {
        List<FiasGarRecord> records = readRecords(levels.get(index), parentId(index), typeHierarhy);
        updating = true;
        try {
            DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>) boxes.get(index).getModel();
            model.removeAllElements();
            model.addElement("");
            if (records != null) {
                for (FiasGarRecord r : records)
                    model.addElement(r);
            }
            // Defaults to the blank entry, which also stands for a kept object no longer offered
            // under the new parent.
            Object select = "";
            if (keep instanceof FiasGarRecord) {
                // Matches on the object id rather than equals, so an object read again is still
                // recognised.
                for (int i = 0; i < model.getSize(); i++) {
                    Object o = model.getElementAt(i);
                    if (o instanceof FiasGarRecord
                            && ((FiasGarRecord) o).getObjectID().equals(((FiasGarRecord) keep).getObjectID()))
                        select = o;
                }
            }
            model.setSelectedItem(select);
        } finally {
            updating = false;
        }
    }

    /**
     * Refills top down so that each level's parentId reads the box just refilled above it; each
     * box keeps its pick when that object is still listed.
     */
    private void fillBelow(int index) {
        for (int i = index + 1; i < boxes.size(); i++)
            fill(i, boxes.get(i).getSelectedItem());
    }

    /**
     * Refills every level, keeping each pick still offered, after a change to "active only".
     */
    private void refreshAll() {
        for (int i = 0; i < boxes.size(); i++)
            fill(i, boxes.get(i).getSelectedItem());
    }

    public TypeHierarhy getTypeHierarhy() {
        return typeHierarhy;
    }

    /**
     * Switches the hierarchy; the picked object is kept when it lies in the new one too.
     */
    public void setTypeHierarhy(TypeHierarhy typeHierarhy) {
        // Read before rebuild, which drops all boxes and so their picks.
        FiasGarRecord selected = getSelectedRecord();
        this.typeHierarhy = typeHierarhy;
        updating = true;
        try {
            hierarhyBox.setSelectedItem(typeHierarhy);
        } finally {
            updating = false;
        }
        // The chain is then rebuilt from the parent ids of the new hierarchy; if the object is not
        // found, nothing is picked.
        rebuild();
        if (selected != null)
            setSelectedRecord(selected.getObjectID());
    }

    /**
     * The only hierarchy offered, or null when the user may switch between both.
     */
    public void setSupportHierarhy(@Nullable TypeHierarhy supportHierarhy) {
        this.supportHierarhy = supportHierarhy;
        // Forces the only allowed hierarchy first, so the disabled box already shows it.
        if (supportHierarhy != null && supportHierarhy != typeHierarhy)
            setTypeHierarhy(supportHierarhy);
        hierarhyBox.setEnabled(supportHierarhy == null);
    }

    public boolean isActiveOnly() {
        return activeOnly;
    }

    public void setActiveOnly(boolean activeOnly) {
        this.activeOnly = activeOnly;
        activeBox.setSelected(activeOnly);
        // The check box is set by code, which fires no action event, so the lists are refreshed
        // here.
        refreshAll();
    }

    /**
     * Whether the user may switch "active only".
     */
    public void setSupportActiveOnly(boolean support) {
        activeBox.setEnabled(support);
    }

    /**
     * Called when the user switched "active only": the lists are read again.
     */
    protected void updateActiveStatus() {
        refreshAll();
    }

    /**
     * The object picked on the deepest level, or null.
     */
    @Nullable
    public FiasGarRecord getSelectedRecord() {
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Object selected = boxes.get(i).getSelectedItem();
            if (selected instanceof FiasGarRecord)
                return (FiasGarRecord) selected;
        }
        return null;
    }

    /**
     * Picks the object and its ancestors in the current hierarchy; an unknown id picks nothing.
     */
    public void setSelectedRecord(@NotNull String objectId) {
        // Builds the chain root first: for a street under a city under a region, the parent walk
        // yields [region, city, street].
        LinkedList<FiasGarRecord> chain = new LinkedList<FiasGarRecord>();
        FiasGarRecord record = readRecord(objectId, activeOnly);
        while (record != null) {
            chain.addFirst(record);
            // Follows the parent link of the current hierarchy, so the same object can have
            // different ancestors in each.
            String parent = typeHierarhy == TypeHierarhy.MUN ? record.getParentObjIdMun() : record.getParentObjIdAdm();
            // Each lookup honours activeOnly; a parent that is not found ends the chain at that
            // point.
            record = parent == null ? null : readRecord(parent, activeOnly);
        }
        for (int i = 0; i < boxes.size(); i++) {
            FiasGarRecord keep = null;
            // Finds the chain member whose level matches this row, so rows without one are filled
            // with a blank pick.
            for (FiasGarRecord r : chain) {
                if (r.getLevel() == levels.get(i))
                    keep = r;
            }
            // Fills from the top down, so each row's parentId comes from the row picked just above
            // it.
            fill(i, keep);
        }
    }

    @Nullable
    protected abstract FiasGarRecord readRecord(@NotNull String objectId, boolean activeOnly);

    @Nullable
    protected abstract FiasGarRecord readRecordByGuid(@NotNull String guid, boolean activeOnly);

    /**
     * The objects of the level under the parent (null: those without parent) in the hierarchy.
     */
    @Nullable
    protected abstract List<FiasGarRecord> readRecords(FiasGarLevel fiasLevel, @Nullable Object parentId, TypeHierarhy hierarhy);
}
