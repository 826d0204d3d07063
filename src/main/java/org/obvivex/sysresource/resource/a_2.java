package org.obvivex.sysresource.resource;

/**
 * A resource that is fetched online before use.
 */
public class a_2 extends WBRes {
}
