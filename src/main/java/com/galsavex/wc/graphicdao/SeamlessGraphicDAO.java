package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;

import org.jetbrains.annotations.Nullable;

/**
 * A DAO whose geometry is kept in the rows of the semantic table itself (its abilities report
 * supportSeamlessMode): the geometry is written by the insert or update of the row.
 */
public interface SeamlessGraphicDAO extends FeatureGraphicDAO
{
	/** The table whose rows hold the geometry. */
	TableValue getMetricTable();

	/**
	 * Adds the geometry columns of the object to the update of its row; null clears them.
	 *
	 * @return the object as it is stored
	 */
	@Nullable
	GraphicObject fillUpdate(SQLUpdate update, @Nullable GraphicObject go) throws GraphicException;

	/**
	 * Adds the geometry columns of the object to the insert of its row.
	 *
	 * @return the object as it is stored
	 */
	GraphicObject fillInsert(SQLInsert insert, GraphicObject go) throws GraphicException;
}
