/*
 * Builds the SQL model of a fact descriptor's query and runs the semantic analyzer over queries.
 * getSelectForFactDscr parses the descriptor's stored SQL, applies the filter through
 * AddSqlProcessor, and ANDs the condition from getAlternativeFilter into every select.
 * getSelectForFactDscrPk narrows that result to the key of the descriptor's table. analyse
 * configures a fresh SemanticAnalyzer from its flags and runs it on the query wrapped in an
 * SQLRoot. All members are static and the class holds no state.
 */
package com.galsavex.wc.dda;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.filtermodel.AddSqlProcessor;
import com.galsavex.wc.jdbc.Template;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.errors.SemanticAnalyzerException;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.SemanticAnalyzer;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.wcexception.WCException;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds and checks the queries of fact descriptors: the descriptor's select with a filter, the
 * select of its primary keys, the condition of an alternative descriptor, and the semantic
 * analysis that every query passes before it runs.
 */
public final class StandardQueryGenerator
{
  /**
   * Only static members; never instantiated.
   */
  private StandardQueryGenerator()
  {
  }

  /**
   * Runs the semantic analysis on the query: fields are qualified, '*' expanded and access rights
   * checked through callback (none when it is null).
   *
   * @param aliases when given, the select list of a select keeps only these aliases
   * @param onlyNecessaryFields the select list is reduced to what the query needs
   * @param factDscrQuery the query reads a fact descriptor (form mode: joins the user may not read
   *        are stripped instead of failing)
   * @param replaceAliases aliases of the select list used in WHERE and ORDER BY are replaced by
   *        their expressions
   */
  public static void analyse(SQLQuery query, @Nullable CallbackSemanticParams callback, @Nullable Collection<String> aliases,
                             boolean onlyNecessaryFields, boolean factDscrQuery, boolean replaceAliases)
      throws SemanticAnalyzerException
  {
    // Delegates with no DBMS templates, so gee* functions are left as they are.
    analyse(query, callback, aliases, onlyNecessaryFields, factDscrQuery, replaceAliases, null);
  }

  /**
   * The same, with the templates of the DBMS that runs the query (its gee* functions turned into
   * the DBMS's own SQL); none when templates is null.
   */
  public static void analyse(SQLQuery query, @Nullable CallbackSemanticParams callback, @Nullable Collection<String> aliases,
                             boolean onlyNecessaryFields, boolean factDscrQuery, boolean replaceAliases,
                             @Nullable List<Template> templates)
      throws SemanticAnalyzerException
  {
    // Trimming runs before the analyzer so that asterisk expansion and list reduction see only the
    // requested aliases. Only a plain select is trimmed; a UNION keeps its lists.
    if (aliases != null && query instanceof SQLSelect)
    {
      ExtraFunc.cleanSelectList(((SQLSelect) query).getSelectList(), aliases);
    }
    SemanticAnalyzer analyzer = new SemanticAnalyzer();
    analyzer.setNormalizeField(true);
    analyzer.setReplaceAsterisk(true);
    analyzer.setAccessRights(callback != null);
    analyzer.setModificationSelectList(onlyNecessaryFields);
    // Form mode is switched on only for a plain select, even when factDscrQuery is true for a
    // UNION.
    analyzer.setExecuteForm(factDscrQuery && query instanceof SQLSelect);
    analyzer.setReplaceWhereAndOrderAliases(replaceAliases);
    // The callback is set only when given, matching setAccessRights above, which checks rights
    // only in that case.
    if (callback != null)
    {
      analyzer.setCallbackSemanticParams(callback);
    }
    if (templates != null)
    {
      analyzer.setTemplate(true);
      analyzer.setTemplates(templates);
    }
    // The analyzer works on the root wrapping the query, so the passed query object is the one it
    // changes; problems surface as SemanticAnalyzerException.
    analyzer.execute(new SQLRoot(query));
  }

  /**
   * The condition that keeps the rows of an alternative fact descriptor: the table's inner type
   * field equals the descriptor's inner type value; null for a descriptor that is not
   * alternative (or whose table has no inner type field).
   */
  @Nullable
  public static SQLElement getAlternativeFilter(String model, @Nullable FactDscrValue fd)
  {
    if (fd == null || !fd.isAlternative())
    {
      return null;
    }
    TableValue table = fd.getTable();
    // A missing table makes innerField null, so such a descriptor also yields null.
    TableFieldValue innerField = table == null ? null : table.getInnerTypeTableField();
    if (innerField == null)
    {
      return null;
    }
    // The field is qualified by the table's name, and the descriptor's inner type value becomes an
    // Integer constant compared with it.
    return GenerateNodes.genFieldEqualConst(table.getName(), innerField.getName(), Integer.valueOf(fd.getInnerTypeValue()));
  }

  /**
   * The select of the fact descriptor (its SQL) with the filter and the alternative condition
   * applied to every select.
   */
  @NotNull
  public static SQLAbstractSelect getSelectForFactDscr(FactDscrValue fd, @Nullable AddSqlValue filter,
                                                       SessionInstanceInterface sessionInstance, Object bankId)
      throws WCException
  {
    SQLValue sql = fd.getSQL();
    if (sql == null)
    {
      // A descriptor without SQL fails with META_MODEL_OBJECT_NOT_FOUND, naming the descriptor.
      throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "SQL of FactDscr " + fd.getName());
    }
    SQLQuery query;
    try
    {
      // Any parse failure is rethrown as ERROR_SQL_GENERATE with the original exception as cause.
      query = WcDbmsFactory.getInstance().getXmlParser().parseQuery(sql.getQuery());
    }
    catch (Exception e)
    {
      throw new DDAException(DDAErrors.ERROR_SQL_GENERATE, e);
    }
    // Only a select or a UNION of selects is accepted; any other statement fails with
    // SYSTEM_AGREEMENTS.
    if (!(query instanceof SQLAbstractSelect))
    {
      throw new DDAException("SQL of FactDscr " + fd.getName() + " is not a select", DDAErrors.SYSTEM_AGREEMENTS);
    }
    try
    {
      // The filter is applied before the alternative condition. A null filter changes nothing. The
      // CreateException comes from the processor's constructor fetching the metamodel manager.
      new AddSqlProcessor(sessionInstance, bankId).process(query, filter);
    }
    catch (javax.ejb.CreateException e)
    {
      throw new DDAException(DDAErrors.CANT_GET_DATAACCESS, e);
    }
    SQLElement alternative = getAlternativeFilter(sessionInstance.getModel(), fd);
    if (alternative != null)
    {
      // In a UNION each member select receives the condition, and the same element object is
      // passed to every one of them.
      if (query instanceof SQLUnion)
      {
        for (SQLUnionSelect us : (SQLUnion) query)
        {
          us.getSelect().addWhereAnd(alternative);
        }
      }
      else
      {
        query.addWhereAnd(alternative);
      }
    }
    return (SQLAbstractSelect) query;
  }

  /**
   * The select of the primary keys of the fact descriptor's table for the rows the filter keeps.
   */
  @NotNull
  public static SQLSelect getSelectForFactDscrPk(FactDscrValue fd, @Nullable AddSqlValue filter,
                                                 SessionInstanceInterface sessionInstance, Object bankId)
      throws WCException
  {
    // The table is checked first, so a descriptor without a table fails before its SQL is parsed.
    TableValue table = fd.getTable();
    if (table == null)
    {
      throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "Table of FactDscr " + fd.getName());
    }
    SQLAbstractSelect select = getSelectForFactDscr(fd, filter, sessionInstance, bankId);
    // A key select needs one FROM of the descriptor's table, so a UNION is refused with
    // SYSTEM_AGREEMENTS.
    if (!(select instanceof SQLSelect))
    {
      throw new DDAException("SQL of FactDscr " + fd.getName() + " is a UNION; its keys need a single select", DDAErrors.SYSTEM_AGREEMENTS);
    }
    try
    {
      // The filtered select is reshaped for the table's key field by ExtraFunc; its failure is
      // rethrown as ERROR_SQL_GENERATE.
      return (SQLSelect) ExtraFunc.modifySelectForPkField(select, table);
    }
    catch (com.galsavex.wc.sqlmodel.errors.ExtraFuncException e)
    {
      throw new DDAException(DDAErrors.ERROR_SQL_GENERATE, e);
    }
  }
}
