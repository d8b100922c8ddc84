/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry): a module whose
 * @JSBridgeMethod methods the page reaches as window.<protocol>.<moduleName>.<method>.
 */
package com.apkfuns.jsbridge.module;

public abstract class JsModule {
    public abstract String getModuleName();
}
