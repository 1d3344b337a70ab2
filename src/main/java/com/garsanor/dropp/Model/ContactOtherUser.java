/*
 * Holds one stored contact as plain fields that setters fill after the no-argument constructor; no
 * field is checked or given a default, so any String that is never set reads as null.
 */
package com.garsanor.dropp.Model;

/**
 * Row of the OtherContactUser table: id, value, name, type, source, date_created.
 */
public class ContactOtherUser {
	private int id;
	private String value;
	private String name;
	private String type;
	private String source;
	/**
	 * Kept as a String exactly as given; no date parsing happens here.
	 */
	private String date_created;

	public ContactOtherUser() {

	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDate_created() {
		return date_created;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}
}
