/*
 * Stand-in for the game engine's activity, which is not rebuilt here: a plain Activity, so that
 * the project's AppActivity can start and run in its host.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
}
