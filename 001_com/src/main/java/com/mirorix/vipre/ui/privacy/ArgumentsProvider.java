package com.mirorix.vipre.ui.privacy;

import android.os.Bundle;

/**
 * Supplies the arguments bundle for the page at the given index.
 */
public interface ArgumentsProvider {
	public Bundle argumentsFor(int index);
}
