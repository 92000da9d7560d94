package welmefen.fonts;

/**
@exclude Do not document
*/
public class CharInfo {
    public int             x;
    public int             y;
    public int             ascent;
    public int             descent;
    public int             h;
    public int             w;
    public int             aw;
    public int             origAW; // advance width not hacked
    public int             lsb;
    public int             rsb;
    public int             p;    // point size (not interesting, could be
                                 // removed)

	/** Make a copy of a CharInfo object. <BR><BR> **/
    public CharInfo copy() {

        // All fields are ints, so the copy shares no state with the original.
        CharInfo ci = new CharInfo();
        ci.w = w;
        ci.aw = aw;
        ci.origAW = origAW;
        ci.lsb = lsb;
        ci.rsb = rsb;
        ci.h = h;
        ci.ascent = ascent;
        ci.descent = descent;
        ci.x = x;
        ci.y = y;
        ci.p=p;
        return ci;
    }


	/** Returns a string describing the CharInfo onject. <BR><BR> **/
    public String toString() {
        // Ascent and descent are printed under the short labels "a" and "d".
        String str = "CharInfo[" +
            "x=" + x +
            ", y=" + y +
            ", a=" + ascent +
            ", d=" + descent;
        str += ", h=" + h + ", w=" + w + ", aw=" + aw + ", origAW=" + origAW;
        str += ", lsb=" + lsb + ", rsb=" + rsb + ", p=" + p + "]";
        return str;
    }
}
