// Stand-in for the platform: plays the transaction processor's part from the command line.
// Usage: run CLASS REQUEST [--reverse] [DATA.sql ...]
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.general.maintenance.AbstractGarnishmentOrder;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.solicitude.common.AbstractApproval;
import com.torravio.solicitude.common.AbstractProductApproval;
import com.torravio.solicitude.common.AbstractProductSolicitude;
import com.torravio.solicitude.common.AbstractSolicitude;
import com.torravio.view.maintenance.AbstractProvidence;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import org.h2.tools.RunScript;

public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<String>();
        boolean reverse = false;
        for (String a : args) {
            if (a.endsWith(".sql")) {
                load(new FileReader(a));
            } else if ("--reverse".equals(a)) {
                reverse = true;
            } else {
                words.add(a);
            }
        }
        if (words.size() != 3 || !"run".equals(words.get(0))) {
            System.err.println("usage: run CLASS REQUEST [--reverse] [DATA.sql ...]");
            System.exit(2);
        }
        Detail detail = readRequest(new FileReader(words.get(2)));
        try {
            print(run(words.get(1), detail, reverse), System.out);
        } catch (TorravioException e) {
            System.out.println("error " + e.getCode() + " " + e.getMessage());
        }
        Helper.closeSession();
    }

    /** Runs a SQL script (schema or data) on the database and commits it. */
    public static void load(Reader script) throws Exception {
        Helper.getSession().doWork(c -> RunScript.execute(c, script));
        Helper.commitTransaction();
        Helper.closeSession();
    }

    /**
     * Calls the command the way the platform does for its kind, then commits; a failure rolls
     * the work back and is thrown on.
     */
    public static Detail run(String className, Detail detail, boolean reverse) throws Exception {
        Object command = Class.forName(className).newInstance();
        RequestData.setSession(detail);
        Detail response;
        try {
            if (command instanceof MaintenanceCommand) {
                MaintenanceCommand m = (MaintenanceCommand) command;
                m.setParameter(System.getProperty("command.parameter"));
                response = reverse ? m.executeReverse(detail) : m.executeNormal(detail);
            } else if (className.endsWith(".NumberToLetters")) {
                // A report asks it for the amount of account CCUENTA in words (its execute answers nothing).
                detail.findFieldByNameCreate("LETRAS").setValue(command.getClass().getMethod("convertirLetras", String.class)
                    .invoke(command, value(detail, "CCUENTA")));
                response = detail;
            } else if (command instanceof QueryCommand) {
                response = ((QueryCommand) command).execute(detail);
            } else if (command instanceof AbstractProductSolicitude) {
                // The solicitude process: the hook, made for the internal sequence, completes the request; it is then saved.
                AbstractSolicitude solicitude = new AbstractSolicitude(detail);
                ((AbstractProductSolicitude) command.getClass().getConstructor(Integer.class)
                    .newInstance(solicitude.getTsolicitude().getPk().getSecuencia())).process(solicitude);
                solicitude.save();
                response = detail;
            } else if (command instanceof AbstractGarnishmentOrder) {
                // The garnishment process: amount, order numbers, account and concept from the request.
                ((AbstractGarnishmentOrder) command).execute(detail, detail.findFieldByNameCreate("MONTO").getBigDecimalValue(),
                    value(detail, "NUMEROPROVIDENCIA"), value(detail, "NUMEROOFICIO"), value(detail, "CCUENTA"),
                    detail.getCompany(), value(detail, "CCONCEPTO"));
                response = detail;
            } else if (command instanceof AbstractProvidence) {
                // The release of a court order: amount, order numbers and account from the request.
                ((AbstractProvidence) command).execute(detail, detail.findFieldByNameCreate("MONTO").getBigDecimalValue(),
                    value(detail, "NUMEROPROVIDENCIA"), value(detail, "NUMEROOFICIO"), value(detail, "CCUENTA"),
                    detail.getCompany());
                response = detail;
            } else if (command instanceof AbstractProductApproval && detail.findFieldByName("CSOLICITUD") == null) {
                // Without a solicitude: the product's work on the existing account CCUENTA.
                ((AbstractProductApproval) command).processAcount(
                    GeneralHelper.getInstance().getTaccount(value(detail, "CCUENTA"), detail.getCompany()), detail);
                response = detail;
            } else if (command instanceof AbstractProductApproval) {
                ((AbstractProductApproval) command).process(AbstractApproval.approve(detail));
                response = detail;
            } else {
                throw new IllegalArgumentException(className + " is no command kind the start knows");
            }
            Helper.flushTransaction();
            Helper.commitTransaction();
        } catch (Exception e) {
            Helper.rollbackTransaction();
            throw e;
        } finally {
            Helper.closeSession();
        }
        return response;
    }

    /**
     * Reads a request: header lines "key = value" (company, user, accountingDate...), "field NAME =
     * VALUE", "table NAME [ALIAS]" followed by "criterion NAME = VALUE", "page NUMBER RECORDS" and
     * "record" lines; "NAME = VALUE" after a record belongs to it. '#' starts a comment.
     */
    public static Detail readRequest(Reader in) throws Exception {
        Detail detail = new Detail();
        Table table = null;
        Record record = null;
        BufferedReader reader = new BufferedReader(in);
        for (String line; (line = reader.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            if ("table".equals(words[0])) {
                table = new Table(words[1], words.length > 2 ? words[2] : words[1]);
                detail.addTable(table);
                record = null;
            } else if ("record".equals(line)) {
                record = new Record();
                table.addRecord(record);
            } else if ("page".equals(words[0])) {
                table.setPageNumber(Integer.valueOf(words[1]));
                table.setRequestedRecords(Integer.valueOf(words[2]));
            } else if ("field".equals(words[0])) {
                detail.addField(field(line.substring(5)));
            } else if ("criterion".equals(words[0])) {
                Field f = field(line.substring(9));
                table.getCriteria().add(new Criterion(f.getName(), f.getValue()));
            } else if (record != null) {
                record.addField(field(line));
            } else {
                header(detail, field(line));
            }
        }
        return detail;
    }

    private static String value(Detail detail, String name) {
        return detail.findFieldByNameCreate(name).getStringValue();
    }

    private static Field field(String text) {
        int eq = text.indexOf('=');
        String value = text.substring(eq + 1).trim();
        return new Field(text.substring(0, eq).trim(), value.isEmpty() ? null : value);
    }

    private static void header(Detail d, Field f) {
        String v = (String) f.getValue();
        String name = f.getName();
        if ("company".equals(name)) {
            d.setCompany(Integer.valueOf(v));
        } else if ("user".equals(name)) {
            d.setUser(v);
        } else if ("accountingDate".equals(name)) {
            d.setAccountingDate(Date.valueOf(v));
        } else if ("subsystem".equals(name)) {
            d.setSubsystem(v);
        } else if ("transaction".equals(name)) {
            d.setTransaction(v);
        } else if ("version".equals(name)) {
            d.setVersion(v);
        } else if ("originBranch".equals(name)) {
            d.setOriginBranch(Integer.valueOf(v));
        } else if ("originOffice".equals(name)) {
            d.setOriginOffice(Integer.valueOf(v));
        } else if ("messageId".equals(name)) {
            d.setMessageId(v);
        } else if ("messageidreverse".equals(name)) {
            d.setMessageidreverse(v);
        } else if ("channel".equals(name)) {
            d.setChannel(v);
        } else if ("language".equals(name)) {
            d.setLanguage(v);
        } else {
            throw new IllegalArgumentException("unknown header " + name);
        }
    }

    /** Prints the response in the request's own layout. */
    public static void print(Detail d, PrintStream out) {
        out.println("response " + d.getResponse().getCode()
            + (d.getResponse().getUserMessage() == null ? "" : " " + d.getResponse().getUserMessage()));
        for (Field f : d.getFields()) {
            out.println("field " + f.getName() + " = " + text(f.getValue()));
        }
        for (Table t : d.getTables()) {
            out.println("table " + t.getName() + " " + t.getAlias() + " (more pages: " + t.getHasMorePages() + ")");
            for (Record r : t.getRecords()) {
                out.println("  record " + r.getNumber());
                for (Field f : r.getFields()) {
                    out.println("    " + f.getName() + " = " + text(f.getValue()));
                }
            }
        }
    }

    private static String text(Object value) {
        return value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : String.valueOf(value);
    }
}
