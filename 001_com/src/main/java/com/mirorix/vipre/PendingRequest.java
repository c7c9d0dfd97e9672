/*
 * Tracks one request by id; equality and hash use only requestId, ignoring the pending flag and
 * the service.
 */
package com.mirorix.vipre;

class PendingRequest {

  public PendingRequest(VipreRESTService service, int requestId) {
    this.service = service;
    this.requestId = requestId;
  }

  public boolean pending;
  public final int requestId;
  final VipreRESTService service;

  @Override
  public boolean equals(Object other) {
    return (other instanceof PendingRequest) && (requestId == ((PendingRequest) other).requestId);
  }

  @Override
  public int hashCode() {
    // For example, request id 3 hashes to 41 * 44 = 1804.
    return 41 * (41 + requestId);
  }
}
