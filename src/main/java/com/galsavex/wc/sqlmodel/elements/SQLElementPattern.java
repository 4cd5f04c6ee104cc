/*
 * Represents a placeholder written as "$" plus type letters plus a number, standing for any
 * element whose kind is among a set of allowed kinds. getElementPattern parses the text and maps
 * each letter through addType to bits in a BitSet. Bits 0 to 11 are the SQLElement kind ids, and
 * bits 12 to 15 are four extra categories beyond them. The trailing number is kept separately, and
 * equality and hashing use both the bit set and the number.
 */
package com.galsavex.wc.sqlmodel.elements;

import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLElementPattern extends SQLElement {
    private static final long serialVersionUID = 2302378551512301878L;
    /**
     * The initial capacity of 15 bits is only a hint; setting bit 15 grows the set.
     */
    private BitSet types = new BitSet(countConstants + 3);
    private int number;
    public SQLElementPattern() {
        super();
        elementID = SQLElement.idSQLElementPattern;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
    /**
     * Codes below 16 set their own bit. Code 16 sets bits 0 to 10, every kind id except the
     * pattern kind itself, and code 17 sets the extra bits 12 to 15 plus the conditional bit 5.
     * Codes above 17 change nothing, and negative codes throw.
     */
    public void addType(int type) {
        if (type < 0) {
            throw new IllegalArgumentException("type < 0, type = " + type);
        }
        if (type < countConstants) {
            getTypes().set(type);
        } else if (type < countConstants + 4) {
            getTypes().set(type);
        } else if (type == countConstants + 4) {
            // BitSet.set(from, to) excludes to, so idSQLElementPattern (11) stays clear.
            getTypes().set(idSQLOperator, idSQLElementPattern);
        } else if (type == countConstants + 5) {
            getTypes().set(countConstants, countConstants + 4);
            getTypes().set(idSQLConditional);
        }
    }
    /**
     * Value 4 sets bits 12, 13 and 14, because the range end 15 is exclusive; any other value v
     * sets bit 12 + v, so 1 sets bit 13.
     */
    public void addSQLConditional(int subQueryType) {
        if (subQueryType == 4) {
            getTypes().set(idSQLList + 1 + 1, countConstants + 3);
        } else {
            getTypes().set(idSQLList + 1 + 1 + subQueryType);
        }
    }
    public static SQLElementPattern getElementPattern(String pattern) {
        // Group 1 captures the letters and group 2 the decimal number, and the whole string must
        // match.
        Pattern pat = Pattern.compile("\\$([aceEfFloOpsCBILN]+)([0-9]+)");
        Matcher matcher = pat.matcher(pattern);
        if (matcher.matches()) {
            SQLElementPattern elem = new SQLElementPattern();
            String s = matcher.group(1);
            char ch;
            String number = matcher.group(2);
            // Each letter adds its bits, so repeated letters are harmless. For "$fc3" this sets
            // bits 2 and 9 and number 3, printing "types = {2, 9} number = 3".
            for (int i = 0; i < s.length(); i++) {
                ch = s.charAt(i);
                switch (ch) {
                case 'C':
                    elem.addType(SQLElement.countConstants + 5);
                    break;

                case 'O':
                    elem.addType(SQLElement.idSQLOrderElement);
                    break;
                case 'o':
                    elem.addType(SQLElement.idSQLOperator);
                    break;
                case 'e':
                    elem.addType(SQLElement.countConstants + 4);
                    break;
                case 'E':
                    elem.addType(SQLElement.idSQLExpression);
                    break;
                case 'f':
                    elem.addType(SQLElement.idSQLField);
                    break;
                case 'F':
                    elem.addType(SQLElement.idSQLFunc);
                    break;
                case 'a':
                    elem.addType(SQLElement.idSQLAlias);
                    break;
                case 'l':
                    elem.addType(SQLElement.idSQLList);
                    break;
                case 'c':
                    elem.addType(SQLElement.idSQLConst);
                    break;
                case 'p':
                    elem.addType(SQLElement.idSQLParameter);
                    break;
                case 's':
                    elem.addType(SQLElement.idSQLSubQuery);
                    break;
                case 'B':
                    elem.addType(SQLElement.countConstants + 2);
                    break;
                case 'I':
                    elem.addType(SQLElement.countConstants + 1);
                    break;
                case 'L':
                    elem.addType(SQLElement.countConstants + 3);
                    break;
                case 'N':
                    elem.addType(SQLElement.countConstants);
                    break;
                default:
                    throw new IllegalArgumentException("Can not parse string params, param = '" + s + "', ch ='" + ch + "'");
                }
            }
            // Integer.parseInt throws NumberFormatException when the digits exceed the int range.
            elem.setNumber( Integer.parseInt(number));
            return elem;
        } else {
            throw new IllegalArgumentException("Can not parse string params, params = '" + pattern + "'");
        }
    }
    public static boolean isElementPattern(String pattern) {
        // Must stay identical to the expression in getElementPattern so both accept the same
        // texts.
        Pattern pat = Pattern.compile("\\$([aceEfFloOpsCBILN]+)([0-9]+)");
        Matcher matcher = pat.matcher(pattern);
        return matcher.matches();
    }
    public SQLElement clone() throws CloneNotSupportedException {
        SQLElementPattern p = (SQLElementPattern) super.clone();
        // super.clone leaves the BitSet shared, so the copy gets a new one, filled bit by bit up
        // to the source's size.
        p.setTypes(new BitSet(this.getTypes().size()));
        for (int i = 0; i < this.getTypes().size(); i++) {
            p.getTypes().set(i, this.getTypes().get(i));
        }
        return p;
    }
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("types = ").append(getTypes().toString()).append(" number = ").append(getNumber());
        return buf.toString();
    }
    public boolean equals( Object o) {
        if (this == o){
            return true;
        }
        // The getClass comparison means a subclass instance never equals an instance of this
        // class.
        if ((o == null) || (getClass() != o.getClass())){
            return false;
        }
        SQLElementPattern that = (SQLElementPattern) o;
        if (getNumber() != that.getNumber()){
            return false;
        }
        return getTypes().equals(that.getTypes());
    }
    public int hashCode() {
        int result;
        result = getTypes().hashCode();
        result = 29 * result + getNumber();
        return result;
    }
    /**
     * Prints the parsed bit sets of sample patterns that together use every letter.
     */
    public static void main(String[] args) {
        System.out.println(getElementPattern("$aceEfFloOpsCBILN1"));
        System.out.println(getElementPattern("$acEfFloOpsBILN2"));
        System.out.println(getElementPattern("$acEfFloOps10"));
        System.out.println(getElementPattern("$BILN12"));
        System.out.println(getElementPattern("$e14"));
        System.out.println(getElementPattern("$C16"));
    }
    public BitSet getTypes() {
        return types;
    }
    public void setTypes(BitSet types) {
        this.types = types;
    }
}
