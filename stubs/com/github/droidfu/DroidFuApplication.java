package com.github.droidfu;

import android.app.Application;

/**
 * Stand-in for droid-fu's application base class (the library is not served by any registry).
 * The app only extends it and calls the inherited Application lifecycle, so it adds nothing.
 */
public class DroidFuApplication extends Application {
}
