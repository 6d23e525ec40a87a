/*
 * Stand-in for the AdMob ad request, which no package registry serves. It carries nothing: the
 * stand-in AdView loads no ad.
 */
package com.google.ads;

public class AdRequest {
}
