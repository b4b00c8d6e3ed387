// Stand-in for longevitysoft's PList (not served): a parsed plist and its root element.
package com.longevitysoft.android.xml.plist.domain;

public class PList {
    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
