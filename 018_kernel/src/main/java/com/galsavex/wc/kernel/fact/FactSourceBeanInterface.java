package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.io.Serializable;

/**
 * Расширение интерфейса фактсорса для работы плагинов; подготовка к работе выполняется в init.
 */
public interface FactSourceBeanInterface extends FactSourceInterface, BeanRefInterface, Serializable {
  /**
   * Called once by the bean's create, before any other method. Any exception becomes a
   * CreateException.
   */
  void init(SessionInstanceInterface si, Object bankId, Object factDscrId) throws Exception;
  /**
   * Called from the bean's remove.
   */
  void clear();
}
