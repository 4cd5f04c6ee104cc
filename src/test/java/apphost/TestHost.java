/*
 * Launches one Host process per test VM and hands its address to tests. address writes a
 * models.properties file into a fresh temp directory and starts Host on the test class path with
 * newly chosen ports. It waits for the start line and caches the result. keyStore is set only once
 * address has run. Later calls return the cached address, and a shutdown hook kills the process
 * when the test VM exits.
 */
package apphost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the application-server stand-in once per test run, in a VM of its own as a client
 * meets it: its metamodel is model "gee" in schema SCHEMA of WC_TEST_PG_URL's database.
 */
public final class TestHost {
    public static final String SCHEMA = "h14host";

    private static String address;
    private static File keyStore;

    private TestHost() {
    }

    /** The provider URL of the started host. */
    public static synchronized String address() throws Exception {
        if (address != null) {
            return address;
        }
        final File dir = Files.createTempDirectory("testhost").toFile();
        final File models = new File(dir, "models.properties");
        final String url = System.getenv("WC_TEST_PG_URL");
        try (Writer w = new FileWriter(models)) {
            w.write("models=gee\nmodel.gee.desc=GEE\nmodel.gee.dbms=Standard\nmodel.gee.schema=" + SCHEMA
                    + "\nmodel.gee.url=" + (url == null ? "jdbc:postgresql://127.0.0.1:1/none" : url) + "\n");
        }
        keyStore = new File(dir, "keystore.jks");
        // Ports come from sockets that are opened and closed at once, so another process could
        // still take one before the host binds it.
        final int jnp = freePort();
        final List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        // Surefire's own class path property is used when set, falling back to this VM's class
        // path.
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Dgee.models=" + models);
        cmd.add("-Dhost.keystore=" + keyStore);
        cmd.add("-Dhost.jnp.port=" + jnp);
        cmd.add("-Dhost.rmi.port=" + freePort());
        cmd.add("-Dhost.invoker.port=" + freePort());
        cmd.add("-Dhost.jms.port=" + freePort());
        cmd.add(Host.class.getName());
        final Process host = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(host::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
        // Host output is echoed until its start line appears; if the output ends first, the host
        // is taken as failed.
        for (String line = out.readLine(); ; line = out.readLine()) {
            if (line == null) {
                throw new IllegalStateException("The host did not start");
            }
            System.out.println("host: " + line);
            if (line.startsWith("Host started")) {
                break;
            }
        }
        // Output must keep being read after startup, or a full pipe buffer could block the host;
        // as a daemon the thread does not keep the VM alive.
        final Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("host: " + l)));
        drain.setDaemon(true);
        drain.start();
        address = "localhost:" + jnp;
        return address;
    }

    /** The keystore that the host presents. */
    public static File keyStore() {
        return keyStore;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
