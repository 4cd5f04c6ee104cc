/*
 * Keeps a tree of filter conditions as a Swing tree model and tests metadata objects against it.
 * Nodes hold Condition objects, group objects or group-closing marker strings. Edits go through
 * tree walkers, and each addition reruns UpdateConditionTreeWalker so every condition knows
 * whether a sibling follows it. find compares one field of an object with the first condition
 * only, using findAll and fieldName when the object types differ. filter instead turns the whole
 * tree into an SQL select, has the DBMS client parse it, and evaluates the WHERE clause against
 * the object's field values with the inner STWFilter.
 */
package com.galsavex.wc.sqleditor.filter;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditional;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalLike;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.util.STW.BaseSTW;
import com.galsavex.wc.sqlmodel.util.STW.STW;
import com.galsavex.wc.swing.treewalker.CollectNodesTreeWalker;
import com.galsavex.wc.swing.treewalker.CollectTreeWalker;
import com.galsavex.wc.swing.treewalker.FindOrReplaceTreeWalker;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SqlFilter extends DefaultTreeModel{

    private Locale locale;
    private ResourceBundle resource;
    /**
     * When true, find may match objects of a type other than the first condition's by looking up
     * the column whose localized header equals fieldName.
     */
    private boolean findAll;
    /**
     * Holds localized header text, not a raw field name, since find compares it with resource
     * strings.
     */
    private String fieldName;

    public SqlFilter(TreeNode root, Locale locale) {
        super(root);
        this.locale = locale;
        // Supplies localized column headers under keys of the form tablehead.<lowercased field
        // name>, used by toVector and find.
        resource = ResourceBundle.getBundle("com.galsavex.wc.sqleditor.resources.Constants", locale);
    }

    public void addCondition(Condition condition){
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(condition);
        ((DefaultMutableTreeNode)this.root).add(dmtn);
        // Recomputes the has-next flag on every condition, because the previous last child now has
        // a sibling.
        UpdateConditionTreeWalker uctw = new UpdateConditionTreeWalker(this);
        uctw.walkUp(null);
    }

    public DefaultMutableTreeNode addCondition(Condition condition, DefaultMutableTreeNode parent, int position){
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(condition);
        parent.insert(dmtn, position);
        // Mirrors the insert in the group's own condition list at the same position, so the tree
        // and the group stay in step.
        if(parent.getUserObject() instanceof ConditionGroup){
            ConditionGroup cg = (ConditionGroup)parent.getUserObject();
            cg.insertCondition(condition, position);
        }
        UpdateConditionTreeWalker uctw = new UpdateConditionTreeWalker(this);
        uctw.walkUp(null);
        return dmtn;
    }

    public ArrayList getConditions(){
        ArrayList al = new ArrayList();
        // Condition.class tells the walker what to gather into al; toVector casts every gathered
        // entry to Condition.
        CollectTreeWalker ctw = new CollectTreeWalker(this, Condition.class);
        ctw.walkUp(al);
        return al;
    }

    public Condition getCondition(int index){
        FindOrReplaceTreeWalker tw = new FindOrReplaceTreeWalker(this, index, null, false);
        // The walk starts with a counter of 0, and the walker's result is taken as the condition
        // at the given index.
        return (Condition)tw.walkUp(new Integer(0));
    }

    public Vector toVector(){
        ArrayList al = getConditions();
        Vector v = new Vector(al.size());
        for (int i = 0; i < al.size(); i++) {
            Vector v1 = new Vector(3);
            Condition c = (Condition)al.get(i);
            // Each row has three cells: localized field header, comparison text and value. A
            // missing header key makes getString throw MissingResourceException.
            v1.add(resource.getString("tablehead."+c.getFieldValue().toLowerCase()));
            v1.add(c.getCompare(c.getCompareType()));
            v1.add(c.getValue());
            v.add(v1);
        }
        return v;
    }

    public void removeAllConditions(){
        // Replacing the root rather than removing children also drops groups, and setRoot notifies
        // listeners of the structure change.
        setRoot(new DefaultMutableTreeNode());
    }

    public void removeCondition(int index){
        // Same walk as getCondition, but the final flag asks the walker to remove the found node.
        FindOrReplaceTreeWalker tw = new FindOrReplaceTreeWalker(this, index, null, true);
        tw.walkUp(new Integer(0));
    }

    public void updateCondition(int index, Condition condition){
        // Passes the new condition as the replacement for the one found at index.
        FindOrReplaceTreeWalker tw = new FindOrReplaceTreeWalker(this, index, condition, false);
        tw.walkUp(new Integer(0));
    }

    public int getMetaObjectTypeForFind(){
        return getCondition(0).getMetaObject().getMetaObjectType();
    }

    public Object clone(){
        // The copy wraps the same root node, so edits through either model affect both. findAll
        // and fieldName start at their defaults in the copy.
        return new SqlFilter(root, locale);
    }

    public boolean find(MetaObject mo) {
        boolean res = false;
        // With no conditions the result stays false. Only the first condition is ever used.
        if(getConditions().size()>0){
            Condition condition = getCondition(0);
            int fieldNum = condition.getFieldNum();
            // A field index belongs to the condition's object type. It is therefore discarded when
            // the types differ, and recovered only through the header search.
            if(condition.getMetaObject().getMetaObjectType()!=mo.getMetaObjectType()){
                fieldNum = -1;
                if (findAll && fieldName!=null) {
                    for (int i = 0; i < mo.getMetaObjectFieldNames().length; i++) {
                        // Matches by localized header text, so fieldName must equal the string the
                        // resource gives, for example the text shown in toVector's first cell.
                        if(resource.getString("tablehead."+mo.getMetaObjectFieldNames()[i].toLowerCase()).equals(fieldName)){
                            fieldNum = i;
                            break;
                        }
                    }
                }
            }
            if(fieldNum>-1){
                Object value1 = mo.getMetaObjectFieldValue(fieldNum);
                Object value2 = condition.getValue();
                // Values of different classes never match. For example, an Integer field against a
                // Long value gives false without any comparison.
                if(value1.getClass().equals(value2.getClass())){
                    res = compareObjects(value1, value2, condition.getCompareType());
                }
            }
        }
        return res;
    }

    public boolean filter(MetaObject mo, DbmsClientInterface dcif) throws WCException {
        boolean res = true;
        // With no conditions the WHERE is null, and every object passes.
        SQLWhere where = getSQLWhere(dcif);
        if(where!=null){
            STWFilter stwf = new STWFilter(mo);
            STW stw = new STW(stwf, where, false);
            try {
                // A failed walk is only printed. The result is then whatever the last evaluated
                // comparison left behind.
                stw.execute();
            }
            catch (STWException e) {
                e.printStackTrace();
            }
            // lastCompare is overwritten at every evaluated node, so this is the result of the
            // last node the walk reached.
            res = stwf.getCompare();
        }
        return res;
    }

    private SQLWhere getSQLWhere(DbmsClientInterface dcif) throws WCException{
        String query = "";
        if(((DefaultMutableTreeNode)getRoot()).getChildCount()>0){
            CollectNodesTreeWalker cntw = new CollectNodesTreeWalker(this);
            ArrayList listQueries = new ArrayList();
            cntw.walkDown(listQueries);
            SQLRoot root = null;
            // Only the WHERE part of this query is returned, so the table name has no effect on
            // evaluation.
            query = "select * from users where ";
            // Starts at 1, skipping the first collected entry. Each condition is told whether more
            // entries follow it.
            for (int i = 1; i < listQueries.size(); i++) {
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)listQueries.get(i);
                Object uo = dmtn.getUserObject();
                if(uo instanceof Condition){
                    Condition c = (Condition)uo;
                    query += c.getSqlString(i!=listQueries.size()-1);
                }
                else if (uo.equals("  )    ")) {
                    String subquery = "";
                    String subAND_OR = "";
                    // Two trailing spaces lose one, so the AND/OR checks below see a connector
                    // ending in a single space.
                    if (query.endsWith("  ")) {
                        subquery = query.substring(0, query.length() - 1);
                    }
                    else {
                        subquery = query;
                    }
                    if (subquery.endsWith("AND ")) {
                        subAND_OR = subquery.substring(subquery.length() - 4);
                        subquery = subquery.substring(0, subquery.length() - 4);
                    }
                    if (subquery.endsWith("OR ")) {
                        subAND_OR = subquery.substring(subquery.length() - 3);
                        subquery = subquery.substring(0, subquery.length() - 3);
                    }
                    query = subquery + ")";
                    if (i+1!=listQueries.size()) {
                        query+=" "+subAND_OR+" ";
                    }
                    else {
                        query+="";
                    }
                }
                else {
                    // Any other entry opens a group.
                    query+="(";
                }
            }
            try{
                // Parsing happens in the DBMS client. An EJBException from it is rewrapped as a
                // WCException with REMOTE_ERROR.
                root = dcif.parseSql(query);
            }
            catch(EJBException e){
                throw new WCException(CommonErrors.REMOTE_ERROR, e);
            }
            // Takes the WHERE clause of the first parsed query.
            return ((SQLSelect) root.sqlQueryList.get(0)).getWhere();
        }
        return null;
    }

    /**
     * Compares a field value with a condition value by compare type. Booleans are handled for
     * equality only, numeric checks use doubleValue, and string checks lowercase both sides. An
     * unlisted type returns true. For example, ANYPARTSTRING on 'Hello' and 'ELL' gives
     * 'hello'.indexOf('ell') = 1, so true.
     */
    private boolean compareObjects(Object value1, Object value2, int type){
        boolean res = true;
        switch (type) {
            case Condition.EQUALITY:
                if(value1 instanceof Boolean){
                    res = ((Boolean)value1).booleanValue() == ((Boolean)value2).booleanValue();
                }
                else {
                    // Numbers of any subclass compare as doubles, so an Integer 3 equals a Double
                    // 3.0 here.
                    res = ((Number)value1).doubleValue() == ((Number)value2).doubleValue();
                }
                break;
            case Condition.NOTEQUALITY:
                if(value1 instanceof Boolean){
                    res = ((Boolean)value1).booleanValue() != ((Boolean)value2).booleanValue();
                }
                else {
                    res = ((Number)value1).doubleValue() != ((Number)value2).doubleValue();
                }
                break;
            case Condition.MORE:
                res = ((Number)value1).doubleValue() > ((Number)value2).doubleValue();
                break;
            case Condition.MOREOREQUALITY:
                res = ((Number)value1).doubleValue() >= ((Number)value2).doubleValue();
                break;
            case Condition.LESS:
                res = ((Number)value1).doubleValue() < ((Number)value2).doubleValue();
                break;
            case Condition.LESSOREQUALITY:
                res = ((Number)value1).doubleValue() <= ((Number)value2).doubleValue();
                break;
            case Condition.COMPLETSTRING:
                res = ((String)value1).toLowerCase().equals(((String)value2).toLowerCase());
                break;
            case Condition.COMPLETSTRINGNOTEQUAL:
                res = !((String)value1).toLowerCase().equals(((String)value2).toLowerCase());
                break;
            case Condition.BEGINSTRING:
                res = ((String)value1).toLowerCase().startsWith(((String)value2).toLowerCase());
                break;
            case Condition.BEGINSTRINGNOTEQUAL:
                res = !((String)value1).toLowerCase().startsWith(((String)value2).toLowerCase());
                break;
            case Condition.ANYPARTSTRINGNOTEQUAL:
                res = ((String)value1).toLowerCase().indexOf(((String)value2).toLowerCase())<0;
                break;
            case Condition.ANYPARTSTRING:
                res = ((String)value1).toLowerCase().indexOf(((String)value2).toLowerCase())>-1;
                break;
        }
        return res;
    }

    public boolean isFindAll() {
        return findAll;
    }

    public void setFindAll(boolean findAll) {
        this.findAll = findAll;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Walks a parsed WHERE clause and evaluates it against one object's field values. The result
     * for each element is stored in expressions under that SQL element, so a parent expression can
     * combine its children's results.
     */
    private class STWFilter extends BaseSTW{

        private MetaObject filterObj;
        /**
         * Result of the most recently evaluated node. It stays false if nothing was evaluated.
         */
        private boolean lastCompare = false;
        private HashMap expressions = new HashMap();

        private STWFilter(MetaObject filterObj){
            super();
            this.filterObj = filterObj;
        }

        public boolean getCompare() {
            return lastCompare;
        }

        public boolean OutSQLExpression(SQLExpression sqlexpr) throws STWException {
            // A field on the left marks a leaf comparison of that field with a constant on the
            // right.
            if(sqlexpr.getLeft().GetElementID()==SQLElement.idSQLField){
                String field = ((SQLField)sqlexpr.getLeft()).getField();
                String[] names = filterObj.getMetaObjectFieldNames();
                // names.length serves as the not-found value. An unknown field yields false
                // without calling compareObjects.
                int fieldNum = names.length;
                for (int i = 0; i < names.length; i++) {
                    // Object field names are matched against the SQL field name uppercased.
                    if(names[i].equals(field.toUpperCase())){
                        fieldNum = i;
                        break;
                    }
                }
                Object obj1 = fieldNum<names.length ? filterObj.getMetaObjectFieldValue(fieldNum) : null;
                Object obj2 = ((SQLConst)sqlexpr.getRight()).getValue();
                // The SQL operator is turned into a Condition compare type, so the same comparison
                // rules as in find apply.
                boolean b = fieldNum<names.length && compareObjects(obj1, obj2, Condition.getCompareFromSql(sqlexpr.getOperator().getValue(), null));
                expressions.put(sqlexpr, b);
                lastCompare = b;
            }
            else{
                // A child is an expression or a LIKE; both store their result under themselves.
                Boolean b1 = (Boolean)expressions.get(sqlexpr.getLeft());
                Boolean b2 = (Boolean)expressions.get(sqlexpr.getRight());
                boolean res = false;
                // AND needs both children true and OR needs either; any other operator yields
                // false. Both children must already have been visited so that their results are in
                // the map.
                if((sqlexpr.getOperator().getValue()==SQLOperator.AND && b1 && b2)||
                   (sqlexpr.getOperator().getValue()==SQLOperator.OR && (b1||b2))){
                    res = true;
                }
                expressions.put(sqlexpr, res);
                lastCompare = res;
            }
            return true;
        }

        public boolean OutSQLConditional(SQLConditional sqlcond) throws STWException {
            // Only LIKE conditionals with a field on the left are evaluated. Others store nothing
            // and leave lastCompare unchanged.
            if(sqlcond.GetTypeOfConditional()==SQLConditional.idLike){
                SQLConditionalLike like = (SQLConditionalLike)sqlcond;
                if(like.getValue1().GetElementID()==SQLElement.idSQLField){
                    String field = ((SQLField)like.getValue1()).getField();
                    String[] names = filterObj.getMetaObjectFieldNames();
                    int fieldNum = names.length;
                    for (int i = 0; i < names.length; i++) {
                        if(names[i].equals(field.toUpperCase())){
                            fieldNum = i;
                            break;
                        }
                    }
                    Object obj1 = fieldNum<names.length ? filterObj.getMetaObjectFieldValue(fieldNum) : null;
                    String obj2 = (String)((SQLConst)like.getValue2()).getValue();
                    // Asterisks are dropped from the pattern before comparing, so '*abc*' becomes
                    // 'abc'. The unmodified pattern goes to getCompareFromSql, with 1 for NOT LIKE
                    // and 0 otherwise, to choose the compare type.
                    String obj2Stripped = obj2.replaceAll("\\*+", "");
                    boolean b = fieldNum<names.length && compareObjects(obj1, obj2Stripped, Condition.getCompareFromSql(like.GetNOT() ? 1 : 0, obj2));
                    expressions.put(sqlcond, b);
                    lastCompare = b;
                }
            }
            return true;
        }
    }

}
