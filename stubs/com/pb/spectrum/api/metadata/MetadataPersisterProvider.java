/*
 * Stand-in for the Spectrum platform's MetadataPersisterProvider, which the host hands in.
 * Nothing here calls it.
 */
package com.pb.spectrum.api.metadata;

/**
 * Provides metadata persisters.
 */
public interface MetadataPersisterProvider {
}
