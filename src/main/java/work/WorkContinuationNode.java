/*
 * Holds a batch of WorkRequests with their string ids and optional parent nodes, and checks the
 * parent graph for cycles. hasCycle walks depth-first from a node toward its parents, carrying a
 * set of ids seen on the current path. At each step, getAllPrerequisiteIds supplies the ids of the
 * node's direct parents.
 */
package work;

import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.Operation;
import androidx.work.WorkContinuation;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class WorkContinuationNode extends WorkContinuation {
    public static final String TAG;
    public final ExistingWorkPolicy existingPolicy;
    public boolean enqueued;

    public final ArrayList ids;

    public final ArrayList allIds;

    public Operation operation;

    public final List<? extends WorkRequest> requests;

    public final List<WorkContinuationNode> parents;

    public final String uniqueName;

    public final WorkManagerImpl workManagerImpl;

    /**
     * This constructor fixes uniqueName and parents to null and the policy to KEEP. ids and allIds
     * both receive each request's string id in request order.
     */
    public WorkContinuationNode(WorkManagerImpl workManagerImpl, List<? extends WorkRequest> requests) {
        super();
        this.workManagerImpl = workManagerImpl;
        this.uniqueName = null;
        this.existingPolicy = ExistingWorkPolicy.KEEP;
        this.requests = requests;
        this.parents = null;
        this.ids = new ArrayList(requests.size());
        this.allIds = new ArrayList();
        for (int i = 0; i < requests.size(); ++i) {
            final String stringId = requests.get(i).getStringId();
            this.ids.add(stringId);
            this.allIds.add(stringId);
        }
    }

    // True if an id already visited on this path is also a prerequisite of the node or of its parents.
    public static boolean hasCycle(WorkContinuationNode node, Set<String> set) {
        // The set is shared across the recursion: the node's ids are added on entry and removed at
        // the end, so sibling branches see only their own path.
        set.addAll(node.ids);
        Set allPrerequisiteIds = getAllPrerequisiteIds(node);
        final Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            // For example, a node with id "a" whose parent also has id "a" finds "a" among the
            // prerequisites and returns true. On a true return, the ids stay in the set.
            if (allPrerequisiteIds.contains(iterator.next())) {
                return true;
            }
        }
        final List<WorkContinuationNode> parents = node.parents;
        if (parents != null && !parents.isEmpty()) {
            final Iterator<WorkContinuationNode> parentIterator = parents.iterator();
            while (parentIterator.hasNext()) {
                if (hasCycle(parentIterator.next(), set)) {
                    return true;
                }
            }
        }
        set.removeAll(node.ids);
        return false;
    }

    /**
     * Only direct parents contribute; deeper ancestors are reached through the recursion in
     * hasCycle. Null or empty parents give an empty set.
     */
    public static Set<String> getAllPrerequisiteIds(WorkContinuationNode node) {
        final Set set = new HashSet();
        final List<WorkContinuationNode> parents = node.parents;
        if (parents != null && !parents.isEmpty()) {
            final Iterator<WorkContinuationNode> iterator = parents.iterator();
            while (iterator.hasNext()) {
                set.addAll(iterator.next().ids);
            }
        }
        return set;
    }

    static {
        TAG = Logger.tagWithPrefix("WorkContinuationImpl");
    }
}
