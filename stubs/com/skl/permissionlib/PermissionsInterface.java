/*
 * Replacement for the com.skl.permissionlib runtime-permission library (not served by any registry):
 * what a permission request reports.
 */
package com.skl.permissionlib;

public interface PermissionsInterface {
    void allAgree();

    void agree(String perName);

    void refuse(String notAgreePer);

    void refuse();

    void refusAndNotPrompt(String perName);
}
