// Stand-in for Firebase Auth's FirebaseUserMetadata (local users carry none: getMetadata() is null).
package com.google.firebase.auth;

public interface FirebaseUserMetadata {
}
