/*
 * Loads and caches the editor's icons by name. Each public accessor passes a fixed name to icon.
 * On the first request for a name, icon derives file name candidates from it, looks each one up as
 * a classpath resource in FOLDER, and stores either the found image or a transparent placeholder
 * in the shared cache. Many accessors differ only by a get prefix and pass the same name, so both
 * return the same cached instance.
 */
package com.lorvoria.editlive.resources;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * The editor's icons by name. An icon is read from the editor's image folder, as
 * name_16.png, name_16.gif or Name16.gif (the name in words split by capitals); an icon the
 * program does not ship is a blank 16x16 placeholder. Each icon is read once.
 */
public final class Icons {

    /**
     * Starts with a slash, so getResource resolves it from the classpath root rather than relative
     * to this class's package.
     */
    private static final String FOLDER = "/com/lorvoria/editlive/java2/editor/images/";

    /**
     * A plain HashMap guarded by icon being static synchronized, so any other access would have to
     * hold the class lock too.
     */
    private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

    private Icons() {
    }

    /**
     * Requires a non-empty name, because charAt(0) throws on an empty one. Missing icons are
     * cached too, so a name whose files are absent is searched only once.
     */
    static synchronized ImageIcon icon(final String name) {
        ImageIcon icon = cache.get(name);
        if(icon == null) {
            // Puts an underscore before each capital that follows a lowercase letter or digit,
            // then lowercases everything: alignIndentLtr becomes align_indent_ltr, and size1024
            // stays size1024.
            final String words = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ENGLISH);
            // Only the first letter is raised, so alignIndentLtr gives AlignIndentLtr and that
            // candidate reads AlignIndentLtr16.gif.
            final String capitalised = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            URL url = null;
            // The first candidate that exists wins, tried in this order; for "about" the lookups
            // are about_16.png, about_16.gif, About16.gif, about.png and about.gif.
            for(final String candidate : new String[] {words + "_16.png", words + "_16.gif", capitalised + "16.gif", words + ".png", words + ".gif"}) {
                url = Icons.class.getResource(FOLDER + candidate);
                if(url != null) {
                    break;
                }
            }
            // A new ARGB image starts with every pixel zero, which is fully transparent, so an
            // icon with no file shows as empty 16x16 space instead of failing.
            icon = url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
            cache.put(name, icon);
        }
        return icon;
    }

    /**
     * Shares its cache entry with getAboutIcon, so both return the same ImageIcon object.
     */
    public static ImageIcon aboutIcon() {
        return icon("about");
    }

    /**
     * Looks up align_indent_ltr_16.png first; the ltr and rtl variants differ only in their last
     * word.
     */
    public static ImageIcon alignIndentLtrIcon() {
        return icon("alignIndentLtr");
    }

    public static ImageIcon alignIndentRtlIcon() {
        return icon("alignIndentRtl");
    }

    public static ImageIcon articleIcon() {
        return icon("article");
    }

    public static ImageIcon asideIcon() {
        return icon("aside");
    }

    public static ImageIcon audioIcon() {
        return icon("audio");
    }

    public static ImageIcon autoWidthIcon() {
        return icon("autoWidth");
    }

    public static ImageIcon blockquoteIcon() {
        return icon("blockquote");
    }

    public static ImageIcon boldIcon() {
        return icon("bold");
    }

    public static ImageIcon browseIcon() {
        return icon("browse");
    }

    public static ImageIcon checkerIcon() {
        return icon("checker");
    }

    /**
     * The alternate and secondary variants of each list marker are separate names, such as
     * circle_alternate_16.png beside circle_16.png.
     */
    public static ImageIcon circleAlternateIcon() {
        return icon("circleAlternate");
    }

    public static ImageIcon circleIcon() {
        return icon("circle");
    }

    public static ImageIcon circleSecondaryIcon() {
        return icon("circleSecondary");
    }

    /**
     * color and highlightColor are distinct names, so they load distinct files: color_16.png and
     * highlight_color_16.png.
     */
    public static ImageIcon colorIcon() {
        return icon("color");
    }

    public static ImageIcon contentLanguageIcon() {
        return icon("contentLanguage");
    }

    public static ImageIcon copyIcon() {
        return icon("copy");
    }

    public static ImageIcon createSectionIcon() {
        return icon("createSection");
    }

    public static ImageIcon cutIcon() {
        return icon("cut");
    }

    public static ImageIcon decimalAlternateIcon() {
        return icon("decimalAlternate");
    }

    public static ImageIcon decimalIcon() {
        return icon("decimal");
    }

    public static ImageIcon decimalSecondaryIcon() {
        return icon("decimalSecondary");
    }

    public static ImageIcon defaultSizeIcon() {
        return icon("defaultSize");
    }

    /**
     * deleteColumn becomes delete_column, and DeleteColumn16.gif is the third file tried.
     */
    public static ImageIcon deleteColumnIcon() {
        return icon("deleteColumn");
    }

    public static ImageIcon deleteRowIcon() {
        return icon("deleteRow");
    }

    public static ImageIcon deleteTableIcon() {
        return icon("deleteTable");
    }

    public static ImageIcon dialogIcon() {
        return icon("dialog");
    }

    public static ImageIcon discAlternateIcon() {
        return icon("discAlternate");
    }

    public static ImageIcon discIcon() {
        return icon("disc");
    }

    public static ImageIcon discSecondaryIcon() {
        return icon("discSecondary");
    }

    public static ImageIcon divIcon() {
        return icon("div");
    }

    /**
     * editDisabled, editHover and edit are three cache entries, each read from its own files.
     */
    public static ImageIcon editDisabledIcon() {
        return icon("editDisabled");
    }

    public static ImageIcon editHoverIcon() {
        return icon("editHover");
    }

    public static ImageIcon editIcon() {
        return icon("edit");
    }

    public static ImageIcon embedCodeIcon() {
        return icon("embedCode");
    }

    public static ImageIcon errorIcon() {
        return icon("error");
    }

    public static ImageIcon figureIcon() {
        return icon("figure");
    }

    public static ImageIcon findIcon() {
        return icon("find");
    }

    public static ImageIcon footerIcon() {
        return icon("footer");
    }

    /**
     * Uses the same name as aboutIcon, so it returns the same cached instance whichever of the two
     * is called first.
     */
    public static ImageIcon getAboutIcon() {
        return icon("about");
    }

    /**
     * Reads add_disabled_16.png first; the get prefix plays no part in the file name.
     */
    public static ImageIcon getAddDisabledIcon() {
        return icon("addDisabled");
    }

    public static ImageIcon getAddIcon() {
        return icon("add");
    }

    public static ImageIcon getAddRolloverIcon() {
        return icon("addRollover");
    }

    public static ImageIcon getApplicationIcon() {
        return icon("application");
    }

    public static ImageIcon getArrowIcon() {
        return icon("arrow");
    }

    public static ImageIcon getArticleIcon() {
        return icon("article");
    }

    public static ImageIcon getAsideIcon() {
        return icon("aside");
    }

    public static ImageIcon getBlockquoteIcon() {
        return icon("blockquote");
    }

    public static ImageIcon getCornerIcon() {
        return icon("corner");
    }

    public static ImageIcon getDisabledArrowIcon() {
        return icon("disabledArrow");
    }

    public static ImageIcon getDivIcon() {
        return icon("div");
    }

    /**
     * Uses the same cache entry as figureIcon.
     */
    public static ImageIcon getFigureIcon() {
        return icon("figure");
    }

    public static ImageIcon getFooterIcon() {
        return icon("footer");
    }

    public static ImageIcon getHeaderIcon() {
        return icon("header");
    }

    /**
     * insertHtml splits only before the H, giving insert_html and InsertHtml16.gif.
     */
    public static ImageIcon getInsertHtmlIcon() {
        return icon("insertHtml");
    }

    public static ImageIcon getNavIcon() {
        return icon("nav");
    }

    public static ImageIcon getRemoveIcon() {
        return icon("remove");
    }

    public static ImageIcon getRemoveRolloverIcon() {
        return icon("removeRollover");
    }

    public static ImageIcon getRichIcon() {
        return icon("rich");
    }

    public static ImageIcon getSectionIcon() {
        return icon("section");
    }

    public static ImageIcon getVideoIcon() {
        return icon("video");
    }

    public static ImageIcon gridlinesIcon() {
        return icon("gridlines");
    }

    /**
     * headerIcon and getHeaderIcon read the same cache entry.
     */
    public static ImageIcon headerIcon() {
        return icon("header");
    }

    public static ImageIcon helpIcon() {
        return icon("help");
    }

    /**
     * Splits into three words: high_resolution_dialog_16.png is tried first, then
     * HighResolutionDialog16.gif.
     */
    public static ImageIcon highResolutionDialogIcon() {
        return icon("highResolutionDialog");
    }

    public static ImageIcon highlightColorIcon() {
        return icon("highlightColor");
    }

    public static ImageIcon insertColumnLeftIcon() {
        return icon("insertColumnLeft");
    }

    public static ImageIcon insertColumnRightIcon() {
        return icon("insertColumnRight");
    }

    /**
     * insertRowAbove and insertRowBelow give insert_row_above and insert_row_below.
     */
    public static ImageIcon insertRowAboveIcon() {
        return icon("insertRowAbove");
    }

    public static ImageIcon insertRowBelowIcon() {
        return icon("insertRowBelow");
    }

    public static ImageIcon insertRowColumnIcon() {
        return icon("insertRowColumn");
    }

    public static ImageIcon italicIcon() {
        return icon("italic");
    }

    public static ImageIcon lowerAlphaAlternateIcon() {
        return icon("lowerAlphaAlternate");
    }

    public static ImageIcon lowerAlphaIcon() {
        return icon("lowerAlpha");
    }

    public static ImageIcon lowerAlphaSecondaryIcon() {
        return icon("lowerAlphaSecondary");
    }

    public static ImageIcon lowerRomanAlternateIcon() {
        return icon("lowerRomanAlternate");
    }

    public static ImageIcon lowerRomanIcon() {
        return icon("lowerRoman");
    }

    public static ImageIcon lowerRomanSecondaryIcon() {
        return icon("lowerRomanSecondary");
    }

    /**
     * A one-word name such as media needs no splitting; of its candidates only Media16.gif differs
     * from the lowercase stem.
     */
    public static ImageIcon mediaIcon() {
        return icon("media");
    }

    public static ImageIcon navIcon() {
        return icon("nav");
    }

    public static ImageIcon newIcon() {
        return icon("new");
    }

    /**
     * A single lowercase letter before a capital still splits, so oEmbed is looked up as
     * o_embed_16.png and then OEmbed16.gif.
     */
    public static ImageIcon oEmbedIcon() {
        return icon("oEmbed");
    }

    public static ImageIcon openIcon() {
        return icon("open");
    }

    public static ImageIcon orderedListIcon() {
        return icon("orderedList");
    }

    /**
     * pageWidth gives page_width, which is a different entry from width320 and the other width
     * names.
     */
    public static ImageIcon pageWidthIcon() {
        return icon("pageWidth");
    }

    public static ImageIcon pasteIcon() {
        return icon("paste");
    }

    public static ImageIcon redoIcon() {
        return icon("redo");
    }

    public static ImageIcon removeHoverIcon() {
        return icon("removeHover");
    }

    public static ImageIcon removeIcon() {
        return icon("remove");
    }

    public static ImageIcon removeSectionIcon() {
        return icon("removeSection");
    }

    public static ImageIcon saveIcon() {
        return icon("save");
    }

    public static ImageIcon sectionIcon() {
        return icon("section");
    }

    /**
     * The digits follow lowercase letters with no capital, so no underscore is added:
     * size1024_16.png comes first, then Size102416.gif.
     */
    public static ImageIcon size1024Icon() {
        return icon("size1024");
    }

    public static ImageIcon size1280Icon() {
        return icon("size1280");
    }

    public static ImageIcon size1440Icon() {
        return icon("size1440");
    }

    /**
     * size320 through size1440 are separate entries, each with its own file stem such as size320.
     */
    public static ImageIcon size320Icon() {
        return icon("size320");
    }

    public static ImageIcon size480Icon() {
        return icon("size480");
    }

    public static ImageIcon size768Icon() {
        return icon("size768");
    }

    public static ImageIcon squareAlternateIcon() {
        return icon("squareAlternate");
    }

    public static ImageIcon squareIcon() {
        return icon("square");
    }

    public static ImageIcon squareSecondaryIcon() {
        return icon("squareSecondary");
    }

    public static ImageIcon styleIcon() {
        return icon("style");
    }

    /**
     * tableWizard becomes table_wizard, and its capitalised candidate is TableWizard16.gif.
     */
    public static ImageIcon tableWizardIcon() {
        return icon("tableWizard");
    }

    public static ImageIcon textFormattingIcon() {
        return icon("textFormatting");
    }

    public static ImageIcon underlineIcon() {
        return icon("underline");
    }

    public static ImageIcon undoIcon() {
        return icon("undo");
    }

    public static ImageIcon unorderedListIcon() {
        return icon("unorderedList");
    }

    /**
     * upperAlphaAlternate splits into upper_alpha_alternate, and its capitalised candidate is
     * UpperAlphaAlternate16.gif.
     */
    public static ImageIcon upperAlphaAlternateIcon() {
        return icon("upperAlphaAlternate");
    }

    public static ImageIcon upperAlphaIcon() {
        return icon("upperAlpha");
    }

    public static ImageIcon upperAlphaSecondaryIcon() {
        return icon("upperAlphaSecondary");
    }

    public static ImageIcon upperRomanAlternateIcon() {
        return icon("upperRomanAlternate");
    }

    public static ImageIcon upperRomanIcon() {
        return icon("upperRoman");
    }

    public static ImageIcon upperRomanSecondaryIcon() {
        return icon("upperRomanSecondary");
    }

    /**
     * Shares the video entry with getVideoIcon.
     */
    public static ImageIcon videoIcon() {
        return icon("video");
    }

    /**
     * warningIcon, like errorIcon and every other name, falls back to the transparent placeholder
     * when no file is found.
     */
    public static ImageIcon warningIcon() {
        return icon("warning");
    }

    /**
     * Like the size names, width1024 keeps its digits joined, so width1024_16.png is tried first.
     */
    public static ImageIcon width1024Icon() {
        return icon("width1024");
    }

    public static ImageIcon width1280Icon() {
        return icon("width1280");
    }

    public static ImageIcon width1440Icon() {
        return icon("width1440");
    }

    public static ImageIcon width320Icon() {
        return icon("width320");
    }

    public static ImageIcon width480Icon() {
        return icon("width480");
    }

    /**
     * width768 reads width768_16.png, then Width76816.gif, and finally width768.png and
     * width768.gif.
     */
    public static ImageIcon width768Icon() {
        return icon("width768");
    }
}
