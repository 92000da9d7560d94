package com.lorvoria.configtool;

/**
 * One entry of a toolbar combo box: the text shown and the name the editor uses for it.
 */
public class ComboItem {

	private String text;
	private String name;

	public ComboItem(String text, String name) {

		this.text = text;
		this.name = name;
	}

	public String getText() {

		return text;
	}

	public String getName() {

		return name;
	}
}
