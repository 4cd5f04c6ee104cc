/*
 * A read-only Swing table model that shows a list of financial operations, one per row, in
 * fourteen columns (type, dates, period, amounts, fees, balances, payment id). The first call to
 * getValueAt for a row builds every cell of that row at once and caches the result. The cell text
 * comes from getOperValue, or from getMoneyValue for the column named by getMoneyColumn, and
 * getStringContainer colours and styles it by operation type. Subclasses can change the columns
 * through the protected hooks, and clearCache or clearRows make rows rebuild on their next read.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.container.StringContainer;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FinanceOperTableModel extends CustomCellTableModel {

    /**
     * Header texts, wrapped in HTML by the constructor so that each header shows bold and centred.
     */
    @NotNull
    private final String[] columnNames;
    @NotNull
    private final List<FinanceOper> data;
    /**
     * Row cache: entry i holds the cell list for row i and stays null until the row is first read;
     * its length is fixed from data.size() in the constructor.
     */
    @NotNull
    protected final List[] dataCache;

    public FinanceOperTableModel(@NotNull List<FinanceOper> data) {
        // Only the reference is stored, so the model and its caller share one list.
        this.data = data;
        dataCache = new ArrayList[data.size()];
        // initColumnNames runs inside the constructor, so an override runs before any subclass
        // field is set and must not depend on one.
        columnNames = initColumnNames();
        for (int i = 0; i < columnNames.length; i++) {
            // For example, "Сумма" becomes "<html><center><b>Сумма</b></center></html>".
            columnNames[i] = "<html><center><b>" + columnNames[i] + "</b></center></html>";
        }
    }

    @NotNull
    public List<FinanceOper> getData() {
        return data;
    }

    /**
     * The position of each name must match the column index used in getOperValue, and the array
     * length sets getColumnCount.
     */
    protected String[] initColumnNames() {
        return new String[] {
            "Тип",                      //0
            "Дата",                     //1
            "Дата фактическая",         //2
            "Период начисления",        //3
            "Сумма",                    //4
            "Начислено с начала года",  //5
            "Оплачено с начала года",   //6
            "Начислено пени",           //7
            "Оплачено пени с начала года",//8
            "Заключение основного",     //9
            "Заключение пени",          //10
            "Сальдо основного платежа", //11
            "Сальдо пени",              //12
            "УИН"                       //13
        };
    }
    
    /**
     * Index of the one column whose text comes from getMoneyValue instead of getOperValue; -1
     * matches no index, so here every column uses getOperValue.
     */
    protected int getMoneyColumn() {
        return -1;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return data == null ? 0 : data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getValueAt(final int row, int column) {
        // Any cell read on an uncached row builds all cells of that row; later reads return the
        // cached objects, so changes to the operation show only after clearCache or clearRows.
        if (dataCache[row] == null) {
            final FinanceOper oper = getFinanceOper(row);
            final List<StringContainer> scs = new ArrayList<>(getColumnCount());
            int mc = getMoneyColumn();
            for (int i=0; i<getColumnCount(); i++) {
                String val;
                if (i == mc) {
                    // The override value gets the same money formatting as columns 4 to 12.
                    val = FinanceUtil.formatMoneyPrint2(getMoneyValue(oper));
                } else {
                    val = getOperValue(oper, i);
                }
                // Every cell in a row gets the same colour and font, because the style depends
                // only on the operation's type and project flag.
                scs.add(getStringContainer(val, oper.getType(), oper.isProject()));
            }
            dataCache[row] = scs;
        }
        return dataCache[row].get(column);
    }
    
    protected double getMoneyValue(FinanceOper oper) {
        return oper.getMoneyForPaymentsTable();
    }
    
    /**
     * Maps a column index to text: columns 1 and 2 are dates in Russian format, 4 to 12 are money
     * amounts, and any index outside 0 to 13 gives an empty string.
     */
    protected String getOperValue(FinanceOper oper, final int column) {
        switch (column) {
            case 0:
                return oper.getTypeName();
            case 1:
                return DateTimeUtil.formatDateRussian(oper.getDate());
            case 2:
                return DateTimeUtil.formatDateRussian(oper.getFactDate());
            case 3:
                return oper.getPeriod();
            case 4:
                return FinanceUtil.formatMoneyPrint2(oper.getMoney());
            case 5:
                return FinanceUtil.formatMoneyPrint2(oper.getMoneyAmount());
            case 6:
                return FinanceUtil.formatMoneyPrint2(oper.getMoneyPaid());
            case 7:
                return FinanceUtil.formatMoneyPrint2(oper.getFeeAmount());
            case 8:
                return FinanceUtil.formatMoneyPrint2(oper.getFeePaid());
            case 9:
                return FinanceUtil.formatMoneyPrint2(oper.getMoneyZak());
            case 10:
                return FinanceUtil.formatMoneyPrint2(oper.getFeeZak());
            case 11:
                return FinanceUtil.formatMoneyPrint2(oper.getMoneySaldo());
            case 12:
                return FinanceUtil.formatMoneyPrint2(oper.getFeeSaldo());
            case 13:
                return oper.getGisGmpUin();
            default:
                return "";
        }
    }

    private static final Color COLOR_OP_TYPE_MONEY_PAID_DIRECT = new Color(0x84, 0x82, 0);
    private static final Color COLOR_OP_TYPE_MONEY_PAID = Color.GREEN.darker().darker();
    private static final Color COLOR_OP_TYPE_FEE = Color.MAGENTA.darker();
    private static final Color COLOR_OP_TYPE_FEE_PAID = Color.BLUE.darker().darker();
    private static final Color COLOR_OP_TYPE_ZAKL = Color.RED.darker().darker();
    private static final Color COLOR_OP_TYPE_STORNO = new Color(0xE0, 0x48, 0xE0);
    private static final Color COLOR_OP_TYPE_MONEY_RETURN = new Color(0xD4, 0x40, 0x20);
    
    // Text colour and font style depend on the operation type code
    private StringContainer getStringContainer(String value, int type, boolean project) {
        StringContainer sc = new StringContainer(value);
        sc.setFontStyle(Font.PLAIN);
        // Types not listed keep the default colour and a plain font; for example, type 47 gives
        // dark green italic and type 14 gives dark red bold.
        switch (type) {
            case FinanceOperType.OP_TYPE_MONEY_AMOUNT:
            case FinanceOperType.OP_TYPE_LEASE_BUY_AMOUNT:
            case 143:
            case 172:
                // Only this group checks the project flag, greying project rows; every other group
                // ignores the flag.
                if (project) {
                    sc.setFColor(Color.GRAY.getRGB());
                }
                break;
            case FinanceOperType.OP_TYPE_MONEY_PAID:
            case 59:
            case 142:
            case 144:
            case 171:
            case 174:
                sc.setFColor(COLOR_OP_TYPE_MONEY_PAID.getRGB());
                break;
            case FinanceOperType.OP_TYPE_FEE_DELAY:
            case 11:
            case 13:
                sc.setFColor(COLOR_OP_TYPE_FEE.getRGB());
                break;
            case FinanceOperType.OP_TYPE_FEE_PAID:
            case 146:
            case 176:
                sc.setFColor(COLOR_OP_TYPE_FEE_PAID.getRGB());
                sc.setFontStyle(Font.PLAIN);
                break;
            case 8:
            case FinanceOperType.OP_TYPE_MONEY_DELAY:
                sc.setFColor(Color.RED.getRGB());
                break;
            case FinanceOperType.OP_TYPE_SALDO_ON_DATE:
            case -100:
                sc.setFColor(Color.RED.getRGB());
                sc.setFontStyle(Font.BOLD);
                break;
            case 30:
                sc.setFColor(COLOR_OP_TYPE_MONEY_RETURN.getRGB());
                break;
            case 14:
            case 15:
                sc.setFColor(COLOR_OP_TYPE_ZAKL.getRGB());
                sc.setFontStyle(Font.BOLD);
                break;
            case 47:
            case 49:
            case 177:
                sc.setFColor(COLOR_OP_TYPE_MONEY_PAID.getRGB());
                sc.setFontStyle(Font.ITALIC);
                break;
            case 48:
            case 50:
            case 178:
                sc.setFColor(COLOR_OP_TYPE_FEE_PAID.getRGB());
                sc.setFontStyle(Font.ITALIC);
                break;
            case 43:
            case 44:
                sc.setFColor(COLOR_OP_TYPE_MONEY_PAID_DIRECT.getRGB());
                break;
            case 175:
            case 182:
            case 183:
            case 184:
                sc.setFColor(COLOR_OP_TYPE_STORNO.getRGB());
                break;
        }
        return sc;
    }

    /**
     * The next getValueAt on this row rebuilds its cells from the current operation.
     */
    protected void clearCache(int row) {
        dataCache[row] = null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public FinanceOper getFinanceOper(int row) {
        return data.get(row);
    }

    /**
     * Matches on id equality, not object identity, and returns the first match or -1; oper and its
     * id must be non-null, or the equals call throws.
     */
    public int indexOf(FinanceOper oper) {
        for (int i = 0; i < data.size(); i++) {
            FinanceOper financeOper = data.get(i);
            if (oper.getId().equals(financeOper.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void clearData() {
        // This empties the shared list itself and leaves the cache untouched.
        data.clear();
    }

    /**
     * Drops the cached rows; the list given to the constructor stays as it is.
     */
    public void clearRows() {
        Arrays.fill(dataCache, null);
    }
}
