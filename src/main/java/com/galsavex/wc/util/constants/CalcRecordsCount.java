/*
 * Maps three record-count modes to fixed integers, -1, -2 and 0, which getResultConstant returns.
 */
package com.galsavex.wc.util.constants;

public enum CalcRecordsCount
{
    None(-1),
    Delayed(-2),
    Immediate(0);
    private CalcRecordsCount(int resultConstant)
    {
        this.resultConstant = resultConstant;
    }

    public int getResultConstant()
    {
        return resultConstant;
    }

    private int resultConstant;

}
