/*
 * Holds one key and its string value, the shape of a row in the legacy helper's settings table,
 * with plain getters and setters.
 */
package com.calsano.applock.data;

public class DatabaseSettingsModel {

    private String Key;
    private String Value;

    public DatabaseSettingsModel(String key, String value){
        Key = key;
        Value = value;
    }

    public String getKey(){ return Key; }
    public String getValue(){ return Value; }

    public void setKey(String key){ Key = key; }
    public void setValue(String value) { Value = value; }

}
