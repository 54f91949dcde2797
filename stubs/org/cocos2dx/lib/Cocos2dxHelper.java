/* Stand-in for the cocos2d-x engine's Cocos2dxHelper: a plain replacement so the app runs under
 * Robolectric; not the engine's code. It only holds the folder the engine reads game files from. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static String sAssetUri;
}
