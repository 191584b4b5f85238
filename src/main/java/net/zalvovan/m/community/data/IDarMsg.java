/*
 * Base for messages that report a name and load fields from JSON text.
 */
package net.zalvovan.m.community.data;

abstract public class IDarMsg {

    abstract public String GetMessageName();

    abstract public boolean LoadJSON(String strJsonFormat);
}
