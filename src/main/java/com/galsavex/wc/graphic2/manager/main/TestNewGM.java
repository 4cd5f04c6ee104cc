/*
 * Starts the graphic manager against a local server and opens one graphic object for testing. The
 * static initializer runs first: it registers the SunJSSE security provider, installs a JAAS login
 * configuration and wraps standard output and error in GraphPrintStream and GraphPrintStream2.
 * Then main checks HTTPS certificates and sets the look and feel. It logs in to build a session,
 * creates the Graph from that session, runs it, and calls viewGO with the fixed ids below.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.securitymodel.GetterKeyStoreClient;
import com.galsavex.wc.swing.GetterKeyStoreView;
import com.galsavex.wc.wcexception.WCException;

import java.io.PrintStream;
import java.security.Security;
import java.util.HashMap;
import java.util.Locale;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.swing.UIManager;

public class TestNewGM {
	/**
	 * Fixed ids passed to viewGO in main; together they pick which graphic object opens.
	 */
	static int modelId = 1;
	static int bankId = 3;
	static int layerId = 23;
	static int graphId = 30676;

	static {
		// addProvider returns -1 and changes nothing if the provider is already registered.
		Security.addProvider(Security.getProvider("SunJSSE"));
		// Replaces the JVM-wide JAAS configuration: a login context named "other"
		// (case-insensitive) gets one required JBoss client login module with no options, and any
		// other name gets null.
		Configuration.setConfiguration(
			new Configuration() {
				private AppConfigurationEntry [] entries = new AppConfigurationEntry[] {
                    new AppConfigurationEntry(
                            /*module*/"org.jboss.security.ClientLoginModule",
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                            /*options*/new HashMap(0)
                            )
                    };
				public AppConfigurationEntry [] getAppConfigurationEntry(String name) {
					if(name.equalsIgnoreCase("other")) return entries;
					return null;
					}
				public void refresh() {
					}
				}
			);
		ps = new GraphPrintStream(System.out);
		ps2 = new GraphPrintStream2(System.err);
		}
	private static PrintStream ps;
	private static PrintStream ps2;

	public static void main(String[] args) throws GraphicException {
		try {
			/*Проверка HTTPS: BEGIN*/
			try {
				GetterKeyStoreClient gksc = new GetterKeyStoreClient("localhost");
				// The key store dialog appears only when certificates for this bean path are not
				// allowed; a WCException is printed and startup continues.
				if(!gksc.isCertificatesAllowed("GEE_EJB3Beans/SessionInstance/remote")) {
					GetterKeyStoreView gks = new GetterKeyStoreView(null, gksc, "GEE_EJB3Beans/SessionInstance/remote");
					gks.setVisible(true);
				}
				gksc.close();
			} catch(WCException wce) {
				wce.printStackTrace();
			}
			/*Проверка HTTPS: END*/
			UIManager.installLookAndFeel("Cartex", "com.galsavex.wc.swing.wclookfeel.WCLookAndFeel");
			UIManager.setLookAndFeel("com.galsavex.wc.swing.wclookfeel.WCLookAndFeel");
			LoginSource ls = new LoginSource(
				"pro"
				, "default"
				, ""
				,"localhost"
				,"cartex"
			);
			SessionInstanceInterface sir = SessionInstanceFactory.getSessionInstance(ls,"Maps Pro (Test)");
			Graph graph = Graph.getInstance(sir,new ClientManagerFactory(sir,true,true),new CacheGraphicSourceFactory(sir),new Locale("ru"),null,null);
			graph.runApplet();

			/*Открытие объекта*/
			graph.viewGO(modelId,bankId,layerId,graphId,false);

		} catch (Exception e){
			// Any setup failure, such as look-and-feel or login errors, is rethrown wrapped in
			// GraphicException.
			throw new GraphicException("Can't test",e);
		}
	}//main method
}//public class TestNewGM
