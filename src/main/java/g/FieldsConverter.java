package g;

import com.ralnevan.android.social.common.Leaderboard;

import org.json.JSONArray;

public final class FieldsConverter {
    /**
     * The field keys as the "fields" array of a request; null gives an empty array, which asks for
     * every field.
     */
    public static JSONArray convert(Leaderboard.Field[] fields) {
        JSONArray array = new JSONArray();
        if (fields != null) {
            for (Leaderboard.Field field : fields) {
                array.put(field.getKey());
            }
        }
        return array;
    }
}
