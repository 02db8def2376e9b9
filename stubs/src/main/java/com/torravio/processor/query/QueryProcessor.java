// Stand-in for the platform: the generic query, which fills the tables of a detail from the database tables of their names.
package com.torravio.processor.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryProcessor extends QueryCommand {

    /**
     * Each table that has criteria gets, one record per row, the current rows (FHASTA 2999-12-31 where
     * the table has it) of the database table of its name whose columns equal the criteria given.
     */
    @Override
    public Detail execute(final Detail pDetail) throws Exception {
        Helper.getSession().doWork(c -> {
            for (Table table : pDetail.getTables()) {
                fill(c, table);
            }
        });
        return pDetail;
    }

    private static void fill(Connection c, Table pTable) throws SQLException {
        String name = pTable.getName().toUpperCase();
        Set<String> columns = new HashSet<String>();
        try (ResultSet r = c.getMetaData().getColumns(null, null, name, null)) {
            while (r.next()) {
                columns.add(r.getString("COLUMN_NAME"));
            }
        }
        if (columns.isEmpty() || pTable.getCriteria().isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM " + name + " WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Criterion criterion : pTable.getCriteria()) {
            if (criterion.getValue() != null && columns.contains(criterion.getName().toUpperCase())) {
                sql.append(" AND ").append(criterion.getName().toUpperCase()).append(" = ?");
                values.add(criterion.getValue());
            }
        }
        if (columns.contains("FHASTA")) {
            sql.append(" AND FHASTA = ?");
            values.add(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        }
        try (PreparedStatement s = c.prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                s.setObject(i + 1, values.get(i));
            }
            ResultSet r = s.executeQuery();
            ResultSetMetaData meta = r.getMetaData();
            pTable.clearRecords();
            while (r.next()) {
                Record record = new Record();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    record.addField(new Field(meta.getColumnName(i), r.getObject(i)));
                }
                pTable.addRecord(record);
            }
        }
    }
}
