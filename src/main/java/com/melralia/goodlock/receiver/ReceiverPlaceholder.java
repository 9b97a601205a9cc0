/*
 * Final class with no members or behavior.
 */
package com.melralia.goodlock.receiver;

public final class ReceiverPlaceholder {
}
