/*
 * Reads the debug_level preference from the editor registry and applies it to the shared log
 * level, unless the current level is trace or tests.
 */
package com.lorvoria.apache.commons.logging;

import com.lorvoria.editlive.common.EditorCommandHandler;

public final class DebugLevelConfig {

    public static final void applyRegistryLevel() {
        // Don't let a registry issue blow up everything
        try {
            final String debugLevelPreference = EditorCommandHandler.getRegistry().getProperty( "debug_level" );
            // A null or empty preference leaves the level as it is.
            if ( debugLevelPreference != null && !debugLevelPreference.isEmpty() ) {
                switch( LogManager.getLevel() ) {
                    case LOG_LEVEL_TRACE :
                        System.err.println( "User debug level preference is " + debugLevelPreference + ", ignoring due to existing trace level" );
                        break;

                    case LOG_LEVEL_TESTS :
                        break;

                    default :
                        // The level changes only when its label differs from the preference,
                        // ignoring case; when the lookup finds no matching level, fromName falls
                        // back to the default off level.
                        if ( !LogManager.getLevel().getLabel().equalsIgnoreCase( debugLevelPreference ) ) {
                            System.err.println( "Debug level overridden by user preference, setting to " + debugLevelPreference );
                            LogFactory.setLevel( debugLevelPreference );
                        }
                        break;
                }
            }
        }
        catch( Exception ex ) {
            // Any exception, whether from the registry or from setting the level, is printed here
            // and not rethrown.
            System.err.println( "Failed to load debug level from registry." );
            ex.printStackTrace();
        }
    }

}
