package ru.altarel.wedding;

/**
 * Role of a helper, such as photographer; toString gives the name for the role spinner.
 */
public class PersonRole {

	private Long id;
	private String name;

	public PersonRole() {
	}

	public PersonRole(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
