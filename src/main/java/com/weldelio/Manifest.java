/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.weldelio;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.weldelio.permission.C2D_MESSAGE";
    }
}
