/*
 * Builds a task that prints version-related parameters to standard error, one line for each
 * parameter present, in a fixed order.
 */
package com.lorvoria.editlive.applets.version;

import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.functional.core.Task;

public final class VersionInfoTasks {

    public static Task createVersionTask(final ParameterSource parameters) {
        return new Task() {
            public void perform() {
                printParameter(ParameterKey.IBMBuildNo, "WCM Version: ");
                printParameter(ParameterKey.IBMLorvoriaVersion, "WCM Lorvoria Integration Version: ");
                printParameter(ParameterKey.IntegrationVersion, "Integration Version: ");
            }

            private void printParameter(ParameterKey key, String prefix) {
                // Read when the task runs, not when it is created, so each line shows what the
                // source returns at that moment; absent parameters print nothing.
                final String value = parameters.getParameter(key.getKey());
                if (value != null)
                    System.err.println(prefix + value);
            }
        };
    }
}
