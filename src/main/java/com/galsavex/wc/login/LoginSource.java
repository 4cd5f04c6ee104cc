/*
 * Holds a user's credentials and the name of a JAAS login configuration entry, and runs a JAAS
 * login and logout with them. The constructors build the name as user@domain and store the
 * password either as given or as returned by Math2.md5password. login() then creates a
 * LoginContext for the entry with the nested callback handler, which answers name and password
 * requests from those stored values. The context is kept only while a login has succeeded, so
 * isLogined() reports that state and logout() ends it.
 */
package com.galsavex.wc.login;

import com.galsavex.wc.util.Math2;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Простая модель логина пользователем для внутреннего использования подсистемой графики.
 * Источник содержит данные для пользователя, а также имя файла с конфигурацией для алгоритма авторизации пользователя.
 */
public class LoginSource {

  private String  userName;

  private char[]  password;

  private String host;

  private String loginContext;

  private LoginContext lc;


  public LoginSource(String user, String domain, String password, String host, String loginContext) {
    // The short form always takes the md5 branch of the full constructor.
    this(user, domain, password, true, host, loginContext);
  }

  public LoginSource(String user, String domain, String password, boolean md5, String host, String loginContext) {
    // For user "u1" and domain "d1" the stored name is "u1@d1".
    userName = user + '@' + domain;
    if (md5) {
      this.password = Math2.md5password(password).toCharArray();
    } else {
      this.password = password.toCharArray();
    }
    this.host = host;
    this.loginContext = loginContext;
  }

  /**
   * Проводит авторизацию пользователя.
   *
   * @throws LoginException если авторизация не удалась
   */
  public void login() throws LoginException {

    try {
      // The LoginContext is built inside doPrivileged, so reading the login configuration runs
      // with this class's own permissions rather than those of its callers.
      lc = AccessController.doPrivileged(new PrivilegedExceptionAction<LoginContext>() {
        @Override
        public LoginContext run() throws LoginException {
          return new LoginContext(loginContext, new AppCallbackHandler(userName, password));
        }
      });
    } catch (PrivilegedActionException pae) {
      // A LoginException from the constructor, such as one for an unknown configuration entry, is
      // rethrown as is. Any other checked cause is wrapped, so callers only ever see
      // LoginException.
      if (pae.getCause() instanceof LoginException) {
        throw (LoginException) pae.getCause();
      } else {
        LoginException le = new LoginException();
        le.initCause(pae);
        throw le;
      }
    }

    try {
      // The context is stored before login() runs, so a failure must clear it again or isLogined()
      // would report true.
      lc.login();
    } catch (LoginException e) {
      lc = null;
      throw e;
    }
  }

  public final boolean isLogined() {
    return lc != null;
  }

  /**
   * Осуществляет logout для авторизованного ранее пользователя, выбрасывает ошибку в случае неудачи,
   * в случае если внутренний контекст логина не существует просто поглощает все и не выбрасывает никакую
   * ошибку.
   * Всегда разрешено делать вызов logout.
   *
   * @throws LoginException если не удалось отавторизоваться
   */
  public final void logout() throws LoginException {
    // Without a context there is nothing to end, so repeated calls do nothing. The finally block
    // clears the context even when logout() throws.
    if (lc != null) {
      try {
        lc.logout();
      } finally {
        lc = null;
      }
    }
  }

  public String getHost() {
    return host;
  }

  /**
   * Конкретная реализация получения логина и имени пользователя.
   */
  private static class AppCallbackHandler implements CallbackHandler {

    private String     username;
    private char[]     password;

    AppCallbackHandler(String username, char[] password) {
      this.username = username;
      this.password = password;
    }

    @Override
    public void handle(Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {

      // Callbacks are answered in array order. The first unknown type ends the loop with an
      // UnsupportedCallbackException rather than a partial answer.
      for (int i = 0; i < callbacks.length; i++) {
        if (callbacks[i] instanceof NameCallback) {
          NameCallback nc = (NameCallback)callbacks[i];
          nc.setName(username);
        } else
        if (callbacks[i] instanceof PasswordCallback) {
          PasswordCallback pc = (PasswordCallback)callbacks[i];
          pc.setPassword(password);
        } else {
          throw new UnsupportedCallbackException
            (callbacks[i], "Unrecognized Callback");
        }
      }
    }
  }


  /**
   * Login configurations of the server, by the name of their entry.
   */
  public enum Config {
    Main("galsavex"); // NON-NLS

    private final String entryName;

    Config(String entryName) {
      this.entryName = entryName;
    }

    public String getEntryName() {
      return entryName;
    }
  }
}
