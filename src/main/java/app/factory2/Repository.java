package app.factory2;

import android.content.Context;

/**
 * What RepositoryFactory builds: the context with the OtherRenderer it is given.
 */
public final class Repository {
  final Context context;
  final OtherRenderer service;

  /**
   * Package-private and final: built and read only within app.factory2.
   */
  Repository(Context context, OtherRenderer service) {
    this.context = context;
    this.service = service;
  }
}
