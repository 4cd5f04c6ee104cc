/*
 * List wrapper that delegates element access to the list passed in and serializes it as a
 * GZIP-compressed blob. writeObject copies the elements into an ArrayList and serializes that into
 * a compressed buffer. It then writes the buffer's length followed by its bytes. readObject reads
 * them back in the same order and decompresses them with a stream that resolves classes through
 * the thread's context class loader first.
 */
package com.galsavex.wc.util.collections;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Список, который при сериализации (передаче клиенту) сжимает свои элементы GZIP'ом. В памяти
 * работает как обернутый список.
 */
public class ZipList<E> extends AbstractList<E> implements RandomAccess, Serializable {
	private static final long serialVersionUID = 6318045731926690224L;

	/**
	 * Transient, so default serialization skips it; the custom methods below carry the elements
	 * instead.
	 */
	private transient List<E> list;

	public ZipList(List<E> list) {
		// The list is wrapped, not copied, so changes through either reference show in both.
		this.list = list;
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public E set(int index, E element) {
		return list.set(index, element);
	}

	@Override
	public void add(int index, E element) {
		list.add(index, element);
	}

	@Override
	public E remove(int index) {
		return list.remove(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream zip = new ObjectOutputStream(new GZIPOutputStream(bytes));
		zip.writeObject(new ArrayList<E>(list));
		// Closing finishes the GZIP stream, so the buffer holds complete compressed data before
		// its size is taken.
		zip.close();
		// The length prefix lets readObject read exactly this many bytes back.
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		ObjectInputStream zip = new ContextObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)));
		try {
			// After deserialization the wrapped list is the ArrayList written above, whatever list
			// type was wrapped before.
			list = (List<E>) zip.readObject();
		} finally {
			zip.close();
		}
	}

	/** Ищет классы и загрузчиком контекста потока (классы приложения на сервере) */
	private static class ContextObjectInputStream extends ObjectInputStream {
		ContextObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Tries the context class loader first and falls back to the default lookup when it is
			// null or cannot find the class.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl != null) {
				try {
					return Class.forName(desc.getName(), false, cl);
				} catch (ClassNotFoundException e) {
					// fall back to the default lookup
				}
			}
			return super.resolveClass(desc);
		}
	}
}
