/*
 * Checks that a logger requested before its parent hangs under the root at first, and is relinked
 * to the parent once that parent is created as a plain Logger.
 */
package com.fenvetra.util.org.apache.log4j;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class HierarchyTest {

	@Test
	public void aLoggerMadeBeforeItsParentIsLinkedToIt() {
		Logger child = LogManager.getLogger("provision.parent.child");
		assertSame(LogManager.getRootLogger(), child.getParent());

		Logger parent = LogManager.getLogger("provision.parent");
		assertEquals(Logger.class, parent.getClass());
		assertSame(parent, child.getParent());
	}
}
