// Stand-in for the photo editor's credentials interface, which the application implements; the stand-in editor needs none.
package com.aviary.android.feather.sdk;

public interface IAviaryClientCredentials {

    String getClientID();

    String getClientSecret();

    String getBillingKey();
}
