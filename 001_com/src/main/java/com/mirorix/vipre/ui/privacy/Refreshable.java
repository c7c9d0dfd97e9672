/*
 * A single-method contract: implementers define what refresh() does.
 */
package com.mirorix.vipre.ui.privacy;

public interface Refreshable {
	public void refresh();
}
