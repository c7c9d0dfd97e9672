/*
 * Empty final class with no declared members.
 */
package com.welrovio.quiltview;

public final class QuiltViewStub
{
}
