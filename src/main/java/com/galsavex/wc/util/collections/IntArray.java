package com.galsavex.wc.util.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Elements live in array[0, size); slots from size up to array.length are spare capacity and may
 * still hold old values.
 */
public class IntArray implements Cloneable, Serializable {
	private static final long serialVersionUID = -8017143372116376588L;

	/**
	 * Current data
	 */
	private int[] array = null;
	private int size = 0;
	private int increment = 16;

	/**
	 * Creates an array with initial capacity of 16 elements
	 */
	public IntArray() {
		this(16);
	}

	/**
	 * Creates an array with initial capacity of `<code>size</code>` elements
	 *
	 * @param size - initial capacity
	 */
	public IntArray(final int size) {
		if (size < 0) {
			throw new IndexOutOfBoundsException("Size must be >0");
		}
		// A capacity of 0 is accepted; the first add then grows the array by increment.
		array = new int[size];
	}

	private IntArray(int[] array) {
		this.array = array;
		size = array.length;
	}

	/**
	 * Inserts the specified int element at the end of the array.
	 */
	public void add(int value) {
		add(size, value);
	}

	/**
	 * Inserts the specified int element in the specified position in this array. Shifts all elements after that position 1 element right.
	 */
	public void add(final int i, final int value) throws IndexOutOfBoundsException {
		if (i < 0 || i > size) {
			throw new IndexOutOfBoundsException(i + "<0 or " + i + '>' + size);
		}
		// A zero-capacity array grows on the first add.
		ensureCapacity(size + 1);
		// Copies from the end backwards, so each element moves before the one to its left
		// overwrites it.
		for (int j = size - 1; j >= i; j--) {
			array[j + 1] = array[j];
		}
		array[i] = value;
		size++;
	}

	/**
	 * Adds all the elements of the specified array into this array at the end.
	 *
	 * @param data An array to be added.
	 */
	public void addAll(final int[] data) {
		addAll(size, data);
	}

	/**
	 * Adds all the elements of the specified array into this array at i-th place.
	 *
	 * @param i    An index of the element at the beginning of which new elements are inserted.
	 * @param data An array to be added.
	 */
	public void addAll(final int i, final int[] data) {
		if (data == null) {
			throw new NullPointerException("data==null");
		}
		// Precondition: 0 <= i <= size. The tail [i, size) is moved right by data.length before
		// data is written into the gap; the reverse order would overwrite the tail.
		ensureCapacity(size + data.length);
		System.arraycopy(array, i, array, i + data.length, size - i);
		System.arraycopy(data, 0, array, i, data.length);
		size += data.length;
	}

	/**
	 * Resets the size of this array to 0.
	 */
	public void clear() {
		clear(false);
	}

	/**
	 * Resets the size of this array to 0 and optionally resets capacity.
	 */
	public void clear(final boolean resetCapacity) {
		size = 0;
		if (resetCapacity) {
			// The new capacity is the current increment, not the capacity this array was created
			// with.
			array = new int[increment];
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		IntArray r = (IntArray) super.clone();
		// super.clone() shares the int[] with this array; copying it keeps add and set on the
		// clone from writing into the original.
		r.array = array.clone();
		return r;
	}

	/**
	 * Checks if the array contains the specified value.
	 *
	 * @param i element value to search for.
	 * @return true if the value is found, false otherwise.
	 */
	public boolean contains(final int i) {
		return indexOf(i) >= 0;
	}

	/**
	 * Tests if this array contains all the elements of the specified array.
	 *
	 * @param data the elements to check for.
	 * @return <tt>true</tt> if this array contains all the elements of the specified array
	 *         <tt>false</tt> if any element of data is not found in the array.
	 * @throws NullPointerException if the data is null
	 */
	public boolean containsAll(final int[] data) {
		if (data == null) {
			throw new NullPointerException("data==null");
		}
		for (int j : data) {
			if (!contains(j)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof IntArray && Arrays.equals(((IntArray) o).toArray(), toArray());
	}

	/**
	 * Returns the element at the specified position in this array.
	 *
	 * @param i index of element to return
	 * @return element at the specified position
	 * @throws IndexOutOfBoundsException if {@code i} is out of range (<code>i < 0 || i >= [{@link #size size()}</code>])
	 */
	public int get(final int i) throws IndexOutOfBoundsException {
		if (i < 0) {
			throw new IndexOutOfBoundsException("i<0, i = " + i);
		}
		if (i >= size) {
			throw new IndexOutOfBoundsException("i>=size, i = " + i + " size = " + size);
		}
		return array[i];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(toArray());
	}

	/**
	 * Searches for the first occurence of the given value.
	 *
	 * @param value an int
	 * @return the index of the first occurrence of the value in the array, or -1 if the value is not in the array.
	 */
	public int indexOf(final int value) {
		int i;
		for (i = 0; i < size; i++) {
			if (array[i] == value) {
				break;
			}
		}
		// When no element matches, the loop stops with i == size.
		return i < size ? i : -1;
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}

	/**
	 * Searches for the last occurence of the given value.
	 *
	 * @param value an int
	 * @return the index of the last occurrence of the value in the array, or -1 if the value is not in the array.
	 */
	public int lastIndexOf(final int value) {
		int i;
		for (i = size - 1; i >= 0; i--) {
			if (array[i] == value) {
				break;
			}
		}
		return i >= 0 ? i : -1;
	}

	/**
	 * Removes the element at the specified position in this array. Shifts any subsequent elements to the left.
	 *
	 * @param i the index of the element to be removed.
	 */
	public void removeByIndex(final int i) {
		if ((i < 0) || (i >= size)) {
			throw new IndexOutOfBoundsException(i + "<0 or " + i + ">=" + size);
		} else if (i == size - 1) {
			// The removed value stays in the spare slot; only size changes.
			size--;
		} else if (i < size - 1) {
			System.arraycopy(array, i + 1, array, i, size - i - 1);
			size--;
		}
	}

	/**
	 * Removes the first occurence of the given value.
	 *
	 * @param value an int value to be removed.
	 * @return if successful
	 */
	public boolean removeByValue(final int value) {
		for (int j = 0; j < size; j++) {
			if (array[j] == value) {
				removeByIndex(j);
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the first occurence of each element of the given array from this array.
	 *
	 * @param data to be removed
	 */
	public void removeAll(final IntArray data) {
		// Removes one occurrence for each entry of data, so a value listed twice in data is
		// removed twice if present twice. The loop stops early once this array is empty.
		for (int j = 0; j < data.size(); j++) {
			if (size() == 0) {
				break;
			}
			removeByValue(data.get(j));
		}
	}

	/**
	 * Replaces the element at the specified position in this array with the specified element.
	 *
	 * @param i     index of element to replace.
	 * @param value element to be stored at the specified position.
	 * @return the element previously at the specified position.
	 */
	public int set(final int i, final int value) {
		if ((i < 0) || (i >= size)) {
			throw new IndexOutOfBoundsException(i + "<0 or " + i + ">=" + size);
		}
		int r = array[i];
		array[i] = value;
		return r;
	}

	public int size() {
		return size;
	}

	/**
	 * Sorts array in ascending order
	 */
	public void sort() {
		Arrays.sort(array, 0, size);
	}

	/**
	 * Returns the sub-array from {@code fromIndex} inclusive to {@code toIndex} exclusive.
	 *
	 * @param fromIndex index to start with
	 * @param toIndex   an index after last required
	 * @return an array
	 * @throws IndexOutOfBoundsException if {@code (fromIndex < 0 || fromIndex > size) || (toIndex < fromIndex || toIndex > size)}
	 */
	public IntArray subList(int fromIndex, int toIndex) {
		if ((fromIndex < 0) || (fromIndex > size)) {
			throw new IndexOutOfBoundsException("fromIndex " + fromIndex + "<0 or " + fromIndex + '>' + size);
		}
		if ((toIndex < fromIndex) || (toIndex > size)) {
			throw new IndexOutOfBoundsException("toIndex<fromIndex or " + toIndex + ">=" + size);
		}
		// Returns a copy, not a view: later changes to either array do not affect the other.
		// fromIndex == toIndex gives an empty array.
		int[] r = new int[toIndex - fromIndex];
		System.arraycopy(array, fromIndex, r, 0, toIndex - fromIndex);
		return new IntArray(r);
	}

	/**
	 * Returns an array containing all of the elements in this array.
	 *
	 * @return an array containing all of the elements in this array.
	 */
	public int[] toArray() {
		int r[] = new int[size];
		return toArray(r);
	}

	/**
	 * Returns an array containing all of the elements in this array. If the array is null or too small, creates new.
	 *
	 * @param data array to put elements into
	 * @return array with contents
	 */
	public int[] toArray(int[] data) {
		// When data is longer than size, its entries from index size onwards are left unchanged.
		if (data == null || data.length < size) {
			data = new int[size];
		}
		System.arraycopy(array, 0, data, 0, size);
		return data;
	}

	public String toString() {
		if (size == 0) return "[]";

		StringBuilder sb = new StringBuilder();
		sb.append('[');
		// The first element is written before the loop, so ", " only goes between elements.
		sb.append(array[0]);
		for (int i = 1; i < size; i++) {
			sb.append(", ").append(array[i]);
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Trims capacity to new size
	 */
	public void trimToSize(final int newSize) {
		// Drops the elements from newSize onwards, then shrinks the capacity to max(newSize,
		// increment). Example: size 40, newSize 5, increment 16 gives size 5 and capacity 16.
		if (newSize > size) {
			throw new IllegalArgumentException("newSize>size");
		}
		if (newSize == size) return;
		int[] r = new int[Math.max(newSize, increment)];
		System.arraycopy(array, 0, r, 0, newSize);
		array = r;
		size = newSize;
	}

	/**
	 * Grows once the required count reaches the current length. A shortfall below increment grows
	 * by increment, otherwise to exactly newCapacity. Example: length 16, increment 16, adding one
	 * to 16 elements gives 32; adding 40 to 10 elements gives 50.
	 */
	private void ensureCapacity(final int newCapacity) {
		if (newCapacity < array.length) return;
		int ncap;
		if (newCapacity - array.length < increment) {
			ncap = array.length + increment;
		} else {
			ncap = newCapacity;
		}
		int[] newArray = new int[ncap];
		System.arraycopy(array, 0, newArray, 0, size);
		array = newArray;
	}

	/**
	 * Sets the increment of array capacity to <tt>increment</tt> when new elements will be added.
	 *
	 * @param increment increment
	 */
	public void setIncrement(int increment) {
		// Also sets the capacity used by clear(true) and the minimum capacity kept by trimToSize.
		this.increment = increment;
	}

	public List<Integer> toList() {
		List<Integer> list = new ArrayList<>(size());
		for (int i = 0; i < size(); i++) list.add(get(i));
		return list;
	}
}
