/*
 * Holds, as a constant, the custom permission string for receiving push messages.
 */
package com.lorverex.gameplanet;

public final class Manifest
{
    public static final class permission
    {
        public static final String MIPUSH_RECEIVE = "com.lorverex.gameplanet.permission.MIPUSH_RECEIVE";
    }
}
