/*
 * Resolves a report graphic-object set's source string into graph ids, storing them in gos.objects
 * and filling in the set's layer name, layer id or zone data type. The caller must supply a
 * BeanShell interpreter that already defines ctx (a SourceContext) and modelId, plus the scripted
 * methods getVal, getTableNameByPkName, getAltFieldNameByPkName, paramArray, getSqlRoot and
 * readData. The first character of the source picks the path: an inline SELECT is parsed, a '#'
 * value is read as a comma list of ids, a '$' value names a stored SQL with parameters, and
 * anything else becomes a generated query on the layer's table. Every path that yields an SQLRoot
 * ends in one readData call, whose graphid column gives the ids.
 */
package com.galsavex.wc.report.element;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.procedure.context.SourceContext;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Log;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static members; the private constructor stops instances.
 */
class SourceTranslator {

  private SourceTranslator() {
  }

  /**
   * Passes the argument as the interpreter variable sourceArg rather than splicing it into the
   * script text. The finally block unsets it even when eval throws, so a later script never sees a
   * stale sourceArg.
   */
  private static Object evalWithArg(Interpreter interpreter, String script, String arg) throws EvalError {
    interpreter.set("sourceArg", arg);
    try {
      return interpreter.eval(script);
    }
    finally {
      interpreter.unset("sourceArg");
    }
  }
  
  /**
   * Script failures whose cause is a ReportException are rethrown unchanged; other failures are
   * wrapped as UNHANDLED_EXCEPTION. gos.objects is replaced only when at least one id is found, so
   * an empty result keeps its earlier value.
   */
  public static void translateSource(RGPParams.GOSet gos, Interpreter interpreter) throws ReportException {
    Logger logger = Log.getLogger();
    String metaSource = gos.metaSource;

    logger.log(Level.FINER, "ENTRY ms=" + metaSource);

    int nAlt = 0;
    String tableId = gos.tableId;
    String tableName;
    // table id may carry an alternative number after '!'
    int posAlt = tableId.indexOf('!');
    // For example "T!2" gives nAlt = 2 and tableId "T". The alternative number is used only when
    // the query is generated from a field name.
    if (posAlt != -1)  {
      nAlt = Integer.parseInt(tableId.substring(posAlt+1));
      tableId = tableId.substring(0, posAlt);
    }

    LayerValue layerVal;
    try {
      layerVal = (LayerValue) evalWithArg(interpreter,
        "com.galsavex.wc.metamodel.valueobject.LayerValue.getLayerByPKTableFieldNameAndInnerType(" + 
          "sourceArg" + 
          ", modelId" + 
          ", ctx.getMmm()" +
        ")",
        gos.tableId
      );
    } 
    catch (EvalError e) {
      // Any interpreter failure during the layer lookup becomes UNHANDLED_EXCEPTION. A lookup that
      // returns no layer becomes the "layer not found" error below.
      throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
    }

    if (layerVal == null)
      throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, "layer not found");

    // An empty layer name, or one equal to the raw table id, takes the layer's own name. layerId
    // is always refreshed.
    if (gos.layerName == null || gos.layerName.length() == 0 || gos.layerName.equals(gos.tableId))
      gos.layerName = layerVal.getName();
    gos.layerId = layerVal.getId();
      
    if (metaSource == null || metaSource.length() == 0) {
      logger.log(Level.FINEST, "empty string, equals to GraphID");
      // An empty source falls through to the generated-query branch, which filters on the graphid
      // field.
      metaSource = "graphid";
    }

    String zoneMark = "";
    char c0 = metaSource.charAt(0);
    if (c0 == '*') {
      // A bare "*" marks the whole set as a zone and skips any id lookup. A longer "*..." is
      // handled as the text after the star.
      if (metaSource.length() == 1) {
        logger.log(Level.FINER, "RETURN *");
        gos.dataType = RGPParams.GOSet.LayerDataType.Zone;                  
        return;
      }
      metaSource = metaSource.substring(1);
      zoneMark = "*";
      logger.log(Level.FINEST, "has zone");
    }
    else if (Character.isDigit(c0))
      metaSource = '$' + metaSource;

    SQLRoot sqlRoot = null;
    Map map = null;

    // Only the lower-cased copy is used for prefix tests; metaSource keeps its case for parsing
    // and lookups.
    String tmp = metaSource.toLowerCase();

    if(tmp.startsWith("select ")) {
      logger.log(Level.FINER, "SELECT found");
      try {
        sqlRoot = ((SourceContext) interpreter.get("ctx")).getDbmsClient().parseSql(metaSource);
      }
      catch(Exception e) {
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }
    }
    else if(tmp.charAt(0) == '#') {  
      logger.log(Level.FINEST, "sharp found");
      if (metaSource.length() == 1) {
        logger.log(Level.FINER, "RETURN empty string, errorneous source");
        return;
      }

      //here is a list of graphid, only
      String srcText = metaSource.substring(1);
      String graphids;
      try {
        Object o = evalWithArg(interpreter, "getVal(sourceArg);", srcText);
        // As for a field source below, no value gives no ids and gos.objects is left as it was.
        if (o == null) {
          logger.log(Level.FINER, "RETURN empty string, empty field value");
          return;
        }
        graphids = o.toString();
      }
      catch (EvalError e) {
        if (e.getCause() instanceof ReportException)
          throw (ReportException) (e.getCause());
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }
      logger.log(Level.FINER, "RETURN list of graphid");

      // Splits on commas with optional surrounding whitespace, so "3, 7,x" yields 3 and 7. "x"
      // fails to parse, prints a trace and is skipped. sqlRoot stays null, so no query runs.
      String[] oarray = graphids.split("\\s*,\\s*");
      List list = new ArrayList(oarray.length);
      for (String gid : oarray) {
        try {
          list.add(new GPair(Integer.parseInt(gid), ""));
        }
        catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      if (list.size() > 0)
        gos.objects = (GPair[]) list.toArray(new GPair[list.size()]);
    }
    else if(tmp.charAt(0) == '$') {
      logger.log(Level.FINEST, "buck found");
      if (metaSource.length() == 1) {
        logger.log(Level.FINER, "RETURN empty string, errorneous source");
        return;
      }

      String srcText = metaSource.substring(1);
      Object o;
      try {
        o = evalWithArg(interpreter, "getVal(sourceArg);", srcText);
      }
      catch (EvalError e) {
        if (e.getCause() instanceof ReportException)
          throw (ReportException) (e.getCause());
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }
      // If getVal returns null, the text after '$' is used as written.
      if (o != null) {
        srcText = o.toString();
        logger.log(Level.FINEST, "source is the field name, source=" + srcText);
      }

      String stmp = srcText.toLowerCase();
      if(!stmp.startsWith("select ")) {   //may be sql reference
        try  {
          logger.log(Level.FINEST, "source is sqlName");        
          // The tokenizer is reconfigured so that different character codes separate tokens or
          // join words. The first token names the stored SQL and the rest become its parameters.
          StreamTokenizer streamtokenizer = new StreamTokenizer(new StringReader(srcText));
          streamtokenizer.whitespaceChars(44, 44);
          streamtokenizer.wordChars(0, 32);
          streamtokenizer.wordChars(47, 47);
          streamtokenizer.wordChars(34, 34);
          streamtokenizer.wordChars(95, 95);
          if(streamtokenizer.nextToken() == StreamTokenizer.TT_EOF)  {
            logger.log(Level.FINER, "RETURN empty string, tokenizer EOF");        
            return;
          }

          String sqlName = streamtokenizer.sval;
          if(sqlName == null) {
            // A numeric first token names "SQL" plus its integer part, so 12 gives "SQL12". A
            // value of 0 leaves sqlName null.
            if(streamtokenizer.nval != 0D)
              sqlName = "SQL" + (int)streamtokenizer.nval;
          }

          ArrayList params = new ArrayList(3);
          while(true) {
            int i = streamtokenizer.nextToken();
            if(i == StreamTokenizer.TT_EOF) break;
            if(i == StreamTokenizer.TT_NUMBER) {
              // Numbers are passed in Double.toString form, so 5 becomes "5.0".
              params.add(Double.toString(streamtokenizer.nval)); continue;
            }
            // Type 39 is how StreamTokenizer reports a string quoted by that character; its
            // unquoted text is added as is.
            if(i == 39) {
              params.add(streamtokenizer.sval); continue;
            }
            if(i == StreamTokenizer.TT_WORD) {
              String v;

              while (true) {
                // A '#word' parameter reads the field value and turns it into an OR filter. A
                // value of "3,7" gives "graphid=3 OR graphid=7"; a null value gives "".
                if (streamtokenizer.sval.charAt(0) == '#') {
                  Object gv = evalWithArg(interpreter, "getVal(sourceArg);", streamtokenizer.sval.substring(1));
                  v = gv != null ? gv.toString() : null;
                  if (v == null) {
                    params.add("");
                    break;
                  }
                  StringTokenizer st = new StringTokenizer(v, ", ");
                  v = "";
                  String sep = "";
                  while (st.hasMoreTokens()) {
                    v += sep + "graphid=" + st.nextToken();
                    sep = " OR ";
                  }
                  params.add(v);
                  break;
                }
                // Any other word is replaced by its getVal value, or "" when that is null. Each
                // inner loop runs once and breaks.
                Object val = evalWithArg(interpreter, "getVal(sourceArg);", streamtokenizer.sval);
                params.add(val != null ? val : "");
                break;
              }
            }
          }
          logger.log(Level.FINEST, "sqlName=" + sqlName + ", params=" + params);        

          // paramArray's result is kept only when it is a Map. Otherwise readData later gets an
          // empty HashMap.
          Object mapo = BshUtil.getMethod(interpreter, "paramArray", new Class[]{List.class}).invoke(new Object[]{params}, interpreter);
          if (mapo instanceof Map)
            map = (Map) mapo;          
          sqlRoot = (SQLRoot) BshUtil.getMethod(interpreter, "getSqlRoot", new Class[]{String.class}).invoke(new Object[]{sqlName}, interpreter);          
        }
        catch (IOException e) {
          throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, "Can't tokenize string", e);
        }
        catch (Throwable e) {
          throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
      }
      else  {
        logger.log(Level.FINER, "SELECT found under buck");
        try {
          // Here the SELECT text comes from the field value or the '$' text, not from metaSource
          // directly.
          sqlRoot = ((SourceContext) interpreter.get("ctx")).getDbmsClient().parseSql(srcText);
        }
        catch(Exception ex) {
          throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, ex);
        }
      }
    }
    else {
      logger.log(Level.FINEST, "now we need to construct sql...");

      // Builds SELECT graphid FROM <table> WHERE <metaSource> = <field value>. For tableId "T!2"
      // and source "code" with value 17, this gives WHERE code = 17 AND <alt field> = 2.
      sqlRoot = new SQLRoot();
      SQLSelect sqlSelect = new SQLSelect();
      sqlRoot.addQuery(sqlSelect);

      SQLSelectList sqlSelectList = new SQLSelectList();
      sqlSelectList.add(new SQLField("graphid", true));
      sqlSelect.setSelectList(sqlSelectList);

      SQLFrom sqlFrom = new SQLFrom();
      try {
        tableName = (String) evalWithArg(interpreter, "getTableNameByPkName(sourceArg);", tableId);
      }
      catch (EvalError e) {
        if (e.getCause() instanceof ReportException)
          throw (ReportException) (e.getCause());
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }

      sqlFrom.add(new SQLField(tableName, false));
      sqlSelect.setFrom(sqlFrom);
      logger.log(Level.FINEST, "tableName=" + tableName);

      Object fieldValue;
      try {
        fieldValue = evalWithArg(interpreter, "getVal(sourceArg);", metaSource);
      }
      catch (EvalError e) {
        if (e.getCause() instanceof ReportException)
          throw (ReportException) (e.getCause());
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }
      // A null field value ends the method with no query and leaves gos.objects unchanged.
      if (fieldValue == null) {
        logger.log(Level.FINER, "RETURN empty string, empty field value");
        return;
      }
      logger.log(Level.FINEST, "fieldValue=" + fieldValue);

      SQLExpression sqlExpression = new SQLExpression(new SQLField(metaSource), new SQLOperator(SQLOperator.EQUAL), new SQLConst(FieldTypes.UNDEFINED, fieldValue));
      SQLWhere sqlWhere = new SQLWhere(sqlExpression);      

      if (nAlt != 0)  {
        String altFieldName;
        try {
          altFieldName = (String) evalWithArg(interpreter, "getAltFieldNameByPkName(sourceArg);", tableId);
        }
        catch (EvalError e) {
          if (e.getCause() instanceof ReportException)
            throw (ReportException) (e.getCause());
          throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        logger.log(Level.FINEST, "alt field=" + altFieldName);

        SQLExpression sqlExpression1 = new SQLExpression(new SQLField(altFieldName), new SQLOperator(SQLOperator.EQUAL), new SQLConst(FieldTypes.INTEGER, new Integer(nAlt)));
        // Wraps the existing WHERE element and the alternative-number test in one AND expression.
        sqlExpression = new SQLExpression(new SQLOperator(SQLOperator.AND), sqlWhere.getElement(), sqlExpression1);
        sqlWhere.setElement(sqlExpression);
      }
      sqlSelect.setWhere(sqlWhere);
    }

    if (sqlRoot != null) {
      try  {
        // readData always gets a non-null parameter map. Rows with a null graphid are skipped, and
        // any other value must be a Number.
        DataSet dataSet = (DataSet) BshUtil.getMethod(interpreter, "readData", new Class[]{SQLRoot.class, Map.class}).invoke(new Object[]{sqlRoot, map == null ? new HashMap(): map}, interpreter);
        List list = new ArrayList();
        while (dataSet.next()) {
          Object field = dataSet.getField("graphid");
          if (field != null)
            list.add(new GPair(((Number) field).intValue(), ""));
        }
        if (list.size() > 0)
          gos.objects = (GPair[]) list.toArray(new GPair[list.size()]);

      }
      catch (TargetError ex) {
        // A TargetError is unwrapped so CANT_READ_DATA carries the exception thrown inside the
        // script rather than the interpreter wrapper.
        throw new ReportException(ReportErrors.CANT_READ_DATA, ex.getTarget());
      }
      catch (Throwable ex) {
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, ex);
      }
    }
  }
}
