package org.icepdf.ri.common.views.painting.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered collection that holds each element once. Adding an element that is already held
 * (the same object) does nothing; an equal but other object is added. Iteration runs over a snapshot, so the collection may be changed while it is
 * being looped over.
 */
public class GeometraCollection<T> implements Serializable, Iterable<T>
{
	private static final long serialVersionUID = 1L;

	private final List<T> list;

	public GeometraCollection()
	{
		list = new ArrayList<T>();
	}

	public GeometraCollection(int initialCapacity)
	{
		list = new ArrayList<T>(initialCapacity);
	}

	/**
	 * Adds the element last, unless it is already held.
	 * @return true if the element was added
	 */
	public boolean add(T element)
	{
		if(holds(element))
		{
			return false;
		}
		return list.add(element);
	}

	/**
	 * Inserts the element at the index, unless it is already held.
	 */
	public void add(int index, T element)
	{
		if(!holds(element))
		{
			list.add(index, element);
		}
	}

	private boolean holds(T element)
	{
		for(T held : list)
		{
			if(held == element)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds every element not already held, in order.
	 */
	public void addAll(Iterable<? extends T> elements)
	{
		for(T element : elements)
		{
			add(element);
		}
	}

	public boolean remove(Object element)
	{
		return list.remove(element);
	}

	public boolean contains(Object element)
	{
		return list.contains(element);
	}

	public T get(int index)
	{
		return list.get(index);
	}

	public int indexOf(Object element)
	{
		return list.indexOf(element);
	}

	public int size()
	{
		return list.size();
	}

	public void clear()
	{
		list.clear();
	}

	/**
	 * @return the live list behind this collection
	 */
	public List<T> getList()
	{
		return list;
	}

	@Override
	public Iterator<T> iterator()
	{
		return new ArrayList<T>(list).iterator();
	}

	@Override
	public int hashCode()
	{
		return list.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof GeometraCollection))
		{
			return false;
		}
		return list.equals(((GeometraCollection<?>) obj).list);
	}
}
