/*
 * Rewrites SQL model elements by pattern. As a tree walker leaves each element, this class tries
 * the initial patterns in order. On the first match it swaps the element for a clone of the result
 * pattern at the same index. Matching walks the tree and the pattern side by side, compares each
 * element kind by its own rule, and records in patternElements what each placeholder matched. The
 * same map instance is handed to the ReplacerSTW that then walks the cloned result, so that walk
 * sees the captures of the successful match.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLElementPattern;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditional;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalBetween;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalLike;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.util.STW.BaseModifySTW;
import com.galsavex.wc.sqlmodel.util.STW.STW;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MatcherSTW extends BaseModifySTW {

    /**
     * Patterns to look for. Entry i pairs with entry i of resultPattern.
     */
    protected List<SQLElement> initialPattern = null;
    /**
     * Replacement templates. One is cloned on each use, so the template object itself is never set
     * as the replacement node.
     */
    protected List<SQLElement> resultPattern = null;
    /**
     * Cleared before each pattern is tried, so captures from a pattern that failed do not carry
     * into the next one. After a match it holds only that pattern's captures.
     */
    protected Map<SQLElement, SQLElement> patternElements = new HashMap<SQLElement, SQLElement>();//key=>SQLElementPattern, value=>SQLElement
    /**
     * Receives this same map instance at construction, so it works with whatever patternMatching
     * stored for the current match.
     */
    ReplacerSTW repSTW = new ReplacerSTW(patternElements);
    /**
     * Walker that runs repSTW over a cloned result pattern in OutSQLElement. It is pointed at the
     * clone for each use and set back to null afterwards.
     */
    STW stw = STW.GetSTW(repSTW, null, true);
    private int countReplace = 0;

    /**
     * @param initialPattern List<SQLElement>, SQLElement - модель SQLNode
     * @param resultPattern List<SQLElement>, SQLElement - модель SQLNode. Могут содержать
     * SQLElementPattern
     **/
    public MatcherSTW(List<SQLElement> initialPattern, List<SQLElement> resultPattern) throws IllegalArgumentException {
        this.initialPattern = initialPattern;
        this.resultPattern = resultPattern;
        // Patterns are paired by index, so lists of unequal length are rejected. A null list fails
        // at the size() call with a NullPointerException.
        if (initialPattern.size() != resultPattern.size()) {
            throw new IllegalArgumentException("initialPattern.size() == " + initialPattern.size() + "resultPattern.size() == " + resultPattern.size());
        }
    }

    @Override
    public boolean OutSQLElement(SQLElement node) throws STWException {
        boolean pat = false;
        int patNum = 0;
        // The first pattern that matches wins and later ones are not tried. patNum is left at the
        // winning index for the resultPattern lookup below.
        for (; patNum < initialPattern.size(); patNum++) {
            patternElements.clear();
            pat = patternMatching(node, initialPattern.get(patNum));
            if (pat) {
                break;
            }
        }
        if (pat) {
            try {
                // The clone is walked by stw, with repSTW holding this match's captures, and is
                // then installed as this walker's replacement with the modify flag set.
                SQLElement replaceElement = resultPattern.get(patNum).clone();
                stw.setNode(replaceElement);
                stw.execute();
                // Detaches the processed clone from the shared walker, so stw holds no element
                // between matches.
                stw.setNode(null);
                setReplaceNode(replaceElement);
                setModify(true);
                countReplace++;
            } catch (CloneNotSupportedException e) {
                throw new STWException(resultPattern.get(patNum).toString(), e);
            }
        }
        // Returns true whether or not a replacement happened. A match is signalled only through
        // setModify and setReplaceNode.
        return true;

    }

    /**
     * Returns whether tree has the shape of pattern. Identical objects match at once. Elements of
     * different kinds match only when the pattern is a placeholder. Elements of the same kind are
     * compared by the case for that kind, with children compared recursively.
     */
    protected boolean patternMatching(SQLElement tree, SQLElement pattern) throws STWException {
        boolean res = false;
        if (tree == pattern) {
            return true;
        }
        if (tree.GetElementID() != pattern.GetElementID()) {
            if (pattern.GetElementID() == SQLElement.SQLElementPatternEl) {
//для одинаковых SQLElementPattern необходимо использовать один и тот же элемент SQLElement
                res = equals((SQLElementPattern) pattern, tree);
                // On a repeat of a bound placeholder, the new subtree is compared with the bound
                // one, and both are concrete trees at that point. E.g. with placeholder P, the
                // pattern P + P matches a + a but not a + b, because the second call compares b
                // with the stored a.
                SQLElement captured = patternElements.get(pattern);
                if (res && captured != null) {
                    res = patternMatching(tree, captured);
                } else if (res) {
                    // The matched subtree is stored under the placeholder. A later use of the
                    // same placeholder must match the stored subtree.
                    patternElements.put(pattern, tree);
                }
            }
            // A kind mismatch where the pattern is not a placeholder ends here with false.
            return res;
        }
        switch (tree.GetElementID()) {
            case SQLElement.SQLAliasEl: {
                SQLAlias treeSQLAlias = (SQLAlias) tree;
                SQLAlias patternSQLAlias = (SQLAlias) pattern;
                res = treeSQLAlias.getAlias().equalsIgnoreCase(patternSQLAlias.getAlias()) && patternMatching(treeSQLAlias.getElement(), patternSQLAlias.getElement());
            }
            break;

            // Reached when both tree and pattern are placeholders, since their element IDs are
            // then equal.
            case SQLElement.SQLElementPatternEl:
                throw new IllegalArgumentException("Argument tree is pattern");


            case SQLElement.SQLListEl: {
                SQLList treeSQLList = (SQLList) tree;
                SQLList patternSQLList = (SQLList) pattern;
                // Lists must be the same length and are compared pair by pair. Through the &&
                // short-circuit, the first failing pair stops further recursion, so placeholders
                // later in the list stay unbound.
                if (treeSQLList.getValues().size() == patternSQLList.getValues().size()) {
                    res = true;
                    for (int i = 0; i < treeSQLList.getValues().size(); i++) {
                        res = res && patternMatching((SQLElement) treeSQLList.getValues().get(i), (SQLElement) patternSQLList.getValues().get(i));
                    }
                } else {
                    res = false;
                }
            }
            break;

            case SQLElement.SQLSubQueryEl:
                //Данное условие можно корректировать для работы подзапросов
                res = false;
                break;

            case SQLElement.SQLElementEl: {
                // This kind, and the field, parameter and constant kinds below, rely on the
                // element's own equals and bind nothing.
                res = tree.equals(pattern);
            }
            break;

            case SQLElement.SQLOrderEl: {
                SQLOrderElement treeSQLOrder = (SQLOrderElement) tree;
                SQLOrderElement patternSQLOrder = (SQLOrderElement) pattern;
                // The sort direction must agree before the sorted element is compared.
                res = treeSQLOrder.isAsc() == patternSQLOrder.isAsc();
                res = res && patternMatching(treeSQLOrder.getElement(), patternSQLOrder.getElement());
            }
            break;

            case SQLElement.SQLExpressionEl: {
                SQLExpression treeSQLExpression = (SQLExpression) tree;
                SQLExpression patternSQLExpression = (SQLExpression) pattern;
                // Left, operator and right are compared in that order, binding placeholders from
                // left to right. The operator may itself be matched by a placeholder.
                res = patternMatching(treeSQLExpression.getLeft(), patternSQLExpression.getLeft());
                res = res && patternMatching(treeSQLExpression.getOperator(), patternSQLExpression.getOperator());
                res = res && patternMatching(treeSQLExpression.getRight(), patternSQLExpression.getRight());
            }
            break;

            case SQLElement.SQLFuncEl: {
                SQLFunc treeSQLFunc = (SQLFunc) tree;
                SQLFunc patternSQLFunc = (SQLFunc) pattern;
                // Function names compare case-insensitively, as alias names do. Only then are the
                // arguments matched.
                res = treeSQLFunc.getName().equalsIgnoreCase(patternSQLFunc.getName());
                res = res && patternMatching(treeSQLFunc.getArgs(), patternSQLFunc.getArgs());
            }
            break;

            case SQLElement.SQLFieldEl: {
                res = tree.equals(pattern);
            }
            break;

            case SQLElement.idSQLParameter: {
                res = tree.equals(pattern);
            }
            break;

            case SQLElement.idSQLConst: {
                res = tree.equals(pattern);
            }
            break;

            case SQLElement.SQLConditionalEl: {
                SQLConditional treeSQLConditional = (SQLConditional) tree;
                SQLConditional patternSQLConditional = (SQLConditional) pattern;
                // Conditionals of different types never match. Within one type, the operands are
                // matched by position.
                if (treeSQLConditional.GetTypeOfConditional() != patternSQLConditional.GetTypeOfConditional()) {
                    return false;
                }
                switch (treeSQLConditional.GetTypeOfConditional()) {
                    case SQLConditional.COND_BET: {
                        SQLConditionalBetween treeSQLConditionalBetween = (SQLConditionalBetween) tree;
                        SQLConditionalBetween patternSQLConditionalBetween = (SQLConditionalBetween) pattern;
                        res = patternMatching(treeSQLConditionalBetween.getValue1(), patternSQLConditionalBetween.getValue1());
                        res = res && patternMatching(treeSQLConditionalBetween.getValue2(), patternSQLConditionalBetween.getValue2());
                        res = res && patternMatching(treeSQLConditionalBetween.getValue3(), patternSQLConditionalBetween.getValue3());
                    }
                    break;

                    case SQLConditional.COND_IN: {
                        SQLConditionalIn treeSQLConditionalIn = (SQLConditionalIn) tree;
                        SQLConditionalIn patternSQLConditionalIn = (SQLConditionalIn) pattern;
                        res = patternMatching(treeSQLConditionalIn.getValue(), patternSQLConditionalIn.getValue());
                        res = res && patternMatching(treeSQLConditionalIn.getListValues(), patternSQLConditionalIn.getListValues());
                    }
                    break;
                    case SQLConditional.COND_LIKE: {
                        SQLConditionalLike treeSQLConditionalLike = (SQLConditionalLike) tree;
                        SQLConditionalLike patternSQLConditionalLike = (SQLConditionalLike) pattern;
                        res = patternMatching(treeSQLConditionalLike.getValue1(), patternSQLConditionalLike.getValue1());
                        res = res && patternMatching(treeSQLConditionalLike.getValue2(), patternSQLConditionalLike.getValue2());
                    }
                    break;
                    case SQLConditional.COND_NULL: {
                        SQLConditionalNULL treeSQLConditionalNULL = (SQLConditionalNULL) tree;
                        SQLConditionalNULL patternSQLConditionalNULL = (SQLConditionalNULL) pattern;
                        res = patternMatching(treeSQLConditionalNULL.getValue(), patternSQLConditionalNULL.getValue());
                    }
                    break;
                    default: {
                        // A conditional type with no case here never matches.
                        res = false;
                    }
                }

            }
            break;

            default:
                // Any other element kind is reported with error code 8020 instead of being treated
                // as a mismatch.
                throw new STWException(8020, "tree.GetElementID()" + String.valueOf(tree.GetElementID()));
        }

        return res;
    }

    /**
     * Decides whether a placeholder accepts an element by its kind alone, without looking at its
     * contents. A conditional is accepted either by the entry for the conditional element ID or by
     * the entry for its specific conditional type.
     */
    protected boolean equals(SQLElementPattern sqlElementPattern, SQLElement node) {
        // types is indexed by element ID. Conditionals that fail that test are looked up at
        // countConstants plus their conditional type.
        if (sqlElementPattern.getTypes().get(node.GetElementID())) {
            return true;
        }
        if (node.GetElementID() == SQLElement.SQLConditionalEl) {
            int numType = SQLElement.countConstants + ((SQLConditional) node).GetTypeOfConditional();
            return sqlElementPattern.getTypes().get(numType);
        }
        return false;
    }

    /**
     * Total successful replacements since construction. It is never reset.
     */
    public int getCountReplace() {
        return countReplace;
    }
}
