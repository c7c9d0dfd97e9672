package com.milavan.rtpatch.apply;

/**
 * Stand-in for the RTPatch library's callback type, which RTPatchInterface hands to the native
 * patcher (doEntireFile). Nothing in the app calls the patcher, so it declares no members.
 */
public interface RTPatchCallback {
}
