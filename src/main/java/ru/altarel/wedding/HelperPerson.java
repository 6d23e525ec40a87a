package ru.altarel.wedding;

import java.math.BigDecimal;

/**
 * One helper. Only the first of the phones is stored; toString gives the name for the helper
 * spinners, whose "none" entry is a HelperPerson with no id and no name.
 */
public class HelperPerson {

	private Long id;
	private String name;
	private String[] phones;
	private PersonRole role;
	private String position;
	private BigDecimal servicePrice;

	public HelperPerson() {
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

	public String[] getPhones() {
		return phones;
	}

	public void setPhones(String[] phones) {
		this.phones = phones;
	}

	public PersonRole getRole() {
		return role;
	}

	public void setRole(PersonRole role) {
		this.role = role;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public BigDecimal getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(BigDecimal servicePrice) {
		this.servicePrice = servicePrice;
	}

	@Override
	public String toString() {
		return name;
	}
}
