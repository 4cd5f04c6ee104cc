/*
 * Turns a settings file into per-model metamodel server managers. getInstance loads the settings
 * once and keeps one factory for the whole process. Every per-model lookup goes through get, which
 * first checks that the model is listed and then reads "model.<name>.<key>". getManager caches one
 * manager per model under the factory lock, restartManager removes and closes that manager so the
 * next getManager builds a new one, and getAdminManager always builds one that is not cached.
 * getModelsList and isHostAllowed filter the listed models by client address and choose their
 * login descriptions.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.statisticdao.ModelStatisticDAO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the server metamodel managers of the models this server serves, one shared manager per
 * model. The models and their databases are read from the settings named by the system property
 * gee.models (a file), or else from models.properties beside this class:
 * <pre>
 * models=name1,name2
 * model.NAME.url, .user, .password, .schema, .dbms   - the metamodel database
 * model.NAME.desc, model.NAME.desc.LANG              - descriptions shown at login
 * model.NAME.hosts                                   - client address prefixes that see the model (empty: all)
 * model.NAME.statisticDao                            - class of the model's statistic DAO
 * </pre>
 */
public final class ServerManagerFactory {

  /**
   * When this system property names a file, that file is read instead of the bundled resource.
   */
  public static final String SETTINGS_PROPERTY = "gee.models";

  static final String SETTINGS_RESOURCE = "models.properties";

  /**
   * Created lazily under the class lock in getInstance; once it is set, later calls never reload
   * the settings.
   */
  private static ServerManagerFactory instance;

  private final Properties settings;

  /**
   * Guarded by this factory's monitor, because getManager and restartManager are synchronized, so
   * two threads asking for the same model receive the same manager.
   */
  private final Map<String, MetaModelServerManager> managers = new HashMap<String, MetaModelServerManager>();

  ServerManagerFactory(Properties settings) {
    this.settings = settings;
  }

  public static synchronized ServerManagerFactory getInstance() throws MetaException {
    if (instance == null) {
      instance = new ServerManagerFactory(loadSettings());
    }
    return instance;
  }

  /**
   * A missing bundled resource and a read failure both surface as MetaException, and the finally
   * block closes the stream even when load fails.
   */
  private static Properties loadSettings() throws MetaException {
    Properties p = new Properties();
    String file = System.getProperty(SETTINGS_PROPERTY);
    try {
      InputStream in = file != null ? new FileInputStream(file)
          : ServerManagerFactory.class.getResourceAsStream(SETTINGS_RESOURCE);
      // getResourceAsStream returns null rather than throwing when the resource is absent, so this
      // check is the only place that case is reported.
      if (in == null) {
        throw new MetaException(MetaErrors.CANT_GET_METADB, SETTINGS_RESOURCE);
      }
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, file, e);
    }
    return p;
  }

  /**
   * Names of the served models, in the order of the settings.
   */
  public List<String> getModelNames() {
    List<String> names = new ArrayList<String>();
    // Example: "a, ,b,a" gives [a, b, a], because blank entries are dropped and names trimmed,
    // while duplicates are kept.
    for (String name : settings.getProperty("models", "").split(",")) {
      if (name.trim().length() > 0) {
        names.add(name.trim());
      }
    }
    return names;
  }

  private String get(String model, String key) throws MetaException {
    // The model list is parsed again on every call, so an unlisted name fails here before any key
    // is read.
    if (!getModelNames().contains(model)) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, "unknown model " + model);
    }
    return settings.getProperty("model." + model + "." + key);
  }

  public String getConnUrl(String model) throws MetaException {
    // The url is the only required connection key; user, password, schema and dbms may all be
    // absent.
    String url = get(model, "url");
    if (url == null) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, "no url for model " + model);
    }
    return url;
  }

  public Properties getConnProperties(String model) throws MetaException {
    Properties p = new Properties();
    String user = get(model, "user");
    String password = get(model, "password");
    // Absent keys are left out rather than set, since Properties, being a Hashtable, cannot hold
    // null values.
    if (user != null) {
      p.setProperty("user", user);
    }
    if (password != null) {
      p.setProperty("password", password);
    }
    return p;
  }

  @Nullable
  public String getConnSchema(String model) throws MetaException {
    return get(model, "schema");
  }

  private MetaModelServerManager newManager(String model) throws MetaException {
    // Every call builds a new manager; caching is left to getManager.
    return new MetaModelServerManager(model, getConnUrl(model), getConnProperties(model), getConnSchema(model),
        get(model, "dbms"));
  }

  /**
   * The shared manager of the model.
   */
  @NotNull
  public synchronized MetaModelServerManager getManager(String model) throws MetaException {
    // The lookup and the creation happen as one step because the method is synchronized.
    MetaModelServerManager manager = managers.get(model);
    if (manager == null) {
      manager = newManager(model);
      managers.put(model, manager);
    }
    return manager;
  }

  /**
   * A manager of its own (with its own connection) for an administration session; the caller
   * closes it.
   */
  @NotNull
  public MetaModelServerManager getAdminManager(String model) throws MetaException {
    return newManager(model);
  }

  /**
   * Drops the shared manager of the model, closing its connection; the next getManager makes a
   * new one (after changes of the structures or of the settings).
   */
  public synchronized void restartManager(String model) {
    // The manager leaves the map before it is closed, and a getManager waiting on the same lock
    // never receives the closed one.
    MetaModelServerManager manager = managers.remove(model);
    if (manager != null) {
      manager.close();
    }
  }

  /**
   * The models a client at the address may log in to (all served models when address is null),
   * each with its descriptions: the one in the locale's language first, then the default one.
   */
  public MetaModelDescriptor[] getModelsList(Locale locale, @Nullable InetAddress address) throws MetaException {
    List<MetaModelDescriptor> result = new ArrayList<MetaModelDescriptor>();
    for (String model : getModelNames()) {
      // A null address skips the host filter entirely; otherwise a model is left out when none of
      // its prefixes matches the address.
      if (address != null && !isHostAllowed(get(model, "hosts"), address)) {
        continue;
      }
      List<Object> descs = new ArrayList<Object>();
      // Example: with language "ru", desc.ru "Модель" and desc "Model", descs becomes [Модель,
      // Model]; if both texts are equal, only one is kept; if neither is set, the model name is
      // the only entry.
      String local = locale == null ? null : get(model, "desc." + locale.getLanguage());
      String common = get(model, "desc");
      if (local != null) {
        descs.add(local);
      }
      if (common != null && !common.equals(local)) {
        descs.add(common);
      }
      if (descs.isEmpty()) {
        descs.add(model);
      }
      result.add(new MetaModelDescriptor(model, descs));
    }
    return result.toArray(new MetaModelDescriptor[0]);
  }

  static boolean isHostAllowed(@Nullable String hosts, InetAddress address) {
    if (hosts == null || hosts.trim().length() == 0) {
      return true;
    }
    String ip = address.getHostAddress();
    for (String prefix : hosts.split(",")) {
      if (prefix.trim().length() > 0 && ip.startsWith(prefix.trim())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The class of the statistic DAO set for the model.
   */
  public Class<? extends ModelStatisticDAO> getModelStatisticDaoClass(String model) throws MetaException {
    String name = get(model, "statisticDao");
    if (name == null) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, "no statisticDao for model " + model);
    }
    try {
      // asSubclass throws ClassCastException when the named class does not extend
      // ModelStatisticDAO; that failure and an unknown class both become MetaException carrying
      // the class name.
      return Class.forName(name).asSubclass(ModelStatisticDAO.class);
    } catch (ClassNotFoundException | ClassCastException e) {
      throw new MetaException(MetaErrors.CANT_GET_METADB, name, e);
    }
  }
}
