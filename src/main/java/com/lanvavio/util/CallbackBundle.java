package com.lanvavio.util;

import android.os.Bundle;

/**
 * Receives the result of a dialog in a Bundle.
 */
public interface CallbackBundle {
	void callback(Bundle bundle);
}
