/*
 * Decides how a wizard moves through a fixed list of page ids. Next follows the order until a
 * pause or finish page, where it yields null so the wizard ends. Back always steps to the previous
 * page in the order, pause pages included. The three lists are copied once in the constructor and
 * only read after that.
 */
package com.galsavex.wc.swing.dialog.wizard;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Steps through the pages in the given order. After a pause page the wizard hands control back
 * (it finishes, to be shown again later); a finish page is the last one, Next on it finishes.
 */
public class PauseWizardController<ID> {

    private final List<ID> order;
    private final List<ID> pausePages;
    private final List<ID> finishPages;

    public PauseWizardController(List<ID> order, List<ID> pausePages, List<ID> finishPages) {
        this.order = new ArrayList<ID>(order);
        this.pausePages = new ArrayList<ID>(pausePages);
        this.finishPages = new ArrayList<ID>(finishPages);
    }

    /**
     * The page after currId, or null when the wizard ends there.
     */
    @Nullable
    public ID getNextUniqueId(ID currId) {
        // Pause and finish are checked before the position, so such a page ends the wizard even
        // when pages follow it in the order; an id not in the order also gives null.
        if (isPause(currId) || isFinish(currId))
            return null;
        int i = order.indexOf(currId);
        return i >= 0 && i + 1 < order.size() ? order.get(i + 1) : null;
    }

    @Nullable
    public ID getBackUniqueId(ID currId) {
        int i = order.indexOf(currId);
        return i > 0 ? order.get(i - 1) : null;
    }

    public boolean hasBack(ID currId) {
        return order.indexOf(currId) > 0;
    }

    public boolean isPause(ID id) {
        return pausePages.contains(id);
    }

    public boolean isFinish(ID id) {
        return finishPages.contains(id);
    }

    public List<ID> getOrder() {
        return order;
    }
}
