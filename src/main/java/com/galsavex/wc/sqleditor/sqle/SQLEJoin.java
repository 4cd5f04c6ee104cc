/*
 * An editor copy of a join. It copies the join type, wraps both joined tables as SQLEFrom objects
 * and both sides of the condition as SQLEField objects through the factory, and reuses any that
 * are already editor objects. The operator is copied as it is. Each join creates its own view at
 * construction. Two joins count as equal when both tables and the condition match, whatever their
 * type. clone returns a plain SQLJoin.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;

public class SQLEJoin extends SQLJoin {
	private SQLEJoinView view;

	public SQLEJoin(SQLJoin join, SQLEFactory factory) {
		
		//  Тип соединения
        setType(join.getType());
        
        //  Объект, участвующий в левой части соединения
        if(join.getElement1() instanceof SQLEFrom){
            setElement1(join.getElement1());
        }else{
            setElement1(factory.getSQLEFrom(join.getElement1()));
        }

        //  Объект, участвующий в правой части соединения
        if(join.getElement2() instanceof SQLEFrom){
            setElement2(join.getElement2());
        }else{
            setElement2(factory.getSQLEFrom(join.getElement2()));
        }

        //  Выражение лежащее в основе соединения
        setExpression(new SQLExpression());           
        if(join.getExpression().getLeft() instanceof SQLEField){
           getExpression().setLeft(join.getExpression().getLeft());
        }else{
           getExpression().setLeft(factory.getSQLEField((SQLField)join.getExpression().getLeft()));
        }           
        if(join.getExpression().getRight() instanceof SQLEField){
           getExpression().setRight(join.getExpression().getRight());
        }else{
           getExpression().setRight(factory.getSQLEField((SQLField)join.getExpression().getRight()));
        }
        getExpression().setOperator(join.getExpression().getOperator());
        
		
		// The view is created last, once the type, tables and condition are all set.
		view = new SQLEJoinView(this);
	}

	public boolean equals(Object join) {
		if (join instanceof SQLJoin) {
			// The join type is not compared, so an INNER and an outer join over the same tables
			// and condition are equal. SQLEJoinList relies on this equality when it checks for
			// duplicates.
			return  (((Object) this.getElement1()).equals(((SQLJoin)join).getElement1()) 
				&& ((Object) this.getElement2()).equals(((SQLJoin)join).getElement2())	
				&& this.getExpression().equals(((SQLJoin)join).getExpression()));
		}
		return false;
	}

	public SQLEJoinView getView() {
		return view;
	}
	
    /**
     *  @return Clone of this element.
     */        
	public Object clone() {
		// The clone is a plain SQLJoin with no view. If a part fails to clone, the error is only
		// printed and the partly filled join is returned.
		SQLJoin c = new SQLJoin();
		c.setType(getType());
		try {
			c.setElement1(getElement1().clone());
			c.setElement2(getElement2().clone());
			c.setExpression((SQLExpression)getExpression().clone());
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return c;
	}
	

}
