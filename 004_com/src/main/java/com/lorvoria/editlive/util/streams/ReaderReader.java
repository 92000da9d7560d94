/*
 * Reads whole character streams into strings, either verbatim in 512-char chunks or line by line
 * with each line ending replaced by the platform separator. The File overloads open a reader,
 * delegate to readLines(Reader) and close it, and each method closes the reader it reads from.
 */
package com.lorvoria.editlive.util.streams;

import com.lorvoria.editlive.javainternals.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ReaderReader {

    private ReaderReader() {
    }

    public static String read(Reader reader) throws IOException {
        // Closing this buffered wrapper also closes the caller's reader.
        Reader bufferedReader = new BufferedReader(reader);
        try {
            return doRead(bufferedReader);
        } finally {
            bufferedReader.close();
        }
    }

    private static String doRead(Reader reader) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] chars = new char[512];
        int len;
        // read returns -1 only at end of stream, so the loop stops there and appends every chunk
        // before it.
        while ((len = reader.read(chars)) >= 0) {
            sb.append(chars, 0, len);
        }
        return sb.toString();
    }


    public static String readLines(File file) throws IOException {
        // Decodes with the platform default charset; the next overload takes an explicit charset
        // name.
        FileReader reader = new FileReader(file);
        try {
            return readLines(reader);
        } finally {
            reader.close();
        }
    }

    public static String readLines(File file, String charset) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
        try {
            return readLines(reader);
        } finally {
            reader.close();
        }
    }

    public static String readLines(Reader reader) throws IOException {
        
        StringBuffer sbHTML = new StringBuffer();

        BufferedReader in = new BufferedReader(reader);
        try{
            // Every line, including the last, gets a separator appended, so "a\r\nb" becomes "a",
            // separator, "b", separator; empty input gives an empty string.
            for (String sLine = in.readLine(); sLine != null; sLine = in.readLine()) {
                sbHTML.append(sLine);
                sbHTML.append(SystemProperties.lineSeparator());
            }
        }finally {
            in.close();
        }

        return sbHTML.toString();
    }
}
