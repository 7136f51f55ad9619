/*
 * Declares three callbacks that each take the Application, and the first also takes the base
 * Context. Being an ISdkListener lets SDK hold it with the other app-level listeners.
 */
package net.mellalor.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Application hooks forwarded by SDK.
 */
public interface ISdkAppListener extends ISdkListener {
	/**
	 * In AppStartTest's probe, this hook is recorded before onAppCreate and onAppTerminate.
	 */
	void attachBaseContext(Application app, Context base);

	void onAppCreate(Application app);

	void onAppTerminate(Application app);
}
