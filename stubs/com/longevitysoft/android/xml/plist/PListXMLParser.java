// Stand-in for longevitysoft's PListXMLParser (not served). The parsing is handed to the served
// dd-plist; the result is built from this package's domain types and kept by the handler.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PListXMLParser {
    private PListXMLHandler handler;

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /**
     * Parses the plist into the handler's PList.
     *
     * @throws IllegalStateException with no handler set, or when the stream is no plist
     */
    public void parse(InputStream is) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("handler is null");
        }
        NSObject root;
        try {
            root = PropertyListParser.parse(is);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("not a plist: " + e.getMessage(), e);
        }
        handler.setPlist(new PList(convert(root)));
    }

    private static PListObject convert(NSObject object) {
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject item : ((NSArray) object).getArray()) {
                array.add(convert(item));
            }
            return array;
        }
        if (object instanceof NSDictionary) {
            Dict dict = new Dict();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                dict.putConfig(entry.getKey(), convert(entry.getValue()));
            }
            return dict;
        }
        // Strings, numbers, booleans and dates are all read as their text.
        com.longevitysoft.android.xml.plist.domain.String string = new com.longevitysoft.android.xml.plist.domain.String();
        string.setValue(object.toString());
        return string;
    }
}
