/*
 * Holds the image drawing options of one object (cut-out flag, colour to drop, two colours, scale
 * visibility type and limits, file path, print DPI, cache flag), each as a nullable wrapper where
 * null means "not set here, inherit". Every getter called with inheritance=true climbs the owner
 * chain through LayerSettings objects until it finds a set value, so the same object yields both
 * local and effective values. toVector and fromVector exchange a ten-row property table in one
 * fixed order, which resetByNum also follows, while toXML writes only the locally set values.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.AlphaColorContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.GenTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Настройки отрисовки изображения.
 */
public class ImageSettings extends PaintSettings{
    private static final long serialVersionUID = -8023261112935930246L;

    public static final int AUTO_VIEW_SCALE = 0;
    public static final int ALL_VIEW_SCALE = 1;
    public static final int MANUAL_VIEW_SCALE = 2;

    public static final String SERVER_PROTOCOL = "server://";

    /**
     * Наличие разреца.
     */
    protected Boolean alpha = null;
    /**
     * Цвет для отсеивания
     */
    protected Integer alphaColor = null;
    /**
     * Цвет 1.
     */
    protected Integer color1 = null;
    /**
     * Цвет 2.
     */
    protected Integer color2 = null;
    /**
     * Отображение данных в зависимости масштаба
     */
    protected Integer viewScaleType = null;
    /**
     * Минимальный масштаб отображения
     */
    protected Double minViewScale = null;
    /**
     * Максимальный масштаб отображения.
     */
    protected Double maxViewScale = null;
    /**
     * Путь хранения объекта.
     */
    protected String imageFilePath = null;
    /**
     * Разрешение вывода на печать
     */
    protected Integer printDPI = null;
    /**
     * Кеш изображения
     */
    protected Boolean cacheImage = null;

    /**
     * Builds a fresh instance instead of calling super.clone, copies the ten fields through
     * copySettings and gives the copy the same owner, so a null field in the copy resolves through
     * the same parent chain as in the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ImageSettings ret = new ImageSettings();
        ret.copySettings(this);
        ret.setOwner(getOwner());
        return ret;
    }

    /**
     * Sets every field to null, so each value falls back to the inherited one on the next getter
     * call with inheritance=true; direct assignment and the setters have the same effect here
     * because the setters only assign.
     */
    public void resetAllSettings() {
        this.alpha = null;
        this.alphaColor = null;
        this.color1 = null;
        this.color2 = null;

        this.setViewScaleType(null);
        this.setMinViewScale(null);
        this.setMaxViewScale(null);

        this.setImageFilePath(null);
        this.setPrintDPI(null);
        this.setCacheImage(null);
    }

    /**
     * Copies only the local, possibly null fields, not effective values, so inheritance gaps stay
     * gaps in the copy. For a LayerSettings or MapSettings argument the source is its nested
     * imageSettings, read through a LayerSettings cast; any other argument type leaves this object
     * unchanged.
     */
    public void copySettings(PaintSettings ps) {
        ImageSettings s = null;
        if (ps instanceof LayerSettings || ps instanceof MapSettings) {
            s = ((LayerSettings)ps).imageSettings;
        } else
        if (ps instanceof ImageSettings) {
            s = (ImageSettings)ps;
        } else {
            return;
        }

        this.setAlpha(s.alpha);
        this.setAlphaColor(s.alphaColor);

        this.setColor1(s.color1);
        this.setColor2(s.color2);
        this.setMinViewScale(s.minViewScale);
        this.setMaxViewScale(s.maxViewScale);
        this.setViewScaleType(s.viewScaleType);
        this.setImageFilePath(s.imageFilePath);
        this.setPrintDPI(s.printDPI);
        this.setCacheImage(s.cacheImage);
    }

    /**
     * Freezes effective values: each field is replaced by what its getter returns with inheritance
     * on, so a value coming from an ancestor becomes local. Fields with no value anywhere in the
     * chain stay null. Each getter reads only its own field, so the order of these calls does not
     * change the result.
     */
    public void setNotNullSettings() {
        this.setAlpha(getAlpha(true));
        this.setAlphaColor(getAlphaColor(true));

        this.setColor1(getColor1(true));
        this.setColor2(getColor2(true));

        this.setMinViewScale(getMinViewScale(true));
        this.setMaxViewScale(getMaxViewScale(true));
        this.setViewScaleType(getViewScaleType(true));

        this.setImageFilePath(getImageFilePath(true));
        this.setPrintDPI(getPrintDPI(true));
        this.setCacheImage(getCacheImage(true));
    }

    /**
     * The index follows the row order of toVector and fromVector: 0 alpha, 1 alphaColor, 2 color1,
     * 3 color2, 4 viewScaleType, 5 minViewScale, 6 maxViewScale, 7 imageFilePath, 8 printDPI, 9
     * cacheImage. Clearing a field makes that value inherited again; a number outside 0 to 9
     * matches no case and changes nothing.
     */
    public void resetByNum(int num) {
        switch (num) {
            case 0:
                this.alpha = null;
                break;
            case 1:
                this.alphaColor = null;
                break;
            case 2:
                this.color1 = null;
                break;
            case 3:
                this.color2 = null;
                break;
            case 4:
                this.viewScaleType = null;
                break;
            case 5:
                this.minViewScale = null;
                break;
            case 6:
                this.maxViewScale = null;
                break;
            case 7:
                this.imageFilePath = null;
                break;
            case 8:
                this.printDPI = null;
                break;
            case 9:
                this.cacheImage = null;
                break;
        }
    }

    /**
     * Reads the ten rows produced by toVector in the same order, taking each value from element 1
     * of its row. A null value leaves the field as it was instead of clearing it. Containers are
     * unwrapped to plain values, and Color objects are stored as their packed getRGB integer. The
     * returned count of consumed rows lets a caller continue with any rows after these.
     */
    public int fromVector(Vector data, boolean header) {
        int index = 0;

        Vector v = (Vector)data.get(index++);
        Object obj = v.get(1);
        if (obj != null) this.setAlpha((Boolean)obj);

        v = (Vector)data.get(index++);
        obj = v.get(1);
        // AlphaColorContainer carries the colour as the int that toVector wrapped into it.
        if (obj != null) this.setAlphaColor(((AlphaColorContainer)obj).getValue());

        // цвет 1
        v = (Vector)data.get(index++);
        obj = v.get(1);
        // getRGB packs alpha, red, green and blue into one int; opaque red (255, 0, 0) gives
        // 0xFFFF0000, stored as -65536.
        if (obj != null) this.setColor1(new Integer(((Color)obj).getRGB()));

        // цвет 2
        v = (Vector)data.get(index++);
        obj = v.get(1);
        if (obj != null) this.color2 = new Integer(((Color)obj).getRGB());

        // просмотр в масштабе
        v = (Vector)data.get(index++);
        obj = v.get(1);
        // GenTypeContainer carries the scale type as an int, matching what toVector wraps from
        // getViewScaleType.
        if (obj != null) this.setViewScaleType(((GenTypeContainer)obj).getValue());

        // минимальный масштаб
        v = (Vector)data.get(index++);
        obj = v.get(1);
        if (obj != null) this.minViewScale = (Double)obj;

        // масимальный масштаб
        v = (Vector)data.get(index++);
        obj = v.get(1);
        if (obj != null) this.setMaxViewScale((Double)obj);

        // путь файла
        v = (Vector)data.get(index++);
        obj = v.get(1);
        if (obj != null) this.setImageFilePath((String)obj);

        // разрешение
        v = (Vector)data.get(index++);
        obj = v.get(1);
        if (obj != null) this.printDPI = (Integer)obj;

        // кэш изображения
        v = (Vector)data.get(index++);
        obj = v.get(1);
        if (obj != null) this.cacheImage = (Boolean)obj;

        // index was incremented once per row read, so this is 10.
        return index;
    }

    /**
     * Builds the property table for editing: ten two-element rows, each holding a localized label
     * and the effective value with inheritance applied. The label gets SPECIFIC_COLOR as its
     * background only when the field is set on this object itself, which lets inherited values be
     * told apart from local ones.
     */
    public Vector toVector(boolean header) {
        Vector ret = new Vector();
        Vector v;
        StringContainer st;

        //разрез
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.alpha"));
        if (this.alpha != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(this.getAlpha(true));
        ret.add(v);

        // цвет для разреза
        v= new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.alpha_color"));
        if (this.alphaColor!= null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        // The value is wrapped so the row carries a typed cell; fromVector unwraps it with
        // getValue.
        v.add(new AlphaColorContainer(this.getAlphaColor(true).intValue()));
        ret.add(v);

        // цвет 1
        v= new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.color"));
        if (this.color1 != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        // new Color(int) takes the low 24 bits as red, green and blue and makes the colour opaque,
        // so -65536 becomes red (255, 0, 0) again.
        v.add(new Color(this.getColor1(true).intValue()));
        ret.add(v);

        // цвет 2
        v= new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.color"));
        if (this.color2!= null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(new Color(this.getColor2(true).intValue()));
        ret.add(v);

        // Просмотр в масштабе
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.view_scale_type"));
        if (this.viewScaleType != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        // Wrapped into GenTypeContainer, which fromVector reads back from row 4.
        v.add(new GenTypeContainer(this.getViewScaleType(true).intValue()));
        ret.add(v);

        // Минимальный масштаб
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.min_scale"));
        if (this.minViewScale != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(this.getMinViewScale(true));
        ret.add(v);

        // Масимальный масштаб
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.max_scale"));
        if (this.maxViewScale != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(this.getMaxViewScale(true));
        ret.add(v);

        // путь хранения
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.file_path"));
        if (this.imageFilePath != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(this.getImageFilePath(true));
        ret.add(v);

        // разрешение
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.print_dpi"));
        if (this.printDPI != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(this.getPrintDPI(true));
        ret.add(v);

        // кэш изображения
        v = new Vector(2);
        st = new StringContainer(LocaleResources.getString("report.image.cache_image"));
        if (this.cacheImage != null) st.setBColor(PaintSettings.SPECIFIC_COLOR);
        v.add(st);
        v.add(this.getCacheImage(true));
        ret.add(v);

        return ret;
    }

    /**
     * Writes one IMAGE_SETTINGS element whose attributes are only the locally set fields, each in
     * its toString form; inherited values are left out, so reading the XML back restores the same
     * null-means-inherit pattern. When nothing is set, the element has no attributes.
     */
    public void toXML(TransformerHandler hd) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        if (this.alpha != null) {
            atts.addAttribute("", "", "alpha", "CDATA", this.alpha.toString());
        }
        if (this.alphaColor != null) {
            atts.addAttribute("", "", "alphaColor", "CDATA", this.alphaColor.toString());
        }
        if (this.color1 != null) {
            atts.addAttribute("", "", "color1", "CDATA", this.color1.toString());
        }
        if (this.color2 != null) {
            atts.addAttribute("", "", "color2", "CDATA", this.color2.toString());
        }
        if (this.viewScaleType != null) {
            // The scale type is stored under the attribute name layerViewScaleType, not
            // viewScaleType, so a reader of this XML must use that name.
            atts.addAttribute("", "", "layerViewScaleType", "CDATA", this.viewScaleType.toString());
        }
        if (this.minViewScale != null) {
            atts.addAttribute("", "", "minViewScale", "CDATA", this.minViewScale.toString());
        }
        if (this.maxViewScale != null) {
            atts.addAttribute("", "", "maxViewScale", "CDATA", this.maxViewScale.toString());
        }
        if (this.imageFilePath != null) {
            atts.addAttribute("", "", "imageFilePath", "CDATA", this.imageFilePath);
        }
        if (this.printDPI != null) {
            atts.addAttribute("", "", "printDPI", "CDATA", this.printDPI.toString());
        }
        if (this.cacheImage != null) {
            atts.addAttribute("", "", "cacheImage", "CDATA", this.cacheImage.toString());
        }
        // startElement and endElement are emitted back to back, giving an element that has
        // attributes and no content.
        hd.startElement("","","IMAGE_SETTINGS",atts);

        hd.endElement("","","IMAGE_SETTINGS");
    }

    /**
     * Наличие разреца.
     */
    public Boolean getAlpha(boolean inheritance) {
        // A set field, or inheritance=false, returns the field as is. Otherwise the owner's parent
        // is asked for its settings; if they are LayerSettings, the call recurses into their image
        // settings, which may climb further. If not, the grandparent's settings are taken as
        // LayerSettings. getOwner() must be non-null whenever this lookup runs. Example: a null
        // alpha whose parent layer has alpha=TRUE returns TRUE.
        if (this.alpha == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getAlpha(true);
                }

                // The parent's settings are not LayerSettings here, so the lookup skips one level
                // and reads the grandparent's settings as LayerSettings.
                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getAlpha(true);
                }
            }

            // Reached when the owner has no parent, or the parent has no parent either: no value
            // is found, and the caller sees null.
            return null;
        }

        return alpha;
    }

    /**
     * Наличие разреца.
     */
    public void setAlpha(Boolean alpha) {
        this.alpha = alpha;
    }

    /**
     * Цвет для отсеивания
     */
    public Integer getAlphaColor(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to alphaColor.
        if (this.alphaColor == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getAlphaColor(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getAlphaColor(true);
                }
            }

            return null;
        }

        return alphaColor;
    }

    /**
     * Цвет для отсеивания
     */
    public void setAlphaColor(Integer alphaColor) {
        this.alphaColor = alphaColor;
    }

    /**
     * Цвет 1.
     */
    public Integer getColor1(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to color1.
        if (this.color1 == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getColor1(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getColor1(true);
                }
            }

            return null;
        }

        return color1;
    }

    /**
     * Цвет 1.
     */
    public void setColor1(Integer color1) {
        this.color1 = color1;
    }

    /**
     * Цвет 2.
     */
    public Integer getColor2(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to color2.
        if (this.color2 == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getColor2(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getColor2(true);
                }
            }

            return null;
        }

        return color2;
    }

    /**
     * Цвет 2.
     */
    public void setColor2(Integer color2) {
        this.color2 = color2;
    }

    /**
     * Отображение данных в зависимости масштаба
     */
    public Integer getViewScaleType(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to viewScaleType.
        if (this.viewScaleType == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getViewScaleType(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getViewScaleType(true);
                }
            }

            return null;
        }

        return viewScaleType;
    }

    /**
     * Отображение данных в зависимости масштаба
     */
    public void setViewScaleType(Integer viewScaleType) {
        this.viewScaleType = viewScaleType;
    }

    /**
     * Минимальный масштаб отображения
     */
    public Double getMinViewScale(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to minViewScale.
        if (this.minViewScale == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getMinViewScale(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getMinViewScale(true);
                }
            }

            return null;
        }

        return minViewScale;
    }

    /**
     * Минимальный масштаб отображения.
     */
    public void setMinViewScale(Double minViewScale) {
        this.minViewScale = minViewScale;
    }

    /**
     * Максимальный масштаб отображения.
     */
    public Double getMaxViewScale(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to maxViewScale.
        if (this.maxViewScale == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getMaxViewScale(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getMaxViewScale(true);
                }
            }

            return null;
        }

        return maxViewScale;
    }

    /**
     * Максимальный масштаб отображения.
     */
    public void setMaxViewScale(Double maxViewScale) {
        this.maxViewScale = maxViewScale;
    }

    /**
     * Путь хранения объекта.
     */
    public String getImageFilePath(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to imageFilePath.
        if (this.imageFilePath == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getImageFilePath(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getImageFilePath(true);
                }
            }

            return null;
        }

        return imageFilePath;
    }

    /**
     * Путь хранения объекта.
     */
    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    /**
     * Разрешение вывода на печать
     */
    public Integer getPrintDPI(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to printDPI.
        if (this.printDPI == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getPrintDPI(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getPrintDPI(true);
                }
            }

            return null;
        }

        return printDPI;
    }

    /**
     * Разрешение вывода на печать
     */
    public void setPrintDPI(Integer printDPI) {
        this.printDPI = printDPI;
    }

    public Boolean getCacheImage(boolean inheritance) {
        // Same parent-chain lookup as getAlpha, applied to cacheImage.
        if (this.cacheImage == null && inheritance) {
            Settingsable parent = getOwner().getParent();
            if (parent != null) {
                if(parent.getSettings(true) instanceof LayerSettings) {
                    return ((LayerSettings)parent.getSettings(true)).getImageSettings(true).getCacheImage(true);
                }

                Settingsable parObj = parent.getParent();
                if (parObj != null) {
                    return ((LayerSettings)parObj.getSettings(true)).getImageSettings(true).getCacheImage(true);
                }
            }

            return null;
        }

        return this.cacheImage;
    }

    public void setCacheImage(Boolean cacheImage) {
        this.cacheImage = cacheImage;
    }
}
