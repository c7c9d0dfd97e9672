/*
 * Single yes-or-no check, answered by NetworkGuard from the stored update mode.
 */
package com.mirorix.vipre.utils;

public interface NetworkPolicy {
    boolean isPermitted();
}
