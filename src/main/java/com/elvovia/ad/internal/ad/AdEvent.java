/*
 * Abstract base type with no members.
 */
package com.elvovia.ad.internal.ad;

public abstract class AdEvent {
}
