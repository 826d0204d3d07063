/*
 * Implementers supply a count and the resource at each index in that range.
 */
package manager;

import org.obvivex.sysresource.resource.WBRes;

/**
 * The resources a selector shows, by index.
 */
public interface ResourceManager {
    int getCount();

    WBRes getRes(int index);
}
