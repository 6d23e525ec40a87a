/*
 * Named group of helper persons; toString gives the name, and getHelperCount the list size, which
 * the list adapter uses to flatten groups into rows.
 */
package ru.altarel.wedding;

import java.util.List;

public class HelperGroup {

	private String name;
	private List<HelperPerson> helpers;
	
	public HelperGroup() {
		
	}
	
	public HelperGroup(String sName, List<HelperPerson> lHelpers) {
		name = sName;
		helpers = lHelpers;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HelperPerson> getHelpers() {
		return helpers;
	}

	public void setHelpers(List<HelperPerson> helpers) {
		this.helpers = helpers;
	}

	public int getHelperCount() {
		return this.helpers.size();
	}
	
	public String toString() {
		return name;
	}
}
