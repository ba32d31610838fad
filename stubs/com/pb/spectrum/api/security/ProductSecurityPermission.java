/*
 * Stand-in for the Spectrum platform's ProductSecurityPermission.
 */
package com.pb.spectrum.api.security;

/**
 * A permission on a controlled entity.
 */
public enum ProductSecurityPermission {
    READ, WRITE, CREATE, DELETE
}
