package com.fentara.oneweekgame002;

public class User
{
	public int nID;					// 内部ID
	public String strName;			// ユーザ名
	public String strOccupation;	// 職業
	public int    nAge;				// 年齢
	/**
	 * UserProfileActivity shows 0 as unknown, 1 as man, 2 as woman.
	 */
	public int    nGender;			// 性別
	public String strProfile;		// プロフィール
}
