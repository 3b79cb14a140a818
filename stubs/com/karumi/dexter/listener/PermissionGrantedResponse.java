// Stand-in for Dexter's PermissionGrantedResponse (com.karumi.dexter.listener), which no
// registry here serves: passed when the permission is granted. The callers read nothing from it.
package com.karumi.dexter.listener;

/**
 * Lacks Dexter's getPermissionName.
 */
public class PermissionGrantedResponse {
}
