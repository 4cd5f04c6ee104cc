/*
 * Builds a window menu for a JDesktopPane and keeps its list of frames in step with the desktop.
 * The constructor adds the fixed actions. Each is a MenuAction whose command number picks a
 * builder method in its switch. It then records how many menu components are fixed and adds one
 * check box item per frame, both for frames already present and for frames the container listener
 * sees arriving. The builder registers itself as each frame's listener: opening adds an item,
 * closing removes it, and activation changes tick or untick it. The frames list and the items map
 * always hold the same frames, and frames gives the order that next and previous walk.
 */
package com.galsavex.wc.swing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Fills a window menu for a desktop: arranging (cascade, tile, left to right, up to down), next and
 * previous, iconify and restore all, close, close all, close all but the active one, and then an
 * item per internal frame that activates it. Frames added to the desktop are picked up by
 * themselves; this builder listens to each of them until it is closed.
 */
public class WindowMenuBuilder extends InternalFrameAdapter {

    /**
     * Offset in pixels, both across and down, between one cascaded frame and the next.
     */
    private static final int CASCADE_STEP = 25;

    private JMenu menu;
    private JDesktopPane desktop;
    private Action closeAllButActiveAction;
    private Action closeAllAction;
    /**
     * Count of menu components up to the last fixed action; the separator before the frame items
     * sits at this index, which removeFrame relies on.
     */
    private int fixedItems;
    /**
     * Frames in the order their items were added; selectNeighbour steps through this order.
     */
    private List<JInternalFrame> frames = new ArrayList<JInternalFrame>();
    /**
     * Maps each tracked frame to its menu item; membership here is the duplicate check in
     * addFrame.
     */
    private Map<JInternalFrame, JCheckBoxMenuItem> items = new HashMap<JInternalFrame, JCheckBoxMenuItem>();

    /**
     * closeAllButActive and closeAll may be null, and then the builder's own actions are used.
     */
    public WindowMenuBuilder(JMenu menu, JDesktopPane desktop, Action closeAllButActive, Action closeAll) {
        this.menu = menu;
        this.desktop = desktop;
        // The bundle is looked up in the menu's locale, so the labels follow the menu.
        ResourceBundle res = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", menu.getLocale());
        // Passed-in actions replace only the two close-all entries; the built-in fallbacks use
        // commands 9 and 8 of MenuAction's switch.
        this.closeAllButActiveAction = closeAllButActive != null ? closeAllButActive
                : new MenuAction(res.getString("wmb.closenonactive"), 9);
        this.closeAllAction = closeAll != null ? closeAll : new MenuAction(res.getString("wmb.closeall"), 8);

        menu.add(new MenuAction(res.getString("wmb.cascade"), 0));
        menu.add(new MenuAction(res.getString("wmb.tile"), 1));
        menu.add(new MenuAction(res.getString("wmb.leftright"), 2));
        menu.add(new MenuAction(res.getString("wmb.updown"), 3));
        menu.addSeparator();
        menu.add(new MenuAction(res.getString("wmb.next"), 4));
        menu.add(new MenuAction(res.getString("wmb.prev"), 5));
        menu.add(new MenuAction(res.getString("wmb.icon"), 6));
        menu.add(new MenuAction(res.getString("wmb.deicon"), 7));
        menu.addSeparator();
        // Command 10 has no case in the switch and falls to the default, closeActive.
        menu.add(new MenuAction(res.getString("wmb.close"), 10));
        menu.add(closeAllAction);
        menu.add(closeAllButActiveAction);
        // Must be read after every fixed entry is added and before any frame item, because
        // removeFrame removes the component at this index as the frame separator.
        fixedItems = menu.getMenuComponentCount();

        // Frames already on the desktop get items now; later ones come through the container
        // listener or internalFrameOpened, and addFrame's duplicate check makes repeated reports
        // harmless.
        for (JInternalFrame frame : desktop.getAllFrames())
            addFrame(frame);
        desktop.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                // Only internal frames get items; any other child is ignored.
                if (e.getChild() instanceof JInternalFrame)
                    addFrame((JInternalFrame) e.getChild());
            }

            public void componentRemoved(ContainerEvent e) {
                // an iconified frame leaves the desktop but stays open
            }
        });
    }

    private void addFrame(final JInternalFrame frame) {
        // A frame that comes back to the desktop after being iconified is still in items, so it
        // gets no second entry.
        if (items.containsKey(frame))
            return;
        // The separator goes in only with the first frame item, so it lands at index fixedItems.
        if (frames.isEmpty())
            menu.addSeparator();
        frames.add(frame);
        // The label is the title at this moment; internalFrameActivated refreshes it later.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(frame.getTitle()) {
            public void actionPerformed(ActionEvent e) {
                activate(frame);
            }
        });
        // Starts ticked if the frame is already the selected one.
        item.setSelected(frame.isSelected());
        items.put(frame, item);
        menu.add(item);
        // From here on this builder receives the frame's open, close and activation events, which
        // keep the item in step.
        frame.addInternalFrameListener(this);
    }

    private void removeFrame(JInternalFrame frame) {
        JCheckBoxMenuItem item = items.remove(frame);
        frames.remove(frame);
        // Unregisters so the closed frame no longer calls back into this builder.
        frame.removeInternalFrameListener(this);
        if (item != null)
            menu.remove(item);
        // With the last frame gone the separator at index fixedItems goes too; the count check
        // keeps a fixed entry from being removed when nothing follows them.
        if (frames.isEmpty() && menu.getMenuComponentCount() > fixedItems)
            menu.remove(fixedItems);
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent evt) {
        addFrame(evt.getInternalFrame());
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent evt) {
        // Only closing drops the item; iconifying or deactivating leaves it in the menu.
        removeFrame(evt.getInternalFrame());
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent evt) {
        JCheckBoxMenuItem item = items.get(evt.getInternalFrame());
        if (item != null) {
            item.setSelected(true);
            // The title is re-read on each activation, so a renamed frame shows its new title once
            // it is activated again.
            item.setText(evt.getInternalFrame().getTitle());
        }
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent evt) {
        JCheckBoxMenuItem item = items.get(evt.getInternalFrame());
        if (item != null)
            item.setSelected(false);
    }

    /**
     * Restores an iconified frame, selects it and raises it; a veto on either step is swallowed
     * and toFront runs anyway.
     */
    private static void activate(JInternalFrame frame) {
        try {
            if (frame.isIcon())
                frame.setIcon(false);
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // the frame refuses; it stays as it is
        }
        frame.toFront();
    }

    /** Open frames, not iconified, in the desktop's order. */
    private List<JInternalFrame> visibleFrames() {
        List<JInternalFrame> result = new ArrayList<JInternalFrame>();
        for (JInternalFrame f : desktop.getAllFrames()) {
            // Iconified frames are skipped, so the arrange methods move only frames that are
            // shown.
            if (f.isVisible() && !f.isIcon() && !f.isClosed())
                result.add(f);
        }
        return result;
    }

    /**
     * Gives each visible frame two thirds of the desktop's width and height, starting at the top
     * left and stepping CASCADE_STEP down and right, and goes back to the corner when a frame
     * would pass the right or bottom edge. On an 800 by 600 desktop frames are 533 by 400; the
     * ninth starts at 200,200 and ends at 600 down, which fits, and the tenth would end at 625, so
     * it goes back to 0,0.
     */
    public void arrangeCascade() {
        List<JInternalFrame> list = visibleFrames();
        Dimension size = desktop.getSize();
        int w = size.width * 2 / 3, h = size.height * 2 / 3;
        int x = 0, y = 0;
        // Walks the list backwards, so the last visible frame gets the top left corner and the
        // first frame the latest step.
        for (int i = list.size() - 1; i >= 0; i--) {
            JInternalFrame f = list.get(i);
            // Leaves the maximized state first, since setBounds alone does not clear it.
            unmaximize(f);
            if (y + h > size.height || x + w > size.width) {
                x = 0;
                y = 0;
            }
            f.setBounds(x, y, w, h);
            x += CASCADE_STEP;
            y += CASCADE_STEP;
        }
    }

    /**
     * Makes a near-square grid: the columns are the rounded-up square root of the count, and the
     * rows are as many as those columns need. Five frames give 3 columns and 2 rows, leaving one
     * cell empty; nine give 3 by 3.
     */
    public void arrangeTile() {
        List<JInternalFrame> list = visibleFrames();
        if (list.isEmpty())
            return;
        int cols = (int) Math.ceil(Math.sqrt(list.size()));
        int rows = (int) Math.ceil(list.size() / (double) cols);
        arrangeGrid(list, rows, cols);
    }

    /**
     * All visible frames side by side in one row, each the full desktop height.
     */
    public void arrangeLeftRight() {
        List<JInternalFrame> list = visibleFrames();
        arrangeGrid(list, 1, list.size());
    }

    /**
     * One column of full-width strips, stacked top to bottom.
     */
    public void arrangeUpDown() {
        List<JInternalFrame> list = visibleFrames();
        arrangeGrid(list, list.size(), 1);
    }

    /**
     * Fills the grid row by row: frame i goes to column i % cols and row i / cols. Each cell is
     * the desktop size divided by the grid, and any integer remainder is left unused. On 800 by
     * 600 with 3 columns and 2 rows, cells are 266 by 300 and frame 4 lands at 266,300.
     */
    private void arrangeGrid(List<JInternalFrame> list, int rows, int cols) {
        // The early return also keeps arrangeLeftRight and arrangeUpDown from dividing by a row or
        // column count of zero.
        if (list.isEmpty())
            return;
        Dimension size = desktop.getSize();
        int w = size.width / cols, h = size.height / rows;
        for (int i = 0; i < list.size(); i++) {
            JInternalFrame f = list.get(i);
            unmaximize(f);
            f.setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
    }

    /**
     * A veto leaves the frame maximized, and the caller sets its bounds anyway.
     */
    private static void unmaximize(JInternalFrame f) {
        try {
            if (f.isMaximum())
                f.setMaximum(false);
        } catch (PropertyVetoException e) {
            // the frame keeps its size
        }
    }

    /** Activates the frame after (step 1) or before (step -1) the selected one in the menu order. */
    private void selectNeighbour(int step) {
        if (frames.isEmpty())
            return;
        // When no frame is selected, or the selected one is not tracked, indexOf gives -1 and the
        // first frame is chosen.
        int index = frames.indexOf(desktop.getSelectedFrame());
        // Adding the size before the modulo keeps step -1 from index 0 in range: with 4 frames, (0
        // - 1 + 4) % 4 = 3, the last frame.
        int next = index < 0 ? 0 : (index + step + frames.size()) % frames.size();
        activate(frames.get(next));
    }

    /**
     * Only frames that allow iconifying are asked; a veto affects just that frame and the loop
     * goes on.
     */
    public void iconifyAll() {
        for (JInternalFrame f : desktop.getAllFrames()) {
            try {
                if (f.isIconifiable())
                    f.setIcon(true);
            } catch (PropertyVetoException e) {
                // the frame stays open
            }
        }
    }

    /**
     * Restores every iconified frame; a veto leaves only that frame as an icon.
     */
    public void deiconifyAll() {
        for (JInternalFrame f : desktop.getAllFrames()) {
            try {
                if (f.isIcon())
                    f.setIcon(false);
            } catch (PropertyVetoException e) {
                // the frame stays iconified
            }
        }
    }

    /**
     * doDefaultCloseAction follows the frame's own default close operation, so the frame may hide,
     * dispose or do nothing; with no selected frame nothing happens.
     */
    public void closeActive() {
        JInternalFrame f = desktop.getSelectedFrame();
        if (f != null)
            f.doDefaultCloseAction();
    }

    /**
     * Asks every frame to close; a frame that refuses stays.
     */
    public void closeAll() {
        for (JInternalFrame f : desktop.getAllFrames())
            f.doDefaultCloseAction();
    }

    /**
     * If no frame is selected, active is null and every frame is asked to close.
     */
    public void closeAllButActive() {
        JInternalFrame active = desktop.getSelectedFrame();
        for (JInternalFrame f : desktop.getAllFrames()) {
            if (f != active)
                f.doDefaultCloseAction();
        }
    }

    /**
     * Menu entry whose command number picks the builder method to run: numbers 0 to 9 have cases,
     * and any other number, such as 10 for close, runs closeActive.
     */
    private class MenuAction extends AbstractAction {

        private int command;

        private MenuAction(String name, int command) {
            super(name);
            this.command = command;
        }

        public void actionPerformed(ActionEvent e) {
            switch (command) {
                case 0: arrangeCascade(); break;
                case 1: arrangeTile(); break;
                case 2: arrangeLeftRight(); break;
                case 3: arrangeUpDown(); break;
                case 4: selectNeighbour(1); break;
                case 5: selectNeighbour(-1); break;
                case 6: iconifyAll(); break;
                case 7: deiconifyAll(); break;
                case 8: closeAll(); break;
                case 9: closeAllButActive(); break;
                default: closeActive(); break;
            }
        }
    }
}
