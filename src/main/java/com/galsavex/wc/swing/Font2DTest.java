/*
 * Shows one block of 256 code points of the chosen font as a 16 by 16 grid and tracks the selected
 * character. The font combo and the block spinner only repaint the grid, and the inner GlyphGrid
 * reads both while painting. A click selects the character under the mouse and can trigger the
 * dialog's OK action. setCurrentSelection loads a SymbolContainer into the controls, and
 * getCurrentSelection builds one from them only when there is no dialog or it ended with OK.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Chooses a symbol: a font and one of its characters, shown as a grid of 16 x 16 cells for one
 * block of 256 code points. A click selects the character; with okOnDoubleClick a double click
 * also confirms the dialog. Unless the dialog ended with OK, getCurrentSelection returns the
 * symbol it returned or was given last.
 */
public class Font2DTest extends JPanel {

    /**
     * Side of one cell in pixels. The grid prefers 16 * 28 + 1 = 449 pixels each way, and the
     * extra pixel leaves room for the last cell's right and bottom lines.
     */
    private static final int CELL = 28;

    private EscapeDialogExt dialog;
    private boolean okOnDoubleClick;
    private SymbolContainer initial;
    private JComboBox fontCombo;
    /**
     * The block is the high byte of the code point, so block 0x26 covers U+2600 to U+26FF; the
     * "0x" and "00" labels around the spinner show it that way.
     */
    private SpinnerNumberModel blockModel = new SpinnerNumberModel(0, 0, 255, 1);
    private GlyphGrid grid = new GlyphGrid();
    private JLabel codeLabel = new JLabel(" ");
    private char selected = 'A';

    public Font2DTest(EscapeDialogExt dialog, boolean okOnDoubleClick) {
        super(new BorderLayout(5, 5));
        this.dialog = dialog;
        this.okOnDoubleClick = okOnDoubleClick;
        fontCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        fontCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                grid.repaint();
            }
        });
        JSpinner block = new JSpinner(blockModel);
        blockModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                grid.repaint();
            }
        });
        JPanel top = new JPanel();
        top.add(fontCombo);
        top.add(new JLabel("0x"));
        top.add(block);
        top.add(new JLabel("00"));
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(grid), BorderLayout.CENTER);
        add(codeLabel, BorderLayout.SOUTH);
        // Fills the code label for the starting character before anything is chosen.
        select(selected);
    }

    private Font currentFont() {
        // The size here is a placeholder; paintComponent derives the size it draws with.
        return new Font((String) fontCombo.getSelectedItem(), Font.PLAIN, 10);
    }

    private void select(char c) {
        selected = c;
        // For example, 'A' shows as "U+0041  A".
        codeLabel.setText("U+" + String.format("%04X", (int) c) + "  " + c);
        grid.repaint();
    }

    /**
     * Shows the font, the block and the character of the symbol; null keeps the current choice.
     */
    public void setCurrentSelection(SymbolContainer symbol) {
        initial = symbol;
        if (symbol == null)
            return;
        if (symbol.getFont() != null)
            fontCombo.setSelectedItem(symbol.getFont().getFamily());
        // The high byte picks the block: code 0x263A shows block 0x26, and select then highlights
        // the cell in that block.
        blockModel.setValue(symbol.getCode() >> 8);
        select(symbol.getCode());
    }

    public SymbolContainer getCurrentSelection() {
        // While the dialog is open, or after it ended without OK, the symbol last given or
        // returned is kept, so a cancelled choice does not replace it.
        if (dialog == null || dialog.getOkResult())
            initial = new SymbolContainer((String) fontCombo.getSelectedItem(), SymbolContainer.UNICODE, selected);
        return initial;
    }

    private class GlyphGrid extends JPanel {

        private GlyphGrid() {
            setPreferredSize(new Dimension(CELL * 16 + 1, CELL * 16 + 1));
            setBackground(Color.WHITE);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // For example, a click at x 60 and y 90 falls in column 2, row 3.
                    int col = e.getX() / CELL, row = e.getY() / CELL;
                    // The viewport can be larger than the grid, so clicks at x or y of 448 or more
                    // land below or to the right of the cells and are ignored.
                    if (col > 15 || row > 15)
                        return;
                    // Block 0x26, row 3, column 10 gives 0x2600 + 48 + 10 = 0x263A.
                    select((char) ((blockModel.getNumber().intValue() << 8) + row * 16 + col));
                    // The first click of a double click has already selected the same cell, so OK
                    // confirms the character under the mouse.
                    if (okOnDoubleClick && e.getClickCount() == 2 && dialog != null)
                        dialog.getOkAction().actionPerformed(new ActionEvent(Font2DTest.this, ActionEvent.ACTION_PERFORMED, null));
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Glyphs are drawn 10 points smaller than a cell, which leaves a margin around them.
            Font font = currentFont().deriveFont((float) CELL - 10);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int base = blockModel.getNumber().intValue() << 8;
            for (int i = 0; i < 256; i++) {
                int x = (i % 16) * CELL, y = (i / 16) * CELL;
                char c = (char) (base + i);
                if (c == selected) {
                    g.setColor(new Color(0x9abde6));
                    g.fillRect(x, y, CELL, CELL);
                }
                g.setColor(Color.LIGHT_GRAY);
                g.drawRect(x, y, CELL, CELL);
                // Code points the font cannot show leave an empty cell; the cell can still be
                // selected.
                if (font.canDisplay(c)) {
                    g.setColor(Color.BLACK);
                    String s = String.valueOf(c);
                    // The glyph is centered horizontally by its width and vertically by putting
                    // the baseline at (CELL + ascent - descent) / 2.
                    g.drawString(s, x + (CELL - fm.stringWidth(s)) / 2, y + (CELL + fm.getAscent() - fm.getDescent()) / 2);
                }
            }
        }
    }
}
