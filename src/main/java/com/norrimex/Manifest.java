package com.norrimex;

/** 
 * Contains rules to protect application components
 *
 */
public final class Manifest {

  /**
   * Defines the access to a component
   *
   */
  public static final class permission {

    /**
     * Permission name scoped to this package for C2D messaging.
     */
    public static final String C2D_MESSAGE="com.norrimex.permission.C2D_MESSAGE";
  }
}
