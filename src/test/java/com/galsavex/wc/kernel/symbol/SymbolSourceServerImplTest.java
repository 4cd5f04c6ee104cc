/*
 * Checks that SymbolSourceServerImpl finds an SVG symbol library stored as a user parameter of its
 * model. The test registers its own in-memory metamodel in ServerManagerFactory's private managers
 * map by reflection, so a source built from the model name reaches that manager. It then stores a
 * one-entry zip, hex-encoded, under the svg_library parameter and reads the entry back by file
 * name.
 */
package com.galsavex.wc.kernel.symbol;

import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.util.Math2;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * The symbol libraries of a model, with the metamodel in an in-memory database.
 */
class SymbolSourceServerImplTest {

    @Test
    @SuppressWarnings("unchecked")
    void anSvgLibraryZippedAsJavaWritesItIsLoaded() throws Exception {
        String model = "sym" + System.nanoTime();
        MetaModelServerManager mm = new MetaModelServerManager(model, "jdbc:h2:mem:" + model + ";MODE=PostgreSQL",
                new Properties(), null, null);
        try {
            mm.createStructures();
            // Reflection on a private field, so renaming managers or changing its type breaks this
            // test; the entry is never removed from the singleton's map.
            Field managers = ServerManagerFactory.class.getDeclaredField("managers");
            managers.setAccessible(true);
            ((Map<String, MetaModelServerManager>) managers.get(ServerManagerFactory.getInstance())).put(model, mm);
            // java.util.zip writes a compressed entry's sizes after its data, not in its header
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            // The entry sits in a folder, yet getSvg is asked for the bare file name, so the
            // lookup is expected to match on the name alone.
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("icons/stop.svg"));
                out.write("<svg/>".getBytes(StandardCharsets.UTF_8));
            }
            // The zip bytes are stored as a hex string under the library name Roads; the remaining
            // arguments are left empty or false.
            mm.create(new UserParamValue("svg_library", "Roads", Math2.bytesToHexString(zip.toByteArray()), 0,
                    "", "", "", false, false, false, false), "admin");

            SymbolSourceServerImpl source = new SymbolSourceServerImpl(model);
            assertArrayEquals("<svg/>".getBytes(StandardCharsets.UTF_8), source.getSvg("Roads", "stop.svg").getData());
        } finally {
            mm.close();
        }
    }
}
