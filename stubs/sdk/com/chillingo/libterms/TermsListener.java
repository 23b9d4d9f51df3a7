// Stand-in for the terms / age SDK (outside code that can't be had here): the listener its screen reports to.
package com.chillingo.libterms;

public interface TermsListener
{
    void ageVerificationCriteriaMet();

    void ageVerificationCriteriaNotMet();

    void ageVerificationPendingDialogDisplay();

    void gappAdvisoryPendingDialogDisplay();

    void countryRequiresImpressum();

    void countryIsRealNameSensitive();
}
