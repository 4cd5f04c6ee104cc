/*
 * Hands out one WeakCacheGraphicSource per model, bank, layer and CRS, each wrapping a remote
 * graphic source from the session, proxied through GuiSourceFactory when wrap is set. Caches are
 * held by SoftReferences registered on a queue, and mapGs ties each reference to its unproxied
 * remote source. Once the collector clears a cache, clean() closes that source. A timer runs clean
 * every minute until close(), which also closes all remaining sources; with a dispatcher, a
 * ResetGOListener for this factory listens on SEM_GRAPH_BEAN_UID.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.swing.kernelgui.GuiSourceFactory;
import com.galsavex.wc.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Фабрика кэшей объектов для источников графических данных.
 * Раз в минуту проверяем оторванные кэши.
 */

public class CacheGraphicSourceFactory
{

    /**
     * bankId must not be null, since equals and hashCode call its methods; crsId may be null.
     */
    private final class CacheKey
    {
        private int modelId;
        private int layerId;
        private Object bankId;
        private Object crsId;

        private CacheKey(int modelId, Object bankId, int layerId, Object crsId)
        {
            this.modelId = modelId;
            this.bankId = bankId;
            this.crsId = crsId;
            this.layerId = layerId;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof CacheKey)) return false;
            CacheKey key = (CacheKey)obj;
            return modelId == key.modelId &&
                    bankId.equals(key.bankId) &&
                    layerId == key.layerId &&
                    (crsId == null ? key.crsId == null : crsId.equals(key.crsId));
        }

        public int getModelId()
        {
            return modelId;
        }

        public Object getBankId()
        {
            return bankId;
        }

        public int getLayerId()
        {
            return layerId;
        }

        public Object getCrsId()
        {
            return crsId;
        }

        /**
         * Example: modelId 1, bankId Integer 2, layerId 3, crsId null give 1 + 2*1021 + 3*37 =
         * 2154.
         */
        @Override
        public int hashCode()
        {
            return modelId + bankId.hashCode() * 1021 + layerId * 37 + (crsId == null ? 0 : crsId.hashCode() * 397);
        }

    }

    /**
     * An entry whose cache was collected stays until getGraphicSource replaces it or the sweep in
     * clean() drops it.
     */
    private Map<CacheKey, Reference<CacheGraphicSource>> mapCache;
    /**
     * Holds the remote source without the proxy, so closing goes to the source itself.
     */
    private Map<Reference<CacheGraphicSource>, GraphicSourceInterface> mapGs;
    private ReferenceQueue<CacheGraphicSource> queue;
    private Timer timer;
    private SessionInstanceInterface sessionInstance;
    private boolean wrap;

    public CacheGraphicSourceFactory(SessionInstanceInterface sii)
    {
        this(sii, true, null);
    }

    public CacheGraphicSourceFactory(SessionInstanceInterface sii, Dispatcher dispatcher)
    {
        this(sii, true, dispatcher);
    }

    /**
     * The first run comes 60 seconds after construction, then every 60 seconds; new Timer() starts
     * a non-daemon thread that runs until close() cancels it.
     */
    public CacheGraphicSourceFactory(SessionInstanceInterface sessionInstance, boolean wrap, Dispatcher dispatcher)
    {
        this.sessionInstance = sessionInstance;
        this.wrap = wrap;

        if (dispatcher != null)
        {
            dispatcher.appendListener("SEM_GRAPH_BEAN_UID", new ResetGOListener(this));
        }
        mapCache = new HashMap<CacheKey, Reference<CacheGraphicSource>>();
        mapGs = new HashMap<Reference<CacheGraphicSource>, GraphicSourceInterface>();
        queue = new ReferenceQueue<CacheGraphicSource>();
        timer = new Timer();
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                clean();
            }
        }, 60000, 60000);
    }

    /**
     * A collected cache triggers clean() first, so sources of already queued references are
     * closed. Any Throwable from the session becomes a GraphicException with
     * CANT_GET_GRAPHICSOURCE. The new reference replaces the old one in mapCache, while the old
     * one stays in mapGs until the queue yields it.
     */
    public synchronized CacheGraphicSource getGraphicSource(int modelId, Object bankId,
            int layerId, SC_CrsId crsId) throws GraphicException
    {
        CacheKey key = new CacheKey(modelId, bankId, layerId, crsId);
        Reference<CacheGraphicSource> ref = mapCache.get(key);

        if (ref != null)
        {
            CacheGraphicSource result = ref.get();

            if (result != null)
            {
                return result;
            }

            clean();
        }

        GraphicSourceInterface gsi;

        try
        {
            gsi = sessionInstance.getGraphicSourceRemote(modelId, bankId, layerId, crsId);
        }
        catch(Throwable e)
        {
            throw new GraphicException(GraphicErrors.CANT_GET_GRAPHICSOURCE, e);
        }

        GraphicSourceInterface gsiForWrap = gsi;
        if (wrap) gsiForWrap = (GraphicSourceInterface)GuiSourceFactory.getProxy(gsi);

        WeakCacheGraphicSource result = new WeakCacheGraphicSource(gsiForWrap, bankId, true);
        Reference<CacheGraphicSource> refResult = new SoftReference<CacheGraphicSource>(result, queue);
        mapCache.put(key, refResult);
        mapGs.put(refResult, gsi);

        return result;
    }

    /**
     * Closes the source of each reference the queue yields, logging failures and going on. The
     * sweep of cleared references in mapCache runs only when mapGs exceeds mapCache by more than
     * 10: 25 against 12 runs it, 20 against 12 does not.
     */
    private synchronized void clean()
    {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY, cache.size=" + mapCache.size() + ", gs.size=" + mapGs.size());
        Reference<? extends CacheGraphicSource> ref;

        while ((ref = queue.poll()) != null)
        {
            GraphicSourceInterface gs = mapGs.remove(ref);
            logger.log(Level.FINEST, "find gsi=" + gs);

            try
            {
                sessionInstance.closeGraphicSource(gs);
            }
            catch (Throwable e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        if (mapGs.size() - mapCache.size() > 10)
        {
            logger.log(Level.FINEST, "clean cache map");
            Iterator<Entry<CacheKey, Reference<CacheGraphicSource>>> it = mapCache.entrySet().iterator();

            while (it.hasNext())
            {
                Reference<CacheGraphicSource> value = it.next().getValue();

                if (value.get() == null)
                {
                    it.remove();
                }
            }
        }

        logger.log(Level.FINER, "RETURN");
    }

    /**
     * Failures are printed and the loop goes on, so every source in mapGs gets a close call.
     */
    public synchronized void close()
    {
        timer.cancel();
        Iterator<Entry<Reference<CacheGraphicSource>, GraphicSourceInterface>> it = mapGs.entrySet().
                iterator();

        while (it.hasNext())
        {
            GraphicSourceInterface gs = it.next().getValue();

            try
            {
                sessionInstance.closeGraphicSource(gs);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        mapGs.clear();
        mapCache.clear();
    }

    /**
     * Удаляет графический объект из кэшей всех источников указанного банка и слоя.
     */
    public synchronized void resetGraphicObject(Object bankId, Object layerId, Object graphId)
    {
        Iterator<Entry<CacheKey, Reference<CacheGraphicSource>>> it = mapCache.entrySet().iterator();

        while (it.hasNext())
        {
            Entry<CacheKey, Reference<CacheGraphicSource>> e = it.next();
            CacheKey key = e.getKey();

            // Matches bankId and layerId only, so every model and CRS of that bank and layer is
            // affected; layerId and graphId must be Numbers, and collected caches are skipped.
            if (key.getBankId().equals(bankId) && key.getLayerId() == ((Number)layerId).intValue())
            {
                CacheGraphicSource cgs = e.getValue().get();

                if (cgs != null)
                {
                    cgs.removeFromCache(((Number)graphId).intValue());
                }
            }
        }
    }
}
