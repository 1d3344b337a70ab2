/*
 * Plain holder for a contact user: a row id, a key, display and real names, an avatar address, a
 * phone number and two flags. Most string getters return an empty string instead of null; the
 * avatar getter returns the stored value as is.
 */
package com.garsanor.dropp.Model;

import java.util.Map;

public class ContactUser {

	private int id;
	private String pk;
	private String name;
	private String avatar_url;
	private String real_Name;
	private String contact_number;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isAdded = false;
	private boolean isAdmin = false;

	public ContactUser() {
		
	}
	
	/**
	 * Reads avatar_url, name and pk from the map with toString, so a missing key or null value
	 * throws NullPointerException; all other fields keep their defaults.
	 */
	public ContactUser(Map<String, Object> objUser) {

		this.setAvatar_url(objUser.get("avatar_url").toString());
		this.setName(objUser.get("name").toString());
		this.setPk(objUser.get("pk").toString());
		
	}
	
	public String getContact_number() {
		return contact_number==null?"":contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getReal_Name() {
		return real_Name==null?"":real_Name;
	}

	public void setReal_Name(String real_Name) {
		this.real_Name = real_Name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPk() {
		return pk==null?"":pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getName() {
		return name==null?"":name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public boolean getIsAdded() {
		return this.isAdded;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean getIsAdmin() {
		return this.isAdmin;
	}
}
