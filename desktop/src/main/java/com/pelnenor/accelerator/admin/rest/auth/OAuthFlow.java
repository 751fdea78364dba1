/*
 * Enumerates four OAuth flow kinds; constant names are used exactly as written.
 */
package com.pelnenor.accelerator.admin.rest.auth;

public enum OAuthFlow {
    accessCode,
    implicit,
    password,
    application
}
