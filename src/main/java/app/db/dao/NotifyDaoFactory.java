/*
 * Marks a DAO factory type whose required converter list is always empty.
 */
package app.db.dao;

import java.util.Collections;
import java.util.List;

public final class NotifyDaoFactory implements DaoFactory {
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
