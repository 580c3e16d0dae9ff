/*
 * Runs methods of JavaDiagnostics in this JVM through ServiceRunner, with no request or resources,
 * and checks the XML they return against values the test reads itself. The run, text and number
 * helpers parse each response and evaluate paths from its root. Each test names one method and
 * checks what its response must hold.
 */
package ischool.uds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.ServiceRunner;
import ischool.dsa.utility.XmlHelper;

import org.junit.Test;

public class JavaDiagnosticsTest {

	private static XmlHelper run(String method) throws Exception {
		return new XmlHelper(ServiceRunner.run(JavaDiagnostics.class.getName(), method, null, null));
	}

	private static String text(XmlHelper data, String path) {
		// get(0) throws when the path matches nothing, so a missing element fails the test instead
		// of giving empty text.
		return data.getElements(path).get(0).getTextContent();
	}

	private static long number(XmlHelper data, String path) {
		// Long.parseLong throws on empty or non-numeric text, so calling number and dropping the
		// result, as for Init and Max, checks only that the value is an integer.
		return Long.parseLong(text(data, path));
	}

	@Test
	public void diagnosticsDataHoldsTheFourBeans() throws Exception {
		XmlHelper data = run("getDiagnosticsData");
		assertEquals(System.getProperty("java.version"), text(data, "RuntimeMXBean/SystemProperty[@Name='java.version']"));
		assertEquals(System.getProperty("java.class.path"), text(data, "RuntimeMXBean/ClassPath"));
		assertTrue(number(data, "ClassLoadingMXBean/LoadedClassCount") > 0);
		assertEquals(Runtime.getRuntime().availableProcessors(), number(data, "OperatingSystemMXBean/AvailableProcessors"));
		assertTrue(number(data, "MemoryMXBean/HeapMemoryUsage/Used") > 0);
	}

	@Test
	public void operatingSystemDataHoldsOnlyThatBean() throws Exception {
		XmlHelper data = run("getOperatingSystemData");
		// The star matches the children of the response root, so exactly one match means the
		// OperatingSystemMXBean element is all there is.
		assertEquals(1, data.getElements("*").size());
		assertEquals(Runtime.getRuntime().availableProcessors(), number(data, "OperatingSystemMXBean/AvailableProcessors"));
		assertTrue(number(data, "OperatingSystemMXBean/TotalPhysicalMemorySize") > 0);
	}

	@Test
	public void memoryUsageDataGivesHeapAndNonHeapNumbers() throws Exception {
		XmlHelper data = run("getMemoryUsageData");
		for (String usage : new String[] { "HeapMemoryUsage", "NonHeapMemoryUsage" }) {
			number(data, "MemoryMXBean/" + usage + "/Init");
			assertTrue(number(data, "MemoryMXBean/" + usage + "/Used") > 0);
			number(data, "MemoryMXBean/" + usage + "/Max");
		}
		assertEquals(Runtime.getRuntime().maxMemory(), number(data, "MemoryMXBean/HeapMemoryUsage/Max"));
		assertEquals(1, data.getElements("Thread").size());
	}

	@Test
	public void threadDataDescribesTheCallingThread() throws Exception {
		XmlHelper data = run("getThreadData");
		assertEquals(Thread.currentThread().getName(), text(data, "ThreadName"));
		// The thread described is the one running this test, so it is RUNNABLE when sampled, and
		// both the service method and the test method are on its stack.
		assertEquals("RUNNABLE", text(data, "State"));
		assertEquals(1, data.getElements("Thread/Stack[@ClassName='ischool.uds.JavaDiagnostics' and @MethodName='getThreadData']").size());
		assertEquals(1, data.getElements("Thread/Stack[@MethodName='threadDataDescribesTheCallingThread']").size());
	}
}
