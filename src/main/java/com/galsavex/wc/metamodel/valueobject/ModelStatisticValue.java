/*
 * Holds one model statistic record as a generic meta-object with nine positional fields, whose
 * indexes, names in FIELDS and types in TYPES line up one to one. The typed getters read a slot by
 * index and convert the raw value. They map the operation code through StatisticOperation, turn
 * the date into an Instant and turn the string ids into session and process ids.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.managemodel.SessionInfo.SessionId;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.id.ProcessId;

import java.util.Date;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;

/**
 * Запись статистики модели (тип 62): операция (StatisticOperation), имя ресурса или банка,
 * пользователь, время, сессия и процесс.
 */
public final class ModelStatisticValue extends MetaObject
{
	private static final long serialVersionUID = -2364512785563452216L;

	/**
	 * These are slot indexes into FIELDS and TYPES, so changing one means changing both arrays at
	 * the same position.
	 */
	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int OPER = 2;
	public static final int RESOURCE = 3;
	public static final int USERNAME = 4;
	public static final int TIME = 5;
	public static final int SESSIONID = 6;
	public static final int PROCESSID = 7;
	public static final int DESCRIPTION = 8;

	public ModelStatisticValue()
	{
		// Sets every one of the nine slots to null; the loop's bound is the length of TYPES.
		for (int i = 0; i < TYPES.length; i++)
		{
			setMetaObjectFieldValue(i, null);
		}
	}

	@Override
	public int getMetaObjectType()
	{
		return MetaObjectTypes.MODELSTATISTIC;
	}

	@Override
	public String getMetaObjectName()
	{
		return "MODELSTATISTIC";
	}

	private static final String[] FIELDS = new String[] { "MODELSTATISTICID", "NAME", "OPER", "RESOURCE", "USERNAME",
			"TIME", "SESSIONID", "PROCESSID", "DESCRIPTION" };
	private static final int[] TYPES = new int[] { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.DATETIME, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.CLOB };

	@Override
	public String[] getMetaObjectFieldNames()
	{
		return FIELDS;
	}

	@Override
	public int[] getMetaObjectFieldTypes()
	{
		return TYPES;
	}

	@Override
	public String getName()
	{
		return (String) getMetaObjectFieldValue(NAME);
	}

	public StatisticOperation getOper()
	{
		// An unknown code, or one that is not an Integer, yields null rather than an exception.
		return StatisticOperation.valueById(getMetaObjectFieldValue(OPER));
	}

	public String getResource()
	{
		return (String) getMetaObjectFieldValue(RESOURCE);
	}

	public String getUser()
	{
		return (String) getMetaObjectFieldValue(USERNAME);
	}

	public Instant getTime()
	{
		Date date = (Date) getMetaObjectFieldValue(TIME);
		// Converts the stored java.util.Date to a threetenbp Instant; a missing time stays null.
		return date == null ? null : DateTimeUtils.toInstant(date);
	}

	public SessionId getSessionId()
	{
		String id = (String) getMetaObjectFieldValue(SESSIONID);
		// A null or empty id gives null; any other text must be a decimal integer, or parseInt
		// throws NumberFormatException.
		return id == null || id.isEmpty() ? null : new SessionId(Integer.parseInt(id));
	}

	public ProcessId getProcessId()
	{
		String id = (String) getMetaObjectFieldValue(PROCESSID);
		return id == null || id.isEmpty() ? null : new ProcessId(id);
	}

	public String getDescription()
	{
		return (String) getMetaObjectFieldValue(DESCRIPTION);
	}
}
