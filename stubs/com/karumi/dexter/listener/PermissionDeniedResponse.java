// Stand-in for Dexter's PermissionDeniedResponse (com.karumi.dexter.listener), which no
// registry here serves: passed when the permission is denied. The callers read nothing from it.
package com.karumi.dexter.listener;

/**
 * Lacks Dexter's getPermissionName and isPermanentlyDenied.
 */
public class PermissionDeniedResponse {
}
