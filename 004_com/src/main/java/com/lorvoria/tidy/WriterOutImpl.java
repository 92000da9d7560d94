package com.lorvoria.tidy;

import java.io.IOException;
import java.io.Writer;

/**
 * Output to a character writer (altered version of JTidy): the printer's characters are written
 * as they are, and the writer's encoding makes the bytes.
 */
public class WriterOutImpl extends Out
{
    private final Writer writer;

    public WriterOutImpl(Writer writer)
    {
        this.writer = writer;
    }

    public void outc(int c)
    {
        try {
            if (Character.isSupplementaryCodePoint(c)) {
                writer.write(Character.toChars(c));
            } else {
                writer.write(c);
            }
        }
        catch (IOException e) {
            System.err.println("WriterOutImpl.outc: " + e.toString());
        }
    }

    public void outc(byte c)
    {
        outc(c & 0xFF);
    }

    public void newline()
    {
        outc('\n');
    }

    public void close()
    {
        try {
            writer.flush();
        }
        catch (IOException e) {
            System.err.println("WriterOutImpl.close: " + e.toString());
        }
    }
}
