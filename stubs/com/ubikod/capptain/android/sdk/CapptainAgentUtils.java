// Stand-in for the Capptain SDK's com.ubikod.capptain.android.sdk.CapptainAgentUtils (not on
// Maven Central).
package com.ubikod.capptain.android.sdk;

public final class CapptainAgentUtils {

    private CapptainAgentUtils() {
    }

    /** The class's simple name, less a trailing "Activity". */
    public static String buildCapptainActivityName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        if (name.endsWith("Activity") && name.length() > "Activity".length())
            name = name.substring(0, name.length() - "Activity".length());
        return name;
    }
}
