/*
 * Stand-in for the gateway platform (not the platform itself): its settings. Every setting of the
 * platform stand-in and of the bank front-end stand-in comes from one plain properties file,
 * stubs/example/settings.properties, or the file that the system property ebg.settings names.
 * A system property of the same name overrides a setting.
 */
package kd.ebg.egf.common.constant;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class PropertiesConstants {
    private static final Properties SETTINGS = new Properties();

    static {
        String file = System.getProperty("ebg.settings", "stubs/example/settings.properties");
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            SETTINGS.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the settings file " + file, e);
        }
    }

    public static String getValue(String key) {
        return System.getProperty(key, SETTINGS.getProperty(key));
    }
}
