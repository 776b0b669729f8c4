package com.jh.component;

import android.app.Application;

/**
 * A component that configure.xml names: created at start and given its config.
 */
public interface AppInit {
	/**
	 * Receives the application and the component's config text.
	 */
	void initApp(Application application, String config);
}
