package app.db.dao;

/**
 * DAO type of practice_table. The table has no queries yet, so the interface declares none.
 */
public interface DaoFactory {
}
