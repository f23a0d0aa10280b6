/*
 * Plain holder pairing a numeric id with a name string.
 */
package com.fentara.oneweekgame002;

public class Item {

    public int nID;
    public String strName;

    /** コンストラクタ */
    public Item() {}

    /** コンストラクタ */
    public Item(int _nID, String _strName) {
        nID = _nID;
        strName = _strName;
    }
}
