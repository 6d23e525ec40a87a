package ru.altarel.wedding;

/**
 * Groom's or bride's side of a guest; toString gives the name for the side spinner.
 */
public class PersonSide {

	private Long id;
	private String name;

	public PersonSide() {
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
