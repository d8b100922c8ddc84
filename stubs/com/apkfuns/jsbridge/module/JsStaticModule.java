/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry): a module whose
 * @JSBridgeMethod methods hang on window.<protocol> itself.
 */
package com.apkfuns.jsbridge.module;

public abstract class JsStaticModule extends JsModule {
    @Override
    public String getModuleName() {
        return "";
    }
}
