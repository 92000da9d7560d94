/*
 * Supplies a lexer with characters one at a time from a Reader through a 1024-char buffer, with a
 * last-in-first-out stack for characters given back by ungetChar. Each read updates the line and
 * column counters and reports every line break as LF.
 */
package com.lorvoria.tidy;


import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ReaderStreamInImpl extends StreamIn
{
    static final int BUFSIZE = 1024;

    final Reader reader;
    final char[] buf = new char[BUFSIZE];
    int offset;
    int size;
    final int side = 0;

    /**
     * Push-back stack, read from its end.
     */
    final List pushedChars = new ArrayList();
    int pushTop = -1;

    private boolean afterCR;


    public ReaderStreamInImpl(Reader reader, int tabsize)
    {
        this.reader = reader;

        this.offset = 0;
        this.size = 0;
        this.pushed = false;

        this.c = 0;
        this.tabs = 0;
        this.tabsize = tabsize;

        this.curline = 1;
        this.curcol = 1;
        this.encoding = -1;
        this.state = 0;
        endOfStream = false;
    }

    public boolean isEndOfStream()
    {
        return endOfStream;
    }

    public void ungetChar(int c)
    {
        pushed = true;
        pushedChars.add(Integer.valueOf(c));
        // Undoes the column step that readChar adds back when the character is read again.
        curcol--;
    }

    public int readChar()
    {
        int c;
        // Given-back characters return at once, skipping CR folding and line counting.
        if (pushed)
        {
            c = ((Integer)pushedChars.remove(pushedChars.size() - 1)).intValue();
            pushed = !pushedChars.isEmpty();
            curcol++;
            return c;
        }

        // Refills only when the buffer is drained; a read error or -1 ends the stream and returns
        // -1.
        if (offset == size)
        {
            offset = 0;

            try
            {
                size = reader.read(buf);
            }
            catch(IOException ioe)
            {
                size = 0;
                endOfStream = true;
                ioe.printStackTrace();
                return -1;
            }

            if (size == -1)
            {
                size = 0;
                endOfStream = true;
                return -1;
            }
        }

        c = buf[offset++];

        if (c == '\n')
        {
            curcol = 1;
            curline++;
        }
        else if (c == '\t')
        {
            // Moves to the next multiple of tabsize: with 4, column 3 gives 4 and column 4 gives
            // 8; tabsize must be above zero.
            curcol = curcol + (tabsize - curcol % tabsize);
        }
        else
        {
            curcol++;
        }

        /* turn CR and CRLF into a single LF */
        if (c == '\r')
        {
            if (afterCR)
            {
                // A second CR stays in the buffer for the next call.
                offset--;
                return c;
            }
            // A following character that is neither LF nor CR, including -1 at end of stream, is
            // pushed back for the next call.
            afterCR = true;
            // For an LF the nested call has already started the new line, so only a lone CR or CR
            // CR counts it here.
            c = readChar();
            afterCR = false;
            if (c != '\n')
            {
                if (c != '\r')
                {
                    ungetChar(c);
                }
                c = '\n';
                curline++;
                curcol = 1;
            }
        }
        return c;
    }
}
