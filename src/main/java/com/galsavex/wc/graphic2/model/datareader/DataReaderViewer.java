package com.galsavex.wc.graphic2.model.datareader;

import com.galsavex.wc.graphic2.model.LayersTree;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Shape;
import java.util.ArrayList;

/**
 * Класс осуществляющий организацию между потоком чтения и потоком отрисовки в
 * рамках одного объекта Map.
 */
public class DataReaderViewer {

	/**
	 * Корень дерева слоев
	 */
	private LayersTree layersTree;
	/**
	 * Счетчик активных процессов отрисовки. Если текущий процесс чтения данных
	 * будет прерван, то при вхождении нового значение равно 1. При вхождении
	 * следующего значение равно 2
	 */
	private int processCount = 0;
	/**
	 * Список потоков, ожидающих завершения предыдущей итерации чтения данных
	 */
	private ArrayList threadsList = new ArrayList();

	/**
	 * Признак того, что данные читаются только из кэша
	 */
	private boolean onlyCache;
	/**
	 * Ограничить отображение заданным контуром.Если <code>clip == null</code>,
	 * то судя по javadoc Graphics#setClip(Shape) - отсечение выключено=null
	 */
	private Shape clip;

	public DataReaderViewer(LayersTree layersTree) {
		this.layersTree = layersTree;
	}

	public void setOnlyCache(boolean onlyCache) {
		this.onlyCache = onlyCache;
	}

	public void setClip(Shape clip) {
		this.clip = clip;
	}

	/**
	 * Метод для старта чтения и отрисовки групп слоев.
	 */
	public boolean start(DrawParameters dp) throws Exception {
		// The count is raised before escapeReadView so that it counts this call too; if this call
		// is cancelled, the increment is undone.
		changeProcessCount(1);
		if (escapeReadView() == false) {
			changeProcessCount(-1);
			return false;
		}
		// Earlier callers still waiting are released with a false flag and return false.
		notifyWaitingThreads(true);
		Thread curThread = Thread.currentThread();
		// Заливка области рисования цветом фона
		dp.g.setColor(dp.bg);
		// The previous clip is saved only when a clip is set, and is put back after the final
		// draw.
		Shape prevClip = null;
		if (clip != null) {
			prevClip = dp.g.getClip();
			dp.g.setClip(clip);
		}
		dp.g.fillRect(0, 0, dp.width, dp.height);
		// Старт потоков заполнения конвейера
		ReadObjectsThread rotr = new ReadObjectsThread(layersTree,
				dp.readBound, curThread, onlyCache);
		// Reset before the reader starts, so a true left from the previous read cannot end the
		// loop at once.
		layersTree.conveyor.setReadEnd(false);
		rotr.start();

		while (layersTree.conveyor.isReadEnd() == false) {
			// ReadObjectsThread notifies this Thread object when reading ends; each wake-up
			// redraws what the conveyor holds.
			synchronized (Thread.currentThread()) {
				try {
					if (layersTree.conveyor.isReadEnd() == false)
						Thread.currentThread().wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// При возникновении ошибок чтения
			if (onException())
				return false;
			try {
				layersTree.draw(dp);
			} catch (Exception e) {
				e.printStackTrace();
				// Storing the error lets onException release waiters, lower the count and fill the
				// progress.
				layersTree.conveyor.ex = e;
				onException();
				layersTree.drawCleanOnError(dp);
				return false;
			}
		}
		changeProcessCount(-1);
		// Есть ожидающие потоки - освобождаем их и прекращаем отрисовку
		if (threadsList != null && threadsList.size() > 0) {
			// The last waiting thread keeps its true flag and draws; this draw and any earlier
			// waiters stop.
			notifyWaitingThreads(false);
			return false;
		}
		if (onException())
			return false;
		// Если не прервался - Последняя отрисовка
		if (layersTree.conveyor.isTerminated() == false)
			try {
				// The final draw runs only when reading was not terminated.
				layersTree.draw(dp);
			} catch (Exception e) {
				layersTree.conveyor.ex = e;
				onException();
				layersTree.drawCleanOnError(dp);
				return false;
			}
		else {
			return true;
		}
		// Возвращаем установленное отсечение
		if (clip != null)
			dp.g.setClip(prevClip);
		return true;
	}

	/**
	 * При чтении данных возникла ошибка
	 */
	private boolean onException() {

		// The error is not cleared here; ReadObjectsThread.run clears it when the next read
		// starts.
		if (layersTree.conveyor.ex != null) {
			notifyWaitingThreads(true);
			changeProcessCount(-1);
			layersTree.progressToMaximum();
		} else
			return false;
		return true;

	}

	/**
	 * Если процесс разбивает данные на части и произошли очередные перерисовки,
	 * то необходимо прервать выполнение предыдущих
	 */
	public boolean escapeReadView() {
		// Проверка на число процессов отрисовки
		if (getProcessCount() > 0) {
			// Called from start after its own increment, so the count is at least 1. A lone call
			// (count 1) does not wait and returns true; the terminated flag it sets is reset by
			// ReadObjectsThread.run. With count 2 the caller waits until notifyWaitingThreads sets
			// its flag.
			layersTree.conveyor.setTerminated(true);
			layersTree.conveyor
					.setCurrentProgress(layersTree.conveyor.getProgressMax());
			ArrayList threadsListItem;
			synchronized (Thread.currentThread()) {
				threadsListItem = addToWaitingList(Thread
						.currentThread());
				if (getProcessCount() > 1) {
					try {
						Thread.currentThread().wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					removeFromWaitingList(threadsListItem);
			}
			return ((Boolean) threadsListItem.get(1)).booleanValue();
		}
		return true;
	}

	private ArrayList addToWaitingList(Object o) {
		// The entry is [thread, flag]; true lets the thread continue, false cancels it.
		ArrayList threadsListItem = new ArrayList(2);
		threadsListItem.add(o);
		threadsListItem.add(new Boolean(true));
		synchronized (threadsList) {
			threadsList.add(threadsListItem);
		}
		return threadsListItem;
	}

	/**
	 * Удалить запись из списка ожидания
	 */
	private void removeFromWaitingList(Object o) {
		synchronized (threadsList) {
			threadsList.remove(o);
		}
	}

	/**
	 * Освободить все потоки, ожидающие чтение данных для отрисовки
	 * 
	 * @param startNext
	 *            true - пометить все ожидающие потоки как отменённые; false -
	 *            последний поток в списке продолжит работу
	 */
	public void notifyWaitingThreads(boolean startNext) {
		// Drains the whole list in FIFO order; notify is called while holding the thread's
		// monitor, as Object.notify requires.
		while (true) {
			Thread t;
			synchronized (threadsList) {
				if (threadsList.size() == 0)
					break;
				if (startNext || threadsList.size() > 1)
					((ArrayList) threadsList.get(0)).set(1, new Boolean(false));
				t = (Thread) ((ArrayList) threadsList.get(0)).get(0);
				threadsList.remove(0);
			}
			synchronized (t) {
				try {
					t.notify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized int getProcessCount() {
		return processCount;
	}

	public synchronized void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	private synchronized void changeProcessCount(int delta) {
		processCount += delta;
	}
}
