// Stand-in for longevitysoft's PListObject (not served): the base of every plist element.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
