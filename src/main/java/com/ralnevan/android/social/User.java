/*
 * Social user profile whose fields start as empty strings, 0 or false. The Field enum supplies the
 * JSON key for each property. setFromJson, toJson and toJsonForUnity all read or write through
 * those keys, so renaming a key changes both parsing and output. fieldsToJsonArray turns a chosen
 * set of fields into an array of those same keys. Ids read from JSON pass through stripUserId
 * before they are stored.
 */
package com.ralnevan.android.social;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id = "";
    public String displayName = "";
    public String nickname = "";
    public String aboutMe = "";
    public int age = 0;
    public String birthday = "";
    public String gender = "";
    public int grade = 0;
    public boolean hasApp = false;
    public String thumbnailUrl = "";
    public String jobType = "";
    public String bloodType = "";
    public boolean isVerified = false;
    public boolean isFamous = false;

    public enum Field {
        ID("id"),
        DISPLAY_NAME("displayName"),
        NICKNAME("nickname"),
        ABOUT_ME("aboutMe"),
        AGE("age"),
        BIRTHDAY("birthday"),
        GENDER("gender"),
        GRADE("grade"),
        HAS_APP("hasApp"),
        THUMBNAIL_URL("thumbnailUrl"),
        JOB_TYPE("jobType"),
        BLOOD_TYPE("bloodType"),
        IS_VERIFIED("isVerified"),
        IS_FAMOUS("isFamous");

        /**
         * JSON key used both when reading and when writing this property.
         */
        private final String mKey;

        Field(String key) {
            this.mKey = key;
        }

        public String getKey() {
            return this.mKey;
        }
    }

    /**
     * With a colon present, returns the second colon-separated segment: "abc:123" gives "123",
     * "a:b:c" gives "b" and ":9" gives "9". Ids without a colon are returned as they are, and null
     * passes through as null.
     */
    public static String stripUserId(String userId) {
        if (userId == null) {
            return null;
        }
        if (userId.contains(":")) {
            return userId.split(":")[1];
        }
        return userId;
    }

    /**
     * Keys appear in the order of the given array, and duplicates repeat. An empty array gives an
     * empty JSONArray, while null throws IllegalArgumentException instead.
     */
    public static JSONArray fieldsToJsonArray(Field[] fields) {
        JSONArray array = new JSONArray();
        if (fields != null) {
            for (Field field : fields) {
                array.put(field.getKey());
            }
            return array;
        }
        throw new IllegalArgumentException("The fields argument for User.fieldsToJsonArray() is null.");
    }

    public static User createFromJson(JSONObject object) {
        User user = new User();
        user.setFromJson(object);
        return user;
    }

    /**
     * Every field is assigned on each call. Missing keys become "", 0 or false rather than keeping
     * the previous value, so this is a full reset, not a merge.
     */
    public void setFromJson(JSONObject object) {
        // Only the id is stripped here; an input of "src:42" stores "42", which toJson later
        // writes back without the prefix.
        setId(stripUserId(object.optString(Field.ID.getKey())));
        setDisplayName(object.optString(Field.DISPLAY_NAME.getKey()));
        setNickname(object.optString(Field.NICKNAME.getKey()));
        setAboutMe(object.optString(Field.ABOUT_ME.getKey()));
        setAge(object.optInt(Field.AGE.getKey()));
        setBirthday(object.optString(Field.BIRTHDAY.getKey()));
        setGender(object.optString(Field.GENDER.getKey()));
        setGrade(object.optInt(Field.GRADE.getKey()));
        setHasApp(object.optBoolean(Field.HAS_APP.getKey()));
        setThumbnailUrl(object.optString(Field.THUMBNAIL_URL.getKey()));
        setJobType(object.optString(Field.JOB_TYPE.getKey()));
        setBloodType(object.optString(Field.BLOOD_TYPE.getKey()));
        setIsVerified(object.optBoolean(Field.IS_VERIFIED.getKey()));
        setIsFamous(object.optBoolean(Field.IS_FAMOUS.getKey()));
    }

    /**
     * Writes all fourteen keys. With org.json, putting a null value removes the key, so a field
     * set to null through its setter is left out. A JSONException is printed and whatever was
     * built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(Field.ID.getKey(), getId());
            object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            object.put(Field.NICKNAME.getKey(), getNickname());
            object.put(Field.ABOUT_ME.getKey(), getAboutMe());
            object.put(Field.AGE.getKey(), getAge());
            object.put(Field.BIRTHDAY.getKey(), getBirthday());
            object.put(Field.GENDER.getKey(), getGender());
            object.put(Field.GRADE.getKey(), getGrade());
            object.put(Field.HAS_APP.getKey(), isHasApp());
            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.JOB_TYPE.getKey(), getJobType());
            object.put(Field.BLOOD_TYPE.getKey(), getBloodType());
            object.put(Field.IS_VERIFIED.getKey(), isVerified());
            object.put(Field.IS_FAMOUS.getKey(), isFamous());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getAboutMe() {
        return this.aboutMe;
    }

    public int getAge() {
        return this.age;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getBloodType() {
        return this.bloodType;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGender() {
        return this.gender;
    }

    public int getGrade() {
        return this.grade;
    }

    public String getId() {
        return this.id;
    }

    public String getJobType() {
        return this.jobType;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public boolean isFamous() {
        return this.isFamous;
    }

    public boolean isHasApp() {
        return this.hasApp;
    }

    public boolean isVerified() {
        return this.isVerified;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setHasApp(boolean hasApp) {
        this.hasApp = hasApp;
    }

    /**
     * Stores the value as given; prefix stripping happens only in setFromJson.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIsFamous(boolean isFamous) {
        this.isFamous = isFamous;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Same output as toJson except that the grade key is left out, giving thirteen keys.
     */
    public JSONObject toJsonForUnity() {
        JSONObject object = new JSONObject();
        try {
            object.put(Field.ID.getKey(), getId());
            object.put(Field.DISPLAY_NAME.getKey(), getDisplayName());
            object.put(Field.NICKNAME.getKey(), getNickname());
            object.put(Field.ABOUT_ME.getKey(), getAboutMe());
            object.put(Field.AGE.getKey(), getAge());
            object.put(Field.BIRTHDAY.getKey(), getBirthday());
            object.put(Field.GENDER.getKey(), getGender());
            object.put(Field.HAS_APP.getKey(), isHasApp());
            object.put(Field.THUMBNAIL_URL.getKey(), getThumbnailUrl());
            object.put(Field.JOB_TYPE.getKey(), getJobType());
            object.put(Field.BLOOD_TYPE.getKey(), getBloodType());
            object.put(Field.IS_VERIFIED.getKey(), isVerified());
            object.put(Field.IS_FAMOUS.getKey(), isFamous());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
