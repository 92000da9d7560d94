package com.lorvoria.editlive.java2.editor.filter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.ECSSParser;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * filter that takes CSS styles, and replaces
 * css class attributes with inline style attributes
 */
public class InlineStyleFilter {

  private static final Log log = LogFactory.getLog(InlineStyleFilter.class);

  private Callback _cb;

  final boolean _outputXHTML;

  public InlineStyleFilter(boolean outputXHTML) {
    _outputXHTML = outputXHTML;
    _cb = new Callback();
  }

  Callback getCallback() { return _cb; }

  /**
   * Filter given html and return the corresponding filtered
   * result, with inline styling where possible.
   * @param styles CSS styles to apply to the html
   * @param html the html to apply the styles to
   * @return html with styles applied inline
   */
  public String filter(String styles, String html) {
    // Rewrites accumulate in h. If parsing or matching throws, the html rewritten so far is
    // returned.
    String h = html;

    try {
      ECSSParser parser = new ECSSParser();
      // A fresh callback for each call, so rules parsed by earlier calls are not applied again.
      _cb = new Callback();
      parser.parse(new StringReader(styles), getCallback(),false);

      // Class selectors come first, so their style attributes exist before tag rules prepend to
      // them.
      LinkedList<Rule> rules = getCallback().getRules();
      Matcher m; Pattern p; StringBuffer sb;

      for (Rule rule  : rules) {

        for (String selector : rule.getSelectors()) {
          
          if (selector.startsWith(".")) { // just a class
            String sClass = selector.substring(1);

            // Only an exact whole attribute matches: class="a" is rewritten, class="a b" is not.
            p = Pattern.compile("class=\"" + sClass + '\"');
            m = p.matcher(h);
            if(m.find()) {
              h = m.replaceAll(Matcher.quoteReplacement("style=\"" + rule.getRule() + '"'));
            }

          } else {

            // A dot after position 0 means tag.class, such as "p.note"; a leading dot was handled
            // above.
            if(selector.indexOf('.') > 0) { //class in a tag
              String sTag = selector.substring(0, selector.indexOf('.'));
              String sClass = selector.substring(selector.indexOf('.') + 1);

              sb = new StringBuffer();

              // Only tags of that name that carry the class are touched; the same class on other
              // tags stays.
              p = Pattern.compile('<' + sTag + " [^>]*class=\"" + sClass+ "\"[^>]*>");
              m = p.matcher(h);
              Pattern classPattern = Pattern.compile("class=\"" + sClass + '\"');

              while(m.find()) {

                Matcher matchedClass = classPattern.matcher(m.group());
                // Only the class attribute inside the matched tag is replaced; the rest of the tag
                // is kept.
                String mg = matchedClass.replaceFirst(Matcher.quoteReplacement("style=\"" + rule.getRule() + '"'));
                m.appendReplacement(sb, Matcher.quoteReplacement(mg));

              }
              m.appendTail(sb);
              h = sb.toString();


            } else { // simple tag

              sb = new StringBuffer();

              // The space after the tag name limits this to tags with attributes; bare tags are
              // handled below.
              p = Pattern.compile('<' + selector + " [^>]*>");
              m = p.matcher(h);

              while(m.find()) {

                // Never 0, since the match starts with '<'.
                if(m.group().indexOf("style=") > 0) {
                  String group = m.group();
                  // Skip the opening quote so the rule goes inside it, before existing
                  // declarations. Example: <p style="margin: 0"> with "color: red; " gives <p
                  // style="color: red; margin: 0">.
                  int sI = group.indexOf("style=") + "style=".length();
                  if(group.charAt(sI) == '"'
                     || group.charAt(sI) == '\'') { sI++; }

                  if(sI > -1) {
                    m.appendReplacement(sb, Matcher.quoteReplacement(group.substring(0, sI) + rule.getRule() + group.substring(sI)));
                  }

                } else {
                  // we need to add a style attribute before the end of the tag (in group).
                  String group = m.group();
                  // The pattern ends at the first '>'; the style goes before it, or before a closing "/>".
                  int endOfTagInsertedTagInsertionPoint = group.endsWith("/>") ? group.length() - 2 : group.indexOf('>');
                  String styleAtt = " style=\"" + rule.getRule() + '"';
                  m.appendReplacement(sb, Matcher.quoteReplacement(group.substring(0, endOfTagInsertedTagInsertionPoint) + styleAtt + group.substring(endOfTagInsertedTagInsertionPoint)));
                }
              }
              m.appendTail(sb);
              h = sb.toString();

              // Matches only the exact bare tag, such as <p>.
              p = Pattern.compile('<' + selector + '>');
              m = p.matcher(h);
              if(m.find()) {
                // tags without attributes get a new style attribute
                String sA = '<' + selector + " style=\"" + rule.getRule() + "\">";
                h = m.replaceAll(Matcher.quoteReplacement(sA));
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      log.error("Unable to parse styles for inline filtering.", ex);
    }

    return h;
  }

  class Callback implements ECSSParser.CSSParserCallback {

    final LinkedList<Rule> _rules = new LinkedList<Rule>();
    Rule _rule = new Rule();

    Callback() {}

    public void handleImport(String importString) {}

    /**
     * Selectors seen before any declaration belong to the same rule; once the rule has
     * declarations, a new selector starts a new rule.
     */
    public void handleSelector(String s) {
      String selector = s;
      if(selector.endsWith(",")) {
        // Cuts at the first comma, so "h1," becomes "h1".
        selector = selector.substring(0, selector.indexOf(','));
      }
      if (_rule.getRule().length() == 0) {
        // Only the very first rule needs adding here; later rules are added when created.
        if(_rules.isEmpty()) {
          _rules.add(_rule);
        }
        _rule.addSelector(selector);
      } else { // create new parent rule
        _rule= new Rule(selector);
        _rules.add(_rule);
      }
    }

    public void endSelector() {}

    public void startRule() {}

    String cssProp = "";
    public void handleProperty(String property) {
      cssProp = property;
    }

    public void handleValue(String value) {
      // Pairs the value with the last property seen.
      _rule.addRule(cssProp + ": " + value);
    }

    public void endRule() {
    }

    /**
     * Rules with several selectors are split into one rule per selector. Class selectors go to the
     * front in reverse order, and tag selectors go to the back in order.
     */
    public LinkedList<Rule> getRules() {
      LinkedList<Rule> returnList = new LinkedList<Rule>();

      for (Rule parentRule : _rules) {
        if(parentRule.getSelectors().size() == 1) {
            if (parentRule.getSelectors().getFirst().indexOf('.') > -1) {
              returnList.addFirst(parentRule);
            } else {
              returnList.addLast(parentRule);
            }
        } else {
          // split rules with several selectors into one rule per selector
          for (String selectorName : parentRule.getSelectors()) {
            Rule rule = new Rule(selectorName);
            rule.setRule(parentRule.getRule());
              if (rule.getSelectors().getFirst().indexOf('.') > -1) {
                returnList.addFirst(rule);
              } else {
                returnList.addLast(rule);
              }
          }
        }
      }
      return returnList;
    }
  }

  class Rule   {
    private final LinkedList<String> _selectors;
    String _rule = "";

    Rule() {
      this._selectors = new LinkedList<String>();
    }

    Rule(String name) {
      this();
      addSelector(name);
    }

    LinkedList<String> getSelectors() {
      return _selectors;
    }

    String getRule() {
      return _rule;
    }

    void addSelector(String selector) {
      if (_outputXHTML) {
        _selectors.add(selector);
      } else {
        // if we are output HTML, tags are lower case; a class name keeps its case
        int dot = selector.indexOf('.') < 0 ? selector.length() : selector.indexOf('.');
        _selectors.add(selector.substring(0, dot).toLowerCase() + selector.substring(dot));
      }
    }

    void addRule(String rule) {
      // Every declaration ends in "; ". For example, color then size gives "color: red; size: 2;
      // ".
      _rule = _rule + rule + "; ";
    }

    void setRule(String rule) {
      _rule = rule;
    }
  }
}
