/*
 * Empty final class with no fields, methods or constructors declared.
 */
package net.robotmedia.billing;

public final class Manifest$permission_group
{
}
