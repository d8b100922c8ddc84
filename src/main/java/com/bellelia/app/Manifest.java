/*
 * Holds four permission name strings as compile-time constants, grouped in a nested permission
 * class and sharing one package-style prefix.
 */
package com.bellelia.app;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.bellelia.huliantianxia.jingjijigou.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.bellelia.huliantianxia.jingjijigou.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.bellelia.huliantianxia.jingjijigou.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.bellelia.huliantianxia.jingjijigou.permission.PUSH_WRITE_PROVIDER";
    }
}
