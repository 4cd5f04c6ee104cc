package com.galsavex.wc.graphic2.model.datareader;

import com.galsavex.wc.graphic2.model.LayersTree;
import com.galsavex.wc.graphicmodel.BoundRect;

/**
 * Поток чтения графической информации для нижележащего слоя. По существу, данный
 * поток заполняет конвейер Conveyor. В отдельном потоке необходимо читать
 * информацию, чтобы обеспечить необходимую частоту перерисовок
 */
public class ReadObjectsThread extends Thread {
	private LayersTree layersTree;
	private BoundRect bound;
	private Thread t;
	private boolean onlyCache;

	public ReadObjectsThread(LayersTree layersTree, BoundRect bound, Thread t, boolean onlyCache) {
		this.layersTree = layersTree;
		this.bound = bound;
		this.t = t;
		this.onlyCache = onlyCache;
	}

	public synchronized void init(LayersTree layersTree, BoundRect bound, Thread t, boolean onlyCache) {
		this.layersTree = layersTree;
		this.bound = bound;
		this.t = t;
		this.onlyCache = onlyCache;
	}

	@Override
	public synchronized void run() {
		// The previous error and terminated flag are cleared, so values left from the last read
		// are not reported again.
		layersTree.conveyor.ex = null;
		layersTree.conveyor.setTerminated(false);
		try {
			layersTree.readObjects(bound, t, onlyCache);
		} catch (Exception e) {
			layersTree.conveyor.ex = e;
		}

		// Set before the notify, so the woken drawing loop sees it and exits.
		layersTree.conveyor.setReadEnd(true);

		// Будим поток отрисовки
		synchronized (t) {
			try {
				t.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The tree reference is dropped once the thread has finished.
		layersTree=null;
	}

}
