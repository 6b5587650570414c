/*
 * Abstract ContentProvider base holding a ThreadLocal Boolean, so each thread sees its own flag
 * value.
 */
package com.mivorio.dev677982.app848913;

import android.content.ContentProvider;

@SuppressWarnings("unused")
public abstract class SQLiteContentProvider extends ContentProvider {
	private final ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();
}
