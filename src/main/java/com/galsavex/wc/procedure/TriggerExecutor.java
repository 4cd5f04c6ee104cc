/*
 * Finds and runs the trigger procedures of one fact descriptor around a record change. The caller
 * builds an executor for a table and calls init with the data access, action and key to select the
 * BEFORE and AFTER procedures. It then calls executeTrigger with BEFORE before the change and with
 * AFTER after it. Each script runs in a new BeanShell interpreter with its own procedure context,
 * which is cleaned up whether the script succeeds or fails. Without a fact descriptor, no triggers
 * are found and both calls do nothing.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.messages.MessagesStopgap;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.context.ProcedureContextImpl;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.procedure.context.common.TriggerAction;
import com.galsavex.wc.procedure.context.common.TriggerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import bsh.Interpreter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Триггеры записи описания факта. Триггер - процедура, привязанная к описанию факта, чье имя
 * начинается с момента и действия: BEFORE_INSERT, AFTER_UPDATE, BEFORE_DELETE и т.д. Скрипт
 * триггера выполняется в транзакции изменяющего запись доступа к данным и видит переменные ctx,
 * record (RecordDataContextBefore или RecordDataContextAfter), action, pk и dai.
 */
public class TriggerExecutor {
    @NotNull
    private final SessionInstanceInterface sessionInstance;
    @NotNull
    private final MetaModelManager mmm;
    private final Object modelId;
    private final Object bankId;
    private final TableValue table;
    @Nullable
    private final LayerValue layer;
    @Nullable
    private final FactDscrValue fd;
    /**
     * Set by init, and executeTrigger passes whatever init stored last, so an executor reused for
     * another record needs init again.
     */
    private DataAccessInterface dai;
    private TriggerAction action;
    private Object pk;
    /**
     * Empty until init runs, so executeTrigger called before init runs nothing.
     */
    private List<ReportValue> before = Collections.emptyList();
    private List<ReportValue> after = Collections.emptyList();

    public TriggerExecutor(@NotNull SessionInstanceInterface sessionInstance, @NotNull MetaModelManager mmm, Object modelId,
            Object bankId, TableValue table, @Nullable LayerValue layer, @Nullable FactDscrValue fd) {
        this.sessionInstance = sessionInstance;
        this.mmm = mmm;
        this.modelId = modelId;
        this.bankId = bankId;
        this.table = table;
        this.layer = layer;
        this.fd = fd;
    }

    /**
     * Выбрать триггеры действия над записью.
     *
     * @param dai    доступ к данным, в транзакции которого меняется запись
     * @param action действие над записью
     * @param pk     ключ записи, для вставки - null
     */
    public void init(DataAccessInterface dai, @NotNull TriggerAction action, @Nullable Object pk) throws ProcedureException {
        this.dai = dai;
        this.action = action;
        this.pk = pk;
        try {
            this.before = findTriggers(TriggerType.BEFORE, action);
            this.after = findTriggers(TriggerType.AFTER, action);
        } catch (RuntimeException e) {
            throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
        }
    }

    @NotNull
    private List<ReportValue> findTriggers(@NotNull TriggerType type, @NotNull TriggerAction action) {
        List<ReportValue> res = new ArrayList<ReportValue>();
        if (fd == null) {
            return res;
        }
        // Example: BEFORE and INSERT give "BEFORE_INSERT", so a procedure named
        // "before_insert_audit" matches after upper-casing, and matches keep link order.
        // Locale.ROOT makes the upper-casing independent of the server's default locale.
        String prefix = type.name() + '_' + action.name();
        for (Object linkId : LinkFDtoRepValue.getLinkIdsFDtoReportByFactDscrId(fd.getObjectId(), mmm)) {
            LinkFDtoRepValue link = LinkFDtoRepValue.getLinkFDtoRep(linkId, mmm);
            // A link whose report is missing, or a report without a name, is skipped instead of
            // causing a failure.
            ReportValue proc = link == null ? null : ReportValue.getReport(link.getReportId(), mmm);
            if (proc != null && proc.getName() != null && proc.getName().toUpperCase(Locale.ROOT).startsWith(prefix)) {
                res.add(proc);
            }
        }
        return res;
    }

    @NotNull
    public List<ReportValue> getBefore() {
        return before;
    }

    @NotNull
    public List<ReportValue> getAfter() {
        return after;
    }

    /**
     * Выполнить триггеры момента type над записью; ошибка триггера прерывает изменение записи.
     *
     * @param record RecordDataContextBefore для BEFORE, RecordDataContextAfter для AFTER
     */
    public void executeTrigger(@NotNull TriggerType type, @NotNull Object record) throws DDAException {
        for (ReportValue proc : type == TriggerType.BEFORE ? before : after) {
            // Each trigger gets its own data context and procedure context. fd cannot be null
            // here, because both lists stay empty when fd is null.
            DataContextSemantic data = new DataContextSemantic(modelId, bankId, fd.getObjectId(), null,
                    Collections.<Object>emptyList(), new AddSqlValue());
            ProcedureContextImpl ctx = new ProcedureContextImpl(sessionInstance, proc.getObjectId(), proc.getName(),
                    proc.getSqlId(), data);
            // A trigger runs inside a bean call, with no client process to talk to.
            ctx.setMessages(MessagesStopgap.getInstance());
            try {
                Interpreter interpreter = new Interpreter();
                ctx.setInterpreter(interpreter);
                // These become variables of the script; table and layer are exposed as well, and
                // layer may be null.
                interpreter.set("record", record);
                interpreter.set("action", action);
                interpreter.set("pk", pk);
                interpreter.set("dai", dai);
                interpreter.set("table", table);
                interpreter.set("layer", layer);
                // The report's XML text is evaluated as BeanShell source.
                interpreter.eval(proc.getReportXml());
            } catch (Exception e) {
                // Any failure, including a script error, becomes a DDAException naming the
                // procedure, and the remaining triggers of this moment do not run.
                throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, e, new Object[]{proc.getName()});
            } finally {
                // cleanContext runs once for each trigger, even when the script throws.
                ctx.cleanContext();
            }
        }
    }
}
