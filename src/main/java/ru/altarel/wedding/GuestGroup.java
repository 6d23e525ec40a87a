package ru.altarel.wedding;

import java.util.List;

/**
 * Named list of guests: a first letter, a position or a side, by the grouping in use.
 */
public class GuestGroup {

	private String name;
	private List<GuestPerson> guests;

	public GuestGroup() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GuestPerson> getGuests() {
		return guests;
	}

	public void setGuests(List<GuestPerson> guests) {
		this.guests = guests;
	}

	public int getAllGuestCount() {
		return guests.size();
	}

	/**
	 * Guests whose invitation is approved.
	 */
	public int getAproveGuestCount() {
		int count = 0;
		for (GuestPerson guest : guests) {
			if (guest.isInvAprove()) count++;
		}
		return count;
	}

	@Override
	public String toString() {
		return name;
	}
}
