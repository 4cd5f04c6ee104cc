/*
 * Keeps string name/value pairs in a Properties object and converts them to and from the
 * Properties XML format, always using UTF-8.
 */
package com.galsavex.wc.statisticdao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named values of a statistic record kept as XML text in its description (the XML form of
 * java.util.Properties).
 */
public class XmlProperty {
    private final Properties values = new Properties();

    @NotNull
    public static XmlProperty fromXml(@NotNull String xml) throws IOException {
        final XmlProperty p = new XmlProperty();
        // The string is encoded as UTF-8 bytes, which loadFromXML then reads as an XML document.
        // Malformed text ends in an IOException.
        p.values.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return p;
    }

    @Nullable
    public String getValue(@NotNull String name) {
        return values.getProperty(name);
    }

    /**
     * A null value removes the name.
     */
    public void setValue(@NotNull String name, @Nullable String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.setProperty(name, value);
        }
    }

    @NotNull
    public String toXml() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writes to memory with no comment line. An IOException is rethrown unchecked, so
            // toXml needs no throws clause. The bytes are decoded with the same charset they were
            // written in.
            values.storeToXML(out, null, "UTF-8"); // NON-NLS
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
