/* Stand-in for the Sourcepoint consent library (cmplibrary 7.x; the app also holds files of an older version, so no one real build fits): the members the app calls. The consent message is a plain native view with accept and reject for the property's vendors (property.json beside it); the choice is remembered on the device. */
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.ArrayList;
import java.util.List;

public class SpConfigDataBuilder {
    private int accountId;
    private int propertyId;
    private String propertyName = "";
    private MessageLanguage messLanguage = MessageLanguage.ENGLISH;
    private final List<SpCampaign> campaigns = new ArrayList<>();

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = (int) accountId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = (int) propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public MessageLanguage getMessLanguage() {
        return messLanguage;
    }

    public void setMessLanguage(MessageLanguage messLanguage) {
        this.messLanguage = messLanguage;
    }

    public void addCampaign(SpCampaign campaign) {
        campaigns.add(campaign);
    }

    public SpConfig build() {
        return new SpConfig(accountId, propertyId, propertyName, messLanguage, new ArrayList<>(campaigns));
    }
}
