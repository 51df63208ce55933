/*
 * Builds the JSON strings handed to the game. Each nested class keeps a few fields and serialises
 * them with org.json only when toString is called, so a setter called after construction shows in
 * the next string.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results handed to the game, as JSON strings.
 */
public class Result {

    /**
     * Init result whose two flags can still be changed through the setters; toString reads their
     * current values.
     */
    public static class Init {
        private boolean hasUserCenter;
        private boolean hasLogoutUI;

        public Init(boolean hasUserCenter, boolean hasLogoutUI) {
            this.hasUserCenter = hasUserCenter;
            this.hasLogoutUI = hasLogoutUI;
        }

        public void setHasUserCenter(boolean hasUserCenter) {
            this.hasUserCenter = hasUserCenter;
        }

        public void setHasLogoutUI(boolean hasLogoutUI) {
            this.hasLogoutUI = hasLogoutUI;
        }

        /**
         * Example: new Init(true, false) gives an object with hasUserCenter true and hasLogoutUI
         * false; a JSONException is only printed, and whatever was put so far is still returned.
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("hasUserCenter", hasUserCenter);
                json.put("hasLogoutUI", hasLogoutUI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    public static class Login {
        private String username;
        private String uid;

        public Login(String username, String uid) {
            this.username = username;
            this.uid = uid;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                // JSONObject.put with a null value removes the key, so a null username or uid is
                // left out of the string rather than written as null.
                json.put("username", username);
                json.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
