/*
 * Version type labels, and the schema and table names that are joined as "schema.table" for
 * install records.
 */
package com.dordenia.framework.version.constants;

public class VersionConstants {
    public final static String Type_DEV="Dev";
    public final static String TYPE_INT="Int";
    public final static String TYPE_RELEASE="Release";
    public final static String TYPE_PRE="Pre";
    public final static String DB="dordenia_sys";
    public final static String DB_COL_VERINSTALL="version_install";
}
