/*
 * Builds an address picker for the FIAS tree: init lays out one labelled combo box per level, and
 * each box loads its list only when its popup opens. That list comes from readRecords, keyed by
 * the level and by the guid of the nearest record picked in a box above it. Picking an entry
 * empties every box below it. The updating flag mutes item events while the code itself changes a
 * model, so filling a box never triggers a clear.
 */
package com.galsavex.wc.swing.component.fias;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks an address element level by level: a combo box per FIAS level up to the maximum level,
 * each offering the elements of its level under the nearest element picked above it (the top one
 * those without parent). The lists are read when a combo box opens, through the read methods of
 * the subclass; picking an element clears the levels below it.
 */
public abstract class AbstractFiasAddress extends JPanel {

    /** FIAS levels in the order of the tree, with their names. */
    private static final int[] LEVELS = {1, 2, 3, 4, 5, 6, 65, 7, 90, 91};
    /**
     * Runs in parallel with LEVELS: the label at position i names the level at the same position.
     */
    private static final String[] LEVEL_NAMES = {"Регион", "Автономный округ", "Район", "Город",
            "Внутригородская территория", "Населенный пункт", "Планировочная структура", "Улица",
            "Дополнительная территория", "Улица доп. территории"};

    /**
     * Holds one box per shown level, at the same index as its FIAS level in levels.
     */
    private final List<JComboBox<Object>> boxes = new ArrayList<JComboBox<Object>>();
    private final List<Integer> levels = new ArrayList<Integer>();
    /**
     * Is true while fill or clearBelow change a model, so the item listener ignores the events
     * those changes fire.
     */
    private boolean updating;

    protected AbstractFiasAddress() {
        super(new GridBagLayout());
    }

    /**
     * Builds the combo boxes for the levels up to maxLevel (all levels when 0 or less).
     */
    public void init(int maxLevel) {
        removeAll();
        boxes.clear();
        levels.clear();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Cuts by position in tree order, not by comparing each code: for maxLevel 7 the walk
        // skips 91 and 90 and stops at index 7, so levels 1 to 6, 65 and 7 are shown; for maxLevel
        // 6 it stops at index 5.
        int last = LEVELS.length - 1;
        if (maxLevel > 0)
            while (last >= 0 && LEVELS[last] > maxLevel)
                last--;
        for (int i = 0; i < LEVELS.length; i++) {
            if (i > last)
                continue;
            // Gives the box's row and its position in boxes and levels, which the listeners
            // capture.
            final int index = levels.size();
            levels.add(LEVELS[i]);
            final JComboBox<Object> box = new JComboBox<Object>(new DefaultComboBoxModel<Object>());
            // Loads lazily, so each opening reads the list again under whatever is picked above at
            // that moment.
            box.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    fill(index);
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
            box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (!updating && e.getStateChange() == ItemEvent.SELECTED)
                        clearBelow(index);
                }
            });
            boxes.add(box);
            c.gridy = index;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            add(new JLabel(LEVEL_NAMES[i]), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(box, c);
        }
        revalidate();
    }

    /**
     * The guid of the nearest element picked above the level index, or null.
     */
    @Nullable
    private String parentGuid(int index) {
        // Skips levels left blank, so with only a region picked, the district box lists children
        // of the region's guid.
        for (int i = index - 1; i >= 0; i--) {
            Object selected = boxes.get(i).getSelectedItem();
            if (selected instanceof FiasRecord)
                return ((FiasRecord) selected).getGuid();
        }
        return null;
    }

    private void fill(int index) {
        JComboBox<Object> box = boxes.get(index);
        // Kept before the model is emptied, because removeAllElements drops the selection.
        Object selected = box.getSelectedItem();
        List<FiasRecord> records = readRecords(levels.get(index), parentGuid(index));
        updating = true;
        try {
            DefaultComboBoxModel<Object> model = (DefaultComboBoxModel<Object>) box.getModel();
            model.removeAllElements();
            // The blank first entry stands for no pick at this level.
            model.addElement("");
            if (records != null) {
                for (FiasRecord r : records)
                    model.addElement(r);
            }
            // getIndexOf compares by equals, which FiasRecord bases on guid, so a pick survives a
            // reload when a record with the same guid is still listed.
            model.setSelectedItem(selected != null && model.getIndexOf(selected) >= 0 ? selected : "");
        } finally {
            updating = false;
        }
    }

    private void clearBelow(int index) {
        updating = true;
        try {
            for (int i = index + 1; i < boxes.size(); i++)
                ((DefaultComboBoxModel<Object>) boxes.get(i).getModel()).removeAllElements();
        } finally {
            updating = false;
        }
    }

    /**
     * The element picked on the deepest level, or null.
     */
    @Nullable
    public FiasRecord getSelectedRecord() {
        // Searches from the deepest box upward, so blank lower levels fall back to the last real
        // pick above them.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Object selected = boxes.get(i).getSelectedItem();
            if (selected instanceof FiasRecord)
                return (FiasRecord) selected;
        }
        return null;
    }

    @Nullable
    protected abstract FiasRecord readRecord(@NotNull String guid);

    /**
     * The elements of the level under the parent (null: those without parent).
     */
    @Nullable
    protected abstract List<FiasRecord> readRecords(int fiasLevel, @Nullable Object parentGuid);

    @Nullable
    protected abstract FiasHouseRecord readHouseRecord(@NotNull String guid);

    @Nullable
    protected abstract List<FiasHouseRecord> readHouseRecords(String guid);

    @Nullable
    protected abstract FiasTerrRecord readTerrNumbsRecord(@NotNull String guid);

    @Nullable
    protected abstract List<FiasTerrRecord> readTerrNumbsRecords(String guid);

    @Nullable
    protected abstract FiasRoomRecord readRoomsRecord(@NotNull String guid);

    @Nullable
    protected abstract List<FiasRoomRecord> readRoomsRecords(String guid);
}
