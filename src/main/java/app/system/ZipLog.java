package app.system;

import app.Logger;

public class ZipLog {
    final public static Logger LOG = Logger.forTag("ZipUtils");
}
