package com.galsavex.wc.graphicrender.objectrenderer;

/**
 * Implemented by primitives that supply their own renderer by type.
 */
public interface Renderable
{
    /**
     * Получить рендерер графического примитива
     * @param renderType вид рендеринга
     * @return рендерер
     */
    public GraphicFeatureRenderer getRenderer(int renderType);
}
