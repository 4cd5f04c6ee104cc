/*
 * Extends a text area with keyboard undo/redo and a case-insensitive search. Every constructor
 * runs init after the superclass has built the document, so the undo listener and key bindings
 * exist whichever constructor is used. Ctrl+F asks the find dialog for a query and selects its
 * first match. F3 reuses that query and the stored match position to find the next one, so the two
 * actions share searchText and lastSearchIndex.
 */
package com.galsavex.wc.swing.component;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * Элемент редактирования с надстройками.
 */
public class SearchableTextArea extends JTextArea {
    /**
     * Query from the last Ctrl+F; while it is null, F3 does nothing.
     */
    private String searchText;

    /**
     * Start of the last match, or -1 after a miss. F3 searches from this value plus one, so after
     * a miss (-1) it starts again at 0, the top of the text.
     */
    private int lastSearchIndex = 0;

    /**
     * Built on the first Ctrl+F and reused by later ones.
     */
    private FindTextDialog findTextDialog;

    public SearchableTextArea() {
        init();
    }

    public SearchableTextArea(String text) {
        super(text);
        init();
    }

    public SearchableTextArea(int rows, int columns) {
        super(rows, columns);
        init();
    }

    public SearchableTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        init();
    }

    public SearchableTextArea(Document doc) {
        super(doc);
        init();
    }

    public SearchableTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        init();
    }

    private UndoManager undoManager;

    private void init() {
        undoManager = new UndoManager();
        // Every undoable edit to the current document is recorded here, and the undo and redo
        // actions step through these edits.
        getDocument().addUndoableEditListener(undoManager);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, ActionEvent.ALT_MASK), "undo");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK), "undo");

        getActionMap().put("undo", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // UndoManager.undo throws when there is nothing to undo, so this check makes an
                // extra keypress a no-op.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, ActionEvent.ALT_MASK + ActionEvent.SHIFT_MASK), "redo");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK), "redo");
        getActionMap().put("redo", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK), "find");
        getActionMap().put("find", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (findTextDialog == null) {
                    findTextDialog = new FindTextDialog(JOptionPane.getFrameForComponent(SearchableTextArea.this));
                }

                // A null answer leaves the selection as it was and also clears searchText, so F3
                // stays inactive until a new query is given.
                searchText = findTextDialog.workDialog();
                if (searchText != null) {
                    // Both sides are lower-cased so the match ignores case, and the first search
                    // always starts at offset 0.
                    lastSearchIndex =
                            getText().toLowerCase().indexOf(searchText.toLowerCase());
                    if (lastSearchIndex > -1) {
                        setSelectionStart(lastSearchIndex);
                        // Selects the match so it is highlighted and the caret moves to its end.
                        setSelectionEnd(lastSearchIndex + searchText.length());
                    } else {
                        JOptionPane.showMessageDialog(
                                JOptionPane.getFrameForComponent(SearchableTextArea.this),
                                "Поиск завершен. Совпадений не найдено.", "Поиск",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }

            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "find_next");
        getActionMap().put("find_next", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (searchText != null) {
                    // Starting one past the last hit also finds overlapping matches: with query
                    // "aa" in "aaa", the hits are 0 and then 1.
                    lastSearchIndex = getText().toLowerCase().indexOf(
                            searchText.toLowerCase(), lastSearchIndex + 1);
                    if (lastSearchIndex > -1) {
                        setSelectionStart(lastSearchIndex);
                        setSelectionEnd(lastSearchIndex + searchText.length());
                    } else {
                        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(SearchableTextArea.this),
                                "Поиск завершен. Совпадений не найдено.", "Поиск",
                                JOptionPane.ERROR_MESSAGE);

                    }
                }
            }
        });
    }

}
