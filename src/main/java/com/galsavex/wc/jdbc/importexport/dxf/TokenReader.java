/*
 * Reads a line-based stream as pairs of lines, an integer code line then a value line, and exposes
 * the current pair through getters. nextRead parses the code, resolves its Group and ValueType,
 * keeps the trimmed value text, parses it as an int or double when the type asks for it, and for
 * STRING values looks it up as a Token. Pairs whose code has no Group are logged and skipped.
 * unread() makes the next nextRead keep the current pair, so a caller can peek at one pair and
 * hand it back.
 */
package com.galsavex.wc.jdbc.importexport.dxf;

import com.galsavex.wc.jdbc.importexport.EofImportException;
import com.galsavex.wc.jdbc.importexport.ImportException;
import com.galsavex.wc.jdbc.importexport.ImportExportErrors;
import com.galsavex.wc.jms.messages.ShowDialog;
import com.galsavex.wc.util.Log;

import java.io.IOException;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

class TokenReader {
    private com.galsavex.wc.util.DataReader reader;
    /**
     * текущая строка
     */
    private int line = 0;
    /**
     * значение внутренней структуры, при unread() развернуть строку назад
     * и отменить чтение..
     */
    private boolean unreadToken;

    protected ValueType type;
    private Group group;
    private Token token;
    /**
     * Set once the code line comes back null; after that every nextRead throws EofImportException.
     */
    private boolean eof = false;
    private ShowDialog errors;
    private Logger logger;

    /**
     * Kept even when the code maps to no Group, so skipCode can log it.
     */
    protected int code;
    private Integer intVal;
    private Double doubleVal;
    private String stringVal;

    public TokenReader(com.galsavex.wc.util.DataReader reader, ShowDialog errors) {
        this.reader = reader;
        this.errors = errors;
    }

    /**
     * On the first null code line this sets eof, nulls group and token and returns normally, so
     * the caller first sees a null getGroup(); only the following call throws.
     */
    public void nextRead() throws ImportException, EofImportException {
        if(eof) throw new EofImportException(ImportExportErrors.IMPORT_ERROR);
        try {
            if (!unreadToken) {
              clearLastToken();
              String codeText;
              codeText = reader.readLine();
              if(codeText ==null) {
                  eof =true;
                  group =null;
                  token =null;
                  return;
              }
              try {
                  codeText = codeText.trim();
                  // A code line such as " 10" is trimmed to "10"; text that is not an integer
                  // raises EXPECTED_INTEGER carrying that text.
                  code = Integer.valueOf(codeText);
                  group = Group.getGroupByCode(code);
              } catch (NumberFormatException e) {
                  throw new ImportException(ImportExportErrors.EXPECTED_INTEGER, codeText, e);
              }
              String valText = reader.readLine();
              // A missing value line leaves group and token null without setting eof or counting
              // lines.
              if(valText ==null) {
                  group =null;
                  token =null;
                  return;
              }
              valText = valText.trim();

              type= Group.getTypeFromCode(code);
              stringVal= valText;
              if(type!=null) {
                  switch (type) {
                      case INTEGER:
                          try {
                              intVal = Integer.valueOf(valText);
                          } catch (NumberFormatException e) {
                              throw new ImportException(ImportExportErrors.EXPECTED_INTEGER, valText, e);
                          }
                          break;
                      case DOUBLE:
                          try {
                              doubleVal = Double.valueOf(valText);
                          } catch (NumberFormatException e) {
                              throw new ImportException(ImportExportErrors.EXPECTED_DOUBLE, valText, e);
                          }
                          break;
                      case STRING:
                          // Only STRING values are looked up as keywords; an unknown word leaves
                          // token null.
                          token= Token.getToken(valText);
                          break;
                  }
              }
              // The pair just read is logged and the next pair is read in its place by recursion,
              // so a run of unknown codes recurses once per pair.
              if(group ==null) {
                  skipCode();
                  nextRead();
              }
                // After a skip this runs for both the skipped and the replacing pair, so line
                // stays at two per pair consumed.
                line += 2;
          }
            // Clearing here means an unread pair is returned exactly once more.
            unreadToken =false;
        } catch (IOException e) {
            throw new ImportException(ImportExportErrors.IMPORT_ERROR,e);
        }
    }

    private Logger getLogger() {
        if(logger==null) {
            logger= Log.getLogger(this);
        }

        return logger;
    }

    private void skipCode() {
        StringBuilder text = new StringBuilder(40);
        text.append("line: ").append(getLine());
        text.append(" unknown code: ").append(code);
        text.append(" value: ").append(getObject());

        String value = text.toString();
        getLogger().warning(value);
    }

    /**
     * очистка значении типоа и токын для проверки ошибки позже
     */
    private void clearLastToken() {
        // Resets values so getObject reflects only the pair about to be read; group and code are
        // overwritten by the read itself.
        intVal = null;
        doubleVal = null;
        stringVal = null;
        token=null;
    }

    public ValueType getType() {
        return type;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Unboxes intVal, so call it only after an INTEGER pair; otherwise intVal is null and unboxing
     * throws NullPointerException.
     */
    public int getInteger() {
        return intVal;
    }

    public double getDouble() {
        return doubleVal;
    }

    public Object getObject() {
        // Prefers the parsed number: an INTEGER pair yields the Integer, a DOUBLE pair the Double,
        // any other pair its text.
        if(intVal!=null) return intVal;
        if(doubleVal!=null) return doubleVal;
        return stringVal;
    }

    public String getString() {
        return stringVal;
    }

    public Token getToken() {
        return token;
    }

    /**
     * вернуть на одну строку назад, чтобы новое чтение вернуло свежую
     * текущую строку.
     */
    public void unread() {
        unreadToken = true;
    }

    public int getLine() {
        // Reports the count as if the pair handed back by unread() had not been read yet.
        if(unreadToken) {
            return line-2;
        }
        return line;
    }

    @Nullable
    public Operator getOperator() {
        Token token = getToken();
        if (token == null) {
            return null;
        }
        return new Operator(getGroup(), token);
    }

    public static class Operator {
        private Group group;
        private Token token;

        public Operator(Group group, Token token) {
            this.group = group;
            this.token = token;
        }

        public Group getGroup() {
            return group;
        }

        public Token getToken() {
            return token;
        }

        /**
         * Compares group and token by reference, consistent with hashCode, so an Operator can
         * serve as a map key.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Operator)) return false;

            Operator operator = (Operator) o;

            if (group != operator.group) return false;
            if (token != operator.token) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = (group != null ? group.hashCode() : 0);
            result = 31 * result + (token != null ? token.hashCode() : 0);
            return result;
        }

        public String toString() {
            return group + " " + token;
        }
    }
}
