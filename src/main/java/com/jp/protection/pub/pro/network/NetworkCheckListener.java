/*
 * Receives the reports of NetworkCheck, which it calls from its discovery callback each time a new
 * copy pushes the count over the limit.
 */
package com.jp.protection.pub.pro.network;

import java.util.EventListener;

public interface NetworkCheckListener extends EventListener
{
	/**
	 * More copies run than the license allows.
	 * @param copiesFound the copies found running, this one included
	 */
	void numberCopiesViolation( NetworkCheck networkCheck, int copiesFound );
}
