/*
 * Offers one static method that always returns the same fixed string.
 */
package com.selvaria.client.purchase;

public class TestInterface {
  public static String test() {
      return "this is the secret message";
  }
}
