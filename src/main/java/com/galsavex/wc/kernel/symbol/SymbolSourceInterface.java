/*
 * Serves a model's symbols through two parallel families of three calls each: library names, all
 * items of a library and one item by name, first for SymbolImage, then for SVG containers.
 */
package com.galsavex.wc.kernel.symbol;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SvgSymbolContainer;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Symbol libraries of a model: raster and SVG images by library and name.
 */
public interface SymbolSourceInterface {
    @NotNull
    Collection<String> getLibraries();

    @NotNull
    Collection<SymbolImage> getAllImages(String libraryName);

    @Nullable
    SymbolImage getImage(String libraryName, String imageName);

    @NotNull
    Collection<String> getSvgLibraries();

    @NotNull
    Collection<SvgSymbolContainer> getAllSvgs(String libraryName);

    /**
     * Unlike getImage, the SVG name is typed as Object.
     */
    @Nullable
    SvgSymbolContainer getSvg(String libraryName, Object name);
}
