/*
 * Stand-in for Firebase's FirebaseOptions (the members the app calls): the ids of the Firebase
 * project an app talks to.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String applicationId;
    private final String projectId;
    private final String apiKey;

    FirebaseOptions(String applicationId, String projectId, String apiKey) {
        this.applicationId = applicationId;
        this.projectId = projectId;
        this.apiKey = apiKey;
    }

    /** The options in the app's google-services resource strings, or null when it has none. */
    public static FirebaseOptions fromResource(Context context) {
        String appId = string(context, "google_app_id");
        return appId == null ? null : new FirebaseOptions(appId, string(context, "project_id"), string(context, "google_api_key"));
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public static final class Builder {
        private String applicationId;
        private String projectId;
        private String apiKey;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            // This stub's build() accepts a missing or blank application id and makes the options
            // anyway, unlike Firebase's FirebaseOptions, which throws IllegalStateException when
            // no application id is set.
            return new FirebaseOptions(applicationId, projectId, apiKey);
        }
    }
}
