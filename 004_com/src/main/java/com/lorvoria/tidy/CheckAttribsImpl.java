/*
 * @(#)CheckAttribsImpl.java   1.11 2000/08/16
 *
 */

package com.lorvoria.tidy;

/**
 *
 * Check HTML attributes implementation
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

public class CheckAttribsImpl {

    /**
     * Checks each attribute of the element through its own checkAttribute call. It also sets the
     * lexer's isvoyager flag when any attribute resolves to the xmlns entry of the attribute
     * table.
     */
    public static class CheckHTML implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            AttVal attval;
            Attribute attribute;

            // Duplicate attributes are reported before the loop, so the per-attribute checks below
            // walk the list as it stands afterwards.
            node.checkUniqueAttributes(lexer);

            for (attval = node.attributes; attval != null; attval = attval.next)
            {
                // checkAttribute returns the table entry the attribute matched. Comparing that
                // entry by identity with the AttributeTable constants is how these checks detect
                // that a particular attribute is present.
                attribute = attval.checkAttribute(lexer, node );

                if (attribute == AttributeTable.attrXmlns)
                    lexer.isvoyager = true;
            }
        }

    };

    /**
     * Reports a missing type attribute and adds type="text/javascript" in two cases: when language
     * is absent, or when language names javascript or jscript. Unlike the HTML, TABLE, IMG and
     * AREA checks, it never calls checkAttribute on the individual attributes.
     */
    public static class CheckSCRIPT implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            Attribute attribute;
            AttVal lang, type;

            node.checkUniqueAttributes(lexer);

            lang = node.getAttrByName("language");
            type = node.getAttrByName("type");

            if (type == null)
            {
                // The missing type is reported even when a type is then added below, so the
                // warning still appears for a script that gets repaired.
                Report.attrError(lexer, node, "type", Report.MISSING_ATTRIBUTE);

                /* check for javascript */

                if (lang != null)
                {
                    // A language attribute with no value is treated as an empty string, which
                    // matches neither name, so no type is added. A value longer than ten
                    // characters is cut to its first ten before comparing, e.g. "JavaScript1.2" is
                    // compared as "JavaScript".
                    String str = lang.value != null ? lang.value : "";
                    if (str.length() > 10)
                        str = str.substring(0, 10);
                    if ( (Lexer.wstrcasecmp(str, "javascript") == 0) ||
                         (Lexer.wstrcasecmp(str, "jscript") == 0) )
                    {
                        node.addAttribute("type", "text/javascript");
                    }
                }
                else
                    node.addAttribute("type", "text/javascript");
            }
        }

    };

    /**
     * Checks each attribute and records whether summary was among them. It then reports a missing
     * summary, except under the two older doctypes named below, and in XML output gives a bare
     * border a value.
     */
    public static class CheckTABLE implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            AttVal attval;
            Attribute attribute;
            boolean hasSummary = false;

            node.checkUniqueAttributes(lexer);

            for (attval = node.attributes; attval != null; attval = attval.next)
            {
                attribute = attval.checkAttribute(lexer, node);

                if (attribute == AttributeTable.attrSummary)
                    hasSummary = true;
            }

            /* suppress warning for missing summary for HTML 2.0 and HTML 3.2 */
            if (!hasSummary && lexer.doctype != Dict.VERS_HTML20 && lexer.doctype != Dict.VERS_HTML32)
            {
                // The badAccess bit is set alongside the report, so the accessibility problem is
                // recorded as a flag in addition to the message.
                lexer.badAccess |= Report.MISSING_SUMMARY;
                Report.attrError(lexer, node, "summary", Report.MISSING_ATTRIBUTE);
            }

            /* convert <table border> to <table border="1"> */
            if (lexer.configuration.XmlOut)
            {
                // Only for XML output, since XML attributes must carry a value. A border with no
                // value becomes border="1", while a border that already has a value, such as
                // border="0", is left unchanged.
                attval = node.getAttrByName("border");
                if (attval != null)
                {
                    if (attval.value == null)
                        attval.value = "1";
                }
            }
        }

    };

    /**
     * Looks only at the first attribute named align, matched without regard to case, and runs no
     * checkAttribute on the other attributes. An align with no value leaves value null, so nothing
     * below is checked or reported.
     */
    public static class CheckCaption implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            AttVal attval;
            String value = null;

            node.checkUniqueAttributes(lexer);

            for (attval = node.attributes; attval != null; attval = attval.next)
            {
                if ( Lexer.wstrcasecmp(attval.attribute, "align") == 0 )
                {
                    value = attval.value;
                    break;
                }
            }

            if (value != null)
            {
                if (Lexer.wstrcasecmp(value, "left") == 0 || Lexer.wstrcasecmp(value, "right") == 0)
                    lexer.versions &= (short)(Dict.VERS_HTML40_LOOSE|Dict.VERS_FRAMES);
                else if (Lexer.wstrcasecmp(value, "top") == 0 || Lexer.wstrcasecmp(value, "bottom") == 0)
                    lexer.versions &= Dict.VERS_FROM32;
                else
                    Report.attrError(lexer, node, value, Report.BAD_ATTRIBUTE_VALUE);
            }
        }

    };

    /**
     * The only check is for a src attribute, which is reported as a proprietary value. Duplicate
     * attributes are not checked here.
     */
    public static class CheckHR implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            if (node.getAttrByName("src") != null)
                Report.attrError(lexer, node, "src", Report.PROPRIETARY_ATTR_VALUE);
        }
    };

    /**
     * Runs checkAttribute on each attribute and sets one flag per attribute of interest. Width or
     * height clear the HTML 2.0 bit from the lexer's possible versions.
     */
    public static class CheckIMG implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            AttVal attval;
            Attribute attribute;
            boolean hasAlt = false;
            boolean hasSrc = false;
            boolean hasUseMap = false;
            boolean hasIsMap = false;
            boolean hasDataFld = false;

            node.checkUniqueAttributes(lexer);

            for (attval = node.attributes; attval != null; attval = attval.next)
            {
                attribute = attval.checkAttribute( lexer, node );

                if (attribute == AttributeTable.attrAlt)
                    hasAlt = true;
                else if (attribute == AttributeTable.attrSrc)
                    hasSrc = true;
                else if (attribute == AttributeTable.attrUsemap)
                    hasUseMap = true;
                else if (attribute == AttributeTable.attrIsmap)
                    hasIsMap = true;
                else if (attribute == AttributeTable.attrDatafld)
                    hasDataFld = true;
                else if (attribute == AttributeTable.attrWidth ||
                         attribute == AttributeTable.attrHeight)
                    lexer.versions &= ~Dict.VERS_HTML20;
            }

            if (!hasAlt)
            {
                lexer.badAccess |= Report.MISSING_IMAGE_ALT;
                Report.attrError(lexer, node, "alt", Report.MISSING_ATTRIBUTE);
                // The alt error is reported whether or not a replacement exists. A default alt is
                // added only when the configuration supplies altText.
                if (lexer.configuration.altText != null)
                    node.addAttribute("alt", lexer.configuration.altText);
            }

            // A datafld attribute counts in place of src, so an image that has datafld but no src
            // is not reported.
            if (!hasSrc && !hasDataFld)
                Report.attrError(lexer, node, "src", Report.MISSING_ATTRIBUTE);

            // ismap without usemap is reported as a missing image map, not as a missing attribute.
            if (hasIsMap && !hasUseMap)
                Report.attrError(lexer, node, "ismap", Report.MISSING_IMAGEMAP);
        }

    };

    /**
     * Records whether alt and href appeared among the checked attributes. Only the missing alt
     * also sets a badAccess bit; a missing href is reported without one.
     */
    public static class CheckAREA implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            AttVal attval;
            Attribute attribute;
            boolean hasAlt = false;
            boolean hasHref = false;

            node.checkUniqueAttributes(lexer);

            for (attval = node.attributes; attval != null; attval = attval.next)
            {
                attribute = attval.checkAttribute( lexer, node );

                if (attribute == AttributeTable.attrAlt)
                    hasAlt = true;
                else if (attribute == AttributeTable.attrHref)
                    hasHref = true;
            }

            if (!hasAlt)
            {
                lexer.badAccess |= Report.MISSING_LINK_ALT;
                Report.attrError(lexer, node, "alt", Report.MISSING_ATTRIBUTE);
            }
            if (!hasHref)
                Report.attrError(lexer, node, "href", Report.MISSING_ATTRIBUTE);
        }

    };

    /**
     * After the duplicate check, the element is passed to lexer.fixId.
     */
    public static class CheckAnchor implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            node.checkUniqueAttributes(lexer);

            lexer.fixId(node);
        }
    };

    /**
     * Does the same work as CheckAnchor: a duplicate check followed by lexer.fixId.
     */
    public static class CheckMap implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            node.checkUniqueAttributes(lexer);

            lexer.fixId(node);
        }
    }

    /**
     * The type attribute is looked up before the duplicate check runs. When it is missing, the
     * error is reported and type="text/css" is added.
     */
    public static class CheckSTYLE implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            AttVal type = node.getAttrByName("type");

            node.checkUniqueAttributes(lexer);

            if (type == null)
            {
                Report.attrError(lexer, node, "type", Report.MISSING_ATTRIBUTE);

                node.addAttribute("type", "text/css");
            }
        }
    }

    /**
     * Width or height on a cell clears the HTML 4.0 strict bit from lexer.versions. No other
     * attribute is examined.
     */
    public static class CheckTableCell implements CheckAttribs {

        public void check( Lexer lexer, Node node )
        {
            node.checkUniqueAttributes(lexer);

            /*
              HTML4 strict doesn't allow mixed content for
              elements with %block; as their content model
            */
            if (node.getAttrByName("width") != null || node.getAttrByName("height") != null)
                lexer.versions &= ~Dict.VERS_HTML40_STRICT;
        }
    }

    /* add missing type attribute when appropriate */
    public static class CheckLINK implements CheckAttribs {

        /**
         * The rel test uses case-sensitive equals, so rel="StyleSheet" does not match and gets no
         * type added.
         */
        public void check( Lexer lexer, Node node )
        {
            AttVal rel = node.getAttrByName("rel");

            node.checkUniqueAttributes(lexer);

            if (rel != null && rel.value != null &&
                  rel.value.equals("stylesheet"))
            {
                AttVal type = node.getAttrByName("type");

                if (type == null)
                {
                    Report.attrError(lexer, node, "type", Report.MISSING_ATTRIBUTE);

                    node.addAttribute("type", "text/css");
                }
            }
        }
    }

    /**
     * Each getter returns one shared instance. The check classes have no fields, so a single
     * object per kind can serve every element.
     */
    public static CheckAttribs getCheckHTML()
    {
        return _checkHTML;
    }

    public static CheckAttribs getCheckSCRIPT()
    {
        return _checkSCRIPT;
    }

    public static CheckAttribs getCheckTABLE()
    {
        return _checkTABLE;
    }

    public static CheckAttribs getCheckCaption()
    {
        return _checkCaption;
    }

    public static CheckAttribs getCheckIMG()
    {
        return _checkIMG;
    }

    public static CheckAttribs getCheckAREA()
    {
        return _checkAREA;
    }

    public static CheckAttribs getCheckAnchor()
    {
        return _checkAnchor;
    }

    public static CheckAttribs getCheckMap()
    {
        return _checkMap;
    }

    public static CheckAttribs getCheckSTYLE()
    {
        return _checkStyle;
    }

    public static CheckAttribs getCheckTableCell()
    {
        return _checkTableCell;
    }

    public static CheckAttribs getCheckLINK()
    {
        return _checkLINK;
    }

    public static CheckAttribs getCheckHR()
    {
        return _checkHR;
    }


    /**
     * These instances are built when the class is initialized, which happens before any of the
     * static getters above can run, so the getters never return null.
     */
    private static CheckAttribs _checkHTML = new CheckHTML();
    private static CheckAttribs _checkSCRIPT = new CheckSCRIPT();
    private static CheckAttribs _checkTABLE = new CheckTABLE();
    private static CheckAttribs _checkCaption = new CheckCaption();
    private static CheckAttribs _checkIMG = new CheckIMG();
    private static CheckAttribs _checkAREA = new CheckAREA();
    private static CheckAttribs _checkAnchor = new CheckAnchor();
    private static CheckAttribs _checkMap = new CheckMap();
    private static CheckAttribs _checkStyle = new CheckSTYLE();
    private static CheckAttribs _checkTableCell = new CheckTableCell();
    private static CheckAttribs _checkLINK = new CheckLINK();
    private static CheckAttribs _checkHR = new CheckHR();

}
