package com.lorvoria.configtool;

import java.util.LinkedList;

/**
 * One menu of the editor's menu bar: its name and the labels of its entries in menu order.
 * The separator label may appear more than once.
 */
public class MenuItem
{
	private String name;
	private LinkedList hasList = new LinkedList();

	public MenuItem(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void add(String label)
	{
		hasList.add(label);
	}

	public void remove(String label)
	{
		hasList.remove(label);
	}

	public Object[] getHasList()
	{
		return hasList.toArray();
	}

	public String toString()
	{
		return name;
	}
}
