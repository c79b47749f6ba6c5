/*
 * Indexed source of MockExamConfig items: a count, the current item, and moving to a position.
 */
package app.util2;

import app.challenge.ui.MockExamConfig;

public interface TestDataSource {
    int getCount();
    MockExamConfig getData();
    void moveTo(int position);
}
