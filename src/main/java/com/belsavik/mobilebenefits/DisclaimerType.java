package com.belsavik.mobilebenefits;

/**
 * The document a link leads to; Generic is a plain screen.
 */
public enum DisclaimerType {
    Generic, HsaDistributionDisclaimer, HsaContributionDisclaimer, RepaymentDisclaimer
}
