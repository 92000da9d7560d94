/*
 * Checks that a blank output name is refused and that the output name then comes from the input
 * name with _out appended, paper giving paper_out, even when the input has no extension.
 */
package com.telberen.mathflow.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentComposerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defaultOutputDocOfAnInputWithoutExtension() throws Exception
    {
        // TemporaryFolder creates the file and deletes it after the test.
        File input = tmp.newFile("paper");
        DocumentComposer composer = new DocumentComposer();
        composer.SetInputDoc(input.getPath());
        try {
            composer.SetOutputDoc("");
            fail("a blank outputdoc was taken");
        } catch (IllegalArgumentException e) {
            // the default name is used instead
        }
        assertEquals("paper_out", composer.GetOutputDoc());
    }
}
