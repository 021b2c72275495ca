/*
 * The kinds of waiting that a loading view can announce.
 */
package com.belsavik.mobilebenefits;

public enum LoadingViewType {
    SubmittingHsaDistribution
}
