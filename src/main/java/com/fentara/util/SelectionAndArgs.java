package com.fentara.util;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
public class SelectionAndArgs {
    public String selection = "";
    public String[] selectionArgs;
    public int nArgs;
    public void clear() {}
    public void addSelection(String clause, String[] args, int n) {}
}
