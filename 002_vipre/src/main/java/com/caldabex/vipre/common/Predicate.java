/*
 * Single-method test that tells whether a given input meets a condition.
 */
package com.caldabex.vipre.common;

public interface Predicate<T>
{
	public boolean apply(T input);
}
