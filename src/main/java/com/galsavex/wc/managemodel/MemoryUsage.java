/*
 * Copies the JVM's heap and non-heap figures and the count of objects awaiting finalization into
 * public fields at construction. The result is a Serializable snapshot that stays fixed unless a
 * caller writes the fields.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

/**
 * Снимок использования памяти сервера (в байтах).
 */
public class MemoryUsage implements Serializable {

	private static final long serialVersionUID = -2811620394520773245L;

	public long heapInit;
	public long heapUsed;
	public long heapCommitted;
	public long heapMax;
	public long nonHeapInit;
	public long nonHeapUsed;
	public long nonHeapCommitted;
	public long nonHeapMax;
	public int objectPendingFinalizationCount;

	/**
	 * Takes the values of the running virtual machine at the moment of the call.
	 */
	public MemoryUsage() {
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		// Fully qualified because this class has the same simple name.
		java.lang.management.MemoryUsage heap = bean.getHeapMemoryUsage();
		java.lang.management.MemoryUsage nonHeap = bean.getNonHeapMemoryUsage();
		heapInit = heap.getInit();
		heapUsed = heap.getUsed();
		heapCommitted = heap.getCommitted();
		// The max and init figures are -1 when the JVM defines no such value, so these fields can
		// hold -1.
		heapMax = heap.getMax();
		nonHeapInit = nonHeap.getInit();
		nonHeapUsed = nonHeap.getUsed();
		nonHeapCommitted = nonHeap.getCommitted();
		nonHeapMax = nonHeap.getMax();
		objectPendingFinalizationCount = bean.getObjectPendingFinalizationCount();
	}
}
