/*
 * Connects to a remote certificate bean over JNDI and decides whether the server's certificates
 * are trusted by comparing them with two local key stores. One is the JVM trust store, found by
 * the usual javax.net.ssl rules; the other is a private store file under the user's home
 * directory. The constructor must succeed before any other instance method, because every server
 * query goes through the bean it looks up, and close() releases that bean. Both stores are loaded
 * lazily and cached in fields. addValidCertToStore() writes a time-valid server certificate into
 * the private file, and setTrustStoreInJava() points the process-wide SSL properties at that file.
 */
package com.galsavex.wc.securitymodel;

import com.galsavex.wc.kernel.certificate.GeeCertificateInterface;
import com.galsavex.wc.metamodel.manager.MetaModelDescriptor;
import com.galsavex.wc.kernel.certificate.GeeCertificateEjbLocalInterface;
import com.galsavex.wc.kernel.certificate.GeeCertificateEjbRemoteInterface;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Реализует тестового клиента, который осуществляет проверку доступности сертификата
 * на сервере. Если не возвращает ошибки, то все в порядке, иначе обшибается.
 *
 */
public class GetterKeyStoreClient {

  /**
   * Имя файла хранилища.
   */
  private static final String STORE_FILE_NAME = "geecertstore";

  /**
   * Пароль доступа к хранилищу сертификатов.
   */
  private static final String STORE_PASSWORD = "<keystore-password>";

  /**
   * Интерфейс вызова.
   */
  private GeeCertificateInterface test = null;

  /**
   * Хост сервера; используется как псевдоним сертификата в хранилище.
   */
  private String host = null;

  /**
   * Хранилище сертификатов.
   */
  private KeyStore geeStore = null;

  /**
   * хранилище сертификатов по умолчанию.
   */
  private KeyStore mainStore = null;

  /**
   * Создает тестового клиента и вызывает первичный метод.
   *
   * @param host хостовое имя машины.
   *
   * @throws WCException в случае возникновения ошибок
   */
  public GetterKeyStoreClient(String host) throws WCException {
    Properties env = new Properties();
    // The naming settings select the JBoss JNP client. The host argument is used verbatim as the
    // provider URL, so it must be in a form that naming service accepts.
    env.setProperty(Context.INITIAL_CONTEXT_FACTORY,
    "org.jnp.interfaces.NamingContextFactory");
    env.setProperty(Context.URL_PKG_PREFIXES,
    "org.jboss.naming:org.jnp.interfaces");
  
    env.setProperty(Context.PROVIDER_URL, host);
    try {
      InitialContext ic = new InitialContext(env);
      // The looked-up object is narrowed to the remote interface and create() is called on it. A
      // naming failure maps to UNSUPPORTED_OPERATION and every other failure to
      // UNHANDLED_EXCEPTION.
      Object home = ic.lookup("GEE_EJB3Beans/GeeCertificate/remote");
      GeeCertificateEjbRemoteInterface sample = (GeeCertificateEjbRemoteInterface) PortableRemoteObject.
      narrow(home, GeeCertificateEjbRemoteInterface.class);
      test = sample;
      sample.create();
      // The host field is set only after create() succeeds; it later serves as the alias when a
      // certificate is written to the private store.
      this.host = host;
    } catch (NamingException e) {
      throw new WCException(CommonErrors.UNSUPPORTED_OPERATION, e);
    } catch (Exception e) {
      throw new WCException(CommonErrors.UNHANDLED_EXCEPTION, e);
    }
  }

  /**
   * Удаляет ресурсы.
   */
  public void close() {
    if (test != null) {
      try {
        // Remote and local bean views have separate remove() methods, so the view actually held is
        // chosen by type. Failures are only printed, and clearing the field in finally makes a
        // second close() do nothing.
        if (test instanceof GeeCertificateEjbRemoteInterface) {
          ((GeeCertificateEjbRemoteInterface)test).remove();
        } else {
          ((GeeCertificateEjbLocalInterface)test).remove();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        test = null;
      }
    }
  }

  /**
   * Находит файл хранилища ключей.
   *
   * @return путь
   */
  @NotNull
  private String getStorePath() {
    // Each default is used only when the property before it is absent: the home directory first,
    // then the working directory, then the temporary directory. STORE_FILE_NAME is appended to the
    // chosen directory.
    String ss = System.getProperty("user.home",
      System.getProperty("user.dir",
      System.getProperty("java.io.tmpdir")));
    File tmp = new File(ss, STORE_FILE_NAME);
    return tmp.toString();
  }

  /**
   * Получает указатель на хралище ключей для проверки сертификатов с сервера.
   *
   * @return хралище ключей
   */
  @Nullable
  private KeyStore getGeeCertStore() {
    // A missing file or a failed load leaves the field null, so the next call tries again. Once
    // loaded, the same KeyStore object is returned for the life of this instance.
    if (geeStore == null) {
      String fileName = getStorePath();
      File strorFile = new File(fileName);
      if (strorFile.exists()) {
        try {
          FileInputStream fis = new FileInputStream(strorFile);
          KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
          // The private store uses the platform default key store type and STORE_PASSWORD, the
          // same settings addCertToStore writes with.
          ks.load(fis, STORE_PASSWORD.toCharArray());
          geeStore = ks;
        } catch (Throwable th) {
          th.printStackTrace();
        }
      }
    }
    return geeStore;
  }

  /**
   * Получает указатель на хранилище ключей с сертификатами по умолчанию.
   *
   * @return хранилище ключей
   */
  @Nullable
  private KeyStore getDefaultKeyStore() {
    if (mainStore == null) {
      try {
          char SEP = File.separatorChar;
          FileInputStream fis;
          String trustStoreType, trustStoreProvider, trustStorePassword;
          String paramFileName = System.getProperty("javax.net.ssl.trustStore");

          // Without an explicit javax.net.ssl.trustStore property, the lookup takes
          // java.home/lib/security/jssecacerts if that file exists and cacerts otherwise.
          if (paramFileName == null) {
              String paramFileName2 = System.getProperty("java.home") + SEP
                          + "lib" + SEP + "security" + SEP;
              paramFileName = paramFileName2 + "jssecacerts";
              File strorFile = new File(paramFileName);
              if (! strorFile.exists()) {
                paramFileName = paramFileName2 + "cacerts";
                strorFile = new File(paramFileName);
                fis = new FileInputStream(strorFile);
              } else {
                fis = new FileInputStream(strorFile);
              }
          } else {
              // The value NONE means no trust store file, so no default store is consulted at all.
              if ("NONE".equals(paramFileName)) {
                  return null;
              }
              File paramFile = new File(paramFileName);
              fis = new FileInputStream(paramFile);
          }
          trustStoreType = System.getProperty("javax.net.ssl.trustStoreType",
          KeyStore.getDefaultType());
          trustStoreProvider = System.getProperty
          ("javax.net.ssl.trustStoreProvider");
          trustStorePassword = System.getProperty
          ("javax.net.ssl.trustStorePassword");
          KeyStore trustStore;

          if (trustStoreProvider == null) {
              trustStore = KeyStore.getInstance(trustStoreType);
          } else {
              trustStore = KeyStore.getInstance(trustStoreType, trustStoreProvider);
          }

          // A null password loads the store without an integrity check; this is how a trust store
          // with no password property is read.
          char[] password = null;
          if (trustStorePassword != null) {
              password = trustStorePassword.toCharArray();
          }
          trustStore.load(fis, password);
          fis.close();

          // The result is cached only on success. Any exception, including a missing file, is
          // printed and null is returned, so a later call retries.
          mainStore = trustStore;
      } catch (Exception ex) {
          ex.printStackTrace();
      }
    }
    return mainStore;
  }

  /**
   * Устанавливает необходимые для работы хранилища в среду java.
   */
  public void setTrustStoreInJava() {
    // These are process-wide system properties. After this call, getDefaultKeyStore() in any
    // instance created later resolves to the private file, while this instance keeps its cached
    // store.
    System.setProperty("javax.net.ssl.keyStore", getStorePath());
    System.setProperty("javax.net.ssl.keyStorePassword", STORE_PASSWORD);
    System.setProperty("javax.net.ssl.trustStore", getStorePath());
    System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
  }

  /**
   * Получает сертификаты сервера.
   *
   * @param host хостовое имя
   *
   * @return список сертификатов или null в случае ошибки
   */
  @SuppressWarnings("unchecked")
  @Nullable
  private List<Certificate> getCerts(String host) {
    try {
      // Every failure is printed and turned into null, which callers treat as no certificates.
      // This includes a call after close(), when the bean field is null.
      return test.getCerts(host);
    } catch (Throwable th) {
      th.printStackTrace();
      return null;
    }
  }

  /**
   * Проверяет, существует ли доверие к данному серверу.
   *
   * @param host хостовое имя
   *
   * @return false - если доверия нет
   */
  public boolean isCertificatesAllowed(String host) {
    try {
      List<Certificate> cols = getCerts(host);
      if (cols == null) {
        return false;
      }
      // A match in the JVM store returns at once without touching system properties. A non-null
      // alias means the same certificate is stored in that key store under some alias.
      KeyStore ks = getDefaultKeyStore();
      if (ks != null) {
        for (int i = 0; i < cols.size(); i++) {
          String resa = ks.getCertificateAlias(cols.get(i));
          if (resa != null) {
            return true;
          }
        }
      }
      ks = getGeeCertStore();
      if (ks != null) {
        for (int i = 0; i < cols.size(); i++) {
          String resa = ks.getCertificateAlias(cols.get(i));
          if (resa != null) {
            // Only a match in the private store switches the JVM's SSL properties to that store
            // before trust is reported.
            setTrustStoreInJava();
            return true;
          }
        }
      } else {
        // A missing private store means no trust, just like a store with no matching certificate.
        return false;
      }
      return false;
    } catch (KeyStoreException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Сличает, является ли дата на сертификате допустимой. Вернет нулл
   * отрицательных случаях.
   *
   * @return  (сертификат)
   */
  public Certificate getValidServerCert(String host) {
    List<Certificate> cols = getCerts(host);
    if (cols == null) {
      return null;
    }
    // The first certificate, in server order, whose validity period strictly contains the current
    // time is returned. Each certificate is cast to X509Certificate, so another certificate type
    // makes this method throw ClassCastException. With notBefore 1000 and notAfter 5000, a current
    // time of 5000 is rejected because both bounds are exclusive.
    for (int i = 0; i < cols.size(); i++) {
      Certificate certD = cols.get(i);
      Date end = ((X509Certificate)certD).getNotAfter();
      Date start = ((X509Certificate)certD).getNotBefore();
      long now = System.currentTimeMillis();
      long time_V = end.getTime();
      if (now > start.getTime() && now < time_V) {
        return certD;
      }
    }
    return null;
  }

  /**
   * Добавляет правильный с точки зрения времени сертификат в хранилище.
   *
   * @param host хостовое имя
   */
  public void addValidCertToStore(String host) {
    // The argument selects which server's certificates are queried, but the alias written is the
    // host field from the constructor, not this argument.
    addCertToStore(getValidServerCert(host));
  }

  /**
   * Записывает хранилище, содержащее только данный сертификат под псевдонимом хоста.
   *
   * @param cert сертификат
   */
  private void addCertToStore(Certificate cert) {
    if (cert == null) {
      return;
    }
    String fileName = getStorePath();
    File strorFile = new File(fileName);
    try {
      KeyStore res;
      // A new empty store is created, and opening the file for output truncates it, so any earlier
      // entries are replaced by this single one. The cached geeStore of this instance is not
      // refreshed.
      if (! strorFile.exists()) {
        strorFile.createNewFile();
      }
      FileOutputStream fos = new FileOutputStream(strorFile);
      res = KeyStore.getInstance(KeyStore.getDefaultType());
      res.load(null, null);
      res.setCertificateEntry(host, cert);
      res.store(fos, STORE_PASSWORD.toCharArray());
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  /**
   * Возвращает версию сертификата в виде строки с первой V.
   *
   * @param cert сертификат
   * @return версия или пустая строка
   */
  public static String getCertVersion(Certificate cert) {
    String res = "";
    try {
      // A version 3 certificate gives "V3". A null or non-X.509 certificate falls into the catch
      // and yields the empty string, as in the other static getters.
      res = 'V' + Integer.toString(((X509Certificate)cert).getVersion());
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает серийный номер сертификата.
   *
   * @param cert сертификат
   * @return серийный номер по алхому о шестнадцатиричном основании или пустая строка
   */
  public static String getCertSerial(Certificate cert) {
    String res = "";
    try {
      // The serial is printed in lower-case hexadecimal without padding, so serial 255 becomes
      // "ff".
      res = ((X509Certificate)cert).getSerialNumber().toString(16);
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает алгоритм сигнатуры, которая вычислена для сертификата.
   *
   * @param cert сертификат
   * @return строка с алгоритмом или пустая
   */
  public static String getCertAlg(Certificate cert) {
    String res = "";
    try {
      res = ((X509Certificate)cert).getSigAlgName();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает описание издателя сертификата в формате RFC
   * предпочтительном формате 2253.
   *
   * @param cert сертификат
   * @return строка с имменем издателя или пустая
   */
  public static String getCertPost(Certificate cert) {
    String res = "";
    try {
      res = ((X509Certificate)cert).getIssuerX500Principal().getName();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает начало периода действия сертификата.
   *
   * @param cert сертификат
   * @return дата в строковой репрезентации
   */
  public static String getCertFromDate(Certificate cert) {
    String res = "";
    try {
      res = ((X509Certificate)cert).getNotBefore().toString();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает конец периода действия сертификата.
   *
   * @param cert сертификат
   * @return дата в строковой репрезентации
   */
  public static String getCertToDate(Certificate cert) {
    String res = "";
    try {
      res = ((X509Certificate)cert).getNotAfter().toString();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает описание субъекта сертификата в предпочтительном формате 2253.
   *
   * @param cert сертификат
   * @return строка с именем субъекта или пустая строка
   */
  public static String getCertSubj(Certificate cert) {
    String res = "";
    try {
      res = ((X509Certificate)cert).getSubjectX500Principal().getName();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * Возвращает алгоритм шифрования.
   *
   * @param cert сертификат
   * @return строка с именем алгоритма или пустая
   */
  public static String getPublicKeyAlg(Certificate cert) {
    String res = "";
    try {
      res = cert.getPublicKey().getAlgorithm();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }


  /**
   * Возвращает закодированный сертификат побайтно.
   *
   * @param cert сертификат
   * @return представление в шестнадцатиричной системе счисления
   */
  public static String getPublicKey(Certificate cert) {
    String res = "";
    try {
      // The bytes converted are the whole encoded certificate from getEncoded(), not only the
      // public key.
      byte[] oct = cert.getEncoded();
      StringBuilder st = new StringBuilder();
      if (oct == null || oct.length == 0) {
        return st.toString();
      }
      for (int i = 0; i < oct.length; i++) {
        String fld;
        int value;
        value = oct[i];
        // Java bytes are signed, so negative values are shifted into 0..255. Byte -1 becomes 255
        // and prints as "ff", and byte 10 prints as "a" and is padded to "0a". The pair 10, -1
        // yields "0a ff": single spaces, no trailing space.
        if (value < 0) {
          value = 256 + value;
        }
        fld = Integer.toHexString(value);
        if (fld.length() == 1) {
          fld = '0' + fld;
        }
        st.append(fld);
        if (i != oct.length - 1) {
          st.append(' ');
        }
      }
      res = st.toString();
    } catch (Throwable th) {
      return res;
    }
    return res;
  }

  /**
   * The models the server offers this client: name and visible name of each.
   */
  public String [][] getModelsList(Locale loc) throws WCException {
    // Unlike the other queries, server errors here propagate as WCException. A null array gives an
    // empty result, and each row is the model's name followed by its first description as text. A
    // model whose description list is empty makes get(0) throw.
    MetaModelDescriptor[] models = test.getModelsList(loc);
    String[][] names = new String[models == null ? 0 : models.length][];
    for (int i = 0; i < names.length; i++) {
      names[i] = new String[]{models[i].getName(), String.valueOf(models[i].getDescs().get(0))};
    }
    return names;
  }

}
