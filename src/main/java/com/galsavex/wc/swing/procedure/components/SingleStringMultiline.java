/*
 * Edits a multi-line string parameter in a wrapping text area and checks the whole text against
 * the mask as a regular expression. The number of visible rows comes from the parameter's
 * multiline setting, and the scroll pane never shows a vertical bar, so that row count sets the
 * component's height.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleStringMultiline extends JPanel implements ParameterComponent {

    @NotNull
    private SingleParameter param;
    @Nullable
    private Pattern pattern;
    private JTextArea area;

    SingleStringMultiline(SingleParameter parameter) {
        super(new BorderLayout(3, 3));
        this.param = parameter;
        // The default must be a String or null, or the cast throws.
        area = new JTextArea((String) parameter.getDefaultValue());
        Integer multiline = parameter.getMultiline();
        // With no multiline setting the area shows three rows; otherwise it shows the given
        // number, for example 6 gives six rows.
        if (multiline == null) {
            area.setRows(3);
        } else {
            area.setRows(multiline);
        }
        area.setLineWrap(true);
        String mask = parameter.getMask();
        if (mask == null) {
            pattern = null;
        } else {
            // DOTALL lets "." match line breaks as well, so a mask like ".+" accepts "ab\ncd" as
            // one match instead of failing at the newline.
            pattern = Pattern.compile(mask, Pattern.DOTALL);
        }
        add(new JScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
    }

    @Override
    public boolean isCorrect() {
        // With no mask every text passes, including empty text. With a mask the whole text, across
        // all lines, must match.
        return pattern == null || pattern.matcher(getValue()).matches();
    }

    @Override
    public String getValue() {
        return area.getText();
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @NotNull
    @Override
    public SingleParameter getProcParameter() {
        return param;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Only editability is passed to the area, so disabled text can still be seen and selected.
        area.setEditable(b);
    }
}
