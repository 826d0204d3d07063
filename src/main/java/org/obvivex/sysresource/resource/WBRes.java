/*
 * Carries only a Context field, which is public and set from outside before use.
 */
package org.obvivex.sysresource.resource;

import android.content.Context;

/**
 * A selectable resource shown by ResourceSelectAdapter; the adapter sets its context before use.
 */
public class WBRes {
    public Context context;
}
