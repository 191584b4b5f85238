/*
 * Parses one JSON object into public fields of a blocked-buddy entry. Each key is optional: an
 * absent key leaves the field at its default (0 or null), so a parsed object can mix loaded and
 * default values. Only cn is transformed, through Base62.fromBase62String; the text fields are
 * copied as given.
 */
package net.zalvovan.m.community.data.buddy;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockBuddy extends IDarMsg {

    public long seq = 0;
    public String cn = null;
    public String nickname = null;
    public String profileImage = null;
    public String profileThumbnailImage = null;
    public String introduceText = null;

    @Override
    public String GetMessageName() {
        return "BlockBuddy";
    }

    /**
     * Returns false on any JSONException; fields assigned before the failing key keep their new
     * values, so a false result can still leave the object partly filled.
     */
    @Override
    public boolean LoadJSON(String strJsonFormat) {

        try {
            JSONObject Jobj = new JSONObject(strJsonFormat);

            if (Jobj.has("seq")) {
                seq = Jobj.getLong("seq");
            }
            // Unlike the other fields, cn is not stored as received but converted with
            // Base62.fromBase62String first.
            if (Jobj.has("cn")) {
                cn = Base62.fromBase62String(Jobj.getString("cn"));
            }
            if (Jobj.has("nickname")) {
                nickname = new String(Jobj.getString("nickname"));
            }
            if (Jobj.has("profileImage")) {
                profileImage = new String(Jobj.getString("profileImage"));
            }
            // The JSON key is thumbnailImage, while the field is named profileThumbnailImage.
            if (Jobj.has("thumbnailImage")) {
                profileThumbnailImage = new String(Jobj.getString("thumbnailImage"));
            }
            if (Jobj.has("introduceText")) {
                introduceText = new String(Jobj.getString("introduceText"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
