/*
 * Stand-in for the gateway platform: its resource manager. The platform looks a text up by its key
 * in the project's language packs; here the default (Chinese) text is the only pack.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
