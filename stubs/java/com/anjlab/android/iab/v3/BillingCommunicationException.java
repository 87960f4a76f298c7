// Stand-in for the anjlab billing library's BillingCommunicationException: a failed call to the
// Play billing service. Here nothing throws it; the app only catches it.
package com.anjlab.android.iab.v3;

public class BillingCommunicationException extends Exception {
    private static final long serialVersionUID = 1L;
}
