package com.melralia.goodlock.type;

/**
 * What EmergencyContactActivity is about to do with an emergency contact.
 */
public enum ContactOperation {
    EmergencyContactAdd, EmergencyContactEdit, EmergencyContactDelete
}
