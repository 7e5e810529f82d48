/*
 * Lets a client ask a licensing service for the lock timeout; HttpLicensingService answers it with
 * a remote call.
 */
package com.jp.protection.pub.pro.lserver;

/**
 * A licensing service that tells after how many milliseconds the server drops an unconfirmed lock.
 */
public interface TimeoutHolder
{
public long getTimeout();
}
