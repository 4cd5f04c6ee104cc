package com.galsavex.wc.jms.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Параметр связи элементов левого множества с элементами правого множества
 */
public class SelectLinkParameter extends ProcParameter {
    /**
     * множество левое
     */
    private List<?> leftList;

    private String leftDescr;

    /**
     * множество правое
     */
    private List<?> rightList;

    private String rightDescr;

    /**
     *
     * @param name имя параметр
     * @param des описание параметра
     * @param leftList список значений левого элемента
     * @param leftDescr шаблон описания левого множества
     * @param rightList список значений правого элемента
     * @param rightDescr шаблон описания правого множества
     */
    SelectLinkParameter(String name, String des, List<?> leftList, List<?> rightList, String leftDescr, String rightDescr) throws IllegalArgumentException {
        // Values of this parameter always carry the LINK_SETS type.
        super(ProcParameter.ParameterType.LINK_SETS, name, des);
        // Both lists are stored as passed and shared with the caller; only clone makes copies.
        this.leftList = leftList;
        this.rightList = rightList;
        this.leftDescr=leftDescr;
        this.rightDescr=rightDescr;
    }

    public List<?> getLeftList() {
        return leftList;
    }

    public List<?> getRightList() {
        return rightList;
    }

    public String getLeftDescr() {
        return leftDescr;
    }

    public String getRightDescr() {
        return rightDescr;
    }
    /**
     * значение парметра удволитворяет типу параметра
     *
     * @param value значение параметра
     * @return всегда true
     */
    @Override
    public boolean isCorrectValue(Object value) {
        // Accepts any value, null included, whatever isNullable says.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectLinkParameter)) return false;
        if (!super.equals(o)) return false;

        SelectLinkParameter that = (SelectLinkParameter) o;

        if (leftDescr != null ? !leftDescr.equals(that.leftDescr) : that.leftDescr != null) return false;
        // Lists compare with List.equals: same elements in the same order, regardless of the list
        // class.
        if (leftList != null ? !leftList.equals(that.leftList) : that.leftList != null) return false;
        if (rightDescr != null ? !rightDescr.equals(that.rightDescr) : that.rightDescr != null) return false;
        if (rightList != null ? !rightList.equals(that.rightList) : that.rightList != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (leftList != null ? leftList.hashCode() : 0);
        result = 31 * result + (rightList != null ? rightList.hashCode() : 0);
        result = 31 * result + (leftDescr != null ? leftDescr.hashCode() : 0);
        result = 31 * result + (rightDescr != null ? rightDescr.hashCode() : 0);
        return result;
    }

    @Override
    public SelectLinkParameter clone() {
        SelectLinkParameter p = (SelectLinkParameter) super.clone();
        // The copies are new ArrayLists, so adding or removing in the clone leaves the original's
        // lists alone; the elements themselves stay shared. The clone still equals the original,
        // since List.equals ignores the list class.
        if (leftList!=null)
            p.leftList = new ArrayList<>(leftList);
        if (rightList!=null)
            p.rightList = new ArrayList<>(rightList);
        return p;
    }
}
