/*
 * Walks a parsed SQL tree depth-first and reports each visited node to a BaseSTW handler, which
 * can also ask for nodes to be replaced or removed. Each node kind has a private method that calls
 * the handler's In callback, descends into children only when it returns true, and then calls the
 * matching Out callback; leaf elements get a single Active callback instead. After most child
 * visits the parent asks isModify(); if it is set, the parent takes replaceNode(), stores it in
 * that child's slot, then calls finishReplaceNode(). Replacement is only possible when
 * canTreeModify is true; otherwise a modify request throws CanNotModifyException.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLQueryList;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLElementPattern;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditional;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalBetween;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalLike;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.errors.modify.CanNotModifyException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLFromAndGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLHaving;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLPartQuery;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhereAndHaving;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;

import java.util.List;

/**
 * Sql-Tree-Walker
 */
public class STW{
	/**
	 * Handler that receives every callback and owns the modify state (isModify, replaceNode,
	 * finishReplaceNode) that this walker reads after child visits.
	 */
	private BaseSTW base;
	/**
	 * Start node for execute(); when built from an SQLRoot it is the root's query list.
	 */
	private SQLNode node;

	/**
	 * Fixed at construction; decides whether a handler's modify request is applied or rejected
	 * with CanNotModifyException.
	 */
	public final boolean canTreeModify;

	/**
	 * Leaves base and node null, so setBase and setNode or setRoot must be called before
	 * execute(); otherwise getBase().initialize throws NullPointerException.
	 */
	public STW(boolean isModify){
		canTreeModify = isModify;
	}

	/**
	 * Обработка дерева с запретом изменения дерева@
	 * @param base - базовый обработчик
	 * @param node - узел, с которого надо начинать обработку
	 */
	public STW(BaseSTW base, SQLNode node){
		setBase(base);
		setNode(node);
		// Read-only walk: the first time the handler reports isModify() after a child visit, the
		// walk stops with CanNotModifyException.
		canTreeModify = false;
	}

	/**
	 * Обработка дерева с запретом изменения дерева@
	 * @param base - базовый обработчик
	 * @param root - узел, с которого надо начинать обработку
	 */
	public STW(BaseSTW base,  SQLRoot root){
		setBase(base);
		// Only the root's query list is kept, so later changes to the root's field are not seen by
		// this walker.
		setNode(root.sqlQueryList);
		canTreeModify = false;
	}

	/**
	 * Обработка дерева с возможно разрешением изменения дерева@
	 * @param base - базовый обработчик
	 * @param node - узел, с которого надо начинать обработку
	 * @param canTreeModify - разрешение на произведение изменения дерева
	 */
	public STW(BaseSTW base, SQLNode node, boolean canTreeModify){
		setBase(base);
		setNode(node);
		this.canTreeModify = canTreeModify;
	}

	/**
	 * Обработка дерева с возможно разрешением изменения дерева@
	 * @param base - базовый обработчик
	 * @param root - узел, с которого надо начинать обработку
	 * @param canTreeModify - разрешение на произведение изменения дерева
	 */
	public STW(BaseSTW base,  SQLRoot root, boolean canTreeModify){
		setBase(base);
		setNode(root.sqlQueryList);
		this.canTreeModify = canTreeModify;
	}

	/**
	 * Создать обработчик STW
	 * @param base - базовый обработчик
	 * @param node - узел, с которого надо начинать обработку
	 * @return STW
	 */
	public static STW GetSTW(BaseSTW base, SQLNode node){
		// Always read-only, since it delegates to the two-argument constructor.
		return new STW(base, node);
	}
	
	/**
	 * Создать обработчик STW
	 * @param base - базовый обработчик
	 * @param root - узел, с которого надо начинать обработку
	 * @return STW
	 */
	public static STW GetSTW(BaseSTW base, SQLRoot root){
		// Passes the root's query list as a plain node, so this walker is also read-only.
		return new STW(base, root.sqlQueryList);
	}

	/**
	 * Создать обработчик STW
	 * @param base - базовый обработчик
	 * @param node - узел, с которого надо начинать обработку
	 * @param canTreeModify - возможность изменеия дерева
	 * @return STW
	 */
	public static STW GetSTW(BaseSTW base, SQLNode node, boolean canTreeModify){
		// Only factory that can produce a walker allowed to modify the tree.
		return new STW(base, node, canTreeModify);
	}

	/**
	 * Начать обработку дерева
	 * 
	 * @throws STWException
	 */
	public void execute() throws STWException{
		// The handler receives this walker before any callback, so it can read canTreeModify or
		// call back into it during the walk.
		getBase().initialize(this);
		// Exceptions from any callback or from a rejected modification propagate out of execute()
		// and end the walk at that point.
		activeSQLNode(getNode());
	}

	/**
	 * Обрабатывает узел дерева и его потомков
	 * @throws STWException
	 */
	public void activeSQLNode(SQLNode node) throws STWException {
		// A null child is skipped without InSQLNode or OutSQLNode; callers rely on this for
		// optional slots such as a missing WHERE.
		if (node == null){
			return;
		}
		// Dispatch is by GetNodeID(), and each cast assumes the id matches the class; an object
		// reporting the wrong id would fail with ClassCastException outside the modify try blocks.
		if (getBase().InSQLNode(node)){
			switch (node.GetNodeID()){
				case SQLNode.idElement:
					activeSQLElement((SQLElement)node);
					break;
				case SQLNode.idQuery:
					activeSQLQuery((SQLQuery)node);
					break;
				case SQLNode.idQueryList:
					// Queries are visited in list order; this loop does not consult isModify, so a
					// replacement requested for a whole query is not applied here.
					for (SQLQuery query:(SQLQueryList)node){
						activeSQLNode(query);
					}
					break;
				case SQLNode.idPart:
					activeSQLPartQuery((SQLPartQuery)node);
					break;
				default:
					// The exception is thrown before OutSQLNode, so the handler sees an In without
					// a matching Out for this node.
					throw new STWException(8020, "unit.GetNodeID() = "+node.GetNodeID() + " unit.toString():"+node.toString());
			}
		}
		// Called even when InSQLNode returned false, so Out callbacks always pair with In for
		// known node kinds.
		getBase().OutSQLNode(node);
	}

	private void activeSQLQuery(SQLQuery query) throws STWException{
		if (getBase().InSQLQuery(query)){
			// Same In, dispatch, Out pattern one level down: a SELECT is reported as InSQLNode,
			// InSQLQuery, InSQLSelect, then the Outs in reverse order.
			switch (query.GetQueryID()){
				case SQLQuery.idSELECT:
					activeSQLSelect((SQLSelect)query);
					break;
				case SQLQuery.idUNION:
					activeSQLUnion((SQLUnion)query);
					break;
				case SQLQuery.idINSERT:
					activeSQLInsert((SQLInsert)query);
					break;
				case SQLQuery.idUPDATE:
					activeSQLUpdate((SQLUpdate)query);
					break;
				case SQLQuery.idDELETE:
					activeSQLDelete((SQLDelete)query);
					break;
				default:
					throw new STWException(8020, "unit.GetQueryID() = "+query.GetQueryID());
			}
		}
		getBase().OutSQLQuery(query);
	}

	private void activeSQLPartQuery(SQLPartQuery query) throws STWException{
		if (getBase().InSQLPartQuery(query)){
			// Parts of a query are reached through their parent's getters, which pass through
			// activeSQLNode with the part id.
			switch (query.getPartID()){
				case SQLPartQuery.idFrom:
					activeSQLFrom((SQLFrom)query);
					break;
				case SQLPartQuery.idGroup:
					activeSQLGroup((SQLGroup)query);
					break;
				case SQLPartQuery.idHaving:
					activeSQLHaving((SQLHaving)query);
					break;
				case SQLPartQuery.idJoinList:
					activeSQLJoinList((SQLJoinList)query);
					break;
				case SQLPartQuery.idJoin:
					activeSQLJoin((SQLJoin)query);
					break;
				case SQLPartQuery.idOrder:
					activeSQLOrder((SQLOrder)query);
					break;
				case SQLPartQuery.idSelectList:
					activeSQLSelectList((SQLSelectList)query);
					break;
				case SQLPartQuery.idWhere:
					activeSQLWhere((SQLWhere)query);
					break;
				case SQLPartQuery.idUnionSelect:
					activeSQLUnionSelect((SQLUnionSelect)query);
					break;
				default:
					throw new STWException(8020, "unit.getPartID() = "+query.getPartID()+ " unit.toString():"+query.toString());
			}
		}
		getBase().OutSQLPartQuery(query);
	}

	private void activeSQLDelete(SQLDelete delete) throws STWException{
		if (getBase().InSQLDelete(delete)){
			// Visits the table first, then the WHERE part; the handler sees them in that order.
			activeSQLNode(delete.getTable());
			// After a child visit the handler may have asked for that child to be swapped; this
			// block applies the swap to the DELETE's table slot.
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						// A null replacement means deletion, which a single-valued slot cannot
						// accept, so it is rejected.
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ delete.getTable().getClass().getName());
						}
						// The cast checks the replacement type; for example a handler returning an
						// SQLConst here causes ClassCastException, rewrapped below.
						delete.setTable((SQLField)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					// Reached only after the slot was updated; when an exception is thrown above,
					// finishReplaceNode is not called.
					getBase().finishReplaceNode();
				}
				else{
					// Read-only walker: any modify request is an error rather than being ignored.
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				}
			}
			// getWhere() may be null, in which case activeSQLNode returns at once, but isModify is
			// still checked below.
			activeSQLNode(delete.getWhere());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							// A DELETE with no WHERE and a pending modify request would call
							// getClass() on null here and throw NullPointerException.
							throw new CanNotModifyException("Can not delete node, expected "+ delete.getWhere().getClass().getName());
						}
						delete.setWhere((SQLWhere)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				}
			}
		}
		getBase().OutSQLDelete(delete);
	}

	private void activeSQLInsert(SQLInsert insert) throws STWException{
		if (getBase().InSQLInsert(insert)){
			// INSERT children are visited as table, optional field list, then either the SELECT
			// source or the VALUES list.
			activeSQLNode(insert.getTable());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ insert.getTable().getClass().getName());
						}
						insert.setTable((SQLField)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				}
			}

			// The column list is optional; when it is null neither the visit nor the modify check
			// happens.
			if (insert.getFields() != null){
				activeSQLNode(insert.getFields());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ insert.getFields().getClass().getName());
							}
							insert.setFields((SQLList)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					}
				}
			}

			// Only one source is visited: the SELECT when getTypeInsert() is SELECT, otherwise the
			// VALUES list, even if the other field is set.
			if (insert.getTypeInsert()==SQLInsert.TypeInsert.SELECT){
				activeSQLNode(insert.getSelect());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ insert.getSelect().getClass().getName());
							}
							insert.setSelect((SQLSelect)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					}
				}
			}
			else {
				// getValues() is not checked for null; a null list is skipped by activeSQLNode but
				// the modify check still runs.
				activeSQLNode(insert.getValues());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ insert.getValues().getClass().getName());
							}
							insert.setValues((SQLList)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					}
				}
			}
		}
		getBase().OutSQLInsert(insert);

	}

	/**
	 * The list node and its elements are reported separately: InSQLList wraps InListOfFields and
	 * the element visits.
	 */
	private void activeSQLList(SQLList list) throws STWException{
		if (getBase().InSQLList(list)){
			// Elements are edited in place inside getValues(), so a list handler can remove
			// entries by returning a null replacement.
			activeListOfFields(list.getValues());
		}
		getBase().OutSQLList(list);
	}

	private void activeSQLUpdate(SQLUpdate update) throws STWException{
		if (getBase().InSQLUpdate(update)){
			// UPDATE children are visited as table, assignment list, then WHERE.
			activeSQLNode(update.getTable());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ update.getTable().getClass().getName());
						}
						update.setTable((SQLField)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				}
			}

			// Assignments are replaced as a whole SQLList; changes to single assignments happen
			// inside activeListOfFields.
			activeSQLNode(update.getAssignments());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ update.getAssignments().getClass().getName());
						}
						update.setAssignments((SQLList)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				}
			}
			activeSQLNode(update.getWhere());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ update.getWhere().getClass().getName());
						}
						update.setWhere((SQLWhere)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				}
			}
		}
		getBase().OutSQLUpdate(update);
	}

	/**
	 * Shared walker for every list-shaped node (select lists, FROM, GROUP BY, ORDER BY, join
	 * lists, unions, SQLList values); each entry must be an SQLNode.
	 */
	private void activeListOfFields(List list) throws STWException{
		if (getBase().InListOfFields(list)){
			// The size is re-read each pass because removals shrink the list; for example with
			// three entries and entry 1 removed, size drops to 2, i goes back to 0 then forward to
			// 1, which now holds the former third entry.
			for (int i = 0; i < list.size(); i++){
				// The raw list is cast per entry, so a non-SQLNode entry throws ClassCastException
				// outside the try block.
				activeSQLNode((SQLNode)list.get(i));
				if (getBase().isModify()){
					if (canTreeModify){
						SQLNode tempNode;
						try{
							tempNode = getBase().replaceNode();
							// Unlike single slots, a list accepts null as a request to delete the
							// entry.
							if (tempNode != null){
								list.set(i,tempNode);
							}
							else{
								list.remove(i);
								// the next element has shifted into position i
								i--;
							}
						}
						catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						// Called for both a set and a removal, once per handled request.
						getBase().finishReplaceNode();
					}
					else{
						// Even a removal request counts as a modification and is rejected on a
						// read-only walker.
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					}
				}
			}
		}
		// Called even when InListOfFields returned false, so handlers can pair it with the In
		// call.
		getBase().OutSQLListOfFields(list);
	}

	private void activeSQLSelect(SQLSelect select)  throws STWException{
		// SELECT parts are visited in this order: select list, FROM, join list, WHERE, GROUP BY,
		// ORDER BY, HAVING; handlers that track scope see ORDER BY before HAVING.
		if (getBase().InSQLSelect(select)){
			// Each part is optional; a null part is skipped together with its modify check.
			if (select.getSelectList() != null) {
				activeSQLNode(select.getSelectList());

				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ select.getSelectList().getClass().getName());
							}
							select.setSelectList((SQLSelectList)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					}
				}
			}

			// The join list is visited in either branch, so its visit does not depend on FROM
			// being present.
			if (select.getFrom() != null){
				activeSQLNode(select.getFrom());

				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ select.getFrom().getClass().getName());
							}
							select.setFrom((SQLFrom)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					}
				}

				if (select.getJoinList() != null){
					activeSQLNode(select.getJoinList());
					if (getBase().isModify()){
						if (canTreeModify){
							try{
								// No null check here: a null replacement is stored, leaving the
								// SELECT without a join list.
								select.setJoinList((SQLJoinList)getBase().replaceNode());
							} catch(ClassCastException e){
								throw new CanNotModifyException(e);
							}
							getBase().finishReplaceNode();
						}
						else{
							throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
						}
					}
				}
			}
			else{
				// Same join-list handling as in the FROM branch, for a SELECT that has joins but
				// no FROM part.
				if (select.getJoinList() != null){
					activeSQLNode(select.getJoinList());
					if (getBase().isModify()){
						if (canTreeModify){
							try{
								select.setJoinList((SQLJoinList)getBase().replaceNode());
							} catch(ClassCastException e){
								throw new CanNotModifyException(e);
							}
							getBase().finishReplaceNode();
						}
						else{
							throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
						}
					}
				}
			}

			if (select.getWhere() != null){
				activeSQLNode(select.getWhere());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							// No null check: a null replacement is stored as the new WHERE part.
							select.setWhere((SQLWhere)getBase().replaceNode());
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					} // canTreeModify
				} // base.isModify()
			} // select.getWhere()

			if (select.getGroup() != null){
				// GROUP BY, ORDER BY and HAVING slots reject a null replacement, unlike WHERE and
				// the join list.
				activeSQLNode(select.getGroup());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ select.getGroup().getClass().getName());
							}
							select.setGroup((SQLGroup)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					} // canTreeModify
				} // base.isModify()
			} // group

			if (select.getOrder() != null){
				activeSQLNode(select.getOrder());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ select.getOrder().getClass().getName());
							}
							select.setOrder((SQLOrder)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					} // canTreeModify
				} // base.isModify()
			} // order

			if (select.getHaving() != null){
				activeSQLNode(select.getHaving());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ select.getHaving().getClass().getName());
							}
							select.setHaving((SQLHaving)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					} // canTreeModify
				} // base.isModify()
			} // having

		} // base.InSQLSelect(select)
		getBase().OutSQLSelect(select);
	}

	/**
	 * A select list is reported through its own In/Out, then its entries go through
	 * activeListOfFields.
	 */
	private void activeSQLSelectList(SQLSelectList list)  throws STWException{
		if (getBase().InSQLSelectList(list)){
			activeListOfFields(list.getSqlSelectElements());
		}
		getBase().OutSQLSelectList(list);
	}

	/**
	 * A FROM part gets InSQLFrom, then the FromAndGroup callbacks around its list entries.
	 */
	private void activeSQLFrom(SQLFrom from)  throws STWException{
		if (getBase().InSQLFrom(from)){
			activeSQLFromAndGroup(from);
		}
		getBase().OutSQLFrom(from);
	}

	/**
	 * GROUP BY has no callbacks of its own; it goes through InSQLFromAndGroup and
	 * OutSQLFromAndGroup here and again inside activeSQLFromAndGroup.
	 */
	private void activeSQLGroup(SQLGroup group)  throws STWException{
		if (getBase().InSQLFromAndGroup(group)){
			activeSQLFromAndGroup(group);
		}
		getBase().OutSQLFromAndGroup(group);
	}

	/**
	 * Treats the part itself as the list of entries, so removing an entry changes the FROM or
	 * GROUP BY part directly.
	 */
	private void activeSQLFromAndGroup(SQLFromAndGroup group)  throws STWException{
		if (getBase().InSQLFromAndGroup(group)){
			activeListOfFields(group);
		}
		getBase().OutSQLFromAndGroup(group);
	}

	private void activeSQLOrder(SQLOrder order)  throws STWException{
		if (getBase().InSQLOrder(order)){
			// ORDER BY entries are usually SQLOrderElement nodes, each visited through
			// activeSQLOrderElement.
			activeListOfFields(order);
		}
		getBase().OutSQLOrder(order);
	}

	private void activeSQLJoinList(SQLJoinList list)  throws STWException{
		if (getBase().InSQLJoinList(list)){
			// Each entry of the join list is expected to be visited as a join part through
			// activeSQLNode.
			activeListOfFields(list);
		}
		getBase().OutSQLJoinList(list);
	}

	private void activeSQLJoin(SQLJoin join)  throws STWException{
		if (getBase().InSQLJoin(join)){
			// A join is visited as its first element, its second element, then its condition
			// expression.
			activeSQLNode(join.getElement1());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ join.getElement1().getClass().getName());
						}
						join.setElement1((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()

			activeSQLNode(join.getElement2());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ join.getElement2().getClass().getName());
						}
						join.setElement2((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
			// The condition is stored back as an SQLExpression, so a replacement of another
			// element type is rejected.
			activeSQLNode(join.getExpression());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ join.getExpression().getClass().getName());
						}
						join.setExpression((SQLExpression)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLJoin(join);
	}

	private void activeSQLUnion(SQLUnion union)  throws STWException{
		if (getBase().InSQLUnion(union)){
			// The union is itself the list of its member parts, which may be removed by a null
			// replacement.
			activeListOfFields(union);
		}
		getBase().OutSQLUnion(union);
	}

	private void activeSQLUnionSelect(SQLUnionSelect select)  throws STWException{
		if (getBase().InUnionSelect(select)){
			// The wrapped SELECT is visited, but no modify check follows, so a replacement
			// requested for it is not applied here.
			activeSQLNode(select.getSelect());
		}
		getBase().OutUnionSelect(select);
	}

	private void activeSQLHaving(SQLHaving having)  throws STWException{
		if (getBase().InSQLHaving(having)){
			// HAVING and WHERE both end in activeSQLWhereAndHaving, so a handler sees InSQLHaving
			// or InSQLWhere around InSQLWhereAndHaving.
			activeSQLWhereAndHaving(having);
		}
		getBase().OutSQLHaving(having);
	}

	private void activeSQLWhere(SQLWhere where)  throws STWException{
		if (getBase().InSQLWhere(where)){
			activeSQLWhereAndHaving(where);
		}
		getBase().OutSQLWhere(where);
	}

	private void activeSQLWhereAndHaving(SQLWhereAndHaving having)  throws STWException{
		if (getBase().InSQLWhereAndHaving(having)){
			// The clause holds one condition element; replacing it swaps the whole condition, and
			// null is rejected.
			activeSQLNode(having.getElement());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ having.getElement().getClass().getName());
						}
						having.setElement((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLWhereAndHaving(having);
	}

	/**
	 * Обрабатывает элемент в зависимости от его типа
	 * @param element
	 * @throws STWException
	 */
	private void activeSQLElement(SQLElement element)  throws STWException{
		// Elements dispatch on GetElementID(); leaf kinds reach a single Active callback,
		// composite kinds visit their children.
		if (getBase().InSQLElement(element)){
			switch (element.GetElementID()){
				case SQLElement.idSQLAlias:
					activeAlias((SQLAlias)element);
					break;
				case SQLElement.idSQLConditional:
					activeConditional((SQLConditional)element);
					break;
				case SQLElement.idSQLConst:
					activeSQLConst((SQLConst)element);
					break;
				case SQLElement.idSQLElementPattern:
					activeSQLElementPattern((SQLElementPattern)element);
					break;
				case SQLElement.idSQLExpression:
					activeExpression((SQLExpression)element);
					break;
				case SQLElement.idSQLField:
					activeSQLField((SQLField)element);
					break;
				case SQLElement.idSQLFunc:
					activeSQLFunc((SQLFunc)element);
					break;
				case SQLElement.idSQLList:
					activeSQLList((SQLList)element);
					break;
				case SQLElement.idSQLOperator:
					activeOperator((SQLOperator)element);
					break;
				case SQLElement.idSQLOrderElement:
					activeSQLOrderElement((SQLOrderElement)element);
					break;
				case SQLElement.idSQLParameter:
					activeParameter((SQLParameter)element);
					break;
				case SQLElement.idSQLSubQuery:
					activeSQLSubQuery((SQLSubQuery)element);
					break;
				default:
					// Thrown before OutSQLElement, so the handler is left without the Out call for
					// this element.
					throw new STWException(8020, "unit.GetElementID() = "+element.GetElementID() + " unit.toString():"+element.toString());
			}
		}
		getBase().OutSQLElement(element);
	}

	/**
	 * Leaf: no In/Out pair and no children; the handler can still request a replacement, which the
	 * parent applies.
	 */
	private void activeSQLElementPattern(SQLElementPattern pattern)  throws STWException{
		getBase().ActiveSQLElementPattern(pattern);
	}

	private void activeParameter(SQLParameter parameter)  throws STWException{
		getBase().ActiveParameter(parameter);
	}

	private void activeOperator(SQLOperator operator)  throws STWException{
		getBase().ActiveOperator(operator);
	}

	private void activeSQLConst(SQLConst sqlc)  throws STWException{
		getBase().ActiveSQLConst(sqlc);
	}

	private void activeSQLField(SQLField field)  throws STWException{
		getBase().ActiveSQLField(field);
	}

	private void activeExpression(SQLExpression expression)  throws STWException{
		// Expression children are visited as left operand, operator, right operand.
		if (getBase().InSQLExpression(expression)){
			boolean leftDeleted = false;
			boolean rightDeleted = false;
			// The left operand is optional; when it is null no visit and no modify check happen.
			if (expression.getLeft() != null){
				activeSQLNode(expression.getLeft());
				if (getBase().isModify()){
					if (canTreeModify){
						try{
							SQLNode tempNode = getBase().replaceNode();
							if (tempNode == null){
								throw new CanNotModifyException("Can not delete node, expected "+ expression.getLeft().getClass().getName());
							}
							expression.setLeft((SQLElement)tempNode);
						} catch(ClassCastException e){
							throw new CanNotModifyException(e);
						}
						getBase().finishReplaceNode();
					}
					else{
						throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
					} // canTreeModify
				} // base.isModify()
			} // left
			// The operator and right operand are always passed on; a null one is skipped by
			// activeSQLNode but the modify check still runs.
			activeSQLNode(expression.getOperator());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ expression.getOperator().getClass().getName());
						}
						expression.setOperator((SQLOperator)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
			activeSQLNode(expression.getRight());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ expression.getRight().getClass().getName());
						}
						expression.setRight((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()

			if (leftDeleted || rightDeleted){
				SQLElement node = null;
				if (leftDeleted && (!rightDeleted)){
					node = expression.getRight();
				}
				else if (rightDeleted && (!leftDeleted)){
					node = expression.getLeft();
				}
				((BaseModifySTW)getBase()).setModify(true);
				((BaseModifySTW)getBase()).setReplaceNode(node);
			}
		}
		getBase().OutSQLExpression(expression);
	}

	private void activeSQLFunc(SQLFunc func)  throws STWException{
		if (getBase().InSQLFunc(func)){
			// Arguments are one SQLList; single arguments can be removed inside activeSQLList, but
			// the list itself cannot be removed.
			activeSQLNode(func.getArgs());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ func.getArgs().getClass().getName());
						}
						func.setArgs((SQLList)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLFunc(func);
	}
	private void activeSQLSubQuery(SQLSubQuery query)  throws STWException{
		if (getBase().InSQLSubQuery(query)){
			// The subquery's SELECT is walked with the same handler, so callbacks for inner and
			// outer queries interleave in nesting order.
			activeSQLNode(query.getSelect());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ query.getSelect().getClass().getName());
						}
						query.setSelect((SQLSelect)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLSubQuery(query);
	}
	private void activeSQLOrderElement(SQLOrderElement element)  throws STWException{
		if (getBase().InSQLOrderElement(element)){
			// Only the sorted element is visited; the ordering direction is not a node.
			activeSQLNode(element.getElement());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ element.getElement().getClass().getName());
						}
						element.setElement((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLOrderElement(element);
	}
	private void activeAlias(SQLAlias alias)  throws STWException{
		if (getBase().InAlias(alias)){
			// Only the aliased element is visited; the alias name is not a node.
			activeSQLNode(alias.getElement());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ alias.getElement().getClass().getName());
						}
						alias.setElement((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLAlias(alias);
	}

	private void activeConditional(SQLConditional conditional)  throws STWException{
		if (getBase().InSQLConditional(conditional)){
			// No default branch: an unknown conditional type visits no children, yet
			// OutSQLConditional still runs.
			switch (conditional.GetTypeOfConditional()){
				case SQLConditional.idBETWEEN:
					activeConditionalBetween((SQLConditionalBetween)conditional);
					break;
				case SQLConditional.idIN:
					activeConditionalIn((SQLConditionalIn)conditional);
					break;
				case SQLConditional.idLike:
					activeConditionalLike((SQLConditionalLike)conditional);
					break;
				case SQLConditional.idNULL:
					activeConditionalNULL((SQLConditionalNULL)conditional);
					break;
			}
		}
		getBase().OutSQLConditional(conditional);
	}

	private void activeConditionalNULL(SQLConditionalNULL sqlcnull)  throws STWException{
		if (getBase().InSQLConditionalNULL(sqlcnull)){
			// IS NULL tests have one operand, visited and replaceable like any single slot.
			activeSQLNode(sqlcnull.getValue());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ sqlcnull.getValue().getClass().getName());
						}
						sqlcnull.setValue((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLConditionalNULL(sqlcnull);
	}

	private void activeConditionalLike(SQLConditionalLike like)  throws STWException{
		if (getBase().InSQLConditionalLike(like)){
			// The LIKE operands are visited first value, then second value.
			activeSQLNode(like.getValue1());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ like.getValue1().getClass().getName());
						}
						like.setValue1((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()

			activeSQLNode(like.getValue2());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ like.getValue2().getClass().getName());
						}
						like.setValue2((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLConditionalLike(like);
	}

	private void activeConditionalIn(SQLConditionalIn in) throws STWException{
		if (getBase().InSQLConditionalIn(in)){
			// The tested value is visited before the value list; the list is replaced as a whole
			// SQLList.
			activeSQLNode(in.getValue());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ in.getValue().getClass().getName());
						}
						in.setValue((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()

			activeSQLNode(in.getListValues());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ in.getListValues().getClass().getName());
						}
						in.setListValues((SQLList)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLConditionalIn(in);
	}

	private void activeConditionalBetween(SQLConditionalBetween between)  throws STWException{
		if (getBase().InSQLConditionalBetween(between)){
			// BETWEEN operands are visited in order value1, value2, value3, each with its own
			// modify check.
			activeSQLNode(between.getValue1());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ between.getValue1().getClass().getName());
						}
						between.setValue1((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()

			activeSQLNode(between.getValue2());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ between.getValue2().getClass().getName());
						}
						between.setValue2((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()

			activeSQLNode(between.getValue3());
			if (getBase().isModify()){
				if (canTreeModify){
					try{
						SQLNode tempNode = getBase().replaceNode();
						if (tempNode == null){
							throw new CanNotModifyException("Can not delete node, expected "+ between.getValue3().getClass().getName());
						}
						between.setValue3((SQLElement)tempNode);
					} catch(ClassCastException e){
						throw new CanNotModifyException(e);
					}
					getBase().finishReplaceNode();
				}
				else{
					throw new CanNotModifyException("canTreeModify = false and base.isModify() == true ");
				} // canTreeModify
			} // base.isModify()
		}
		getBase().OutSQLConditionalBetween(between);
	}

	/**
	 * Callbacks go through this getter, so a handler swapped with setBase during the walk takes
	 * effect from the next callback.
	 */
	public BaseSTW getBase(){
		return base;
	}
	public void setBase(BaseSTW base){
		this.base = base;
	}
	public SQLNode getNode(){
		return node;
	}
	/**
	 * Sets only the start node for the next execute(); it does not affect a walk already in
	 * progress.
	 */
	public void setNode(SQLNode node){
		this.node = node;
	}
	/**
	 * Uses the root's query list as the start node, as the SQLRoot constructors do.
	 */
	public void setRoot(SQLRoot root) {
		this.node = root.sqlQueryList;
	}
}
