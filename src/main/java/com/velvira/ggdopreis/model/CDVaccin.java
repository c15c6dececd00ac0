package com.velvira.ggdopreis.model;

import java.util.HashSet;

/**
 * Vaccine; the vaccinations given with it point at it through their "rvaccin" field.
 */
public class CDVaccin extends MailableCoreDataEntity {
	
	public String getAVaccinName() { return getField("avaccinname"); }
	
	/**
	 * The one-to-many side of CDVaccination.setRVaccin.
	 */
	public HashSet<CDVaccination> getRVaccinations() { return getSetOM("rvaccin",CDVaccination.class); }
}
