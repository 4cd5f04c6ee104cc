package com.galsavex.wc.util.collections;

import java.util.List;

/**
 * DataIterator treats both null and an empty list as the end of the data.
 */
public interface DataProvider <T> {
  /**Возвращает порцию данных
   * @param portionSize запрошенный размер порции данных
   * @return порция данных. null - не удается получить данные
   * @throws Exception - исключение, которое возбуждает оригинальный dataprovider, если не определен.
   */
  List<T> next(int portionSize) throws Exception;
}
