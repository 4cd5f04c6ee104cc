package com.galsavex.wc.util.collections;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

/**Класс реализует Iterator для постепенного чтения данных по требованию.
 * Данные читаются порциями.
 */
public class DataIterator<T> implements Iterator<T>{
  /**Размер порции данных по умолчанию*/
  public static final int DEFAULT_PORTION=50;

  private DataProvider<T> bean;
  private Iterator<T> objects;
  private int portion;

  public DataIterator(DataProvider<T> bean) {
    this(bean, DEFAULT_PORTION);
  }

  public DataIterator(DataProvider<T> bean, int portion) {
    this.bean = bean;
    this.portion = portion;
  }

  /**
   * Any failure of the provider, checked or not, is rethrown as IllegalStateException. Null means
   * the provider gives no more data.
   */
  @Nullable
  private Iterator<T> readNextPortion() throws IllegalStateException{
    if (bean == null) return null;
    List<T> list;
    try {
      list = bean.next(portion);
    }
    catch(Throwable ex) {
      throw new IllegalStateException(ex);
    }
    return list == null ? null : list.iterator();
  }

  /**
   * Pulls a new portion only when the current one is used up. A null or empty portion ends the
   * iteration for good: bean is cleared and later calls return false without asking the provider.
   */
  @Override
  public boolean hasNext() {
    if (bean==null) return false;

    boolean result = false;
    if (this.objects!=null)
      result = this.objects.hasNext();
    if (!result)
      this.objects=readNextPortion();
    result=this.objects==null? false : this.objects.hasNext();
    if (!result) this.bean=null;
    return result;
  }

  /**Возвращает true, если и bean!=null, и objects!=null, и objects.hasNext().
   * В отличие от hasNext(), false возвращается, если текущая порция закончилась, даже если bean еще не закончился.
   * @return, описанное выше
   */
  public boolean hasNextLocal() {
    if (bean==null) return false;
    if (this.objects==null) return false;
    return objects.hasNext();
  }

  /**
   * Fetches a portion only when none has been read yet. Once a portion is used up this does not
   * fetch more, so hasNext must be called before each next.
   */
  @Override
  public T next() {
    if (bean==null) throw new NoSuchElementException();
    if (objects==null) {
      objects=readNextPortion();
      if (objects==null) {
        bean=null;
        throw new NoSuchElementException();
      }
    }
    return objects.next();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
