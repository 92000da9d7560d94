package com.lorvoria.editlive.java2.editor.transfer.filter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.CssParser;
import com.lorvoria.editlive.java2.editor.css.StyleParserHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies style defined selectors in a style element, to the css properties declared as
 * tag attributes, in an HTML fragment.
 * <strong>Not thread safe</strong>
 */
public class InlineStyleFilter {
	private static final Log log = LogFactory.getLog(InlineStyleFilter.class);
	/**
	 * When false, every selector is lowercased before matching, while class names and tag names in
	 * the HTML are matched exactly as written.
	 */
	final boolean preserveCase;

	private final StyleRuleCollector collector;

	public InlineStyleFilter(boolean preserveCase) {
		this.preserveCase = preserveCase;
		collector = this.new StyleRuleCollector();
	}
	
	/**
	 * Applies style defined selectors in a style element, to the css properties declared as
	 * tag attributes, in an HTML fragment.
	 * 
	 * @param styles the css rules to apply
	 * @param toTransform the html to apply the rules to
	 * @return the styled html
	 */
	public final String applyInlineStyles(String styles, String toTransform) {
		String styled = toTransform;
		try {
			CssParser parser = CssParser.getInstance();
			// getRules puts class selectors first, so class attributes are replaced by style
			// attributes before the tag-wide rules run. Those later rules then prepend their
			// declarations to that same style attribute.
			collector.reset();
			parser.parse(new StringReader(styles), collector, false);
			for (StyleRule rule : collector.getRules()) {
				for (String selector : rule.getSelectors()) {
					// A bare class selector such as ".letters" replaces the whole class attribute
					// with a style attribute, on any tag.
					if(selector.startsWith(".")) {
						String className = selector.substring(1);
						
						// (eg. <td class="letters">...</td>)
						Pattern comprehensiveAttrMatch = Pattern.compile("class=\"" + className + '"');
						Matcher styleRuleMatcher;
						if((styleRuleMatcher = comprehensiveAttrMatch.matcher(styled)).find()) {
							styled = styleRuleMatcher.replaceAll("style=\"" + rule.style + '"');
						}
					}
					else if (selector.indexOf('.') > 0) {
						// applies to some tags, defined by tag followed by class name
						// (eg. td.letters)
						
						String element = selector.substring(0, selector.indexOf('.'));
						String className = selector.substring(selector.indexOf('.') + 1);
						
						StringBuffer buf = new StringBuffer();
						// This matches only start tags of that element that have the exact class
						// attribute. Within each match, only the first class attribute is swapped.
						// For example, with "td.letters", <td width="3" class="letters"> becomes
						// <td width="3" style="color: red; ">.
						Matcher matcher = Pattern.compile("<" + element + " [^>]*class=\"" + className + "\"[^>]*>").matcher(styled);
						Pattern attrPattern = Pattern.compile("class=\"" + className + '"');
						
						while (matcher.find()) {
							String replacement = attrPattern.matcher(matcher.group()).replaceFirst("style=\"" + rule.style + '"');
							matcher.appendReplacement(buf, replacement);
						}
						
						matcher.appendTail(buf);
						styled = buf.toString();
					}
					else {
						// applies to all tags of this type (eg. table, tr, td etc)
						
						// tags that have attributes
						StringBuffer buffer = new StringBuffer();
						
						// The space after the selector restricts this pass to tags that have
						// attributes. Tags with no attributes are handled after it.
						Matcher matcher = Pattern.compile("<" + selector + " [^>]*>").matcher(styled);
						
						while (matcher.find()) {
							
							// A match always begins with '<', so any hit here is past index 0 and
							// means the tag already has a style attribute.
							if (matcher.group().indexOf("style=") > 0) {
								// insert the declarations at the start of the existing style attribute value
								String tag = matcher.group();
								// 6 is the length of "style=". Skipping the opening quote puts the
								// new declarations inside the value: <td style="width:1px">
								// becomes <td style="color: red; width:1px">.
								int startIndex = tag.indexOf("style=") + 6;
								
								if (tag.charAt(startIndex) == '\"' || tag.charAt(startIndex) == '\'') {
									startIndex++;
								}
								
								if(startIndex >= 0) {
									String computed;
									
									computed = tag.substring(0, startIndex)
										+ rule.style
										+ tag.substring(startIndex);									
									matcher.appendReplacement(buffer, computed);								
								}								
							}
							else {
								String tag = matcher.group();
								// The style attribute goes just before the first '>' of the tag.
								String replacement = tag.substring(0, tag.indexOf('>')) + ' ' + "style=\"" + rule.style + "\">";
								matcher.appendReplacement(buffer, replacement);
							}						
						}
						
						matcher.appendTail(buffer);
						styled = buffer.toString();
						
						// tags without any attributes
						Pattern styleRuleMatch = Pattern.compile('<' + selector + '>');
						Matcher styleRuleMatcher;
						if((styleRuleMatcher = styleRuleMatch.matcher(styled)).find()) {
							styled = styleRuleMatcher.replaceAll("<" + selector + " style=\"" + rule.style + "\">");
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error("Unable to parse styles for inline filtering.", ex);
		}

		return styled;
	}

	/**
	 * This class builds StyleRules from parser callbacks. Declarations accumulate as "name: value;
	 * " on the current rule.
	 */
	final class StyleRuleCollector implements StyleParserHandler {
		private List<StyleRule> rules;
		private StyleRule currentRule;
		private String propertyName = "";

		StyleRuleCollector() {
			rules = new ArrayList<StyleRule>();
			currentRule = new StyleRule();
		}

		private void reset() {
			rules = new ArrayList<StyleRule>();
			currentRule = new StyleRule();
			propertyName = "";
		}

		@Override
		public final void onAtRule(String atRule) {
			// do nothing with @rules at all
		}

		@Override
		public final void onSelector(String selector) {
			
			// A trailing comma marks a grouped selector. The text is cut at the first comma, so
			// "td," becomes "td".
			if (selector.endsWith(",")) {
				int index = selector.indexOf(',');
				selector = selector.substring(0, index);
			}

			// While the current rule has no declarations, selectors are still being grouped onto
			// it. Once it has declarations, the next selector starts a new rule. The initial rule
			// is added to the list only while the list is empty.
			if (currentRule.style.isEmpty()) {
				// if this is the first selector then add it, else just add the selector
				if (rules.isEmpty()) {
					rules.add(currentRule);
				}

				currentRule.addSelector(selector);
			} else {
				currentRule = InlineStyleFilter.this.new StyleRule(selector);
				rules.add(currentRule);
			}
		}

		@Override
		public final void onBlockStart() {
			// do nothing
		}
		
		@Override
		public final void onPropertyName(String name) {
			// The name is held until its value arrives in onPropertyValue.
			propertyName = name;
		}

		@Override
		public final void onPropertyValue(String value) {
			// For example, name "color" with value "red" appends "color: red; ". The trailing "; "
			// keeps it separate from any following declarations.
			currentRule.style += propertyName + ": " + value + "; ";
		}

		@Override
		public final void onBlockEnd() {
			// do nothing
		}
		
		/**
		 * @return the rules, with rules whose selector contains a class placed first.
		 */
		public final List<StyleRule> getRules() {
			// Class selectors are added at the front, so they come out in reverse order among
			// themselves. Tag selectors keep their order at the back. A rule with several
			// selectors is split into one rule per selector, each sharing the same style.
			LinkedList<StyleRule> retRules = new LinkedList<StyleRule>();
			
			for (StyleRule rule : rules) {
				if(rule.getSelectors().size() == 1) {
					if (rule.getSelectors().get(0).indexOf('.') >= 0) {
						retRules.addFirst(rule);
					}
					else {
						retRules.add(rule);
					}					
				}
				else {
					for (String selector : rule.getSelectors()) {
						// make a new item for the selector, when one rule has multiple selectors
						StyleRule selectorRule = new StyleRule(selector);
						selectorRule.style = rule.style;
						
						if (selector.indexOf('.') >= 0) {
							retRules.addFirst(selectorRule);
						}
						else {
							retRules.add(selectorRule);
						}
					}
				}				
			}
			
			return retRules;
		}
	}

	final class StyleRule {
		private final ArrayList<String> selectors;
		String style;

		StyleRule() {
			selectors = new ArrayList<String>();
			style = "";
		}
		
		StyleRule(String selector) {
			this();
			addSelector(selector);
		}

		final ArrayList<String> getSelectors() {
			return selectors;
		}

		final void addSelector(String selector) {
			if (preserveCase) {
				selectors.add(selector);
			} else {
				// With preserveCase false, tag names in selectors are stored lowercased; a class
				// name keeps its case.
				int dot = selector.indexOf('.') < 0 ? selector.length() : selector.indexOf('.');
				selectors.add(selector.substring(0, dot).toLowerCase() + selector.substring(dot));
			}
		}
	}
}
