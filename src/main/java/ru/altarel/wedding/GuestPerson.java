/*
 * Holds one guest as plain fields read and written only through the accessors, with no checks
 * between them.
 */
package ru.altarel.wedding;

/**
 * One guest. Only the first of the phones is stored.
 */
public class GuestPerson {

	private Long id;
	private String name;
	/**
	 * The getter hands out this array itself, not a copy, so changing its elements changes the
	 * guest.
	 */
	private String[] phones;
	private PersonSide side;
	private String position;
	private boolean invSend;
	/**
	 * GuestGroup counts a guest as approved from this flag alone, whatever invSend holds.
	 */
	private boolean invAprove;
	/**
	 * False on a new instance, so a guest counts as an adult until set.
	 */
	private boolean child;

	public GuestPerson() {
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

	public PersonSide getSide() {
		return side;
	}

	public void setSide(PersonSide side) {
		this.side = side;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public boolean isInvSend() {
		return invSend;
	}

	public void setInvSend(boolean invSend) {
		this.invSend = invSend;
	}

	public boolean isInvAprove() {
		return invAprove;
	}

	public void setInvAprove(boolean invAprove) {
		this.invAprove = invAprove;
	}

	public boolean isChild() {
		return child;
	}

	public void setChild(boolean child) {
		this.child = child;
	}
}
