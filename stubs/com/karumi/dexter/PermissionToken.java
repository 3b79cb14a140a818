// Stand-in for Dexter's PermissionToken (com.karumi.dexter), which no registry here serves:
// handed to the listener when a rationale is due, to go on with the system request.
package com.karumi.dexter;

/**
 * Lacks Dexter's cancelPermissionRequest.
 */
public interface PermissionToken {
    void continuePermissionRequest();
}
