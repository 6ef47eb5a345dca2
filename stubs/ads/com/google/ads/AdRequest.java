package com.google.ads;

/**
 * Stand-in for the ad SDK's request (an ad service is not rebuilt here); AdView.loadAd takes it.
 */
public class AdRequest {
}
