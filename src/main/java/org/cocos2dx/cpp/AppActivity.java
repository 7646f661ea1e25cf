/*
 * The game's screen, opened by MyFirstActivity once the consent check lets the user in.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
