/*
 * Keeps a login and related values as named entries in two in-memory lists, and mirrors the login
 * and password into an Android account of the app's account type. Primary entries, such as the
 * login, live in nodes and print with their values. Secondary entries, such as the password and
 * domain, live in extraNodes and print by name only. persistNodes passes both lists to
 * saveAccount, which finds or creates the matching Android account, removes every other account of
 * that type, and rebuilds the lists from the login and password alone. loadAccount goes the other
 * way and fills the lists from a stored account, while logout removes an account asynchronously
 * before persisting the new login.
 */
package app.account3;

import app.callforward.StringIds;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import app.imageloader.Logger2;
import app.imageloader.NamedValue;

public class AccountStore {

    /**
     * Receives the outcome of logout: false when the requested login already is the current one,
     * true once the old account's removal has completed and the new login has been persisted.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * The entry names "login", "password" and "rtu_domain" set by these classes are the keys the
     * lookups below search for.
     */
    public static final class LoginNode
            extends NamedValue.StringValue {
        public LoginNode(String loginString) {
            super("login", loginString);
        }
    } // class LoginNode

    public static final class PasswordNode
            extends NamedValue.StringValue {
        public PasswordNode(String pwdString) {
            super("password", pwdString);
        }
    } // class PasswordNode

    public static final class RtuDomainNode
            extends NamedValue.StringValue {
        public RtuDomainNode(String domainString) {
            super("rtu_domain", domainString);
        }
    } // class RtuDomainNode

    /**
     * Both lists are cleared before any check, so a false return for a missing or empty login
     * leaves the store empty. When both are present, the "login" entry wins over "rtu_login" and
     * "password" wins over "rtu_password".
     */
    private boolean saveAccount(Context anContext, NamedValue[] anNodes) {
        resetNodes();
        NamedValue loginNode = findNodeInArray(anNodes, "login");
        if (loginNode == null) loginNode = findNodeInArray(anNodes, "rtu_login");

        NamedValue passwordNode = findNodeInArray(anNodes, "password");
        if (passwordNode == null) passwordNode = findNodeInArray(anNodes, "rtu_password");

        if ((loginNode == null) || loginNode.getValueText().isEmpty()) return false;

        AccountManager am = AccountManager.get(anContext);
        // This call also removes every other account of the app type, so only accounts whose name
        // equals the login, ignoring case, remain.
        Account account = findAccountForNode(anContext, loginNode);
        // No account matched, so a new one named after the login is added with no password and no
        // extras.
        if (account == null) {
            account = new Account(loginNode.getValueText(),
                    anContext.getString(StringIds.accountType));
            am.addAccountExplicitly(account, null, null);
        }
        // The password changes only when a password entry with a value was supplied; otherwise an
        // existing account keeps its password.
        if (passwordNode != null && passwordNode.getValue() != null) am.setPassword(account, passwordNode.getValueText());

        // Marks the account as syncable for the contacts provider authority.
        ContentResolver.setIsSyncable(account, "com.android.contacts", 1);

        // The lists are rebuilt from just the login and password, so other entries are dropped.
        // For example, nodes [login=bob] with extraNodes [password=p, rtu_domain=d] become
        // [login=bob] and [password=p].
        clearNodes();

        addNode(loginNode);
        addPasswordNode(passwordNode);
        return true;
    }

    //------------------------------------------------------------

    public static NamedValue findNodeInList(List<NamedValue> anList, String anName) {
        // Returns the first non-null entry whose name equals anName exactly. A null list, a null
        // name or no match gives null.
        if ((anList == null) || (anName == null)) return null;

        for (NamedValue nd : anList)
            if ((nd != null) && anName.equals(nd.getName())) return nd;

        return null;
    }

    //------------------------------------------------------------

    public static NamedValue findNodeInArray(NamedValue[] anArray, String anName) {
        // Same search as findNodeInList, run over an array; saveAccount uses it on the combined
        // snapshot from persistNodes.
        if ((anArray == null) || (anName == null)) return null;

        for (NamedValue nd : anArray)
            if ((nd != null) && anName.equals(nd.getName())) return nd;

        return null;
    }

    //------------------------------------------------------------

    private void onAccountRemoved(String newLogin, String oldLogin,
                                  Context anContext,
                                  ResultCallback errorCb, AccountManagerFuture<Boolean> am) {
        // Runs from the AccountManager callback after logout's removal. The future's result is not
        // read, so the callback always reports true. Any password entry still in the secondary
        // list is written to the account for the new login. The domain entry stays only in memory,
        // because saveAccount rebuilds the lists from the login and password.
        setLogin(newLogin);
        setDomain(oldLogin);
        persistNodes(anContext);
        if (errorCb != null) errorCb.onResult(true);
    }

    //------------------------------------------------------------

    public static NamedValue replaceNode(List<NamedValue> anNodes, NamedValue anRepl) {
        // Removes the first entry with the same name, appends the replacement at the end and
        // returns the removed entry, or null if there was none. Null arguments change nothing. For
        // example, [login=a, x=b] with login=c becomes [x=b, login=c] and returns login=a.
        if ((anNodes == null) || (anRepl == null)) return null;

        NamedValue prev = findNodeInList(anNodes, anRepl.getName());
        if (prev != null) anNodes.remove(prev);

        anNodes.add(anRepl);
        return prev;
    }

    //------------------------------------------------------------

    private final List<NamedValue> nodes = new LinkedList<>();
    /**
     * nodes holds entries that toString prints with their values; extraNodes holds entries it
     * prints by name only, such as the password.
     */
    private final List<NamedValue> extraNodes = new LinkedList<>();

    //------------------------------------------------------------

    protected void addNode(NamedValue anNode) {
        // Null entries are ignored.
        if (anNode != null) nodes.add(anNode);
    }

    //------------------------------------------------------------

    protected void addPasswordNode(NamedValue anPassword) {
        // Appends any non-null entry to the secondary list; loadAccount and saveAccount pass the
        // password here.
        if (anPassword != null) extraNodes.add(anPassword);
    }

    //------------------------------------------------------------

    protected void clearNodes() {
        nodes.clear();
        extraNodes.clear();
    }

    //------------------------------------------------------------

    public boolean persistNodes(Context anContext) {
        // Copies primary entries first, then secondary ones. A name present in both lists
        // therefore resolves to the primary entry in saveAccount's first-match lookup.
        List<NamedValue> everything = new LinkedList<>();
        everything.addAll(nodes);
        everything.addAll(extraNodes);
        return saveAccount(anContext, everything.toArray(new NamedValue[0]));
    }

    //------------------------------------------------------------

    protected final Account findAndPruneAccount(Context anContext, String anLogin) {
        // A null or blank login returns null without touching any account. Otherwise each account
        // of the app type whose name differs from anLogin, ignoring case, is removed, and the last
        // matching account is returned, or null if none matched. Removal is started with no
        // callback, so it may still be running when this returns.
        if ((anLogin == null) || anLogin.trim().isEmpty()) return null;

        AccountManager am = AccountManager.get(anContext);
        Account[] list = am.getAccountsByType(anContext.getString(StringIds.accountType));
        Account acc = null;
        for (Account candidate : list)
            if (!anLogin.equalsIgnoreCase(candidate.name))
                am.removeAccount(candidate, null, null);
            else
                acc = candidate;
        return acc;
    } // findAndPruneAccount

    //------------------------------------------------------------

    protected final Account findAccountForNode(Context anContext, NamedValue anNode) {
        // Uses the entry's value text as the login; a null entry returns null without removing
        // anything.
        return (anNode == null) ? null : findAndPruneAccount(anContext, anNode.getValueText());
    }

    //------------------------------------------------------------

    public NamedValue getNode(String anName) { return findNodeInList(nodes, anName); }

    //------------------------------------------------------------

    protected final String getNodeValue(String anName) { return getNodeValueOr(anName, null); }

    //------------------------------------------------------------

    protected final String getNodeValueOr(String anName, String anDefValue) {
        // anDefValue is returned only when no entry has that name; an existing entry always yields
        // its own value text.
        NamedValue nd = getNode(anName);
        return (nd == null) ? anDefValue : nd.getValueText();
    }

    //------------------------------------------------------------

    public String getLogin() {
        return getNodeValue("login");
    }

    //------------------------------------------------------------

    public String getRtuLogin() {
        // Reads the same "login" entry as getLogin.
        return getNodeValue("login");
    }

    //------------------------------------------------------------

    public boolean loadAccount(Context anContext) {
        // Picks one account of the app type and replaces both lists with that account's name and
        // password.
        AccountManager am = AccountManager.get(anContext);
        Account[] list = am.getAccountsByType(anContext.getString(StringIds.accountType));
        // With no account of this type the method returns false and the lists are left unchanged.
        if (list.length == 0) return false;

        Logger2.info("Load account, total: " + list.length);

        Account toUse = null;

        // The current login is read before resetNodes clears it, and a case-insensitive match is
        // preferred over the first account. For example, with current login "Bob" and accounts
        // [alice, bob] it picks bob; with no current login it picks alice.
        if (getLogin() != null)
            for (Account candidate : list)
                if (getLogin().equalsIgnoreCase(candidate.name)) {
                    toUse = candidate;
                    break;
                }

        if (toUse == null) toUse = list[0];

        Logger2.info("Load account with name: " + toUse.toString());

        resetNodes();
        addNode(new LoginNode(toUse.name));
        // The password is read from AccountManager on every load and kept only in the secondary
        // list.
        addPasswordNode(new PasswordNode(am.getPassword(toUse)));
        return true;
    }

    //------------------------------------------------------------

    public void removeAccount(Context anContext) {
        AccountManager am = AccountManager.get(anContext);
        Account[] list = am.getAccountsByType(anContext.getString(StringIds.accountType));
        // Only the first account of the type is removed, and nothing happens when there is none.
        if (list.length == 0) return;
        am.removeAccount(list[0], null, null);
    }

    //------------------------------------------------------------

    public NamedValue setNode(NamedValue anNode) {
        return replaceNode(nodes, anNode);
    }

    //------------------------------------------------------------

    @Override
    public String toString() {
        // Produces output such as "[login=bob, has password]"; values from the secondary list
        // never appear.
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        boolean strUsed = false;

        for (NamedValue nd : nodes) {
            // strUsed carries across both loops, so a separator also appears between the last
            // primary entry and the first secondary entry.
            if (strUsed) sb.append(", ");
            else strUsed = true;

            sb.append(nd.getName());
            sb.append("=");
            sb.append(nd.getValueText());
        } // for

        for (NamedValue nd : extraNodes) {
            if (strUsed) sb.append(", ");
            else strUsed = true;

            sb.append("has ");
            sb.append(nd.getName());
        } // for

        sb.append("]");
        return sb.toString();
    } // toString

    //------------------------------------------------------------

    protected NamedValue setSecondaryNode(NamedValue anNode) {
        return replaceNode(extraNodes, anNode);
    }

    //------------------------------------------------------------

    public void resetNodes() {
        // Only clears the lists; the Android account is left untouched.
        clearNodes();
    }

    //------------------------------------------------------------

    public void setDomain(String anDomain) {
        // Stored as a secondary entry and replaces any earlier domain.
        setSecondaryNode(new RtuDomainNode(anDomain));
    }

    //------------------------------------------------------------

    public void setLogin(String anLogin) {
        // Replaces the login entry; nothing reaches AccountManager until persistNodes runs.
        setNode(new LoginNode(anLogin));
    }

    //------------------------------------------------------------

    public void logout(Context anContext, String newLogin, String oldLogin, ResultCallback errorCb) {
        // Compares newLogin with the current login exactly, case included; equal logins report
        // false at once without touching any account. Otherwise the first account of the type is
        // removed, and when that finishes, onAccountRemoved stores the new login and domain and
        // persists them. With a null handler, AccountManager delivers the callback on the main
        // thread.
        var am = AccountManager.get(anContext);
        var list = am.getAccountsByType(anContext.getString(StringIds.accountType));
        var acc = list[0];
        var currentLogin = getRtuLogin();
        if (newLogin.equals(currentLogin)) {
            if (errorCb != null) errorCb.onResult(false);
        } else {
            am.removeAccount(acc, am2 -> onAccountRemoved(newLogin, oldLogin, anContext, errorCb, am2), null);
        }
    }
}
