/*
 * Holds one saved search as plain fields set after the no-argument constructor; userPK ties the
 * entry to a user key, and every String stays null until it is set.
 */
package com.garsanor.dropp.Model;

/**
 * Row of the SearchHistory table: id, searchText, userPK, dateCreated.
 */
public class SearchHistory {
	private int id;
	private String searchText;
	private String userPK;
	private String dateCreated;

	public SearchHistory() {

	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getUserPK() {
		return userPK;
	}

	public void setUserPK(String userPK) {
		this.userPK = userPK;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}
}
