/*
 * Runs a caller's function against a throwaway PrintWriter and returns the function's string,
 * closing the writer even if the function throws; the in-memory byte sink is never read back.
 */
package com.lorvoria.editlive.util.streams;

import com.lorvoria.functional.closures.F;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class PrintWriterUtils {

    private PrintWriterUtils() {
    }

    public static String captureWithPrintWriter(F<PrintWriter, String> f) {
        PrintWriter writer = new PrintWriter(new ByteArrayOutputStream());
        try {
            return f.apply(writer);
        } finally {
            writer.close();
        }
    }
}
