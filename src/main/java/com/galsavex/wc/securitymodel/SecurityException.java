/*
 * Exception type for security failures of this subsystem, carrying an int error code. Every
 * constructor forwards its arguments unchanged to the matching WCException constructor, so code,
 * message, cause and message parameters behave exactly as they do there. Within this package the
 * simple name SecurityException refers to this class and not to java.lang.SecurityException,
 * because types of the same package shadow the implicit java.lang import.
 */
package com.galsavex.wc.securitymodel;

import com.galsavex.wc.wcexception.WCException;

/**
 * Класс для возврата исключительной ситуации по безопасности подстистемы "Табличные данные".
 */
public class SecurityException extends WCException {

  /**
   * Конструктор.
   *
   * @param code Код исключительной ситуации.
   * @param cause исключение
   */
  public SecurityException(int code, Throwable cause) {
    super(code, cause);
  }

  /**
   * Конструктор.
   *
   * @param code Код исключительной ситуации.
   * @param msg Сообщение.
   */
  public SecurityException(int code, String msg) {
    super(code, msg);
  }

  /**
   * Конструктор.
   *
   * @param code Код исключительной ситуации.
   */
  public SecurityException(int code) {
    super(code);
  }

  /**
   * Конструктор.
   *
   * @param code Код исключительной ситуации.
   * @param params параметры текста сообщения
   */
  public SecurityException(int code, Object[] params) {
    super(code, params);
  }

  /**
   * Конструктор.
   *
   * @param code Код исключительной ситуации.
   * @param cause исключение
   * @param params параметры текста сообщения
   */
  public SecurityException(int code, Throwable cause, Object[] params) {
    super(code, cause, params);
  }

  /**
   * Конструктор.
   *
   * @param code Код исключительной ситуации.
   * @param msg Сообщение.
   * @param cause исключение
   */
  public SecurityException(int code, String msg, Throwable cause) {
    super(code, msg, cause);
  }
}
