/*
 * Removes one quota of a solicitude and its category rows through two native SQL deletes run on
 * the shared Hibernate session, keyed by company, solicitude and sequence taken from the incoming
 * detail. The reverse path does nothing.
 */
package com.torravio.term.solicitude;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

/**
 * 
 * Command to delete the quotas of a solicitude, along with the associated categories (if any) 
 *
 */
public class DeleteQuota extends MaintenanceCommand {

	private static final String SQL_QUOTA = 
			  "DELETE FROM tsolicitudcuotas " +
			  "WHERE  cpersona_compania = :cpersona_compania " +
			  "AND    csolicitud = :csolicitud " +
			  "AND    secuencia = :secuencia";

	private static final String SQL_CATEGORY_QUOTA = 
			  "DELETE FROM tsolicitudcuotascategorias " +
			  "WHERE  cpersona_compania = :cpersona_compania " +
			  "AND csolicitud = :csolicitud " +
			  "AND secuencia = :secuencia";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Integer compania = pDetail.getCompany();
		// CSOLICITUD and SECUENCIA are converted from the field values; setLong and setInteger
		// take primitives, so a null result fails on unboxing before any delete runs.
		Long csolicitud = (Long) BeanManager.convertObject(pDetail.findFieldByName("CSOLICITUD").getValue(), Long.class);
		Integer secuencia = (Integer) BeanManager.convertObject(pDetail.findFieldByName("SECUENCIA").getValue(), Integer.class);

		// Borrar las categorias
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CATEGORY_QUOTA);
		sql.setInteger("cpersona_compania", compania);
		sql.setLong("csolicitud", csolicitud);
		sql.setInteger("secuencia", secuencia);
		// Category rows go first, and both statements bind the same three values; a delete that
		// matches no rows is not an error.
		sql.executeUpdate();

		// Borrar la cuota
		sql = Helper.getSession().createSQLQuery(SQL_QUOTA);
		sql.setInteger("cpersona_compania", compania);
		sql.setLong("csolicitud", csolicitud);
		sql.setInteger("secuencia", secuencia);

		sql.executeUpdate();

		// Flush sends pending session changes to the database before the detail is returned.
		Helper.getSession().flush();

		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
}
