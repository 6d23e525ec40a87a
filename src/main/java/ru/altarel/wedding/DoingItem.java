/*
 * Holds one to-do as plain fields read and written only through the accessors, with no checks
 * between them, so nothing here keeps the end after the begin or requires a name.
 */
package ru.altarel.wedding;

import java.util.Date;

/**
 * One to-do with its begin and end moments, an optional helper and a done flag.
 */
public class DoingItem {

	private Long id;
	private String name;
	private Date beginDate;
	private Date endDate;
	private String desc;
	/**
	 * May be null for a to-do without a helper; the panel tests read such to-dos back with a null
	 * person id.
	 */
	private HelperPerson helper;
	/**
	 * False on a new instance, as for any boolean field, so a to-do starts as not done.
	 */
	private boolean done;

	public DoingItem() {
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

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
