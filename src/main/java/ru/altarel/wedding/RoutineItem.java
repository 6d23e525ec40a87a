package ru.altarel.wedding;

import java.util.Date;

/**
 * One point of the wedding day's routine: a time of day, a description and an optional helper.
 */
public class RoutineItem {

	private Long id;
	private String name;
	private Date time;
	private String desc;
	private HelperPerson helper;

	public RoutineItem() {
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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public HelperPerson getHelper() {
		return helper;
	}

	public void setHelper(HelperPerson helper) {
		this.helper = helper;
	}
}
