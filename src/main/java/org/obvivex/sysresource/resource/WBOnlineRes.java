package org.obvivex.sysresource.resource;

/**
 * A resource that is fetched online before use.
 */
public class WBOnlineRes extends WBRes {
}
