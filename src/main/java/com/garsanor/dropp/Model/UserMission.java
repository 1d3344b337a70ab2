package com.garsanor.dropp.Model;

/**
 * One mission of /v2/missions/list/ (its "point").
 */
public class UserMission {
	private String point;

	public String getPoint() {
		return point;
	}
}
