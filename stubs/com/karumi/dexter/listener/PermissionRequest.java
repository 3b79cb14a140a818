// Stand-in for Dexter's PermissionRequest (com.karumi.dexter.listener), which no registry here
// serves: the permission a rationale is due for. The callers read nothing from it.
package com.karumi.dexter.listener;

/**
 * Lacks Dexter's getName.
 */
public class PermissionRequest {
}
