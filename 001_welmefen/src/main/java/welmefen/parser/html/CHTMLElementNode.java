/*
 * Represents one parsed markup element: a start tag, an empty or self-closing tag, or a lone end
 * tag, with the children held by the CHTMLNode base. The reading constructor attaches the node to
 * its parent, then ReadStartTag collects the name and the raw attribute text, and for a plain
 * start tag ReadContent reads the children. Attributes live in one of two forms that are switched
 * lazily: raw text in mAllAttrs, or CAttr objects in mAttrList after ParseAttrs. UnparseAttrs
 * folds the objects back into text, and Write and XMLNormalize rely on that round trip to
 * reproduce or rewrite the tag.
 */
package welmefen.parser.html;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

public class CHTMLElementNode extends CHTMLNode {

    // 1: closed by end tag, 2: start tag, 3: empty tag, 4: lone end tag, 5: self-closing tag
    private int mType;
    private String mName;
    /**
     * While mAttrsParsed is true this holds only the leading whitespace and the attributes are in
     * mAttrList; otherwise it holds the whole raw attribute text.
     */
    private String mAllAttrs = "";
    private Vector mAttrList;
    private boolean mAttrsParsed;
    /**
     * Selects the bracket style: "[!DSTAG " and ']' instead of '<' and '>'.
     */
    private boolean mIsDSTag;

    /**
     * Builds a node directly without reading input, starting with no attributes and no children.
     */
    public CHTMLElementNode(int type, String name, boolean isDSTag) {
        mAttrList = new Vector();
        mType = type;
        mName = name;
        mIsDSTag = isDSTag;
        mAttrsParsed = false;
    }

    /**
     * The node is appended to its parent before any input is read. mType stays 0 if the input ends
     * before the start tag is closed.
     */
    public CHTMLElementNode(CHTMLNode parent, int mode, Reader in, String[] pendingEndTag, boolean isDSTag)
            throws IOException, E_BadSyntax, E_HTMLUnexpectedEndTag {
        mAttrList = new Vector();
        mType = 0;
        mIsDSTag = isDSTag;
        mAttrsParsed = false;
        if (parent != null)
            parent.Append(this);
        ReadStartTag(mode, in);
        // A start tag whose name is a known empty tag becomes an empty node and no content is read
        // for it; other start tags go on to read their children.
        if (mType == 2)
            if (IsGoodHTMLEmptyTag(mode, mName) || IsBadHTMLEmptyTag(mode, mName)) {
                mType = 3;
            } else
                ReadContent(mode, in, pendingEndTag);
    }

    public int GetType() {
        return mType;
    }

    public boolean IsDSTag() {
        return mIsDSTag;
    }

    public boolean IsProcessingInstruction() {
        return mName.length() > 0 && mName.charAt(0) == '?';
    }

    public boolean IsMetaInstruction() {
        return mName.length() > 0 && mName.charAt(0) == '!';
    }

    public boolean IsSpecial() {
        return IsProcessingInstruction() || IsMetaInstruction();
    }

    public void Write(Writer out) {


        // The opening and closing marks depend on mIsDSTag, so the same switch serves both bracket
        // styles.
        char endChar = GetEndChar();




        String OPEN_TAG=mIsDSTag?"[!DSTAG ":"<";



        // GetAllAttributes folds any parsed attributes back into text, so edits made through
        // SetAttribute or DeleteAttribute appear in the output.
        String attrs = GetAllAttributes();
        try {
            switch (mType) {
                // A tag closed by an end tag writes its children and then the end tag built from
                // mName.
                case 1:
                    out.write(OPEN_TAG);
                    out.write(GetName());
                    out.write(attrs);
                    out.write(endChar);
                    super.Write(out);
                    out.write(OPEN_TAG);
                    out.write('/');
                    out.write(mName);
                    out.write(endChar);
                    break;

                // An open start tag writes its children but no end tag.
                case 2:
                    out.write(OPEN_TAG);
                    out.write(GetName());
                    out.write(attrs);
                    out.write(endChar);
                    super.Write(out);
                    break;

                case 3:
                    out.write(OPEN_TAG);
                    out.write(GetName());
                    out.write(attrs);
                    out.write(endChar);
                    break;

                case 4:
                    out.write(OPEN_TAG);
                    out.write('/');
                    out.write(GetName());
                    out.write(endChar);
                    break;

                // A space goes before "/" unless the attribute text already ends in whitespace,
                // and special names get none. For example, name "br" with no attributes gives "<br
                // />".
                case 5:
                    out.write(OPEN_TAG);
                    out.write(GetName());
                    out.write(attrs);
                    if (!IsSpecial()) {
                        int len = attrs.length();
                        if (len == 0 || !Character.isWhitespace(attrs.charAt(len - 1)))
                            out.write(' ');
                    }
                    out.write('/');
                    out.write(endChar);
                    break;
            }
        } catch (IOException io_exc) {
        }
    }

    /**
     * Attributes are normalized first. Then a plain empty tag becomes self-closing, and the base
     * class normalizes the children.
     */
    public void XMLNormalize() {
        XMLNormalizeAttrs();
        switch (mType) {
            case 3:
                if (!IsSpecial())
                    mType = 5;
                break;
        }
        super.XMLNormalize();
    }

    /**
     * The next sibling is read before the visitor runs, and that sibling is returned. Children of
     * a node whose name matches are visited only if DoElementNode returns true; nodes whose name
     * does not match always pass the visitor down.
     */
    public CHTMLNode DoForAll(CVisitor visitor, String pName) {
        CHTMLNode nextNode = GetNext();
        if (pName == null || pName.equalsIgnoreCase(mName)) {
            if (visitor.DoElementNode(this, nextNode))
                super.DoForAll(visitor, pName);
        } else
            super.DoForAll(visitor, pName);
        return nextNode;
    }

    public String GetName() {
        return mName;
    }

    /**
     * Puts the prefix before the first colon into attr_value[0]. For example, "xsl:template" gives
     * "xsl". With no colon it returns false and leaves the array untouched.
     */
    public boolean GetNamespace(String[] attr_value) {
        int i = mName.indexOf(':');
        if (i < 0) {
            return false;
        } else {
            attr_value[0] = mName.substring(0, i);
            return true;
        }
    }

    /**
     * "xsl:template" gives "template" and true. A name without a colon is copied whole and false
     * is returned.
     */
    public boolean GetNameWithoutNamespace(String[] attr_value) {
        int i = mName.indexOf(':');
        if (i < 0) {
            attr_value[0] = mName;
            return false;
        } else {
            attr_value[0] = mName.substring(i + 1);
            return true;
        }
    }

    /**
     * Case-insensitive match. With EqualityTestOnly the namespace prefix is ignored, otherwise the
     * full name is compared.
     */
    public boolean MatchName(String attr_name, boolean EqualityTestOnly) {
        if (EqualityTestOnly) {
            String attr_value[] = new String[1];
            attr_value[0] = "";
            GetNameWithoutNamespace(attr_value);
            return attr_name.equalsIgnoreCase(attr_value[0]);
        } else {
            return attr_name.equalsIgnoreCase(GetName());
        }
    }

    /**
     * Has the side effect of emptying mAttrList, so the next attribute lookup parses the text
     * again.
     */
    public String GetAllAttributes() {
        UnparseAttrs();
        return mAllAttrs;
    }

    /**
     * Discards any parsed attributes. The next lookup parses the new text.
     */
    public void SetAllAttributes(String allAttrs) {
        mAttrsParsed = false;
        mAttrList.clear();
        mAllAttrs = allAttrs;
    }

    /**
     * The value comes back without its quotes. For example, href="a.html" yields a.html. A missing
     * attribute yields "" and false.
     */
    public boolean GetAttribute(String attr_name, String[] attr_value) {
        int i = FindAttr(attr_name);
        if (i >= 0) {
            CAttr attr = (CAttr) mAttrList.get(i);
            attr_value[0] = attr.GetValue();
            return true;
        } else {
            attr_value[0] = "";
            return false;
        }
    }

    /**
     * Index i counts attributes in their order in the tag.
     */
    public boolean GetIthAttribute(int i, String[] attr_name, String[] attr_value) {
        ParseAttrs();
        if (i < mAttrList.size()) {
            CAttr attr = (CAttr) mAttrList.get(i);
            attr_name[0] = attr.GetName();
            attr_value[0] = attr.GetValue();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A new attribute needs a separator. The first one gets a space after the tag name, and a
     * later one gets a space added to the trailing text of the previous attribute. An existing
     * attribute keeps its place and only its value changes.
     */
    public void SetAttribute(String attr_name, String attr_value) {
        int i = FindAttr(attr_name);
        if (i < 0) {
            int num_attrs = mAttrList.size();
            CAttr new_attr = new CAttr(attr_name, attr_value, null);
            mAttrList.add(new_attr);
            if (num_attrs == 0)
                mAllAttrs = mAllAttrs+' ';
            else
                ((CAttr) mAttrList.get(num_attrs - 1)).AppendSpace();
        } else {
            CAttr xattr = (CAttr) mAttrList.get(i);
            xattr.SetValue(attr_value);
        }
    }

    public boolean DeleteAttribute(String attr_name) {
        int i = FindAttr(attr_name);
        if (i >= 0) {
            mAttrList.remove(i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Value comparison is case-sensitive, but the attribute name lookup is not.
     */
    public boolean MatchAttribute(String attr_name, String attr_value) {
        String val[] = new String[1];
        val[0] = "";
        if (!GetAttribute(attr_name, val))
            return false;
        else
            return val[0].equals(attr_value);
    }

    public boolean MatchAttributeI(String attr_name, String attr_value) {
        String val[] = new String[1];
        val[0] = "";
        if (!GetAttribute(attr_name, val))
            return false;
        else
            return val[0].equalsIgnoreCase(attr_value);
    }

    /**
     * The name must match the pending end tag exactly, including case. On a match the node becomes
     * type 1 and the pending name is consumed.
     */
    protected boolean IsMatchingEndTag(String[] pendingEndTag) {
        if (mName.equals(pendingEndTag[0])) {
            mType = 1;
            pendingEndTag[0] = "";
            return true;
        } else {
            return false;
        }
    }

    /**
     * In mode 2, an end tag that FindMatchingOpenTag matches returns true. An end tag for a name
     * in the loose list is kept as a lone end tag child (type 4) and consumed. Anything else goes
     * to ThrowUnexpectedEndTag.
     */
    protected boolean IsClosingEndTag(int mode, String[] pendingEndTag) throws E_HTMLUnexpectedEndTag {
        if (mode == 2) {
            if (FindMatchingOpenTag(pendingEndTag[0]) != null) {
                return true;
            } else if (IsBadHTMLEmptyTag(mode, pendingEndTag[0])) {
                CHTMLElementNode endNode = new CHTMLElementNode(4, pendingEndTag[0], false);
                Append(endNode);
                pendingEndTag[0] = "";
                return false;
            }
        }
        ThrowUnexpectedEndTag(pendingEndTag);
        return false;
    }

    /**
     * Only nodes still of type 2 (open start tags) count, and names compare case-insensitively.
     */
    protected boolean IsMatchingOpenTag(String name) {
        return GetType() == 2 && name.equalsIgnoreCase(GetName());
    }

    /**
     * Names of elements that never have content. They are checked in every mode except 0.
     */
    protected static boolean IsGoodHTMLEmptyTag(int mode, String name) {


        final String GOOD_HTML_NODES[] = {"!", "!--", "AREA", "BASE", "BASEFONT", "BR",
                                    "COL", "FRAME", "HR", "IMG", "INPUT",
                                    "ISINDEX", "LINK", "META", "PARAM"};


        if (mode != 0) {
            for (int i = 0; i < (GOOD_HTML_NODES).length; i++) {
                if (name.equalsIgnoreCase(GOOD_HTML_NODES[i]))
                    return true;
            }

        }

        return false;
    }

    /**
     * Formatting tags that are treated as empty only in mode 2.
     */
    protected static boolean IsBadHTMLEmptyTag(int mode, String name) {
        String BAD_HTML_NODES[] = {"A", "B", "I", "P", "U", "FONT", "STRIKE", "SUB", "SUP"};
        if (mode == 2) {
            for (int i = 0; i < (BAD_HTML_NODES).length; i++) {
                if (name.equalsIgnoreCase(BAD_HTML_NODES[i]))
                    return true;
            }

        }
        return false;
    }

    /**
     * Reads up to the unquoted end character and copies everything after the name into mAllAttrs
     * verbatim. Quoted text is copied whole, so an end character inside quotes does not end the
     * tag. For example, <img src="a>b" /> gives the attribute text ' src="a>b" ' and type 5.
     */
    protected void ReadStartTag(int mode, Reader in) throws IOException, E_BadSyntax {
        char endChar = GetEndChar();
        int ch_read = 0;
        char ch = '\0';
        String s[] = new String[1];
        s[0] = mName;
        ReadName(in, endChar, s);
        mName = s[0];
        for (boolean done = false; !done; ) {
            in.mark(1);
            ch_read = in.read();
            ch = (char) ch_read;
            if (ch_read == -1)
                done = true;
            else if (ch == '\'' || ch == '"') {
                char delim = ch;
                mAllAttrs = mAllAttrs+ch;
                do {
                    in.mark(1);
                    ch_read = in.read();
                    ch = (char) ch_read;
                    if (ch_read != -1)
                        mAllAttrs = mAllAttrs+ch;
                } while (ch != delim && ch_read != -1);
            } else if (ch == '/') {
                in.mark(1);
                ch_read = in.read();
                char ch_pseudo = (char) ch_read;
                if (ch_pseudo == endChar) {
                    mType = 5;
                    done = true;
                } else {
                    mAllAttrs = mAllAttrs+'/';
                    mAllAttrs = mAllAttrs+ch_pseudo;
                }
            } else if (ch == endChar) {
                // Names starting with '?' or '!' end as empty tags, so no content is read for
                // them.
                if (IsSpecial())
                    mType = 3;
                else
                    mType = 2;
                done = true;
            } else {
                mAllAttrs = mAllAttrs+ch;
            }
        }

    }

    protected char GetEndChar() {


        return mIsDSTag?']':'>';


    }

    /**
     * Copies only the type, name and bracket flag, not the attributes or children.
     */
    private CHTMLNode CopyNode() {
        return new CHTMLElementNode(mType, mName, mIsDSTag);
    }

    /**
     * Splits mAllAttrs into CAttr objects, each with its trailing whitespace, then cuts mAllAttrs
     * down to its leading whitespace. For example, ' a=1  b="x"' gives a with value 1 and post
     * text "  ", then b with value x, quote '"' and empty post text, and mAllAttrs becomes " ".
     * UnparseAttrs then rebuilds the same text.
     */
    private void ParseAttrs() {
        if (mAttrsParsed)
            return;
        // Names starting with '!' keep their text unparsed and have no attribute list.
        if (mName.charAt(0) == '!') {
            mAttrsParsed = true;
            return;
        }
        mAttrList.clear();
        int pos = 0;
        String attrs = SkipWhite(mAllAttrs);
        // Text that does not start with a letter is left raw, and the list stays empty.
        if (attrs == null || attrs.length() == 0 || !Character.isLetter(attrs.charAt(0))) {
            mAttrsParsed = true;
            return;
        }
        String str_after = "";
        String attr_name = "";
        String attr_value = "";
        while (pos < attrs.length()) {
            char ch = attrs.charAt(pos);
            attr_name = "";
            // The attribute name runs up to '=' or whitespace, so an attribute with no '=' becomes
            // one without a value.
            for (boolean done = false; !done; ) {
                if (pos < attrs.length())
                    ch = attrs.charAt(pos);
                else
                    break;
                if (ch == '=' || Character.isWhitespace(ch))
                    done = true;
                else {
                    attr_name = attr_name+ch;
                    pos++;
                }
            }

            boolean found_equal = false;
            attr_value = "";
            if (ch == '=') {
                found_equal = true;
                pos++;
                ch = pos < attrs.length() ? attrs.charAt(pos) : '\0';
                if (ch == '\'' || ch == '"') {
                    char delim = ch;
                    // The quotes are kept in attr_value so that CAttr.SetValue can record which
                    // delimiter was used.
                    attr_value = attr_value+delim;
                    pos++;
                    if (pos < attrs.length())
                        ch = attrs.charAt(pos);
                    for (boolean done = false; !done; ) {
                        if (pos < attrs.length())
                            ch = attrs.charAt(pos);
                        else
                            done = true;
                        if (ch == delim)
                            done = true;
                        else {
                            attr_value = attr_value+ch;
                            pos++;
                        }
                    }

                    attr_value = attr_value+delim;
                    pos++;
                    if (pos < attrs.length())
                        ch = attrs.charAt(pos);
                } else {
                    // An unquoted value runs to the next whitespace or to the end of the text.
                    while (ch != 0 && !Character.isWhitespace(ch)) {
                        if (pos <= attrs.length() - 1) {
                            ch = attrs.charAt(pos);
                            if (Character.isWhitespace(ch))
                                break;
                            attr_value = attr_value+ch;
                        } else
                        {
                            ch = '\0';
                            // At the end of the text, this decrement cancels the increment below,
                            // so pos stops at the length and the outer loop ends.
                            pos--;
                        }
                        pos++;
                    }

                }
            }
            // The whitespace after the value is stored with the attribute, and pos skips past it
            // to the next name.
            str_after = attrs.substring(pos);
            int skip_white_i = SkipWhiteIndex(str_after);
            str_after = str_after.substring(0, skip_white_i);
            CAttr attr;
            if (found_equal)
                attr = new CAttr(attr_name, attr_value, str_after);
            else
                attr = new CAttr(attr_name, null, str_after);
            mAttrList.add(attr);
            pos += skip_white_i;
        }
        // Only the leading whitespace is kept, because the attributes now hold the rest.
        mAllAttrs = mAllAttrs.substring(0, SkipWhiteIndex(mAllAttrs));
        mAttrsParsed = true;
    }

    /**
     * Returns "" when the string is empty or all whitespace.
     */
    private String SkipWhite(String str) {
        for (int i = 0; i < str.length(); i++)
            if (!Character.isWhitespace(str.charAt(i))) {
                return str.substring(i);
            }

        return "";
    }

    // index of the first non-whitespace character, or the length if there is none
    private int SkipWhiteIndex(String str) {
        int i;
        for (i = 0; i < str.length() && Character.isWhitespace(str.charAt(i)); i++);
        if (i < str.length())
            return i;
        if (str.length() == 0)
            return 0;
        else
            return str.length();
    }

    /**
     * Appends each attribute's text to mAllAttrs. After ParseAttrs that field holds only the
     * leading whitespace, so the full text is restored. The list is then emptied and must be
     * parsed again before the next lookup.
     */
    private void UnparseAttrs() {
        for (int i = 0; i < mAttrList.size(); i++) {
            CAttr attr = (CAttr) mAttrList.get(i);
            mAllAttrs = attr.Append(mAllAttrs);
        }

        mAttrList.clear();
        mAttrsParsed = false;
    }

    /**
     * Returns the index of the first case-insensitive name match, or -1. It parses the attribute
     * text first if needed.
     */
    private int FindAttr(String attr_name) {
        ParseAttrs();
        for (int i = 0; i < mAttrList.size(); i++) {
            CAttr attr = (CAttr) mAttrList.get(i);
            if (attr_name.equalsIgnoreCase(attr.GetName()))
                return i;
        }

        return -1;
    }

    /**
     * Names starting with '?' or '!' are left untouched.
     */
    private void XMLNormalizeAttrs() {
        if (!IsSpecial()) {
            ParseAttrs();
            for (int i = 0; i < mAttrList.size(); i++) {
                CAttr attrn = (CAttr) mAttrList.get(i);
                attrn.XMLNormalize();
            }

            UnparseAttrs();
        }
    }

    /**
     * One attribute as written. mDelim '\0' means the value was unquoted, and mPostText holds the
     * whitespace that followed it.
     */
    private class CAttr {

        private String mName;
        private String mValue;
        private boolean mHasValue;
        private char mDelim;
        private String mPostText;



        public CAttr() {



            mName = "";
            mValue = "";
            mHasValue = false;
            mPostText = "";

            mDelim = '\0';
        }

        public CAttr(String name, String value, String postText) {
            mName = "";
            mValue = "";
            mHasValue = false;
            mPostText = "";

            mDelim = '\0';
            mName = name;
            SetValue(value);
            if (postText != null)
                mPostText = postText;
        }

        public CAttr(CAttr attr) {
            mName = "";
            mValue = "";
            mHasValue = false;
            mPostText = "";

            mDelim = '\0';
            mName = attr.mName;
            mValue = attr.mValue;
            mHasValue = attr.mHasValue;
            mDelim = attr.mDelim;
            mPostText = attr.mPostText;
        }

        public String GetName() {
            return mName;
        }

        public String GetValue() {
            return mValue;
        }

        /**
         * A value starting with a quote has its first and last characters removed, and that quote
         * is kept as the delimiter. A null value marks an attribute with no value.
         */
        public void SetValue(String value) {
            if (value != null) {
                mHasValue = true;
                if (value.length() > 0 && (value.charAt(0) == '\'' || value.charAt(0) == '"')) {
                    mDelim = value.charAt(0);
                    mValue = value.substring(1, value.length() - 1);
                } else {
                    mValue = value;
                }
            } else {
                mHasValue = false;
                mValue = "";
            }
        }

        /**
         * Returns str followed by the rebuilt attribute: name, then =, the quote, the value and
         * the quote if it has a value, then its trailing text.
         */
        public String Append(String str) {
            String result = str+mName;
            if (mHasValue) {
                result = result+'=';
                if (mDelim != 0)
                    result = result+mDelim;
                result = result+mValue;
                if (mDelim != 0)
                    result = result+mDelim;
            }
            result = result+mPostText;
            return result;
        }

        /**
         * An attribute without a value takes its own name as the value, so checked becomes
         * checked="checked". An unquoted value gets double quotes, or single quotes if it contains
         * a double quote, so a=1 becomes a="1".
         */
        public void XMLNormalize() {
            if (!mHasValue)
                SetValue(mName);
            if (mDelim == 0) {
                if (mValue.indexOf('\"') >= 0)
                    mDelim = '\'';
                else
                    mDelim = '"';
            }
        }

        /**
         * Adds a space only if the trailing text does not already start with whitespace, so that a
         * following attribute stays separated.
         */
        public void AppendSpace() {
            if (mPostText.length() == 0 || !Character.isWhitespace(mPostText.charAt(0)))
                mPostText = mPostText+' ';
        }

    }

}
