/*
 * Collects the plug-ins registered through the standard Java service-loader mechanism into a new
 * list on each call.
 */
package com.galsavex.wc.plugin;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the server's plug-ins: the implementations of PluginInterface that the archives on the
 * class path name in META-INF/services/com.galsavex.wc.plugin.PluginInterface, in their order.
 */
public final class PluginFactory {
    private PluginFactory() {
    }

    @NotNull
    public static List<PluginInterface> getPlugins(@NotNull SessionInstanceInterface si) {
        final List<PluginInterface> plugins = new ArrayList<PluginInterface>();
        // The loader is this class's own, so providers must be visible to it. Each call creates a
        // new ServiceLoader and therefore new plug-in instances. A broken provider entry raises
        // ServiceConfigurationError during iteration.
        for (PluginInterface plugin : ServiceLoader.load(PluginInterface.class, PluginFactory.class.getClassLoader())) {
            plugins.add(plugin);
        }
        return plugins;
    }
}
