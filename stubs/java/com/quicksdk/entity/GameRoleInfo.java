/*
 * Stand-in for the QuickSDK channel sdk's game role (not rebuilt here).
 */
package com.quicksdk.entity;

/**
 * Only the server and role IDs can be read back in this stub, unlike QuickSDK's class, which has a
 * getter for each field.
 */
public class GameRoleInfo extends Info {

	public void setServerID(String value) {
		put("serverID", value);
	}

	public void setServerName(String value) {
		put("serverName", value);
	}

	public void setGameRoleName(String value) {
		put("roleName", value);
	}

	public void setGameRoleID(String value) {
		put("roleID", value);
	}

	public void setGameBalance(String value) {
		put("balance", value);
	}

	public void setVipLevel(String value) {
		put("vipLevel", value);
	}

	public void setGameUserLevel(String value) {
		put("level", value);
	}

	public void setPartyName(String value) {
		put("partyName", value);
	}

	public void setRoleCreateTime(String value) {
		put("createTime", value);
	}

	public void setPartyId(String value) {
		put("partyId", value);
	}

	public void setGameRoleGender(String value) {
		put("gender", value);
	}

	public void setGameRolePower(String value) {
		put("power", value);
	}

	public void setPartyRoleId(String value) {
		put("partyRoleId", value);
	}

	public void setPartyRoleName(String value) {
		put("partyRoleName", value);
	}

	public void setProfessionId(String value) {
		put("professionId", value);
	}

	public void setProfession(String value) {
		put("profession", value);
	}

	public void setFriendlist(String value) {
		put("friends", value);
	}

	public String getServerID() {
		return fields.get("serverID");
	}

	public String getGameRoleID() {
		return fields.get("roleID");
	}
}
