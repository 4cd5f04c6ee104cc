/*
 * Growable list of primitive doubles backed by an array whose first size slots hold the elements.
 * Inserts shift the tail right, removals shift it left, and ensureCapacity grows the array by at
 * least increment slots. indexOf, contains and removeByValue compare with ==, so NaN is never
 * found and 0.0 matches -0.0. equals goes through Arrays.equals, which compares bit patterns, so
 * two arrays holding NaN are equal there.
 */
package com.galsavex.wc.util.collections;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Класс предназначен для хранения массива из дабла
 */
public class DoubleArray implements Cloneable,Serializable {
  /**
   * size counts live elements, while array.length is the capacity. increment is the minimum growth
   * step and also the capacity that clear(true) and trimToSize fall back to.
   */
  private int size = 0;
  private double[] array = null;
  private int increment = 16;

  private static final long serialVersionUID = -914633804708118621L;

  public DoubleArray(){
    this(16);
  }

  /**
   * The argument is the initial capacity, not an element count. 0 is accepted, and the first add
   * then grows the array to increment slots.
   */
  public DoubleArray(int size){
    if(size < 0)
      throw new IndexOutOfBoundsException("Size must be >0");
    array = new double[size];
  }

  /**
   * Adopts data without copying, so the array starts full, with size equal to its length. subList
   * uses this for its freshly copied array.
   */
  private DoubleArray(double[] data){
    array = data;
    size = data.length;
  }

  public void add(double anInteger){
    add(size,anInteger);
  }

  /**
   * index may equal size, which appends. The loop copies from the end downward, so no element is
   * overwritten before it has moved.
   */
  public void add(int index,double anInteger) throws IndexOutOfBoundsException{
    if(index < 0 || index > size)
      throw new IndexOutOfBoundsException(index+"<0 or "+index+'>'+size);
    ensureCapacity(size+1);
    for(int i = size-1;i>=index;i--)
      array[i+1] = array[i];
    array[index] = anInteger;
    size++;
  }

  public void addAll(double data[]){
    addAll(size,data);
  }

  /**
   * Opens a gap of data.length slots at index by moving the tail, then copies data into it. For
   * example, [1,2] with addAll(1,{9,8}) gives [1,9,8,2].
   */
  public void addAll(int index,double data[]){
    if(data == null)
      throw new NullPointerException("data==null");
    ensureCapacity(size+data.length);
    if(index < size)
      System.arraycopy(array,index,array,index+data.length,size-index);
    System.arraycopy(data,0,array,index,data.length);
    size += data.length;
  }

  public void clear(){
    clear(false);
  }

  /**
   * Without free, the old values stay in the backing array and the capacity is kept. With free, a
   * new array of increment slots replaces it.
   */
  public void clear(boolean free){
    size = 0;
    if(free)
      array = new double[increment];
  }

  /**
   * super.clone would share the backing array; copying it keeps later writes to the clone and the
   * original apart.
   */
  public Object clone() throws CloneNotSupportedException{
    DoubleArray res = (DoubleArray)super.clone();
    res.array = array.clone();
    return(res);
  }

  public boolean contains(double d){
    return(indexOf(d) >= 0);
  }

  public boolean containsAll(double data[]){
    if(data == null)
      throw new NullPointerException("data==null");
    for(double item:data){
      if(!contains(item))
        return(false);
    }
    return(true);
  }

  public boolean equals(Object o){
    if(o instanceof DoubleArray){
      DoubleArray array = (DoubleArray)o;
      if(Arrays.equals(array.toArray(),this.toArray()))
        return(true);
    }
    return(false);
  }

  public double get(int i) throws IndexOutOfBoundsException{
    if(i < 0 || i >= size)
      throw new IndexOutOfBoundsException(i+"<0 or "+i+">="+size);
    return(array[i]);
  }

  /**
   * Hashes only the live elements, so the result agrees with equals whatever the capacity.
   */
  public int hashCode(){
    return(Arrays.hashCode(toArray()));
  }

  public int indexOf(double anObject){
    for(int i = 0;i < size;i++){
      if(array[i] == anObject)
        return(i);
    }
    return(-1);
  }

  public boolean isEmpty(){
    return(size() == 0);
  }

  public int lastIndexOf(double anObject){
    for(int i = size-1;i >= 0;i--){
      if(array[i] == anObject)
        return(i);
    }
    return(-1);
  }

  /**
   * Removing the last element only shrinks size. Otherwise the tail shifts left by one, and a
   * stale copy of the last value stays beyond size.
   */
  public void removeByIndex(int i){
    if(i >= 0 && i < size){
      if(i == size-1)
        size--;
      else {
        System.arraycopy(array,i+1,array,i,size-i-1);
        size--;
      }
    } else
      throw new IndexOutOfBoundsException(i+"<0 or "+i+">="+size);
  }
  /**
   * Removes only the first match and does nothing when the value is absent.
   */
  public void removeByValue(double aInt){
    for(int i = 0;i < size;i++){
      if(array[i] == aInt){
        removeByIndex(i);
        break;
      }
    }
  }

  public double set(int i,double dat)
  {
    if(i < 0 || i >= size)
      throw new IndexOutOfBoundsException(i+"<0 or "+i+">="+size);
    double result = array[i];
    array[i] = dat;
      return(result);
  }

  public int size(){
    return(size);
  }

  /**
   * Sorts only the live range, so stale slots beyond size are not mixed in.
   */
  public void sort(){
    Arrays.sort(array,0,size);
  }

  /**
   * Returns an independent copy, not a view, with toIndex exclusive. For example, subList(1,3) of
   * [5,6,7,8] gives [6,7].
   */
  public DoubleArray subList(int fromIndex,int toIndex)
  {
    if(fromIndex < 0 || fromIndex > size)
      throw new IndexOutOfBoundsException("fromIndex "+fromIndex+"<0 or "+fromIndex+'>'+size);
    if(toIndex < fromIndex || toIndex > size)
      throw new IndexOutOfBoundsException("toIndex<fromIndex or "+toIndex+">="+size);
    double result[] = new double[toIndex-fromIndex];
    System.arraycopy(array,fromIndex,result,0,toIndex-fromIndex);
    return(new DoubleArray(result));
  }

  public double[] toArray(){
    return(toArray(new double[size]));
  }

  /**
   * data is reused when it has room; its slots past size are left untouched.
   */
  public double[] toArray(double data[]){
    if(data == null || data.length < size)
      data = new double[size];
    System.arraycopy(array,0,data,0,size);
    return(data);
  }

  public String toString(){
    if(size == 0)
      return("[]");
    StringBuilder result = new StringBuilder();
    result.append('[');
    result.append(array[0]);
    for(int i = 1;i < size;i++){
      result.append(", ");
      result.append(array[i]);
    }
    result.append(']');
    return(result.toString());
  }

  /**
   * Drops every element from newSize on and reallocates to max(newSize, increment) slots. For
   * example, 40 elements trimmed to 5 leave 5 values in a 16-slot array.
   */
  public void trimToSize(int newSize){
    if(newSize > size)
      throw new IllegalArgumentException("newSize>size");
    if(newSize == size)
      return;
    double[] tmp_array = new double[Math.max(newSize,increment)];
    System.arraycopy(array,0,tmp_array,0,newSize);
    array = tmp_array;
    size = newSize;
  }

  /**
   * Grows even when newSize equals the capacity, and by at least increment. With capacity 16 and
   * 15 elements, an add asks for 16, which gives 32 slots.
   */
  private void ensureCapacity(int newSize){
    if(newSize < array.length)
      return;
    if((newSize-array.length) < increment)
      newSize = array.length+increment;
    double data[] = new double[newSize];
    System.arraycopy(array,0,data,0,size);
    array = data;
  }

  /**
   * Affects later growth and the capacity used by clear(true) and trimToSize.
   */
  public void setIncrement(int inc){
    increment = inc;
  }

}
