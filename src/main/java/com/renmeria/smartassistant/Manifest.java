/*
 * Holds the JPush message permission name as a compile-time constant.
 */
package com.renmeria.smartassistant;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renmeria.smartassistant.aiwin.permission.JPUSH_MESSAGE";
  }
}
