/*
 * Groups two permission name strings as compile-time constants under a nested permission class.
 */
package com.pelralor.jxc;

public final class Manifest {
  public static final class permission {
    public static final String bridge = "com.pelralor.jxc.andpermission.bridge";
    public static final String jxc = "getui.permission.GetuiService.com.wwj.jxc";
  }
}
