/*
 * Creates one dispatcher named GLOBAL when the class loads and makes further named dispatchers
 * that all carry the main looper thread's id.
 */
package com.obbedex.services.external.hex;

import android.os.Looper;
import android.support.annotation.NonNull;

public final class DispatcherHolder {
	public static final Dispatcher globalDispatcher;

	static {
		Dispatcher dispatcher = createDispatcher("GLOBAL");
		globalDispatcher = dispatcher;
	}

	@NonNull
	public static Dispatcher createDispatcher(String name) {
		Dispatcher dispatcher = new NamedDispatcher(name,
				Looper.getMainLooper().getThread().getId());
		return dispatcher;
	}
}
