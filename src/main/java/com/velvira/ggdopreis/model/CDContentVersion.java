/*
 * Keeps a call string paired with a version string, stored as the inherited entity's "acall" and
 * "aversion" fields.
 */
package com.velvira.ggdopreis.model;

public class CDContentVersion extends MailableCoreDataEntity {
	
	public String getACall() { return getField("acall"); }
	public void setACall(String v) { setField("acall",v); }
	
	public String getAVersion() { return getField("aversion"); }
	public void setAVersion(String v) { setField("aversion",v); }
}
