/* Stand-in for the Play Core class ReviewInfo: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.play.core.review;

/** Permission to show the in-app review flow once. */
public class ReviewInfo {
}
