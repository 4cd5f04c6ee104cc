/*
 * Loads and caches the contract summary for an unknown-payer remedy. On the first request,
 * getFinObjectInfo runs a stored procedure keyed by the current record's primary key and folds the
 * returned rows into one TerrRentaFinObjectInfo. Later calls return the cached object. The class
 * also supplies the remedy-specific add-payment dialog.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.UnknownPayerRemedyAddPaymentDialog;
import com.galsavex.wc.util.DataSetUtil;

import java.awt.Window;

public class UnknownPayerRemedyFinanceOperController extends UnknownPayerFinanceOperController {

    public UnknownPayerRemedyFinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
        super(ctx, dataSet);
    }

    @Override
    public FinObjectInfo getFinObjectInfo() {
        if (finObjectInfo == null) {
            // The object is cached before the query runs, so if the query fails the partly filled
            // object is kept and later calls do not retry.
            finObjectInfo = new TerrRentaFinObjectInfo();
            DataAccessInterface dai = null;
            try {
                dai = ctx.getDataAccess();
                dai.setQuery("Финансы. Общие сведения о договоре аренды имущества", SqlLogicalType.Procedure);
                // The key is read from the shared data set under the alias of pkFactDscrAttr and
                // passed as the procedure parameter.
                Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());
                dai.setQueryParams(DataSetUtil.createSqlParams(terrSellPk));
                dai.execute();

                InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
                Object val;
                if (ds.getRowCount() > 0) {
                    // Payer names from all rows are appended to the current buyer text. The
                    // delimiter starts empty and becomes a comma after the first non-null name, so
                    // rows A, null, B add "A, B".
                    String delim = "";
                    while (ds.next()) {
                        val = ds.getField("UserName");
                        if (val != null) {
                            finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
                            delim = ", ";
                        }

                        // KBK and the two identifiers are overwritten row by row, so the last row
                        // with a non-null value wins.
                        val = ds.getField("KBK");
                        if (val != null) {
                            finObjectInfo.setKbk((String) val);
                        }

                        val = ds.getField("MoneyGisGmpUin");
                        if (val != null) {
                            finObjectInfo.setMoneyUin((String) val);
                        }

                        val = ds.getField("FeeGisGmpUin");
                        if (val != null) {
                            finObjectInfo.setFeeUin((String) val);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are shown to the user and swallowed, and the method still returns
                // whatever was filled in.
                showError(e, "Не удалось получить информацию о договоре");
            } finally {
                // dai is still null here if getDataAccess itself threw, so there is nothing to
                // close.
                if (dai != null) {
                    ctx.closeDataAccess(dai);
                }
            }
        }
        return finObjectInfo;
    }

	@Override
    public AddPaymentDialog createAddUnknownPaymentDialog(Window owner) {
        return new UnknownPayerRemedyAddPaymentDialog(owner, this);
    }
}
