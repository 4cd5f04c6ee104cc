/*
 * Draws a single glyph, given by a SymbolContainer's font and code, centred in a table cell.
 * getTableCellRendererComponent only stores the symbol and picks the border, and paintComponent
 * later draws from that stored symbol. The renderer call for a cell therefore has to come before
 * that cell is painted.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class SymbolCellRenderer extends JLabel implements TableCellRenderer {

    private LineBorder selectedBorder = new LineBorder(Color.yellow);
    private EmptyBorder unselectedBorder = new EmptyBorder(0, 0, 0, 0);
    /**
     * Symbol of the cell being rendered, kept from the renderer call until the paint that follows
     * it.
     */
    private SymbolContainer currentSymbol;

    public SymbolCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable tab,
            Object value,
            boolean selected,
            boolean focused,
            int row,
            int column) {
        // The value is cast without a check: another type throws ClassCastException, and null
        // leaves the cell unpainted.
        currentSymbol = (SymbolContainer) value;
        if (selected) {
            this.setBorder(selectedBorder);
        } else {
            this.setBorder(unselectedBorder);
        }
        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        // With no symbol nothing is painted, not even the white background, since the superclass
        // painting is not called.
        if (currentSymbol != null) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.BLACK);
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
            // createGlyphVector with an int array takes glyph codes, so the symbol's code is used
            // as a glyph index of the font rather than as a character.
            int[] code={currentSymbol.getCode()};
            // The symbol's font name and style are kept, but the size is fixed at 10.
            GlyphVector gv = new Font(
                currentSymbol.getFont().getName(),
                currentSymbol.getFont().getStyle(),
                10).createGlyphVector(frc,code);
            Rectangle2D rect = gv.getLogicalBounds();
            // Centres the logical width: for a 40-pixel cell and an 8-wide glyph, x is 20 - 4 =
            // 16. getWidth() / 2 is integer division, so an odd width drops half a pixel.
            double x = (getWidth() / 2 - rect.getWidth() / 2);
            // The baseline sits half the glyph height below the middle: for a 20-pixel-high cell
            // and a 12-high glyph, y is 10 + 6 = 16.
            double y = getHeight() / 2 + rect.getHeight() / 2;
            ((Graphics2D)g).drawGlyphVector(gv, (float)x, (float)y);
        }
    }
}
