/*
 * Groups several call sessions with one party into one Session for a call list. Most Session
 * getters delegate to the call at index 0, which addCall always inserts at the front, and fall
 * back to the group's own fields when the list is empty. addCall also refreshes the formatted
 * party key returned by getGroupKey. Ordering in both compareTo and TIME_ORDER puts larger
 * getTimeout values first. setActive clears missedCount and pushes the flag to every call, so
 * getCallCount then recounts from the calls.
 */
package app.call2;

import android.net.Uri;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import app.imageloader.CallUtils;
import app.model.ContactOperations;
import app.sip2.CallDirection;
import app.sip2.CallInfo;
import app.sip2.Session;

public class CallGroup implements Session, Comparable
{
    private String displayName;
    private String number;
    private Uri photoUri;
    private String label;
    private String notes;
    private String sipUri;
    private Long startTime;
    private boolean ended;
    private CallDirection callType;
    private boolean aggregated;
    /**
     * Raw list of Session objects with the newest at index 0, so every getter that reads index 0
     * reflects the latest added call.
     */
    private LinkedList calls;
    private int missedCount;
    private boolean anyAnswered;

    /**
     * Raw Comparator whose Object overload casts both arguments to CallGroup, so any other element
     * type throws ClassCastException.
     */
    public static final Comparator TIME_ORDER = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compare((CallGroup)o1, (CallGroup)o2);
        }

        public int compare(CallGroup s1, CallGroup s2) {
            int val = s1.compareByTime(s2);
            return val;
        }
    };


    public CallGroup() {
        this.displayName = "";
        this.number = "";
        this.photoUri = null;
        this.label = "";
        this.aggregated = true;
        this.notes = "";
        this.sipUri = "";
        this.startTime = 0L;
        this.ended = false;
        this.missedCount = 0;
        this.callType = CallDirection.INCOMING;
        this.calls = new LinkedList();
        this.anyAnswered = false;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     *
     * @return Remote info for outgoing call and call info for incoming calls.
     */
    public CallInfo getPrimaryAddress() {
        if (getDirection() == CallDirection.INCOMING) {
            return getCallInfo();
        }
        return getRemoteInfo();
    }

    public String getNumber() {

        return this.number;
    }


    public String getSipUser() {
        String strUri = sipUri;
        // Strings without "sip:" are returned unchanged; otherwise the result runs from index 5 up
        // to the first '@'.
        if (strUri.contains("sip:")) {
            strUri = strUri.substring(5, strUri.indexOf("@"));
        }
        return strUri;
    }

    /**
     *
     * @return The stored missed count, or else the number of missed calls in the group that are not marked.
     */
    public int getCallCount() {
        // A nonzero stored count wins. Zero means none was stored or setActive cleared it, so the
        // count is derived: each call that CallUtils reports missed and whose isSecure is false
        // counts. Example: three calls, two missed, one of those with isSecure true, gives 1.
        if (missedCount == 0) {
            if (calls.isEmpty()) {
                return 0;
            }
            int count = 0;
            for (Object o : this.calls) {
                Session call = (Session)o;
                if (!call.isSecure() && CallUtils.isMissed(call))  {
                    count++;
                }
            }
            return count;
        } else {
            return missedCount;
        }
    }

    public String getDisplayText() {
        String text = null;
        // Aggregated groups show the party name from getPrimaryAddress, and others show the user
        // part of the SIP URI. Non-null text is phone-formatted, and an aggregated group with no
        // calls yields null.
        if (isAggregated()) {
            CallInfo name = this.getPrimaryAddress();
            if (name != null) {
                text = name.getName();
            }
        } else {
            text = getSipUser();
        }
        if (text != null) {
            text = ContactOperations.formatPhoneNumber(text);
        }
        return text;
    }

    // <editor-fold defaultstate="collapsed" desc="Getters & Setters">
    public String getSipUri() {
        return this.sipUri;
    }

    public boolean isAggregated() {
        return this.aggregated;
    }

    public void setMissedCount(int missedCount) {
        this.missedCount = missedCount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAggregated(boolean aggregated) {
        this.aggregated = aggregated;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCallType(int type) {
        // Only 0 maps to OUTGOING; every other value maps to INCOMING.
        this.callType = (type==0) ?CallDirection.OUTGOING :CallDirection.INCOMING;
    }

    public void setSipUri(String sipUri) {
        this.sipUri = sipUri;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
    // </editor-fold>

    @Override
    public CallStatus getLocalInfo() {
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getLocalInfo();
        }

        return null;
    }

    @Override
    public String getUsername() {
        // Empty groups report "0" rather than null.
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getUsername();
        }
        return "0";
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByTime((CallGroup)o);
    }

    @Override
    public boolean isRegistered() {
        return this.getDirection() == CallDirection.INCOMING;
    }

    @Override
    public CallDirection getDirection() {
        // The newest call's direction overrides callType, so setCallType only matters while the
        // group holds no calls.
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getDirection();
        }
        return this.callType;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public CallInfo getCallInfo() {
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getCallInfo();
        }
        return null;
    }

    @Override
    public String getServer() {
        // Formats the party name chosen by getProxy, which is empty when the relevant info is
        // null.
        return ContactOperations.formatPhoneNumber(getProxy());
    }

    @Override
    public CallInfo getRemoteInfo() {
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getRemoteInfo();
        }
        return null;
    }

    @Override
    public int getPort() {
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getPort();
        }
        return 0;
    }

    @Override
    public boolean isSecure() {
        // Reflects the ended flag stored by setActive, not anything read from the calls.
        return this.ended;
    }

    public String getProxy() {
        if (getDirection() == CallDirection.INCOMING) {
            return (getCallInfo() != null ? getCallInfo().getName() : "");
        } else {
            return (getRemoteInfo() != null ? getRemoteInfo().getName() : "");
        }
    }

    @Override
    public ResponseCode getDefaultDirection() {
        if (!calls.isEmpty()) {
            Session call = (Session)calls.get(0);
            return call.getDefaultDirection();
        }
        return ResponseCode.NONE;
    }

    @Override
    public boolean isEnabled() {
        // With calls present, anyAnswered is recomputed as whether any call reports isEnabled,
        // stopping at the first match. With no calls the last stored value, for example from
        // setSecure, is returned.
        if (!calls.isEmpty()) {
            anyAnswered = false;
            for (int i = 0; i < calls.size(); i++) {
                Session session = (Session)calls.get(i);
                if (session.isEnabled()) {
                    anyAnswered = true;
                    break;
                }
            }
        }
        return this.anyAnswered;
    }

    @Override
    public void setActive(boolean active) {
        // Clearing missedCount makes later getCallCount calls recount from the calls, which by
        // then carry the new active flag.
        this.missedCount = 0;
        if (!calls.isEmpty()) {
            for (Object o : this.calls) {
                Session call = (Session)o;
                call.setActive(active);
            }
        }
        this.ended = active;
    }

    @Override
    public void setSecure(boolean ended) {
        this.anyAnswered = ended;
    }

    @Override
    public long getTimeout() {
        // Aggregated groups with calls take the newest call's timeout. Otherwise the stored
        // startTime, 0 by default, is used, and this value is what compareByTime sorts on.
        if (!calls.isEmpty() && this.aggregated) {
            Session call = (Session)calls.get(0);
            return call.getTimeout();
        }
        return this.startTime;
    }

    public void addCall(Session call) {
        String displayName =  "";
        // Missed or incoming calls name the party through getCallInfo and outgoing ones through
        // getRemoteInfo; any other direction keeps the empty name. A null info object here throws.
        if (CallUtils.isMissed((call)) || call.getDirection() == CallDirection.INCOMING) {
            displayName = call.getCallInfo().getName();
        } else if (call.getDirection() == CallDirection.OUTGOING) {
            displayName = call.getRemoteInfo().getName();
        }

        this.displayName = ContactOperations.formatPhoneNumber(displayName);
        // Front insertion keeps the newest call at index 0 for the delegating getters.
        this.calls.add(0, call);
    }

    public int compareByTime(CallGroup call) {
        // Descending order: timeouts 2000 versus 1000 give -1, so the later group sorts first;
        // equal timeouts give 0.
        if (this.getTimeout() > call.getTimeout()) {
            return -1;
        } else if (call.getTimeout() > this.getTimeout()) {
            return 1;
        } else {
            return 0;
        }
    }

    public Session getCall(int position) {
        // Positions past the end return null instead of throwing, but a negative position passes
        // this check and get throws.
        if (calls.isEmpty() || calls.size() < position + 1) {
            return null;
        }

        return (Session)calls.get(position);
    }

    public List<Session> getCalls() {
        // Returns the internal list itself, so calls added through it bypass addCall and do not
        // refresh the group key.
        return calls;
    }

    /** The other party's number as the calls name it (formatted), set by addCall. */
    public String getGroupKey() {
        return displayName;
    }

    public String getNotes() {
        return notes;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }
}
