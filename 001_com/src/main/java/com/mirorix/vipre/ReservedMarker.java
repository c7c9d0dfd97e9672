/*
 * Empty class with no fields, methods or behavior of its own.
 */
package com.mirorix.vipre;

class ReservedMarker {
}
