/*
 * Copies every write and flush to each stream of the array, in array order.
 */
package com.galsavex.wc.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Пишет одни и те же данные во все заданные потоки.
 */
public class ForkOutputStream extends OutputStream {
	private final OutputStream[] streams;

	public ForkOutputStream(OutputStream[] streams) {
		this.streams = streams;
	}

	@Override
	public void write(int b) throws IOException {
		// A failing stream stops the loop, so streams after it miss that write while earlier ones
		// already have it.
		for (OutputStream os : streams)
			os.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (OutputStream os : streams)
			os.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		for (OutputStream os : streams)
			os.flush();
	}

	/** Закрывает все потоки; первая ошибка выбрасывается после попытки закрыть остальные */
	@Override
	public void close() throws IOException {
		IOException error = null;
		for (OutputStream os : streams) {
			try {
				os.close();
			} catch (IOException e) {
				// Only the first failure is kept; later ones are dropped so every stream still
				// gets its close call.
				if (error == null)
					error = e;
			}
		}
		if (error != null)
			throw error;
	}
}
