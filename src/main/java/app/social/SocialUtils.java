/*
 * Helpers for user queries: one fills in a fixed set of required user fields, and the other tells
 * whether a string is not a canonical decimal long.
 */
package app.social;

import com.ralnevan.android.social.User;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SocialUtils {

  /**
   * A null request starts from DISPLAY_NAME, then the seven fields ID through GRADE are appended
   * if absent, after the caller's own fields. Example: {GRADE} becomes {GRADE, ID, NICKNAME,
   * HAS_APP, THUMBNAIL_URL, IS_VERIFIED, IS_FAMOUS}; duplicates already in the input are kept.
   */
  public static User.Field[] withDefaultFields(User.Field[] in) {
    if (in == null) {
      in = new User.Field[]{User.Field.DISPLAY_NAME};
    }
    ArrayList<User.Field> fieldsList = new ArrayList<>(Arrays.asList(in));
    for (User.Field f : new User.Field[]{
      User.Field.ID,
      User.Field.NICKNAME,
      User.Field.HAS_APP,
      User.Field.THUMBNAIL_URL,
      User.Field.IS_VERIFIED,
      User.Field.IS_FAMOUS,
      User.Field.GRADE
    }) {
      if (!fieldsList.contains(f)) {
        fieldsList.add(f);
      }
    }
    return fieldsList.toArray(new User.Field[fieldsList.size()]);
  }

  public static boolean isNotNumericId(final String id) {
    try {
      final long parsedId = Long.parseLong(id);
      // This is a round-trip check: "007" and "+7" parse but print as "7", so they count as not
      // numeric. Null, empty or out-of-range input throws and returns true.
      return !String.valueOf(parsedId).equals(id);
    } catch (NumberFormatException e) {
      return true;
    }
  }
}
