// Stand-in for the platform: plays the transaction processor's part from the command line.
// Usage: run CLASS REQUEST [--reverse] [DATA.sql ...]   or   batch REQUEST [DATA.sql ...]
package com.torravio.processor;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.h2.tools.RunScript;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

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
        if (words.size() == 2 && "batch".equals(words.get(0))) {
            batch(new FileReader(words.get(1)), System.out);
            return;
        }
        if (words.size() != 3 || !"run".equals(words.get(0))) {
            System.err.println("usage: run CLASS REQUEST [--reverse] [DATA.sql ...] | batch REQUEST [DATA.sql ...]");
            System.exit(2);
        }
        Detail detail = readRequest(new FileReader(words.get(2)));
        try {
            Detail response = run(words.get(1), detail, reverse);
            // A command that answers nothing (null) leaves the request as the answer
            print(response == null ? detail : response, System.out);
            printMovements(detail.getMessageId(), System.out);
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
        TransactionData transactionData = new TransactionData();
        transactionData.setAccountingdate(detail.getAccountingDate());
        TransactionHelper.setTransactionData(transactionData);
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
            } else if (className.matches(".*\\.PrecancelationFor(GarnishmentOrder|UmbrellaFunds)")) {
                // The process that precancels account CCUENTA, leaving MONTO on it, at rate TASA.
                try {
                    command.getClass().getMethod("processPrecancelation", com.torravio.hb.persistence.acco.Taccount.class,
                        com.torravio.dto.financial.FinancialRequest.class, Date.class, java.math.BigDecimal.class,
                        java.math.BigDecimal.class, Detail.class).invoke(command, GeneralHelper.getInstance().getTaccount(
                        value(detail, "CCUENTA"), detail.getCompany()), detail.toFinancialRequest(), detail.getAccountingDate(),
                        detail.findFieldByNameCreate("MONTO").getBigDecimalValue(),
                        detail.findFieldByNameCreate("TASA").getBigDecimalValue(), detail);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                response = detail;
            } else if (command instanceof QueryCommand) {
                response = ((QueryCommand) command).execute(detail);
            } else if (command instanceof com.torravio.processor.report.ReportCommand) {
                // The report process: its hook before the report, then its hook after.
                com.torravio.processor.report.ReportCommand r = (com.torravio.processor.report.ReportCommand) command;
                response = r.postReport(r.preReport(detail));
            } else if (command instanceof com.torravio.reports.ReportCommand) {
                com.torravio.reports.ReportCommand r = (com.torravio.reports.ReportCommand) command;
                response = r.postReport(r.preReport(detail));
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
            TransactionHelper.setTransactionData(null);
            Helper.closeSession();
        }
        return response;
    }

    /**
     * The batch run of one batch transaction: header lines as run's (company, user, accountingDate, subsystem,
     * transaction, version...) plus nextAccountingDate and previousAccountingDate; "queue CLASS" a queue step;
     * "step CLASS [PROCESS]" an account step and the process of its action; "account CCUENTA PROCESS" an account the
     * request queues. The queue steps queue accounts (committed), the module's batch/helper/Account selects them, and
     * each account runs every step with the actions of the processes it is queued for, in its own transaction; its
     * result goes to TCUENTAFECHACONTABLE and what it posted or sent is printed.
     */
    public static void batch(Reader in, PrintStream out) throws Exception {
        Detail header = new Detail();
        Date next = null, previous = null;
        List<String> queues = new ArrayList<String>(), steps = new ArrayList<String>(), processes = new ArrayList<String>();
        List<String[]> queued = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(in);
        for (String line; (line = reader.readLine()) != null;) {
            line = line.trim();
            String[] w = line.split("\\s+");
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if ("queue".equals(w[0])) {
                queues.add(w[1]);
            } else if ("step".equals(w[0])) {
                steps.add(w[1]);
                processes.add(w.length > 2 ? w[2] : null);
            } else if ("account".equals(w[0])) {
                queued.add(w);
            } else if (w[0].equals("nextAccountingDate") || w[0].equals("previousAccountingDate")) {
                Date d = Date.valueOf(line.substring(line.indexOf('=') + 1).trim());
                next = w[0].startsWith("next") ? d : next;
                previous = w[0].startsWith("previous") ? d : previous;
            } else {
                header(header, field(line));
            }
        }
        BatchRequest run = batchRequest(header, next, previous, null, header.getCompany());
        List<Object[]> accounts = new ArrayList<Object[]>();
        try {
            for (String q : queues) {
                ((TemporalBatchCommand) Class.forName(q).newInstance()).execute(run);
            }
            for (String[] a : queued) {
                new ProcessAccountHelper(header.getCompany(), a[1]).saveTprocessviewaccount(run.getAccountingdate(), a[2],
                    null, SubsystemTypes.TERM, run.getSubsystem(), run.getTransaction(), run.getVersion());
            }
            Helper.commitTransaction();
            // The module's own selection, loaded by name as the platform loads the module's classes
            Class<?> selection = Class.forName("com.torravio.term.batch.helper.Account");
            Object account = selection.newInstance();
            out.println("accounts to process: " + selection.getMethod("getCountaccounts", BatchRequest.class,
                GeneralRequest.class).invoke(account, run, run));
            ScrollableResults rs = (ScrollableResults) selection.getMethod("getAccounts", BatchRequest.class,
                GeneralRequest.class).invoke(account, run, run);
            while (rs.next()) {
                accounts.add(rs.get());
            }
            rs.close();
        } catch (Exception e) {
            Helper.rollbackTransaction();
            out.println("queue: " + error(e));
            return;
        } finally {
            Helper.closeSession();
        }
        for (Object[] a : accounts) {
            Integer company = ((Number) a[1]).intValue();
            Detail detail = header.cloneMe();
            detail.setCompany(company);
            detail.setBatchrequest(batchRequest(header, next, previous, (String) a[0], company));
            String result = "0", text = "done";
            long movements = last("TMOVIMIENTOS"), notes = last("TNOTIFICACIONES");
            try {
                detail.setMessageId(MessageIdGenerator.getInstance().generateId("B"));
                SQLQuery q = Helper.createSQLQuery("select distinct PROCESO from TCUENTASBATCHPROCESAR where CCUENTA = :a and "
                    + "CPERSONA_COMPANIA = :c and FPROCESO = :d and CSUBSISTEMA_TRANSACCION = :s and CTRANSACCION = :t "
                    + "and VERSIONTRANSACCION = :v");
                q.setString("a", (String) a[0]).setInteger("c", company).setDate("d", run.getAccountingdate());
                q.setString("s", run.getSubsystem()).setString("t", run.getTransaction()).setString("v", run.getVersion());
                Map<String, BatchActionBean> actions = new HashMap<String, BatchActionBean>();
                for (Object p : q.list()) {
                    if (processes.contains(p)) {
                        actions.put((String) p, new BatchActionBean((String) p));
                    }
                }
                text = "done " + actions.keySet();
                ThreadLocalManager.fillThreadLocal();
                TransactionHelper.getTransactionData().setAccountingdate(run.getAccountingdate());
                RequestData.setSession(detail);
                for (String s : steps) {
                    ((ProcessorAccountBatchCommand) Class.forName(s).newInstance()).execute(detail, actions);
                }
                Helper.flushTransaction();
                Helper.commitTransaction();
            } catch (Exception e) {
                Helper.rollbackTransaction();
                result = "1";
                text = error(e);
            } finally {
                Helper.closeSession();
                ThreadLocalManager.cleanThreadLocal();
            }
            out.println("account " + a[0] + " company " + company + " message " + detail.getMessageId() + ": " + text);
            SQLQuery r = Helper.createSQLQuery("insert into TCUENTAFECHACONTABLE (CCUENTA, CPERSONA_COMPANIA, "
                + "FULTIMOCIERRE, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, CRESULTADO, MENSAJE) values (:a, :c, :d, "
                + ":s, :t, :v, :r, :m)");
            r.setString("a", (String) a[0]).setInteger("c", company).setDate("d", run.getAccountingdate());
            r.setString("s", run.getSubsystem()).setString("t", run.getTransaction()).setString("v", run.getVersion());
            r.setString("r", result).setString("m", text.length() > 400 ? text.substring(0, 400) : text).executeUpdate();
            Helper.commitTransaction();
            printNew("posted", "TMOVIMIENTOS", "CCUENTA, SUBCUENTA, RUBRO, CATEGORIA, DEBITOCREDITO, VALOR, CSUBSISTEMA || '-' || "
                + "CTRANSACCION, FCONTABLE, DESCRIPCION", movements, out);
            printNew("sent", "TNOTIFICACIONES", "CANAL, DESTINO, ASUNTO, TEXTO", notes, out);
            Helper.closeSession();
        }
    }

    private static String error(Exception e) {
        Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
        return t instanceof TorravioException ? "error " + ((TorravioException) t).getCode() + " " + t.getMessage() : "error " + t;
    }

    private static BatchRequest batchRequest(Detail header, Date next, Date previous, String account, Integer company) {
        BatchRequest b = new BatchRequest();
        b.setCompany(company);
        b.setUser(header.getUser());
        b.setAccountingDate(header.getAccountingDate());
        b.setSubsystem(header.getSubsystem());
        b.setTransaction(header.getTransaction());
        b.setVersion(header.getVersion());
        b.setOriginBranch(header.getOriginBranch());
        b.setOriginOffice(header.getOriginOffice());
        b.setChannel(header.getChannel());
        b.setNextaccountingdate(next);
        b.setPreviousaccountingdate(previous);
        b.setAccount(account);
        return b;
    }

    private static long last(String table) {
        try {
            return ((Number) Helper.createSQLQuery("select coalesce(max(_ROWID_), 0) from " + table).uniqueResult()).longValue();
        } finally {
            Helper.closeSession();
        }
    }

    /** Prints the rows the table got after the row id: the items posted or the messages recorded. */
    private static void printNew(String label, String table, String columns, long after, PrintStream out) {
        for (Object row : Helper.createSQLQuery("select " + columns + " from " + table + " where _ROWID_ > :after order by _ROWID_")
            .setParameter("after", after).list()) {
            StringBuilder line = new StringBuilder("  " + label);
            for (Object v : (Object[]) row) {
                line.append(' ').append(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : v);
            }
            out.println(line);
        }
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
        // "NAME:L = A,B": a list of texts, as a command before it in the same message leaves.
        if (text.substring(0, eq).trim().endsWith(":L")) {
            return new Field(text.substring(0, eq).trim().replaceAll(":L$", ""), java.util.Arrays.asList(value.split("\\s*,\\s*")));
        }
        // "NAME:N = 1.5": a numeric (BigDecimal) value, as the platform's typed fields hold.
        if (text.substring(0, eq).trim().endsWith(":N")) {
            return new Field(text.substring(0, eq).trim().replaceAll(":N$", ""), value.isEmpty() ? null : new java.math.BigDecimal(value));
        }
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

    /** Prints the items the accounting stand-in recorded under the message. */
    public static void printMovements(String messageId, PrintStream out) {
        List<?> rows = Helper.getSession().createSQLQuery("SELECT SECUENCIA, CCUENTA, SUBCUENTA, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, VALOR, CMONEDA, CONCEPTO FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = :message ORDER BY SECUENCIA")
            .setParameter("message", messageId).list();
        for (Object row : rows) {
            StringBuilder line = new StringBuilder("movement");
            for (Object v : (Object[]) row) {
                line.append(' ').append(text(v));
            }
            out.println(line);
        }
        Helper.closeSession();
    }

    private static String text(Object value) {
        return value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : String.valueOf(value);
    }
}
