/*
 * Supplies a single shared logger created under the name "ZipUtils".
 */
package app.system;

import app.support.Logger;

public class ZipLog {
    final public static Logger LOG = Logger.create("ZipUtils");
}
