package com.lorvoria.configtool;

import java.util.LinkedList;

/**
  * Class to store the list of meta tags of the document head.
  */
public class MetaDataList
{
	LinkedList list = new LinkedList();

	public Meta[] getList()
	{
		Object[] temp = list.toArray();
		Meta[] m = new Meta[temp.length];
		for(int i = 0; i < temp.length; i++)
			m[i] = (Meta)temp[i];
		return m;
	}

	public void add(Meta m)
	{
		list.add(m);
	}

	public void remove(Meta m)
	{
		list.remove(m);
	}

	public void clear()
	{
		list.clear();
	}
}
