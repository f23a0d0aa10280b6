package com.fentara.util;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.content.Intent;
public class IabHelper {
    public static String getResponseDesc(int code) { return ""; }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
