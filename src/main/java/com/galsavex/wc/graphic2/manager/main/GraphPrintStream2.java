/*
 * Wraps the given stream with autoflush on, so println and newline writes push output through at
 * once.
 */
package com.galsavex.wc.graphic2.manager.main;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Print stream of the map window test program over standard error; it flushes on every line so that its
 * text interleaves with the other stream in order.
 */
public class GraphPrintStream2 extends PrintStream
{
	public GraphPrintStream2(OutputStream out)
	{
		super(out, true);
	}
}
