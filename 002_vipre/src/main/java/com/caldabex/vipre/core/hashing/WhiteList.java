/*
 * Hash list whose entries are loaded from one definitions URL during construction.
 */
package com.caldabex.vipre.core.hashing;

import java.io.IOException;
import java.net.URL;

class WhiteList extends HashList {
	
	public WhiteList(URL defurl) throws IOException {
		super(defurl);
		loadHash();
	}
}
