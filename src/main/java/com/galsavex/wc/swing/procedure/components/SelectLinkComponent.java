/*
 * Lets the user link items of a left list to items of a right list, both taken from the parameter,
 * and reports the links as index pairs. The constructor turns a default map of left index to right
 * index into connections in the SelectLink widget. getValue reverses this: it reads the paired
 * rows back, finds each object's position with indexOf, and builds a map from left index to right
 * index. So the two stored lists must hold the same items when values are read as when they were
 * shown.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SelectLinkParameter;
import com.galsavex.wc.swing.component.SelectLink;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SelectLinkComponent extends JComponent implements ParameterComponent {

    private SelectLinkParameter param;
    private SelectLink selectLink;
    /**
     * Kept so getValue can turn row objects back into list positions.
     */
    private List<?> leftList;
    private List<?> rightList;

    public SelectLinkComponent(SelectLinkParameter param) {
        this.param = param;

        leftList = this.param.getLeftList();
        rightList = this.param.getRightList();

        selectLink = new SelectLink(leftList, rightList, this.param.getLeftDescr(), this.param.getRightDescr());
        // Keys are left positions and values are right positions, so {0=2} links left row 0 to the
        // third right item. A right index outside the list makes rightList.get throw.
        Map<Integer, Integer> init = (Map<Integer, Integer>) param.getDefaultValue();
        if (init != null) {
            for (Map.Entry<Integer, Integer> e : init.entrySet()) {
                Integer lind = e.getKey();
                Object lv = rightList.get(e.getValue());
                selectLink.connect(lind, lv);
            }
        }

        setLayout(new BorderLayout(0, 0));
        JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
        centerPanel.setBorder(BorderFactory.createTitledBorder(param.getDescription()));
        centerPanel.add(selectLink, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
    }

    @Override
    @Nullable
    public Map<Object, Object> getValue() {
        Object[] left = selectLink.getFixRows();
        Object[] right = selectLink.getValueRows();
        assert left.length == right.length;
        Map<Object, Object> ret = new LinkedHashMap<Object, Object>(left.length);
        for (int i = 0; i < left.length; i++) {
            Object lv = left[i];
            Object rv = right[i];
            // Rows with nothing linked on either side are skipped, so the map holds only complete
            // pairs and is empty when nothing is linked.
            if (rv == null || lv == null) {
                continue;
            }
            // indexOf compares with equals and returns the first match, so equal items that appear
            // twice in a list both map to the first position.
            int lind = leftList.indexOf(lv);
            if (lind < 0) {
                throw new IndexOutOfBoundsException("lind=" + lind);
            }
            int rind = rightList.indexOf(rv);
            if (rind < 0) {
                throw new IndexOutOfBoundsException("rind=" + rind);
            }
            // LinkedHashMap keeps the widget's row order. If the same left item appears twice, the
            // later pair overwrites the earlier one.
            ret.put(lind, rind);
        }
        return ret;
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public boolean isStretchy() {
        return true;
    }

    @NotNull
    @Override
    public SelectLinkParameter getProcParameter() {
        return param;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Override
    public void setEnabled(boolean b) {
        // The inner widget needs its own call, because enabling a Swing container does not enable
        // its children.
        super.setEnabled(b);
        selectLink.setEnabled(b);
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }
}
