/*
 * Wizard page where the user types cadastral numbers, one per line, into a text area bound to
 * CADNUMS. Moving on requires non-blank text in which every non-blank line fits the format chosen
 * by the current fact description's unique key. Otherwise the rejected lines are shown in a
 * reusable read-only dialog. On success the text is saved into the shared CadnumsData, and that
 * data is loaded back into the field whenever the page is shown.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.procedure.ui.AbstractWizardUIPage;
import com.galsavex.wc.util.StringBuilder2;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

public class CadnumsPage extends AbstractWizardUIPage {

    protected ParamDialogConstructor<CadnumsParam> pdc;

    protected CadnumsData cadnumsData;

    private ShowUncorrect dialog;

    /**
     * Leaves pdc and cadnumsData unset, so a subclass using this constructor must assign both and
     * install its own panel, as CadnumsPageEGRP does.
     */
    public CadnumsPage() {
    }

	public CadnumsPage(CadnumsData cadnumsData) {
        this.cadnumsData = cadnumsData;

        pdc = new ParamDialogConstructor<CadnumsParam>(CadnumsParam.class);

        JScrollPane jScrollPane = new JScrollPane(new JTextArea());
        jScrollPane.setBorder(BorderFactory.createTitledBorder("Кадастровые номера"));
        pdc.addParam(CadnumsParam.CADNUMS, jScrollPane);

        pdc.installPanel(this);
    }

	@Override
	public boolean canNext() {
		// The raw, untrimmed text is checked here; trimming happens later, when CadnumsData saves
		// it.
		String val = (String) pdc.getValue(CadnumsParam.CADNUMS);
		if (StringUtils.isBlank(val)) {
	        JOptionPane.showMessageDialog(this, "Введите список кадастровых номеров");
	        return false;
		}

	    List<String> uncorrectCadNums = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(val, "\n");
        Matcher matcher;
        try {
	        while (st.hasMoreTokens()) {
	            String token = st.nextToken();
	            String cadnum = StringUtils.trimToNull(token);
	            if (cadnum == null) {
	                continue;
	            }

                // The format key is the model's unique key or, when there is none, the primary-key
                // attribute's alias. It is looked up again for every line.
                Pattern pattern = null;
                DataContext dctx = ctx.getDataContext();
	            String fdUniqKey = dctx.getFactDscr().getFactDscrUniqueKey((Integer) dctx.getModelId());

                if (fdUniqKey == null) {
                    fdUniqKey = dctx.getFactDscr().getPkFactDscrAttr().getAlias();
                }

                // Section_ID needs exactly dd:dd: followed by six or seven digits, so
                // "77:01:0001234" passes and "77:01:0001234:5" fails. Every other listed key needs
                // the same head plus a further colon and anything after it, so "77:01:0001234:56"
                // passes. An unlisted key leaves pattern null, and the line is then not checked.
                switch (fdUniqKey) {
                    case "Section_ID"://участок
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}");
                        break;
                    case "Build_ID!1"://ОКС
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    case "Build_ID!2":
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    case "Housing_ID"://помещение
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    case "BuildKP_ID!1"://машиноместо
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    case "BuildKP_ID!2":
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    case "Terr_ID!1"://ЕЗП / ТЕРЗОНА
                      pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                      break;
                    case "Terr_ID!2":
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    case "Terr_ID!3":
                        pattern = Pattern.compile("\\d\\d:\\d\\d:\\d{6,7}:.*");
                        break;
                    default:
                        break;
                }
                if (pattern != null) {
                    matcher = pattern.matcher(cadnum);
                    // matches() tests the whole line, not a substring of it.
                    if (!matcher.matches()) {
                        uncorrectCadNums.add(cadnum);
                    }
                }
	        }
        } catch (ProcedureException e) {
            e.printStackTrace();
	    }
        if (!uncorrectCadNums.isEmpty()) {
            // The dialog is built once and then refilled, so repeated failed attempts reuse one
            // window.
            if (dialog == null) {
                dialog = new ShowUncorrect(SwingUtil.getWindowForComponent(this), "Найдены некорректные значения кадастрового номера", uncorrectCadNums);
            } else {
                dialog.setCadnums(uncorrectCadNums);
            }

            dialog.work();

            if (!dialog.isVisible()) {
                dialog.setVisible(true);
            }
            // Returning false keeps the wizard on this page, and nothing is saved.
            return false;
        }
        cadnumsData.save(pdc);
		return true;
	}

    @Override
    public void close() {
        // Hides the error dialog so it does not stay open after the page closes.
        if (dialog != null) {
            dialog.setVisible(false);
        }
        super.close();
    }

    @Override
	public void nextShow() {
        // Pushes the stored data back into the text area each time the page is shown.
        cadnumsData.load(pdc);
    }

    private class ShowUncorrect extends EscapeDialogExt {

        private List<String> cadnums;
        private JTextArea area;

        protected ShowUncorrect(Window owner, String title, List<String> cadnums) {
            super(owner);

            setTitle(title);

            this.cadnums = cadnums;

            createGUI();
        }

        private void createGUI() {
            setSize(300, 400);

            JPanel main = new JPanel(new BorderLayout());

            area = new JTextArea();
            area.setEditable(false);
            // The area must exist before setCadnums runs, because that method writes into it.
            setCadnums(cadnums);
            main.add(new JScrollPane(area), BorderLayout.CENTER);

            add(main);

            setLocationRelativeToParent();
        }

        /**
         * Each number is followed by a newline, so [a, b] is shown as "a\nb\n".
         */
        public void setCadnums(List<String> cadnums) {
            StringBuilder2 sb = new StringBuilder2();
            String separator = "\n";
            for (String cadnum : cadnums) {
                sb.append(cadnum).append(separator);
            }
            String areVal = sb.toString();
            area.setText(areVal);
        }

        @Override
        protected JComponent createButtonsPanel() {
            return createButtonsPanel(true, false, false);
        }
    }
}
