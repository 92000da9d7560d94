/*
 * Parses configuration text, or takes an already-built i, and keeps the top-level child whose a()
 * equals editliveforjava, rejecting input that lacks one. Every lookup then walks down from that
 * root along a dot-separated key, comparing one segment per level with the children's a() values
 * while ignoring case. Depending on the method, the result is an attribute string, a Vector of one
 * Hashtable per child, a single k, or text. Each call builds new Vectors and Hashtables, so
 * callers can change what they receive. Most missing paths give an empty string, an empty Vector
 * or null rather than an exception.
 */
package com.lorvoria.editlive.java2.config;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.b.terminal.n;
import org.b.c.i;
import org.b.c.k;
import org.b.c.l;

class XmlConfigReader
{
    /**
     * Assigned by findRoot; if several top-level children match, the last one wins.
     */
    k root;
    boolean rootFound = false;
    private Log log = LogFactory.getLog("com.lorvoria.editlive.java2.xml.XMLReader");

    /**
     * Calls f, q and r on the n instance with true, chooses an encoding, encodes the string to
     * bytes with it and parses those bytes.
     */
    public XmlConfigReader(String xml_s) {
        n reader = new n();
        reader.f(true);
        reader.q(true);
        reader.r(true);
        // The platform default is used unless an XML declaration names another encoding; the
        // property may be null.
        String encoding = System.getProperty("file.encoding");

        // take the encoding from the XML declaration, if there is one
        if ( xml_s.indexOf("<?") >= 0 &&
             xml_s.indexOf("?>", xml_s.indexOf("<?")+0) >= 0)
        {
            // Trace for <?xml version="1.0" encoding="ISO-8859-1"?>: s1 runs from <? up to just
            // before ?>, is then cut to start at encoding and then at =, and finally the text
            // between the first pair of double quotes gives ISO-8859-1.
            String s1 = xml_s.substring( xml_s.indexOf("<?"), xml_s.indexOf("?>", xml_s.indexOf("<?")+0));
            if (s1.indexOf("encoding") >= 0)
            {
                s1 = s1.substring(s1.indexOf("encoding") + 0);
                if (s1.indexOf("=") >= 0)
                {
                    s1 = s1.substring(s1.indexOf("=")+0);
                    if (s1.indexOf("\"") >= 0 && s1.indexOf("\"", s1.indexOf("\"")+1) >= 0)
                    {
                        s1 = s1.substring(s1.indexOf("\"")+1, s1.indexOf("\"", s1.indexOf("\"")+1));
                        encoding = s1;
                    }
                    else if (s1.indexOf("'") >= 0 && s1.indexOf("'", s1.indexOf("'")+1) >= 0)
                    {
                        encoding = s1.substring(s1.indexOf("'")+1, s1.indexOf("'", s1.indexOf("'")+1));
                    }
                    else
                    {
                        // With no quotes, the remainder starting at the = sign is used as is.
                        encoding = s1;
                    }
                }
            }
        }

        if (encoding != null)
        {
            // The same encoding used for getBytes below is also handed to reader.for__2.
            reader.for__2(encoding);
        }

        ByteArrayInputStream stream;
        try
        {
            stream = new ByteArrayInputStream( xml_s.getBytes(encoding) );
        }
        catch (UnsupportedEncodingException ex)
        {
           // A declared encoding that Java does not support is logged, and the platform default is
           // used instead.
           log.warn("Config file uses unsupported encoding: " + encoding);
           stream = new ByteArrayInputStream( xml_s.getBytes() );
        }
        catch (NullPointerException ex)
        {
           // no encoding known, so fall back to the platform default
           stream = new ByteArrayInputStream( xml_s.getBytes() );
        }

        // findRoot throws IllegalArgumentException if the parsed result has no editliveforjava
        // child.
        i document = reader.a(stream, null, new HashMap());
        findRoot(document);
    }

    public XmlConfigReader(i document)
    {
        findRoot(document);
    }

    /**
     * Checks only the direct children of the document, skipping those whose a() is null. It throws
     * unless one of them matches, so a constructed reader always has root set.
     */
    private void findRoot(i document)
    {
        if(document.if_())
        {
            org.b.c.a children = document.try_();
            for(int i = 0; i < children.a(); i++)
            {
                k n = children.a(i);
                if(n.a() != null)
                {
                    if(n.a().equalsIgnoreCase("editliveforjava"))
                    {
                        root = n;
                        rootFound = true;
                    }
                }
            }
        }

        if(!rootFound)
        {
            throw new IllegalArgumentException("Invalid xml configuration file.");
        }
    }

    /**
     * Walks child elements for every segment but the last, then reads the last segment as an
     * attribute of the element reached. For a.b.c it finds child a, then a's child b, then returns
     * attribute c of b. A key with a single segment never walks, leaves found at 0 and returns an
     * empty string.
     */
    public String getString(String key)
    {
        int found = 0;
        k n = null;
        n = root;
        StringTokenizer st = new StringTokenizer(key, ".");
        while(n.if_() && st.countTokens() > 1)
        {
            String node = st.nextToken();
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                n = children.a(i);
                if(n.a().equalsIgnoreCase(node))
                {
                    found = 1;
                    break;
                }
                else if(i + 1 == children.a())
                {
                    return new String();
                }
            }
        }

        // At this point exactly one token, the attribute name, must remain.
        if(st.countTokens() == 1 && found == 1)
        {
            String string = null;

            l atts = n.do_();
            if(atts != null)
            {
                String attribute = st.nextToken();
                String value = null;
                for(int i = 0; i < atts.a(); i++)
                {
                    k att = atts.a(i);
                    if(att.a().equalsIgnoreCase(attribute))
                    {
                        value = att.int_();
                        return value;
                    }
                }
            }
        }
        return new String();
    }

    /**
     * Every segment names an element. Each child of the element reached with for_() equal to 1
     * becomes a Hashtable holding the child's a() under XMLID, plus a() mapped to int_() for each
     * k in its do_() list. Other children are skipped. The result is an empty Vector when the path
     * is not found.
     */
    public Vector getList(String key)
    {
        Vector vec = new Vector();
        int found = 0;
        int last_pass = 0;
        k n = null;
        n = root;
        StringTokenizer st = new StringTokenizer(key, ".");
        while(n.if_() && st.countTokens() >= 1)
        {
            String node = st.nextToken();
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                n = children.a(i);
                if(n.a().equalsIgnoreCase(node))
                {
                    // After nextToken, countTokens is 0 on the last segment and 1 on the one
                    // before it, so found is set from that point on; a miss on the final segment
                    // still returns an empty Vector through the branch below.
                    if(st.countTokens() <= 1)
                    {
                        found = 1;
                    }
                    break;
                }
                else if(i + 1 == children.a())
                {
                    return new Vector();
                }
            }
        }

        if(found != 0)
        {
            org.b.c.a list_elements = n.try_();
            for(int i = 0; i < list_elements.a(); i++)
            {
                Hashtable table = new Hashtable();
                k item = list_elements.a(i);
                // Only children with for_() equal to 1 are turned into entries.
                if(item.for_() == 1)
                {
                    table.put("XMLID", item.a());

                    l list_element_atts = item.do_();

                    if(list_element_atts != null)
                    {
                        for(int j = 0; j < list_element_atts.a(); j++)
                        {
                            k att = list_element_atts.a(j);
                            table.put(att.a(), att.int_());
                        }
                    }

                    vec.add(table);
                }
            }

            return vec;
        }

        return vec;
    }

    /**
     * Works like getList, but a child matches a segment when either its a() value or its name
     * attribute equals the segment. On the last segment it must also have a name attribute equal
     * to name, ignoring case. For key x.y and name z, it returns the entries of the child y whose
     * name attribute is z.
     */
    public Vector getListByName(String key, String name)
    {
        Vector vec = new Vector();
        int found = 0;
        int last_pass = 0;
        int found_list = 0;
        boolean matched = false;
        k n = null;
        n = root;
        StringTokenizer st = new StringTokenizer(key, ".");
        String node;
        while(n.if_() && st.countTokens() >= 1)
        {
            node = st.nextToken();
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                n = children.a(i);
                if(n.for_() == 1)
                {
                    String _name = new String();
                    k nname = n.do_() != null ? n.do_().a("name") : null;
                    if(nname != null)
                    {
                        _name = nname.int_();
                    }

                    if(n.a().equalsIgnoreCase(node) || _name.equalsIgnoreCase(node))
                    {
                        // On the last segment, a child that matches the segment but has a
                        // different name attribute does not stop the scan, so a later sibling can
                        // still match.
                        if(st.countTokens() == 0)
                        {
                            l list_atts = n.do_();

                            if(list_atts != null)
                            {
                                for(int j = 0; j < list_atts.a(); j++)
                                {
                                    k att = list_atts.a(j);
                                    if(att.a() != null && att.a().equalsIgnoreCase("name")
                                       && att.int_() != null && name.equalsIgnoreCase(att.int_()))
                                    {
                                        found = 1;
                                        found_list = 1;
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            matched = true;
                            break;
                        }
                    }

                    if(found != 0)
                    {
                        break;
                    }
                }
            }
            // A level where no child matches returns the empty Vector; matched is cleared before
            // the next level.
            if(!matched && found == 0)
            {
                return vec;
            }
            matched = false;
        }

        if(found_list != 0)
        {
            org.b.c.a list_elements = n.try_();
            for(int i = 0; i < list_elements.a(); i++)
            {
                Hashtable table = new Hashtable();
                k item = list_elements.a(i);
                // Entries are built exactly as in getList.
                if(item.for_() == 1)
                {
                    table.put("XMLID", item.a());

                    l list_element_atts = item.do_();

                    if(list_element_atts != null)
                    {
                        for(int j = 0; j < list_element_atts.a(); j++)
                        {
                            k att = list_element_atts.a(j);
                            table.put(att.a(), att.int_());
                        }
                    }

                    vec.add(table);
                }
            }
            return vec;
        }

        return vec;
    }

    /**
     * Returns the k reached by the final segment, or null as soon as the last child at some level
     * does not match.
     */
    public k getElement(String key)
    {
        k n = null;
        n = root;
        StringTokenizer st = new StringTokenizer(key, ".");
        while(n.if_() && st.countTokens() >= 1)
        {
            String node = st.nextToken();
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                n = children.a(i);
                if(n.a().equalsIgnoreCase(node))
                {
                    if(st.countTokens() == 0)
                    {
                        return n;
                    }
                    else
                    {
                        break;
                    }
                }
                else if(i + 1 == children.a())
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same matching rules as getListByName, but returns the first matching k itself
     * instead of a list built from its children; null when there is no match.
     */
    public k getElementByName(String key, String name)
    {
        int found = 0;
        k n = null;
        n = root;
        StringTokenizer st = new StringTokenizer(key, ".");
        String node;
        while(n.if_() && st.countTokens() >= 1)
        {
            node = st.nextToken();
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                n = children.a(i);
                if(n.for_() == 1)
                {
                    String _name = new String();
                    k nname = null;
                    if (n.do_() != null) // an element may have no attributes
                    {
                        nname = n.do_().a("name");
                    }
                    if(nname != null)
                    {
                        _name = nname.int_();
                    }

                    if(n.a().equalsIgnoreCase(node) || _name.equalsIgnoreCase(node))
                    {
                        if(st.countTokens() == 0)
                        {
                            l list_atts = n.do_();

                            if(list_atts != null)
                            {
                                for(int j = 0; j < list_atts.a(); j++)
                                {
                                    k att = list_atts.a(j);
                                    if(att.a() != null && att.a().equalsIgnoreCase("name")
                                       && att.int_() != null && name.equalsIgnoreCase(att.int_()))
                                    {
                                        found = 1;
                                        return n;
                                    }
                                }
                            }
                        }
                        else
                        {
                            break;
                        }
                    }

                    if(found != 0)
                    {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the path as getList does, then returns int_() of the first child of the element
     * reached whose a() equals #text, or an empty string if there is none.
     */
    public String getText(String key)
    {
        String string = new String();
        int found = 0;
        int last_pass = 0;
        k n = null;
        n = root;
        StringTokenizer st = new StringTokenizer(key, ".");
        while(n.if_() && st.countTokens() >= 1)
        {
            String node = st.nextToken();
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                n = children.a(i);
                if(n.a().equalsIgnoreCase(node))
                {
                    if(st.countTokens() <= 1)
                    {
                        found = 1;
                    }
                    break;
                }
                else if(i + 1 == children.a())
                {
                    // A segment with no match ends the lookup with the empty string created above.
                    return string;
                }
            }
        }

        if(found != 0)
        {
            org.b.c.a children = n.try_();
            for(int i = 0; i < children.a(); i++)
            {
                k item = children.a(i);
                if(item.a().equalsIgnoreCase("#text"))
                {
                    string = item.int_();
                    return string;
                }
            }
            return string;
        }

        return string;
    }
}
