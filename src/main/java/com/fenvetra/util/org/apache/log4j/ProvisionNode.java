/*
 * A list of loggers that starts out holding the single logger passed in.
 */
package com.fenvetra.util.org.apache.log4j;

import java.util.Vector;

class ProvisionNode extends Vector {

    private static final long serialVersionUID = -4479121426311014469L;

    ProvisionNode(Logger category) {
      super();
      addElement(category);
    }
}
