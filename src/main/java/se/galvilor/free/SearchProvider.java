/*
 * Supplies this package's authority string to the shared RFDBSearchesProvider base class.
 */
package se.galvilor.free;

import se.galvilor.lib.RFDBSearchesProvider;

public class SearchProvider extends RFDBSearchesProvider {
  private static final String AUTHORITY = "se.galvilor.free.SearchProvider";
  
  @Override
  protected String getAuthority() {
    return AUTHORITY;
  }
}
