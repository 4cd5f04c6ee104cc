/*
 * Caches, for each model, the mapping between bank ids and each bank's bank-code parameter, and
 * fills it lazily. The static map creates a ModelCache the first time a model name is requested
 * and matches names without regard to case. That cache starts with every bank id of the model
 * marked unchecked. getId and getCode then resolve banks on demand through the caller's session,
 * moving each id from the unchecked set into the id-to-code map and keeping the stack trace of any
 * failure in the error map. reset drops all models, and getInfo dumps the three collections per
 * model.
 */
package com.galsavex.wc.kernel.session;

import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.metamodel.RuntimeMetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.wcexception.WCException;

import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.output.StringBuilderWriter;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Реализует кэширование строковых кодов банков и их id. */
public class BankCodesCache {

    // кэш для кодов банков по всем моделям
    private static final Map<String, ModelCache> instances = MapUtils.synchronizedMap(
        MapUtils.lazyMap(new CaseInsensitiveMap<String, ModelCache>(), new ModelCacheCreator()));

    /** Возвращает id банка по его коду.
     * @param sessionInstance сессия пользователя
     * @param bankCode строковый код банка
     * @return id банка или null если банк не найден
     */
    @Nullable
    public static Object getId(SessionInstanceInterface sessionInstance, String bankCode) {
        // A model not yet in the lazy map gets its ModelCache built inside this get, so this call
        // can throw RuntimeMetaException when the model's banks cannot be listed.
        final String model = sessionInstance.getModel();
        return instances.get(model).getBankId(bankCode, sessionInstance);
    }

    /** Возвращает код банка по его id.
     * @param sessionInstance сессия пользователя
     * @param bankId id банка
     * @return строковый код банка или null если код не найден
     */
    @Nullable
    public static String getCode(SessionInstanceInterface sessionInstance, Object bankId) {
        final String model = sessionInstance.getModel();
        return instances.get(model).getCode(bankId, sessionInstance);
    }

    /** Сбрасывает кеш для всех моделей. */
    public static void reset() {
        // A thread already working inside a ModelCache finishes on that detached cache, and the
        // next lookup for the model builds a fresh one that lists the banks again.
        instances.clear();
    }

    /** Возвращает текст с отладочной информацией кеша */
    public static String getInfo() {
        final StringBuilder sb = new StringBuilder();
        // eln is empty before the first model and a newline afterwards, so model blocks are
        // separated by one blank line with none at the start.
        String eln = "";
        for (Map.Entry<String, ModelCache> modelEntry : instances.entrySet()) {
            sb.append(eln).append(modelEntry.getKey()).append(":\n");
            final ModelCache modelCache = modelEntry.getValue();
            if (!modelCache.bankToCode.isEmpty()) {
                sb.append("    checked:\n");
                // Banks that resolved to no code appear here too, printed as "null", because
                // StringBuilder appends a null String that way.
                for (Map.Entry<Object, String> checkedEntry : modelCache.bankToCode.entrySet()) {
                    sb.append("        ")
                        .append(checkedEntry.getKey())
                        .append(" --> ")
                        .append(checkedEntry.getValue())
                        .append('\n');
                }
            }
            if (!modelCache.uncheckedBanks.isEmpty()) {
                sb.append("    unchecked: ")
                    .append(modelCache.uncheckedBanks)
                    .append('\n');
            }
            if (!modelCache.bankToError.isEmpty()) {
                sb.append("    errors:\n");
                for (Map.Entry<Object, String> errorEntry : modelCache.bankToError.entrySet()) {
                    sb.append("    ")
                        .append(errorEntry.getKey())
                        .append(" --> ")
                        .append(errorEntry.getValue())
                        .append('\n');
                }
            }

            eln = "\n";
        }
        return sb.toString();
    }

    /**
     * Each id from the model's listing is either still in uncheckedBanks or a key of bankToCode,
     * never both. bankToError keys are a subset of bankToCode keys whose lookup threw. Both lookup
     * methods are synchronized on the cache, so each bank is fetched at most once per cache.
     */
    private static class ModelCache {
        private final Map<Object, String> bankToCode = new HashMap<>(); // итоговый кеш строковых кодов
        private final Map<Object, String> bankToError = new HashMap<>(); // итоговый кеш ошибок, если не удалось получить строковые коды
        private final Set<Object> uncheckedBanks = new HashSet<>(); // все остальные ещё не отработанные банки

        public ModelCache(final String model) {
            // If listing fails, the error goes to the caller and the lazy map keeps no cache, so
            // the next lookup for this model lists its banks again.
            try {
                // получаем все банки модели
                final MetaModelManager serverManager = AccessController.doPrivileged(
                    new PrivilegedExceptionAction<MetaModelServerManager>() {
                        @NotNull
                        @Override
                        public MetaModelServerManager run() throws WCException {
                            return ServerManagerFactory.getInstance().getManager(model);
                        }
                    }
                );
                // The ids go into a HashSet, so duplicates collapse and the order in which banks
                // are later checked is unspecified.
                uncheckedBanks.addAll(serverManager.findAllMetaObjectIDs(MetaObjectTypes.BANK));
            } catch (PrivilegedActionException e) {
                throw new RuntimeMetaException(e.getException());
            }
            Logger logger = Log.getLogger(BankCodesCache.class);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("BankCodeCache for " + model + " created. BankIds: " + uncheckedBanks);
            }
        }

        /** Возвращает значение bankId для указанного bankCode. */
        @Nullable
        public synchronized Object getBankId(@NotNull String bankCode, @NotNull SessionInstanceInterface sessionInstance) {
            Logger logger = Log.getLogger(BankCodesCache.class);
            // полным перебором всего что уже есть
            for (Map.Entry<Object, String> checkedEntry : bankToCode.entrySet()) {
                final String checkedCode = checkedEntry.getValue();
                // Codes match ignoring case. A bank stored with a null code never matches, because
                // equalsIgnoreCase returns false for null.
                if (bankCode.equalsIgnoreCase(checkedCode)) {
                    final Object checkedId = checkedEntry.getKey();
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("getBankId(" + bankCode + ")=" + checkedId);
                    }
                    return checkedId;
                }
            }
            // An empty unchecked set means every bank is already resolved and none matched, so
            // null is returned without calling the session.
            if (uncheckedBanks.isEmpty()) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("getBankId(" + bankCode + ")=null, all banks checked earlier");
                }
                return null;
            }
            // проверяем неохваченные банки
            for (Iterator<Object> iterator = uncheckedBanks.iterator(); iterator.hasNext(); ) {
                final Object bankId = iterator.next();
                // The id leaves the unchecked set before its code is fetched, so a bank whose
                // lookup throws is not retried. It ends up mapped to null, with its trace in
                // bankToError.
                iterator.remove();
                String code;
                try {
                    // пытаемся получить строковый код
                    code = StringUtils.trimToNull(sessionInstance.getBankParamsLocal(bankId)
                        .getBankParam(BankParamConstant.GeeBankCode));
                } catch (Throwable e) {
                    StringBuilderWriter sbw = new StringBuilderWriter();
                    e.printStackTrace(new PrintWriter(sbw));
                    final String stackText = sbw.toString();
                    System.out.println(stackText);
                    bankToError.put(bankId, stackText);
                    code = null;
                }
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("processed: bankId=" + bankId + ", code=" + code);
                }
                // запоминаем результат
                bankToCode.put(bankId, code);
                // проверяем найденный код
                if (bankCode.equalsIgnoreCase(code)) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("getBankId(" + bankCode + ")=" + bankId);
                    }
                    return bankId;
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("getBankId(" + bankCode + ")=null, all banks checked now");
            }
            // не нашли искомый код
            return null;
        }

        /** Возвращает значение кода банка для указанного bankId. */
        @Nullable
        public synchronized String getCode(@NotNull Object bankId, @NotNull SessionInstanceInterface sessionInstance) {
            Logger logger = Log.getLogger(BankCodesCache.class);
            // containsKey is used rather than a null check on get, because banks resolved without
            // a code are stored with a null value and must still count as checked.
            if (bankToCode.containsKey(bankId)) {
                // проверялся ранее
                final String overallCode = bankToCode.get(bankId);
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("getCode(" + bankId + ")=" + overallCode);
                }
                return overallCode;
            }
            // ещё не проверяли этот входящий id банка
            if (uncheckedBanks.remove(bankId)) {
                String code;
                try {
                    // пытаемся получить код банка
                    code = StringUtils.trimToNull(sessionInstance.getBankParamsLocal(bankId)
                        .getBankParam(BankParamConstant.GeeBankCode));
                } catch (Throwable e) {
                    StringBuilderWriter sbw = new StringBuilderWriter();
                    e.printStackTrace(new PrintWriter(sbw));
                    final String stackText = sbw.toString();
                    System.out.println(stackText);
                    bankToError.put(bankId, stackText);
                    code = null;
                }
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("processed: bankId=" + bankId + ", code=" + code);
                }
                bankToCode.put(bankId, code);

                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("getCode(" + bankId + ")=" + code);
                }
                return code;
            }
            // здесь уж не найдём ничего
            logger.finer("getCode(" + bankId + ")=null, all banks checked now");
            return null;
        }
    }

    /**
     * The lazy map calls this with the requested model name whenever no cache exists for that name
     * yet.
     */
    private static class ModelCacheCreator implements Transformer<String, ModelCache> {
        @Override
        public ModelCache transform(String model) {
            return new ModelCache(model);
        }
    }
}
