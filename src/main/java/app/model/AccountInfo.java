/*
 * Holds one account row, keyed by rawId, and finds one in a plain list by linear search. The
 * no-argument constructor starts rawId, title and guid as empty strings and leaves account null.
 */
package app.model;

import java.util.Iterator;
import java.util.List;

public class AccountInfo {

    public String rawId;
    public String account;
    public String title;
    public String guid;

    public AccountInfo() {
        rawId = "";
        title = "";
        guid = "";
    }

    /**
     * Returns the first element whose rawId equals the argument, or null if there is none. Every
     * element must be an AccountInfo with a non-null rawId.
     */
    public static AccountInfo findByRawId(List accounts, String rawId) {
        Iterator it = accounts.iterator();
        while (it.hasNext()) {
            AccountInfo account = (AccountInfo) it.next();
            if (account.rawId.equals(rawId))
                return account;
        }

        return null;
    }

    @Override
    public String toString() {
        return "{ rawId = " + rawId + ", account = " + account + ", title = " + title + ", guid = " + guid + " }";
    }

}
