/*
 * Holds the custom Maps receive permission name as a string constant.
 */
package com.norroro.egorealestate;

public final class Manifest {

  public static final class permission {

    public static final java.lang.String MAPS_RECEIVE = "com.norroro.egorealestate.permission.MAPS_RECEIVE";
  }
}
