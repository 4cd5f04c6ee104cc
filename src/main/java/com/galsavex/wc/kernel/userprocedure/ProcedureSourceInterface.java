/*
 * Declares the operations for setting up, running and cancelling procedures. The six
 * initializeProcedure overloads that return a String form three pairs. Both overloads in a pair
 * take the same trailing arguments. They differ only in whether the procedure is named by a pseudo
 * id object or by a type id string plus an array of initializing arguments. Two further overloads
 * return a ProcessId instead and take a procedure name, parameters and a data context.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.procedure.ProcedureException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ProcedureSourceInterface {

	String initializeProcedure(@NotNull Object pseudoId, int procType,
							   Object objKernelId, @NotNull Object objModelId,
							   @NotNull Object globVarModelId,
							   @NotNull List<Object> argsModelId,
							   @NotNull AddSqlValue addSqlValue,
							   @NotNull Object prodKernelId, boolean typedSource)
			throws ProcedureException;

	/**
	 * The shortest shape takes only the identifier, the procedure type and an unannotated
	 * returnToKernelId.
	 */
	String initializeProcedure(@NotNull Object pseudoId, int procType,
							   Object returnToKernelId) throws ProcedureException;

	String initializeProcedure(@NotNull Object pseudoId, int procType,
							   Object objKernelId, @NotNull Object objModelId,
							   @NotNull List<Object> argsModelId, int returnKind,
							   boolean extendedInfo) throws ProcedureException;

	String initializeProcedure(@NotNull String procTypeId,
							   @NotNull Object[] initializingArgs, int procType,
							   Object objKernelId, @NotNull Object objModelId,
							   @NotNull Object globVarModelId,
							   @NotNull List<Object> argsModelId,
							   @NotNull AddSqlValue addSqlValue,
							   @NotNull Object prodKernelId, boolean typedSource)
			throws ProcedureException;

	String initializeProcedure(@NotNull String procTypeId,
							   @NotNull Object[] initializingArgs, int procType,
							   Object returnToKernelId) throws ProcedureException;

	String initializeProcedure(@NotNull String procTypeId,
							   @NotNull Object[] initializingArgs, int procType,
							   Object objKernelId, @NotNull Object objModelId,
							   @NotNull List<Object> argsModelId, int returnKind,
							   boolean extendedInfo) throws ProcedureException;

	void execute() throws ProcedureException;

	void cancel() throws ProcedureException;

	boolean hasProcedure(@NotNull String name) throws ProcedureException;

    /**
     * Starts the named procedure over the stored query with the parameters, in the data context.
     */
    ProcessId initializeProcedure(@NotNull String procName, Object sqlId, @NotNull Object[] params, DataContext dataContext)
            throws ProcedureException;

    /**
     * Same as the overload above, but with no stored query id.
     */
    ProcessId initializeProcedure(@NotNull String procName, @NotNull Object[] params, DataContext dataContext)
            throws ProcedureException;
}
