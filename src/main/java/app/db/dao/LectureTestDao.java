/*
 * Data-access contract for lecture test rows: lookup by one or many codes, insert, update.
 */
package app.db.dao;

import java.util.List;

public interface LectureTestDao {
  LectureTest findByMaterialCode(String materialCode);

  Long insert(LectureTest lectureTest);

  List<LectureTest> findByMaterialCodes(List<String> codes);

  void update(LectureTest lectureTest);
}
