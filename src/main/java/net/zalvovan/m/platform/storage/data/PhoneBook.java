/*
 * Keeps a map from cn to phone and converts it to and from JSON shaped as
 * {"users":[{"cn":..,"phone":..}]}. setUsers merges parsed entries into the map without clearing
 * it, and getUsers serializes the whole map in HashMap iteration order. Each cn holds one phone,
 * so a repeated cn keeps the last value seen.
 */
package net.zalvovan.m.platform.storage.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBook {
    private Map<String, String> users = new HashMap<String, String>();

    public void setUsers(String jsonData) {
        JSONObject json;
        JSONArray jsonArray;
        try {
            // A parse error stops at the failing entry: earlier entries stay added, later ones are
            // skipped, and only a stack trace is printed.
            json = new JSONObject(jsonData);
            jsonArray = json.getJSONArray("users");

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject userObj = jsonArray.getJSONObject(i);
                String cn = userObj.getString("cn");
                String phone = userObj.getString("phone");
                users.put(cn, phone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUsers() {
        Set<String> cns = users.keySet();
        Iterator<String> iter = cns.iterator();
        String result = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray userArray = new JSONArray();

        try {
            while (iter.hasNext()) {
                String cn = iter.next();
                String phone = users.get(cn);
                JSONObject userObject = new JSONObject();

                userObject.put("cn", cn);
                userObject.put("phone", phone);
                userArray.put(userObject);
            }

            jsonObject.put("users", userArray);
            // An empty map yields {"users":[]}, not null.
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void addUser(String cn, String phone) {
        users.put(cn, phone);
    }

    public void removeUser(String cn) {
        users.remove(cn);
    }

    public String getPhone(String cn) {
        return users.get(cn);
    }

    public Set<String> getUserCns() {
        // The returned key set is a live view: removing from it removes users, and it reflects
        // later additions.
        return users.keySet();
    }
}
