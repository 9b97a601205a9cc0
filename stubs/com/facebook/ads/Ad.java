// Stand-in for Facebook Audience Network's Ad (no SDK is served here): the type every ad object has.
package com.facebook.ads;

public interface Ad {
}
