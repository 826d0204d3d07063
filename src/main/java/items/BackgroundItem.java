package items;

import org.obvivex.sysresource.resource.WBRes;

/**
 * A background resource; its row gets a transparent icon background.
 */
public class BackgroundItem extends WBRes {
}
