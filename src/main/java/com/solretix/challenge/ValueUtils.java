/*
 * Null-safe string checks: isNotEmpty counts spaces as content, hasText does not, and hasLength
 * needs an exact length.
 */
package com.solretix.challenge;

final class ValueUtils {
    static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    static boolean hasLength(String value, int length) {
        return value != null && value.length() == length;
    }
}
