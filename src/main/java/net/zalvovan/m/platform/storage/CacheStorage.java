/*
 * Persists a PhoneBook in the private CACHE SharedPreferences file as one JSON string under
 * PHONE_BOOK. The constructor starts with an empty PhoneBook; loadCache merges stored entries into
 * it and saveCache writes the current entries back.
 */
package net.zalvovan.m.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.m.platform.storage.data.PhoneBook;

public class CacheStorage {
    private static final String SETTING_FILENAME = "CACHE";
    private static final String PHONE_BOOK_KEY = "PHONE_BOOK";
    private SharedPreferences preference;
    private PhoneBook phoneBook;

    public CacheStorage(Context context) {
        preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        phoneBook = new PhoneBook();
    }

    public void loadCache(Context context) {
        String phoneBookStr = preference.getString(PHONE_BOOK_KEY, null);
        if (phoneBookStr != null) {
            // A missing key leaves the in-memory book unchanged rather than clearing it.
            phoneBook.setUsers(phoneBookStr);
        }
    }

    public void saveCache(Context context) {
        SharedPreferences.Editor preferenceEditor;
        preferenceEditor = preference.edit();
        String phoneBookStr = phoneBook.getUsers();
        // getUsers returns null only when building the JSON fails, and in that case the stored
        // copy is removed.
        if (phoneBookStr == null) {
            preferenceEditor.remove(PHONE_BOOK_KEY);
        } else {
            preferenceEditor.putString(PHONE_BOOK_KEY, phoneBookStr);
        }
        // commit writes synchronously, blocking the calling thread until the file is stored.
        preferenceEditor.commit();
    }

    public PhoneBook getPhoneBook() {
        return phoneBook;
    }
}
