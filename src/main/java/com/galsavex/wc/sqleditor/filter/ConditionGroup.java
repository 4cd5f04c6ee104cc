/*
 * Holds a list of conditions and the code of the operation joining them; the list is kept as the
 * reference passed in, so changes through insertCondition are seen by its other holders.
 */
package com.galsavex.wc.sqleditor.filter;

import java.util.ArrayList;

/**
 * 
 * Grouped conditions 
 * 
 */
public class ConditionGroup
{
	//Элементы
	private ArrayList conditions;
	
	//Операция между условиями
	private int op;
	
	public ConditionGroup(ArrayList conditions, int op)
	{
		setConditions(conditions);
		setOp(op);
	}

	public ArrayList getConditions()
	{
		return conditions;
	}

	public void setConditions(ArrayList conditions)
	{
		this.conditions = conditions;
	}

	public int getOp()
	{
		return op;
	}

	public void setOp(int op)
	{
		this.op = op;
	}

	/**
	 * Inserts at pos and shifts later entries; pos must lie between 0 and the list size.
	 */
	public void insertCondition(Condition condition, int pos)
	{
		conditions.add(pos, condition);
	}
	
	@Override
	public String toString()
	{
		return "  (                   ";
	} 
}
