/*
 * Inlines CSS into HTML markup. A stylesheet string is parsed by ECSSParser into a Callback, which
 * collects Rule objects, each holding selectors and a declaration string. filter then rewrites the
 * markup one selector at a time. Class selectors turn class attributes into style attributes, and
 * tag.class selectors do the same only inside matching start tags. Bare tag selectors add a style
 * attribute or prepend to an existing one, in the order getRules returns.
 */
package com.lorvoria.editlive.java2.editor.clipboard.filter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.ECSSParser;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InlineStyleFilter
{
  private static final Log log = LogFactory.getLog(InlineStyleFilter.class);
  /**
   * Replaced on each filter call, so getCallback returns whichever instance the latest call parsed
   * into.
   */
  private Callback _cb;
  /**
   * Read by Rule.addSelector to decide whether tag names are lower-cased.
   */
  final boolean _outputXHTML;

  public InlineStyleFilter(boolean outputXHTML)
  {
    _outputXHTML = outputXHTML;
    _cb = new Callback();
  }

  Callback getCallback()
  {
    return _cb;
  }

  public String filter(String styles, String html)
  {
    // Updated after every selector, so if parsing or a later rewrite throws, the exception is
    // logged and the html as rewritten so far is returned.
    String result = html;
    try
    {
      ECSSParser parser = new ECSSParser();
      // A fresh callback for each call, so rules parsed by earlier calls are not applied again.
      _cb = new Callback();
      parser.parse(new StringReader(styles), getCallback(), false);
      LinkedList<Rule> rules = getCallback().getRules();
      for (Rule rule : rules)
      {
        for (String selector : rule.getSelectors())
        {
          if (selector.startsWith("."))
          {
            String sClass = selector.substring(1);
            Pattern p = Pattern.compile(new StringBuffer().append("class=\"").append(sClass).append('\"').toString());
            Matcher m = p.matcher(result);
            if (m.find())
            {
              // Each match becomes a style attribute and the class attribute itself is dropped;
              // for example class="note" with rule "color: red; " becomes style="color: red; ".
              result = m.replaceAll(Matcher.quoteReplacement(new StringBuffer().append("style=\"").append(rule.getRule()).append('\"').toString()));
            }
          }
          else if (selector.indexOf('.') > 0)
          {
            String sTag = selector.substring(0, selector.indexOf('.'));
            String sClass = selector.substring(selector.indexOf('.') + 1);
            StringBuffer sb = new StringBuffer();

            // Matches a whole start tag that has a space after the tag name and the class
            // attribute somewhere inside. Only that tag's text is rewritten by p2, so the same
            // class on other tags is left alone.
            Pattern p = Pattern.compile(new StringBuffer().append('<').append(sTag).append(" [^>]*class=\"").append(sClass).append("\"[^>]*>").toString());
            Matcher m = p.matcher(result);
            Pattern p2 = Pattern.compile(new StringBuffer().append("class=\"").append(sClass).append('\"').toString());
            while (m.find())
            {
              Matcher m2 = p2.matcher(m.group());
              String s = m2.replaceFirst(Matcher.quoteReplacement(new StringBuffer().append("style=\"").append(rule.getRule()).append('\"').toString()));
              // quoteReplacement stops any $ or backslash in the CSS from being read as a group
              // reference.
              m.appendReplacement(sb, Matcher.quoteReplacement(s));
            }
            m.appendTail(sb);
            result = sb.toString();
          }
          else
          {
            StringBuffer sb = new StringBuffer();
            Pattern p = Pattern.compile(new StringBuffer().append('<').append(selector).append(" [^>]*>").toString());
            Matcher m = p.matcher(result);
            while (m.find())
            {
              // Existing style values get the declarations inserted at their start. Since class
              // rules run first, <p class="x"> with .x{color:red} and p{margin:0} ends as <p
              // style="margin: 0; color: red; ">.
              if (m.group().indexOf("style=") > 0)
              {
                String s = m.group();
                int index = s.indexOf("style=") + "style=".length();
                // Steps past an opening quote so the text lands inside the attribute value.
                if (s.charAt(index) == '"' || s.charAt(index) == '\'') index++;
                if (index > -1)
                  m.appendReplacement(sb, Matcher.quoteReplacement(new StringBuffer().append(s.substring(0, index)).append(rule.getRule()).append(s.substring(index)).toString()));
              }
              else
              {
                String s = m.group();
                // Inserts before "/>" for a self-closing tag, otherwise before the first '>'.
                int end = s.endsWith("/>") ? s.length() - 2 : s.indexOf('>');
                m.appendReplacement(sb, Matcher.quoteReplacement(new StringBuffer().append(s.substring(0, end)).append(" style=\"").append(rule.getRule()).append('\"').append(s.substring(end)).toString()));
              }
            }
            m.appendTail(sb);
            result = sb.toString();

            // The earlier pattern needs a space after the tag name, so a bare <tag> is handled by
            // this second pass.
            p = Pattern.compile(new StringBuffer().append('<').append(selector).append('>').toString());
            m = p.matcher(result);
            if (m.find())
              result = m.replaceAll(Matcher.quoteReplacement(new StringBuffer().append('<').append(selector).append(" style=\"").append(rule.getRule()).append("\">").toString()));
          }
        }
      }
    }
    catch (Exception e)
    {
      log.error("Unable to parse styles for inline filtering.", e);
    }
    return result;
  }

  /**
   * Builds Rule objects from parser events. Selectors that arrive before any declaration join the
   * current rule, and each property/value pair is appended to it.
   */
  class Callback implements ECSSParser.CSSParserCallback {
    final LinkedList<Rule> _rules;
    Rule _rule;
    /**
     * Last property name seen; it is paired with the next value.
     */
    String cssProp = "";

    Callback() {
      _rules = new LinkedList<Rule>();
      _rule = new Rule();
    }

    public void handleImport(String importString) {
    }

    public void handleSelector(String s) {
      String selector = s;
      // Keeps only the part before the first comma, so "h1," becomes "h1".
      if (selector.endsWith(","))
        selector = selector.substring(0, selector.indexOf(','));
      // A rule with no declarations yet is still collecting a selector group. The very first rule
      // is added to the list here, while later ones are added when they are created below.
      if (_rule.getRule().length() == 0)
      {
        if (_rules.isEmpty())
          _rules.add(_rule);
        _rule.addSelector(selector);
      }
      else
      {
        _rule = new Rule(selector);
        _rules.add(_rule);
      }
    }

    public void endSelector() {
    }

    public void startRule() {
    }

    public void handleProperty(String property) {
      cssProp = property;
    }

    public void handleValue(String value) {
      _rule.addRule(new StringBuffer().append(cssProp).append(": ").append(value).toString());
    }

    public void endRule() {
    }

    /**
     * Splits each multi-selector rule into one rule per selector, sharing the declaration text. A
     * rule whose first selector contains a dot goes to the front, so class-based rules run before
     * tag rules in filter. addFirst also reverses their relative order.
     */
    public LinkedList<Rule> getRules() {
      LinkedList<Rule> returnList = new LinkedList<Rule>();
      for (Rule parentRule : _rules)
      {
        if (parentRule.getSelectors().size() == 1)
        {
          if (parentRule.getSelectors().getFirst().indexOf('.') > -1)
            returnList.addFirst(parentRule);
          else
           returnList.addLast(parentRule);
        }
        else
        {
          Iterator iter = parentRule.getSelectors().iterator();
          while (iter.hasNext())
          {
            Object selectorObj = iter.next();
            Rule rule = new Rule((String) selectorObj);
            rule.setRule(parentRule
                    .getRule());
            if (parentRule.getSelectors().getFirst().indexOf('.') > -1)
              returnList.addFirst(rule);
            else
             returnList.addLast(rule);
          }
        }
      }
      return returnList;
    }
  }

  /**
   * Holds selectors and a declaration string of repeated "prop: value; " entries.
   */
  class Rule {
    private final LinkedList<String> _selectors;
    String _rule = "";

    Rule() {
      _selectors = new LinkedList<String>();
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

    /**
     * Tag names in selectors are lower-cased unless the output is XHTML; a class name keeps its
     * case.
     */
    void addSelector(String selector) {
      // dot is the selector length when there is no class part, so "DIV" becomes "div".
      int dot = selector.indexOf('.') < 0 ? selector.length() : selector.indexOf('.');
      if (_outputXHTML)
        _selectors.add(selector);
      else
        _selectors.add(selector.substring(0, dot).toLowerCase() + selector.substring(dot));
    }

    void addRule(String rule) {
      // Calling addRule("color: red") on an empty rule gives "color: red; ".
      _rule = new StringBuffer().append(_rule).append(rule).append("; ").toString();
    }

    void setRule(String rule) {
      // Used by getRules to copy a group's declarations to each split-out rule.
      _rule = rule;
    }

	}

}
