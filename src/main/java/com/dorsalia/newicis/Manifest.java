/*
 * Exposes a single string constant naming the package's custom message permission.
 */
package com.dorsalia.newicis;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dorsalia.newicis.permission.JPUSH_MESSAGE" ;
    }
}
