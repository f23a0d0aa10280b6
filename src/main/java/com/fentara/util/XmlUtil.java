package com.fentara.util;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.content.Context;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParserException;
public class XmlUtil {
    public void initXml(Context context, String path) throws XmlPullParserException, IOException {}
    public int size() { return 0; }
    public String getString(int index) { return null; }
}
