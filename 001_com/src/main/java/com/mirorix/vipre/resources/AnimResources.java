/*
 * Declares a final class with no members, so it holds no constants.
 */
package com.mirorix.vipre.resources;

public final class AnimResources {
}
