/*
 * Runs a per-bank check on a background thread and collects its findings per bank id. run resets
 * the stop flag and the result map, then calls verify for each id in order, reporting progress on
 * bar 0. It ends with endProcess(1), or with endProcess(-1) as soon as verify returns a negative
 * value. stop only sets the flag, so verify has to poll it for a cancel to take effect.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.swing.ProcessListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Verifier {
    protected boolean stop;

    protected ProcessListener listener;

    protected List<Integer> bankIds;

    /**
     * The outer key is the bank id passed to verify; the inner map holds that bank's entries.
     */
    private Map<Object, Map<Object, VerifierTreeObject>> result = new HashMap<Object, Map<Object, VerifierTreeObject>>();

    public void run() {
        stop = false;
        result = new HashMap<Object, Map<Object, VerifierTreeObject>>();

        listener.visibleProgress(true);

        Thread t = new Thread() {
            @Override
            public void run() {
                listener.setProgressMaximum(0, bankIds.size());

                for (int i = 0; i < bankIds.size(); i++) {
                    listener.setMessage(0, "Банк " + (i + 1) + " из " + bankIds.size());
                    listener.setCurrentProgress(0, i + 1);
                    int succes = verify(bankIds.get(i));
                    if(succes < 0) {
                        listener.visibleProgress(false);
                        listener.endProcess(-1);
                        return;
                    }
                }

                listener.visibleProgress(false);
                listener.endProcess(1);
            }
        };

        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }

    public void stop() {
        this.stop = true;
    }

    /**
     * Returns the map of the latest run. A later run replaces it rather than clearing it, so a map
     * already fetched keeps its contents.
     */
    public Map<Object, Map<Object, VerifierTreeObject>> getResult() {
        return result;
    }
    
    /**
     * Creates the bank's inner map on first use, so a bank with no differences gets no entry at
     * all.
     */
    protected Map<Object, VerifierTreeObject> getBankHash(Object bankIdObject) {
        Map<Object, VerifierTreeObject> hash = result.get(bankIdObject);
        if(hash == null) {
            hash = new HashMap<Object, VerifierTreeObject>();
            result.put(bankIdObject, hash);
        }
        return hash;
    }
    
    protected abstract int verify(Object bankIdObject);
}
