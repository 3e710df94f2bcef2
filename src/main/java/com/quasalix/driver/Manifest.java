/*
 * Holds the app's custom permission name as a constant for code that references it.
 */
package com.quasalix.driver;

public final class Manifest {
  public static final class permission {
    /** 自定义广播发送权限 */
    public static final String JPUSH_MESSAGE = "com.quasalix.driver.permission.JPUSH_MESSAGE";
  }
}
