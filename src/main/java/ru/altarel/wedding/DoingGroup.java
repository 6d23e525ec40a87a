/*
 * Holds a named group of doing items; the count comes from the list's size, and toString returns
 * just the name for display in string-based views.
 */
package ru.altarel.wedding;

import java.util.List;

public class DoingGroup {

	private String name;
	private List<DoingItem> doings;
	
	public DoingGroup() {
	}

	public DoingGroup(String name, List<DoingItem> doings) {
		this.name = name;
		this.doings = doings;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DoingItem> getDoings() {
		return doings;
	}

	public void setDoings(List<DoingItem> doings) {
		this.doings = doings;
	}

	public int getDoingsCount() {
		return doings.size();
	}
	
	@Override
	public String toString() {
		return name;
	}

}
