/*
 * Reports the running JVM's own state to the service caller as XML, read through the standard
 * java.lang.management beans. Each public method builds a fresh DiagnosticsData root, appends
 * child elements through XmlUtil in the order they appear in the output, and hands the root to the
 * inherited response with setContent as its last step. getDiagnosticsData combines the runtime,
 * class-loading, operating-system and memory sections. getOperatingSystemData and
 * getMemoryUsageData each repeat one of those sections alone, and getThreadData describes the
 * thread running the call. No state is kept between calls, so every value is a snapshot taken
 * while the method runs.
 */
package ischool.uds;

import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.utility.XmlUtil;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;

import org.w3c.dom.Element;

/**JAVA 診斷
 * 
 * 此服務為呼叫 java 內建診斷函式所得之資訊
 * 
 */
public class JavaDiagnostics extends DocumentService {
	
	/**取得診斷資訊
	 * 
		Response Body
			<DiagnosticsData>
			    <RuntimeMXBean>
			        <InputArguments>...</InputArguments>
			        <SystemProperty Name="...">...</SystemProperty>
			        <BootClassPath>...</BootClassPath>
			        <ClassPath>...</ClassPath>
			        <LibraryPath>...</LibraryPath>
			        <ManagementSpecVersion>...</ManagementSpecVersion>
			    </RuntimeMXBean>
			    <ClassLoadingMXBean>
			        <LoadedClassCount>...</LoadedClassCount>
			        <TotalLoadedClassCount>...</TotalLoadedClassCount>
			        <UnloadedClassCount>...</UnloadedClassCount>
			    </ClassLoadingMXBean>
			    <OperatingSystemMXBean>     
			        <AvailableProcessors>...</AvailableProcessors>  
			        <SystemLoadAverage>...</SystemLoadAverage>      
			        <CommittedVirtualMemorySize>...</CommittedVirtualMemorySize>
			        <FreePhysicalMemorySize>...</FreePhysicalMemorySize>
			        <FreeSwapSpaceSize>...</FreeSwapSpaceSize>
			        <TotalPhysicalMemorySize>...</TotalPhysicalMemorySize>
			        <TotalSwapSpaceSize>...</TotalSwapSpaceSize>
			        <ProcessCpuTime>...</ProcessCpuTime>
			    </OperatingSystemMXBean>
			    <MemoryMXBean>
			        <HeapMemoryUsage>
			            <Init>...</Init>
			            <Used>...</Used>
			            <Max>...</Max>
			        </HeapMemoryUsage>
			        <NonHeapMemoryUsage>
			            <Init>...</Init>
			            <Used>...</Used>
			            <Max>...</Max>
			        </NonHeapMemoryUsage>
			    </MemoryMXBean>
			</DiagnosticsData>
	 */
	public void getDiagnosticsData()
	{	
		// The root is only given to the response at the end, so an exception while reading any
		// bean leaves the response content unset by this method.
		Element root = XmlUtil.createElement("DiagnosticsData");
		//  RuntimeMXBean
		Element xmlRuntime = XmlUtil.addElement(root, "RuntimeMXBean");
		RuntimeMXBean rtmxbean = ManagementFactory.getRuntimeMXBean();
		// Each JVM argument becomes its own InputArguments element, all siblings with the same
		// name under RuntimeMXBean; with no arguments none is written.
		List<String> arguments = rtmxbean.getInputArguments();
		for(String arg:arguments){
			XmlUtil.addElement(xmlRuntime, "InputArguments", arg);
		}
		// Each system property becomes a SystemProperty element whose Name attribute holds the key
		// and whose text holds the value, e.g. key java.version gives a SystemProperty with
		// Name="java.version"; element order follows the key set's iteration order, which the map
		// does not fix.
		for(String pty:rtmxbean.getSystemProperties().keySet()){
			Element elm = XmlUtil.addElement(xmlRuntime, "SystemProperty");
			elm.setAttribute("Name", pty);
			String val = rtmxbean.getSystemProperties().get(pty);
			elm.setTextContent(val);
		}
		// getBootClassPath throws UnsupportedOperationException when the JVM has no boot class
		// path, so BootClassPath is written only when supported and is otherwise absent.
		if(rtmxbean.isBootClassPathSupported()){
			XmlUtil.addElement(xmlRuntime, "BootClassPath", rtmxbean.getBootClassPath());
		}
		XmlUtil.addElement(xmlRuntime, "ClassPath", rtmxbean.getClassPath());
		XmlUtil.addElement(xmlRuntime, "LibraryPath", rtmxbean.getLibraryPath());
		XmlUtil.addElement(xmlRuntime, "ManagementSpecVersion", rtmxbean.getManagementSpecVersion());
		//  ClassLoadingMXBean
		ClassLoadingMXBean clmxbean = ManagementFactory.getClassLoadingMXBean();
		Element xmlClassLoading = XmlUtil.addElement(root, "ClassLoadingMXBean");
		// Total counts every class loaded since the JVM started and Unloaded those since removed,
		// so Loaded normally equals their difference, though the three reads are not taken at one
		// instant.
		XmlUtil.addElement(xmlClassLoading, "LoadedClassCount", String.valueOf(clmxbean.getLoadedClassCount()));
		XmlUtil.addElement(xmlClassLoading, "TotalLoadedClassCount", String.valueOf(clmxbean.getTotalLoadedClassCount()));
		XmlUtil.addElement(xmlClassLoading, "UnloadedClassCount", String.valueOf(clmxbean.getUnloadedClassCount()));
		//  OperatingSystemMXBean 
		OperatingSystemMXBean osmxbean = ManagementFactory.getOperatingSystemMXBean();
		Element xmlOperatingSystemMXBean = XmlUtil.addElement(root, "OperatingSystemMXBean");
		XmlUtil.addElement(xmlOperatingSystemMXBean, "AvailableProcessors", String.valueOf(osmxbean.getAvailableProcessors()));
		// getSystemLoadAverage returns a negative value when the platform cannot supply a load
		// average, and that number is written unchanged.
		XmlUtil.addElement(xmlOperatingSystemMXBean, "SystemLoadAverage", String.valueOf(osmxbean.getSystemLoadAverage()));		
		// The sizes and CPU time exist only on the com.sun.management subinterface; when the bean
		// does not implement it, the section holds just AvailableProcessors and SystemLoadAverage.
		// Sizes are in bytes and ProcessCpuTime in nanoseconds, with -1 where the platform does
		// not support a value.
		if(osmxbean instanceof com.sun.management.OperatingSystemMXBean){
			com.sun.management.OperatingSystemMXBean sunosmxbean = (com.sun.management.OperatingSystemMXBean)osmxbean;
			XmlUtil.addElement(xmlOperatingSystemMXBean, "CommittedVirtualMemorySize", String.valueOf(sunosmxbean.getCommittedVirtualMemorySize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "FreePhysicalMemorySize", String.valueOf(sunosmxbean.getFreePhysicalMemorySize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "FreeSwapSpaceSize", String.valueOf(sunosmxbean.getFreeSwapSpaceSize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "TotalPhysicalMemorySize", String.valueOf(sunosmxbean.getTotalPhysicalMemorySize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "TotalSwapSpaceSize", String.valueOf(sunosmxbean.getTotalSwapSpaceSize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "ProcessCpuTime", String.valueOf(sunosmxbean.getProcessCpuTime()));
		}
		//  MemoryMXBean
		MemoryMXBean memmxbean = ManagementFactory.getMemoryMXBean();
		Element xmlMemoryMXBean = XmlUtil.addElement(root, "MemoryMXBean");
		// Both usage containers are appended before any reading is taken, so HeapMemoryUsage
		// always precedes NonHeapMemoryUsage in the output.
		Element hmUsage  = XmlUtil.addElement(xmlMemoryMXBean, "HeapMemoryUsage");
		Element nhmUsage = XmlUtil.addElement(xmlMemoryMXBean, "NonHeapMemoryUsage");
		MemoryUsage objhmUsage = memmxbean.getHeapMemoryUsage();
		MemoryUsage objnhmUsage = memmxbean.getNonHeapMemoryUsage();
		// Only init, used and max are written; the committed figure is left out. Init and max are
		// -1 when undefined, so a heap with no set maximum gives a Max of -1.
		XmlUtil.addElement(hmUsage, "Init", String.valueOf(objhmUsage.getInit()));
		XmlUtil.addElement(hmUsage, "Used", String.valueOf(objhmUsage.getUsed()));
		XmlUtil.addElement(hmUsage, "Max", String.valueOf(objhmUsage.getMax()));
		XmlUtil.addElement(nhmUsage, "Init", String.valueOf(objnhmUsage.getInit()));
		XmlUtil.addElement(nhmUsage, "Used", String.valueOf(objnhmUsage.getUsed()));
		XmlUtil.addElement(nhmUsage, "Max", String.valueOf(objnhmUsage.getMax()));
		response.setContent(root);
	}
	
	/**取得作業系統資訊
	 *
	 		<DiagnosticsData>
			    <OperatingSystemMXBean>     
			        <AvailableProcessors>...</AvailableProcessors>  
			        <SystemLoadAverage>...</SystemLoadAverage>      
			        <CommittedVirtualMemorySize>...</CommittedVirtualMemorySize>
			        <FreePhysicalMemorySize>...</FreePhysicalMemorySize>
			        <FreeSwapSpaceSize>...</FreeSwapSpaceSize>
			        <TotalPhysicalMemorySize>...</TotalPhysicalMemorySize>
			        <TotalSwapSpaceSize>...</TotalSwapSpaceSize>
			        <ProcessCpuTime>...</ProcessCpuTime>
			    </OperatingSystemMXBean>
			</DiagnosticsData>
	 */
	public void getOperatingSystemData()
	{
		// Builds the same OperatingSystemMXBean section as getDiagnosticsData, but under its own
		// DiagnosticsData root so the caller receives only that section.
		Element root = XmlUtil.createElement("DiagnosticsData");
		//  OperatingSystemMXBean 
		OperatingSystemMXBean osmxbean = ManagementFactory.getOperatingSystemMXBean();
		Element xmlOperatingSystemMXBean = XmlUtil.addElement(root, "OperatingSystemMXBean");
		XmlUtil.addElement(xmlOperatingSystemMXBean, "AvailableProcessors", String.valueOf(osmxbean.getAvailableProcessors()));
		XmlUtil.addElement(xmlOperatingSystemMXBean, "SystemLoadAverage", String.valueOf(osmxbean.getSystemLoadAverage()));		
		// As in the full report, the extended figures are added only when the bean implements the
		// com.sun.management subinterface.
		if(osmxbean instanceof com.sun.management.OperatingSystemMXBean){
			com.sun.management.OperatingSystemMXBean sunosmxbean = (com.sun.management.OperatingSystemMXBean)osmxbean;
			XmlUtil.addElement(xmlOperatingSystemMXBean, "CommittedVirtualMemorySize", String.valueOf(sunosmxbean.getCommittedVirtualMemorySize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "FreePhysicalMemorySize", String.valueOf(sunosmxbean.getFreePhysicalMemorySize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "FreeSwapSpaceSize", String.valueOf(sunosmxbean.getFreeSwapSpaceSize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "TotalPhysicalMemorySize", String.valueOf(sunosmxbean.getTotalPhysicalMemorySize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "TotalSwapSpaceSize", String.valueOf(sunosmxbean.getTotalSwapSpaceSize()));
			XmlUtil.addElement(xmlOperatingSystemMXBean, "ProcessCpuTime", String.valueOf(sunosmxbean.getProcessCpuTime()));
		}
		response.setContent(root);
	}
	
	/**取得記憶體使用資訊
	 * 
		<DiagnosticsData>
		    <MemoryMXBean>
		        <HeapMemoryUsage>
		            <Init>...</Init>
		            <Used>...</Used>
		            <Max>...</Max>
		        </HeapMemoryUsage>
		        <NonHeapMemoryUsage>
		            <Init>...</Init>
		            <Used>...</Used>
		            <Max>...</Max>
		        </NonHeapMemoryUsage>
		    </MemoryMXBean>
		    <Thread/>
		</DiagnosticsData>
	 */
	public void getMemoryUsageData()
	{
		// Builds the same MemoryMXBean section as getDiagnosticsData under a separate root, with
		// the same init, used and max readings and the same -1 for undefined values.
		Element root = XmlUtil.createElement("DiagnosticsData");
		//  MemoryMXBean
		MemoryMXBean memmxbean = ManagementFactory.getMemoryMXBean();
		Element xmlMemoryMXBean = XmlUtil.addElement(root, "MemoryMXBean");
		Element hmUsage  = XmlUtil.addElement(xmlMemoryMXBean, "HeapMemoryUsage");
		Element nhmUsage = XmlUtil.addElement(xmlMemoryMXBean, "NonHeapMemoryUsage");
		MemoryUsage objhmUsage = memmxbean.getHeapMemoryUsage();
		MemoryUsage objnhmUsage = memmxbean.getNonHeapMemoryUsage();
		XmlUtil.addElement(hmUsage, "Init", String.valueOf(objhmUsage.getInit()));
		XmlUtil.addElement(hmUsage, "Used", String.valueOf(objhmUsage.getUsed()));
		XmlUtil.addElement(hmUsage, "Max", String.valueOf(objhmUsage.getMax()));
		XmlUtil.addElement(nhmUsage, "Init", String.valueOf(objnhmUsage.getInit()));
		XmlUtil.addElement(nhmUsage, "Used", String.valueOf(objnhmUsage.getUsed()));
		XmlUtil.addElement(nhmUsage, "Max", String.valueOf(objnhmUsage.getMax()));
		// An empty Thread element is appended after the memory section, so this output always ends
		// with Thread although no thread data is filled in here.
		XmlUtil.addElement(root, "Thread");
		response.setContent(root);
	}
	
	/**取得目前 thread 相關資訊
	 * 
	 	<DiagnosticsData>
		    <Thread>
		        <Stack ClassName="..." MethodName="..."/>
		    </Thread>
		    <ThreadName>...</ThreadName>
		    <State>...</State>
		</DiagnosticsData>
	 */
	public void getThreadData()
	{
		Element root = XmlUtil.createElement("DiagnosticsData");
		//  ThreadMXBean
		ThreadMXBean threadmxbean = ManagementFactory.getThreadMXBean();
		// Thread is appended before ThreadName and State, so it comes first in the output even
		// though its Stack children are added last.
		Element xmlThread = XmlUtil.addElement(root, "Thread");
		// The id is the calling thread's own, so that thread is alive while it is looked up; only
		// the name is read from the returned info.
		ThreadInfo tinfo = threadmxbean.getThreadInfo(Thread.currentThread().getId());
		XmlUtil.addElement(root, "ThreadName", tinfo.getThreadName());
		// The thread reads its own state while executing this line, so the value reported is
		// RUNNABLE.
		XmlUtil.addElement(root, "State", Thread.currentThread().getState().toString());
		// The trace starts at the innermost frame, typically getStackTrace itself, then
		// getThreadData and the callers above it. Each frame becomes one Stack element with class
		// and method names only, no file or line.
		StackTraceElement[] sArray = Thread.currentThread().getStackTrace();
		for(StackTraceElement s:sArray){
			Element xmlstack = XmlUtil.addElement(xmlThread,"Stack");
			xmlstack.setAttribute("ClassName", s.getClassName());
			xmlstack.setAttribute("MethodName", s.getMethodName());
		}
		response.setContent(root);
	}
		
	public static void main(String[] args)
	{
	}
}
