/*
 * Names four link categories: a homepage and three social network profiles.
 */
package com.norroro.egorealestate;

public enum PersonContactUrlType {

	urlTypeHomepage,
	urlTypeTwitter,
	urlTypeFacebook,
	urlTypeLinkedin;
	
}
