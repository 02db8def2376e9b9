/*
 * Starts a report run in the background and answers at once with code "0" and an in-progress
 * message. The worker thread opens its own Hibernate session and runs a stored procedure chosen
 * from the report NAME. It then generates the report, writes the decoded content to a file in the
 * configured reports folder and commits. Any exception is only logged, because the caller already
 * has its response, and the session is closed in every case.
 */
package com.torravio.term.print;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.base64.Base64InputStream;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.report.ReportProcessor;
import com.torravio.uci.common.Parameters;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

public class PrintControlReports extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {
		// The thread is given pDetail.cloneMe() rather than pDetail itself, and pDetail is
		// returned to the caller while the report still runs.
		ThreadReport threadReport = new ThreadReport(pDetail.cloneMe());
		threadReport.start();
		GeneralResponse generalResponse = new GeneralResponse("0");
		generalResponse.setUserMessage("LA GENERACION DEL REPORTE SE ENCUENTRA EN PROCESO");
		pDetail.setResponse(generalResponse);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return null;
	}

	private class ThreadReport extends Thread {
		private final Detail detail;

		public ThreadReport(Detail pDetail) {
			detail = pDetail;
		}

		@Override
		public void run() {
			try {
				Helper.setSession(HbSession.getInstance().openSession());
				// A new transaction is begun only when the current one has already ended in a
				// commit or a rollback.
				if (Helper.isCommitted() || Helper.isRolledBack())
					Helper.beginTransaction();
				// The stored procedure runs before the report, in the same session. Its changes
				// are committed only by callTorravio once the file is written.
				callStoredProcedures(detail);
				callTorravio(detail);
			} catch (Exception ex) {
				TorravioLogger.getLogger().error(ex);
			} finally {
				try {
					Helper.closeSession();
				} catch (Exception e) {
					TorravioLogger.getLogger().error(e);
				}
			}
		}

		private void callStoredProcedures(Detail pDetail) throws Exception {
			String name = pDetail.findFieldByName("NAME").getStringValue();
			String entidad = pDetail.findFieldByName("R_ENTIDAD").getStringValue();
			// Only the text before the first space of R_FECHA is passed on; anything after it is
			// dropped.
			String fecha = pDetail.findFieldByName("R_FECHA").getStringValue().split(" ")[0];
			String sql = null;
			// Nothing is called when R_FECHA or R_ENTIDAD is empty, or when NAME starts with none
			// of the listed prefixes; sql then stays null and the Work returns early. Prefixes are
			// tried in order, and the first match wins.
			if (fecha.compareTo("") != 0 && entidad.compareTo("") != 0) {
				if (name.startsWith("B45")) {
					sql = "call sp_estructura_b45(?,?)";
				} else if (name.startsWith("B48")) {
					sql = "call sp_estructura_b48(?,?)";
				} else if (name.startsWith("SECD")) {
					sql = "call sp_estructura_SECD(?,?)";
				} else if (name.startsWith("B12")) {
					sql = "call sp_estructura_b12(?,?)";
				} else if (name.startsWith("UAFCLI")) {
					sql = "call sp_estructura_cli(?,?)";
				} else if (name.startsWith("UAFPRO")) {
					sql = "call sp_estructura_pro(?,?)";
				} else if (name.startsWith("UAFTRA")) {
					sql = "call sp_estructura_tra(?,?)";
				} else if (name.startsWith("D01")) {
					sql = "call sp_estructura_d01(?,?)";
				} 
			}
			final String sqlFinal = sql;
			Helper.getSession().doWork(new Work() {
				public void execute(Connection connection) throws SQLException {
					if (sqlFinal == null)
						return;
					// try-with-resources closes the statement; parameter 1 is the date text and
					// parameter 2 is the entity.
					try (CallableStatement call = connection.prepareCall(sqlFinal)) {
						call.setString(1, fecha);
						call.setString(2, entidad);
						TorravioLogger.getLogger().info("Ejecutando procedimiento almacenado...");
						call.executeUpdate();
					}
				}
			});

		}

		private void callTorravio(Detail pDetail) throws Exception {
			RequestData.setSession(pDetail);
			ReportProcessor reportProcessor = new ReportProcessor();
			reportProcessor.executeReportExternal(pDetail);
			generateFile(pDetail);
			Helper.commitTransaction();
		}

		private void generateFile(Detail pDetail) throws IOException {

			// The two config values are joined as they are, with no separator added, so the
			// separator must already be part of them.
			String path = Parameters.getConfig("reports").getString("rutaReportes")
					+ Parameters.getConfig("reports").getString("carpetaOtros");

			String sfilename = path + reportFileName(pDetail.findFieldByName("NAME").getStringValue(),
					pDetail.findFieldByName("TYPE").getStringValue());
			FileOutputStream out = new FileOutputStream(sfilename);
			String FileData = null;
			byte[] input = null;
			Field reporte = pDetail.findFieldByName("REPORTE");
			// Without a REPORTE field the file is still created, but empty; after writing, the
			// field's value is set to null.
			if (reporte != null) {
				FileData = (String) reporte.getValue();
				input = Base64InputStream.decodificar(FileData);
				out.write(input);
				reporte.setValue(null);
			}
			out.close();
			TorravioLogger.getLogger().info("Reporte generado: " + sfilename);
		}

		/**
		 * Builds NAME.TYPE and throws IOException if the result contains a slash, a backslash or
		 * NUL, or is exactly "..", so the file can only be placed directly in the reports folder.
		 * For example, B45 and pdf give B45.pdf, while ../x and pdf are rejected.
		 */
		private String reportFileName(String name, String type) throws IOException {
			String fileName = name + "." + type;
			if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf('\0') >= 0
					|| "..".equals(fileName)) {
				throw new IOException("Nombre de reporte no valido: " + fileName);
			}
			return fileName;
		}

	}

}
