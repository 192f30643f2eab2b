/*
 * Contract for list rows: a label, a reset, a replaceable value, a settable flag and a locked
 * state.
 */
package com.priridor.android;

interface RowHolder {
    public String labelAt(int index);    
    public void reset();
    public void setValue(Object plugin);    
    public void setFlag(boolean toggled);    
    public boolean isFlag();
    public boolean isLocked();
    public String toString();
}
