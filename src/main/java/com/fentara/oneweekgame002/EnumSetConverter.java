/*
 * Packs an EnumSet into an int with one bit per constant ordinal, and unpacks such an int back
 * into an EnumSet.
 */
package com.fentara.oneweekgame002;

import java.util.EnumSet;

/** EnumSetとIntの相互変換のためのユーティリティー。 */
final class EnumSetConverter {

 /** EnumSetをIntに変換する。 */
 public static <T extends Enum<T>> int convertToInt(EnumSet<T> enumSet) {
  int result = 0;
  for (T e : enumSet) {
   // Each ordinal adds its power of two, e.g. ordinals 0 and 2 give 1 + 4 = 5.
   result = (int)(result + Math.pow(2, e.ordinal()));
  }
  return result;
 }

 /** IntをEnumSetに変換する。 */
 public static <T extends Enum<T>> EnumSet<T> convertToEnumSet(Class<T> clazz, T[] values, int n) {
  EnumSet<T> result = EnumSet.noneOf(clazz);
  // Only bits 0 to 30 are read, and values must have an entry for every set bit.
  for (int i = 0; i < 31; i++) {
   if ((n & (int)Math.pow(2, i)) != 0) {
    result.add(values[i]);
   }
  }
  return result;
 }

}
