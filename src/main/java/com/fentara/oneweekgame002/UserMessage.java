/*
 * Holds one message text together with its user's id.
 */
package com.fentara.oneweekgame002;

public class UserMessage
{
	public UserMessage(int id, String mes)
	{
		userID = id;
		message = mes;
	}
		
	public int userID;			// ユーザID
	public String message;		// つぶやき
}
