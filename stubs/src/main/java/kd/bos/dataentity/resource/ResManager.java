// Stand-in for the host platform's resource manager: returns the given text, args formatted in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        // The given text comes back as is; the platform first looks it up by resourceId and
        // project in the user's language.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
