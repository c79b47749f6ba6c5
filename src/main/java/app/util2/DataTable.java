/*
 * Stores named columns and rows of strings, and can pivot the rows into one value list per column.
 */
package app.util2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataTable {

    List<String> columns = new ArrayList<>();

    List<String[]> rows = new ArrayList<>();

    public int getColumnCount() {
        return columns.size();
    }

    public void addColumn(String column){

        columns.add(column);
    }

    public int getRowCount() {
        return rows.size();
    }

    public void addRow(String ... values){

        rows.add(values);
    }

    /**
     * Column order is kept by a LinkedHashMap, and index col is read from each row. A row shorter
     * than the column list throws ArrayIndexOutOfBoundsException, and a repeated column name keeps
     * only the last list. With no columns the map is empty.
     */
    public Map<String, List<String>> toColumnMap() {
        Map<String, List<String>> columnMap = new LinkedHashMap<>();
        int colCount = getColumnCount();
        int rowCount = getRowCount();

        // Initialize column lists
        for (int col = 0; col < colCount; col++) {
            String columnName = columns.get(col);
            List<String> columnValues = new ArrayList<>();

            // Add all values for this column from each row
            for (int row = 0; row < rowCount; row++) {
                columnValues.add(rows.get(row)[col]);
            }

            columnMap.put(columnName, columnValues);
        }

        return columnMap;
    }
}
