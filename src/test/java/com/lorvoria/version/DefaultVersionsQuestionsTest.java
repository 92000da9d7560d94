package com.lorvoria.version;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.version.java.DefaultJavaVersion;
import com.lorvoria.version.java.DefaultJavaVersions;

import org.junit.Test;

/**
 * The runtime version checks compare the version parts in order, the first part that differs deciding.
 */
public class DefaultVersionsQuestionsTest {

    @Test
    public void theRunningJavaIsAtLeastJava6AndAnOlderMinorIsBelowIt() {
        final VersionsQuestions questions = new DefaultVersionsQuestions();
        assertTrue(questions.equalOrGreater(new DefaultJavaVersions().nu(), 1, 6));
        assertFalse(questions.equalOrGreater(new DefaultJavaVersion(new DefaultVendor("Sun"), 1, 5, 0, 22), 1, 6));
    }
}
