package com.calretro.epvlib.erbase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class ERArray.
 *
 * @param <T> the generic type
 */
public class ERArray <T> implements Serializable, Iterable<T> {

	/** The array. */
	private List<T> array = new ArrayList<T>();

	/**
	 * Instantiates a new ER array.
	 *
	 * @param array the array
	 */
	public ERArray(List<T> array) {
		// The list passed in is kept by reference, not copied; changes made through either this
		// ERArray or the caller's list show in both.
		this.array = array;
		
	}
	
	/**
	 * Instantiates a new ER array.
	 */
	public ERArray() {
		
	}
	
	/**
	 * Last element.
	 *
	 * @return the t
	 */
	public T lastElement() {
		// Throws IndexOutOfBoundsException on an empty array, unlike get, which returns null.
		return array.get(array.size()-1);
	}
	/**
	 * Throws IndexOutOfBoundsException on an empty array.
	 */
	public T firstElement() {
		return array.get(0);
	}
	
	/**
	 * Adds the all.
	 *
	 * @param array the array
	 */
	public void addAll(ERArray<T> array) {
		this.array.addAll(array.Array());
	}

	/**
	 * Gets the array.
	 *
	 * @return the array
	 */
	public List<T> Array() {
		// Returns the backing list itself, so changes to it change this ERArray.
		return array;
	}

	/**
	 * Gets the.
	 *
	 * @param index the index
	 * @return the t
	 */
	public T Get(int index) {
		// An index out of range gives null instead of an exception, so null can mean either a
		// missing index or a stored null.
		try{
			return array.get(index);
		}catch (IndexOutOfBoundsException  e) {
			return null;
		}
	}

	
	/**
	 * Gets the.
	 *
	 * @param index the index
	 * @return the t
	 */
	public T get(int index) {
		try{
			return array.get(index);
		}catch (IndexOutOfBoundsException  e) {
			return null;
		}
	}
	
	/**
	 * Adds the.
	 *
	 * @param element the element
	 * @return the boolean
	 */
	public boolean Add(T element) {
		return array.add(element);
	}
	public boolean add(T element) {
		return array.add(element);
	}
	
	public void add(int i, T element) {
		array.add(i, element);
	}
	
	/**
	 * Sets the.
	 *
	 * @param index the index
	 * @param element the element
	 * @return the t
	 */
	public T Set(int index, T element) {
		// Unlike get, set passes on IndexOutOfBoundsException for an index out of range.
		return array.set(index, element);
	}
	
	/**
	 * Sets the.
	 *
	 * @param index the index
	 * @param element the element
	 * @return the t
	 */
	public T set(int index, T element) {
		return array.set(index, element);
	}

	/**
	 * Size.
	 *
	 * @return the int
	 */
	public int Size() {
		return array.size();
	}
	
	/**
	 * Size.
	 *
	 * @return the int
	 */
	public int size() {
		return array.size();
	}
	
	/**
	 * Clear.
	 */
	public void Clear() {
		array.clear();
	}
	
	/**
	 * Clear.
	 */
	public void clear() {
		array.clear();
	}
	
	/**
	 * Removes the.
	 *
	 * @param at the at
	 */
	public void Remove(int at) {
		// An index out of range is ignored silently.
		try{
			array.remove(at);
		}catch (IndexOutOfBoundsException  e) {
			
		}
	}
	
	public void remove(int at) {
		try{
			array.remove(at);
		}catch (IndexOutOfBoundsException  e) {
			
		}
	}
	
	/**
	 * Removes the.
	 *
	 * @param item the item
	 * @return the boolean
	 */
	public boolean Remove(T item) {
		return array.remove(item);
	}
	
	/**
	 * Removes the.
	 *
	 * @param item the item
	 * @return the boolean
	 */
	public boolean remove(T item) {
		return array.remove(item);
	}

	/**
	 * Contains.
	 *
	 * @param elem the elem
	 * @return true, if successful
	 */
	public boolean contains(T elem) {
		return array.contains(elem);
	}

	/**
	 * Returns an iterator over the elements.
	 *
	 * @return the iterator
	 */
	@Override
	public Iterator<T> iterator() {
		return array.iterator();
	}

	/**
	 * Checks if is empty.
	 *
	 * @return true, if is empty
	 */
	public boolean isEmpty() {
		return array.isEmpty();
	}	
}
