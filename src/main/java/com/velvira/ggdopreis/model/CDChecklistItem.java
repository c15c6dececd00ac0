/*
 * Checklist entry with checked and deleted flags, a stored name and a separately edited display
 * name. The display name follows the name automatically for as long as it still equals the name's
 * base part. reset returns the item to unchecked, undeleted and base-named.
 */
package com.velvira.ggdopreis.model;

public class CDChecklistItem extends MailableCoreDataEntity {
	
	@Override
    public void setField(String fieldName, String fieldValue) {
        if(fieldName.equals("aname")) {
            // if a name changes and the edited name was automatically set till now, we'll automatically change it too
            String basename = getBasename();
            super.setField(fieldName, fieldValue);
            if(basename != null && basename.equals(getAEditedName()))
                setAEditedName(getBasename());
        } else {
            super.setField(fieldName,fieldValue);
        }
    }
	
	
	public boolean getAChecked() { return getBooleanField("achecked"); }
	public void setAChecked(boolean v) { setField("achecked",v); }
	
	public boolean getADeleted() { return getBooleanField("adeleted"); }
	public void setADeleted(boolean v) { setField("adeleted",v); }
	
	public String getAEditedName() { return getField("aeditedname"); }
	public void setAEditedName(String v) { setField("aeditedname",v); }
	
	public String getAID() { return getField("aid"); }
	public void setAID(String v) { setField("aid",v); }
	
	public String getAName() { return getField("aname"); }
	public void setAName(String v) { setField("aname",v); }
    
    /**
     * The base name is everything before the first '#', so "Tent#2" gives "Tent"; a name without
     * '#' is returned whole and a null name gives null.
     */
    public String getBasename() {
        String name = getAName();
        if(name == null) return null;
        return name.replaceAll("#.*", "");
    }
    
    public void reset() {
    	this.setADeleted(false);
    	this.setAChecked(false);
        this.setAEditedName(getBasename());
    }
}
