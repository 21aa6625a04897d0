/*
 * Shared boxed Integer constants for modes and flags. Each is made with new Integer, so each is a
 * separate object from any Integer.valueOf result; compare them with equals, not ==.
 */
package com.valtarex.kvm.base;

public abstract interface ModeConstants
{
  public static final Integer MODE_0 = new Integer(0);
  public static final Integer MODE_1 = new Integer(1);
  public static final Integer MODE_2 = new Integer(2);
  public static final Integer MODE_3 = new Integer(3);
  public static final Integer MODE_4 = new Integer(4);
  
  /**
   * FLAG numbering is sparse, and FLAG_0 equals MODE_0 in value while being a separate object.
   */
  public static final Integer FLAG_0 = new Integer(0);
  public static final Integer FLAG_1 = new Integer(1);
  public static final Integer FLAG_3 = new Integer(3);
  public static final Integer FLAG_4 = new Integer(4);
  public static final Integer FLAG_5 = new Integer(5);
  public static final Integer FLAG_6 = new Integer(6);
  public static final Integer FLAG_7 = new Integer(7);
  public static final Integer FLAG_9 = new Integer(9);
  public static final Integer FLAG_12 = new Integer(12);
  public static final Integer FLAG_15 = new Integer(15);
  public static final Integer FLAG_18 = new Integer(18);
  public static final Integer FLAG_21 = new Integer(21);
  public static final Integer FLAG_23 = new Integer(23);
}
