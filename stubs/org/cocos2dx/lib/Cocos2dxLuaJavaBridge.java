/* Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge: a plain replacement so the app runs
 * under Robolectric; not the engine's code. There is no Lua here: each call into the game is
 * printed and kept in calls as "name(value)". */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        String call = luaFunctionName + "(" + value + ")";
        System.out.println("[lua] " + call);
        calls.add(call);
        // Always 0 in this stub, unlike the engine, which runs the Lua function.
        return 0;
    }
}
