/*
 * Adapts the shared Textdata calls in the social.jp package to this package's listener and entry
 * types. Each operation wraps the caller's listener in an adapter implementing the jp listener,
 * then calls the matching static jp method. Entries coming back are rebuilt as this package's
 * TextdataEntry by turning each into JSON and reading it into a new instance. Update and delete
 * share one result listener that carries no payload.
 */
package com.ralnevan.android.social.kr;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Textdata {

    /**
     * Adds only a factory, so an entry of the parent type is converted to this one through its
     * JSON form, as the adapters below do.
     */
    public static class TextdataEntry extends com.ralnevan.android.social.jp.Textdata.TextdataEntry {
        /**
         * Factory method to create a new TextdataEntry
         * @param json source of the textdata entry fields
         * @return holder of textdata entry fields
         */
        public static TextdataEntry createFromJson(JSONObject json) {
            // Follows the same two steps as the adapters: create a fresh entry, then fill its
            // fields from the given JSON.
            TextdataEntry entry = new TextdataEntry();
            entry.setFromJson(json);
            return entry;
        }
    }

    public static interface OnGetEntriesComplete {
        public void onSuccess(ArrayList<TextdataEntry> entries);
        public void onError(com.ralnevan.android.Error error);
    }

    /**
     * Entries are converted one by one in the order received, so an empty result reaches
     * o.onSuccess as an empty list; errors pass through unchanged.
     */
    public static void getEntries(String groupName, ArrayList<String> groupMemberIds,
            final OnGetEntriesComplete o) {

        com.ralnevan.android.social.jp.Textdata.OnGetEntriesComplete inner =
            new com.ralnevan.android.social.jp.Textdata.OnGetEntriesComplete() {

            // The adapter calls this listener without a null check, so o must be non-null.
            OnGetEntriesComplete callback = o;

            @Override
            public final void onSuccess(ArrayList<com.ralnevan.android.social.jp.Textdata.TextdataEntry> entries) {
                ArrayList<TextdataEntry> list = new ArrayList<TextdataEntry>();
                for (com.ralnevan.android.social.jp.Textdata.TextdataEntry entry : entries) {
                    TextdataEntry textdataEntry = new TextdataEntry();
                    // Round-trips through JSON because the returned entries are typed as the
                    // parent class rather than this subclass.
                    textdataEntry.setFromJson(entry.toJsonObject());
                    list.add(textdataEntry);
                }
                callback.onSuccess(list);
            }

            @Override
            public final void onError(com.ralnevan.android.Error error) {
                callback.onError(error);
            }
        };

        com.ralnevan.android.social.jp.Textdata.getEntries(groupName, groupMemberIds, inner);
    }


    public static interface OnCreateEntryComplete {
        public void onSuccess(TextdataEntry entry);
        public void onError(com.ralnevan.android.Error error);
    }

    /**
     * The entry is handed on as is, because this TextdataEntry is a subtype of the one the jp
     * method expects.
     */
    public static void createEntry(String groupName, TextdataEntry entry,
            final OnCreateEntryComplete o) {
        
        com.ralnevan.android.social.jp.Textdata.OnCreateEntryComplete inner =
            new com.ralnevan.android.social.jp.Textdata.OnCreateEntryComplete() {

            OnCreateEntryComplete callback = o;

            @Override
            public final void onSuccess(com.ralnevan.android.social.jp.Textdata.TextdataEntry data) {
                TextdataEntry domain = new TextdataEntry();
                // The created entry comes back as the parent type and is copied into a new
                // instance of this subclass through its JSON form.
                domain.setFromJson(data.toJsonObject());
                callback.onSuccess(domain);
            }

            @Override
            public final void onError(com.ralnevan.android.Error error) {
                callback.onError(error);
            }
        };
        com.ralnevan.android.social.jp.Textdata.createEntry(groupName, entry,
            inner);
    }

    public static interface OnUpdateEntryComplete {
        public void onSuccess();
        public void onError(com.ralnevan.android.Error error);
    }

    /**
     * Success carries no data and is forwarded directly; errors go to o unchanged.
     */
    public static void updateEntry(String groupName, String entryId,
            TextdataEntry entry, final OnUpdateEntryComplete o) {

        com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete inner =
            new com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete() {

            OnUpdateEntryComplete callback = o;

            @Override
            public final void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public final void onError(com.ralnevan.android.Error error) {
                callback.onError(error);
            }
        };

        com.ralnevan.android.social.jp.Textdata.updateEntry(groupName, entryId,
            entry, inner);
    }

    /**
     * Reuses OnUpdateEntryComplete as its listener because deletion also reports success without
     * data.
     */
    public static void deleteEntry(String groupName, String entryId,
            final OnUpdateEntryComplete o) {
        
        com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete inner =
            new com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete() {

            OnUpdateEntryComplete callback = o;

            @Override
            public final void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public final void onError(com.ralnevan.android.Error error) {
                callback.onError(error);
            }
        };

        com.ralnevan.android.social.jp.Textdata.deleteEntry(groupName, entryId,
            inner);
    }
}
