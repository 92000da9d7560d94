/*
 * @(#)Entity.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

/**
 *
 * HTML ISO entity
 *
 * (c) 1998-2000 (W3C) MIT, INRIA, Keio University
 * See NOTICE-jtidy.txt (com/lorvoria/tidy in the resources) for the copyright notice.
 * Derived from <a href="http://www.w3.org/People/Raggett/tidy">
 * HTML Tidy Release 4 Aug 2000</a>
 *
 * @author  Dave Raggett <dsr@w3.org>
 * @author  Andy Quick <ac.quick@sympatico.ca> (translation to Java)
 * @version 1.0, 1999/05/22
 * @version 1.0.1, 1999/05/29
 * @version 1.1, 1999/06/18 Java Bean
 * @version 1.2, 1999/07/10 Tidy Release 7 Jul 1999
 * @version 1.3, 1999/07/30 Tidy Release 26 Jul 1999
 * @version 1.4, 1999/09/04 DOM support
 * @version 1.5, 1999/10/23 Tidy Release 27 Sep 1999
 * @version 1.6, 1999/11/01 Tidy Release 22 Oct 1999
 * @version 1.7, 1999/12/06 Tidy Release 30 Nov 1999
 * @version 1.8, 2000/01/22 Tidy Release 13 Jan 2000
 * @version 1.9, 2000/06/03 Tidy Release 30 Apr 2000
 * @version 1.10, 2000/07/22 Tidy Release 8 Jul 2000
 * @version 1.11, 2000/08/16 Tidy Release 4 Aug 2000
 */

public class Entity {

    public Entity( String name, short code )
    {
        this.name = name;
        this.code = code;
        this.escape = isMarkup(code);
    }

    public Entity( String name, int code )
    {
        this(name, (short)code);
    }

    /* the characters of markup and the no-break space are written as entities (altered version) */
    private static boolean isMarkup(int code)
    {
        return code == 34 || code == 38 || code == 60 || code == 62 || code == 160;
    }

    public boolean escape;

    public String name;
    public short  code;

}
