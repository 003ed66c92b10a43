/*
 * Generated permission name constant for receiving cloud-to-device messages.
 */
package com.evrilio.s1945ww;

public final class Manifest {
     public static final class permission {
       public static final String C2D_MESSAGE="com.evrilio.s1945ww.permission.C2D_MESSAGE";
     }
}
