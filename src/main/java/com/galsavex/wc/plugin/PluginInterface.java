package com.galsavex.wc.plugin;

import com.galsavex.wc.kernel.fact.FactSourceBeanInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A server plug-in: it may supply the fact source of a fact descriptor whose table is generated.
 * Plug-ins are found by PluginFactory.
 */
public interface PluginInterface {
    /**
     * The plug-in's fact source for the descriptor, null when the plug-in does not serve it.
     */
    @Nullable
    FactSourceBeanInterface getFsiByFdId(@NotNull MetaModelClientManager meta, @NotNull FactDscrValue fd) throws Exception;
}
