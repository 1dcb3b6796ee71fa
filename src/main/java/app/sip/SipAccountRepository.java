/*
 * Contract for storing, clearing and observing a single SIP account through LiveData.
 */
package app.sip;

import androidx.lifecycle.LiveData;

import app.model.SipAccount;

public interface SipAccountRepository {

    void clear();

    void saveSipAccount(SipAccount sipAccount);

    LiveData getSipAccountLiveData();
}
