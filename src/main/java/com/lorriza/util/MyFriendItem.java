/*
 * Holds a contact's name and phone number plus an install or invite state code, which the
 * constructor sets to FRIEND_UNKNOWN.
 */
package com.lorriza.util;

class MyFriendItem
{
	public static final int FRIEND_NOTINSTALLED = 0;
	public static final int FRIEND_INSTALLED = 1;
	public static final int FRIEND_INSTALLEDBYYOU = 2;
	public static final int FRIEND_INVITED = 3;
	public static final int FRIEND_INVITEDBYYOU = 4;
	public static final int FRIEND_UNKNOWN = -1;
	
	String Name;
	String phoneNumber;
	int curState;

	MyFriendItem( String name, String phone)
	{
		Name = name;
		phoneNumber = phone;
		curState = FRIEND_UNKNOWN;
	}
}
